package com.quamenix.saleapp.utils;

import java.util.List;

/**
 * 空值判断
 */
public class EmptyUtils {

	/**
	 * 字符串为 null 或只含空白时返回 true
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 列表为 null 或没有元素时返回 true
	 */
	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}
}
