/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 lowercase hex
 * characters, falling back to an empty string if the platform lacks MD5 or UTF-8.
 */
package com.torvonor.campusshopping.persists;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串MD5工具
 */
public class Md5Util {
	private Md5Util() {
	}

	/**
	 * 计算字符串(UTF-8)的md5值, 返回32位小写十六进制; MD5不可用时返回空串。
	 * @param str 原始字符串
	 * @return
	 */
	public static String md5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException here, and that exception is not caught below.
			md5.update(str.getBytes("UTF-8"));
			byte[] bs = md5.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bs.length; i++) {
				// "%02x" pads each byte to two digits and prints a negative byte as its unsigned
				// value, so 0x0a gives "0a" and -1 gives "ff".
				sb.append(String.format("%02x", bs[i]));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
