/*
 * Small parsing helpers: an emptiness test that treats null, and strings made only of spaces,
 * tabs, carriage returns and newlines, as empty, plus boolean and int conversions that fall back
 * on bad input.
 */
package com.torvonor.campusshopping.util;

/**
 * 字符串操作工具类
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空（null、空白字符串都算空）
	 * @param input
	 * @return
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank; any other character, such as a
			// non-breaking space, makes the string non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串转布尔值，转换失败返回false
	 * @param b
	 * @return
	 */
	public static boolean toBool(String b) {
		try {
			// parseBoolean gives true only for "true" in any letter case; null and every other
			// value give false.
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 字符串转整数
	 * @param str
	 * @param defValue 转换失败时的默认值
	 * @return
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Null, a decimal, and a number outside int range all throw NumberFormatException and
			// return defValue; for example, toInt("3000000000", -1) returns -1.
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

}
