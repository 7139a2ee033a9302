/*
 * Emptiness checks for strings and collections; both treat null as empty.
 */
package com.obnerel.commonsurport.util;

import java.util.Collection;

/**
 * 空值判断。
 */
public class NullUtil {
	/** null 或 "" 为空（不去除空白，文字 "null" 不算空） */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** null 或没有元素为空 */
	public static boolean isNull(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
