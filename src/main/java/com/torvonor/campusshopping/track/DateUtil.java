/*
 * Formats the current moment with a caller-supplied SimpleDateFormat pattern in the default locale
 * and time zone, building a new formatter on every call.
 */
package com.torvonor.campusshopping.track;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 按给定格式返回当前时间, 如"yyyyMMdd_hhmmss"得到"20240131_025959"
	 * @param pattern SimpleDateFormat格式
	 * @return
	 */
	public static String getCurrentDateString(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}
}
