/*
 * Checks whether a string is null, empty or only whitespace, for the push helper code.
 */
package com.quamenix.saleapp.utils;

/**
 * 极光推送辅助方法
 */
public class ExampleUtil {

	/**
	 * 字符串为 null、长度为0或只含空白时返回 true
	 */
	public static boolean isEmpty(String s) {
		if (null == s) {
			return true;
		}
		if (s.length() == 0) {
			return true;
		}
		if (s.trim().length() == 0) {
			return true;
		}
		return false;
	}
}
