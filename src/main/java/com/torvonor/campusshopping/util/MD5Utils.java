package com.torvonor.campusshopping.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bs = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bs.length; i++) {
				sb.append(String.format("%02x", bs[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}
