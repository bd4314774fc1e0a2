/*
 * Wraps android.util.Log with a tag fixed at construction, "CommonLog" by default, and turns any
 * object into text with String.valueOf, so null is logged as "null".
 */
package com.torvonor.campusshopping.util;

import android.util.Log;

/**
 * 日志输出
 */
public class CommonLog {
	private String tag = "CommonLog";

	public CommonLog() {
	}

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(Object str) {
		Log.d(tag, String.valueOf(str));
	}

	public void e(Object str) {
		Log.e(tag, String.valueOf(str));
	}

}
