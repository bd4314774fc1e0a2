/*
 * Lazily creates one shared CommonLog tagged "CampusShopping" and returns that same instance on
 * every later call.
 */
package com.torvonor.campusshopping.util;

/**
 * 日志对象工厂
 */
public class LogFactory {
	private static final String TAG = "CampusShopping";
	private static CommonLog log = null;

	public static CommonLog createLog() {
		if (log == null) {
			log = new CommonLog(TAG);
		}
		return log;
	}

}
