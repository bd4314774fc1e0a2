/*
 * Builds the pull-to-refresh "last updated" label from the prefix string resource followed by the
 * current date and time, formatted by DateUtils with abbreviated names.
 */
package com.torvonor.campusshopping.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.torvonor.campusshopping.R;

/**
 * 界面工具类
 */
public class Tools {

	/**
	 * 下拉刷新的“最后更新”时间文字
	 * @param context
	 * @return
	 */
	public static String getCurrentTime(Context context) {
		return context.getString(R.string.pull_to_refresh_header_last_time)
				+ DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
	}

}
