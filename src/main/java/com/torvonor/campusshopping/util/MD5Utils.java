/*
 * Wraps Md5Util.md5 and returns an empty string for null or empty input before any hashing, so an
 * empty password never becomes the hash of "".
 */
package com.torvonor.campusshopping.util;

import com.torvonor.campusshopping.persists.Md5Util;

/**
 * MD5加密工具类
 */
public class MD5Utils {

	/**
	 * 32位小写MD5
	 * @param str 原文（UTF-8）
	 * @return 32位十六进制字符串；原文为空时返回空串（登录界面据此判断未输入密码）
	 */
	public static String get32MD5(String str) {
		if (str == null || str.length() == 0)
			return "";
		return Md5Util.md5(str);
	}

}
