/*
 * Info-level logging with a tag from the caller; String.valueOf turns a null message into "null".
 */
package com.torvonor.campusshopping.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

}
