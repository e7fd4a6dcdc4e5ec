/*
 * Emptiness checks on strings that accept null; a string of only spaces is not empty.
 */
package com.syrovia.trend.util;

public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
