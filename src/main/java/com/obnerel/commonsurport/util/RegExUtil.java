/*
 * Text filters: removes reserved words from names, strips all whitespace, and checks whether a
 * string has the shape of a mainland mobile number.
 */
package com.obnerel.commonsurport.util;

import java.util.regex.Pattern;

/**
 * 正则相关工具。
 */
public class RegExUtil {
	/** 用户名中不允许出现的词 */
	private static final String[] FILTER_WORDS = { "管理员", "admin", "官方", "客服", "系统" };

	/**
	 * @return 去掉过滤词后的名字；null 返回 ""
	 */
	public static String filterManager(String name) {
		if (name == null) {
			return "";
		}
		String result = name;
		for (String word : FILTER_WORDS) {
			// Each word is matched literally and without regard to case, in array order, so
			// "AdminTom" becomes "Tom".
			result = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(result).replaceAll("");
		}
		return result;
	}

	/**
	 * @return 去掉所有空白（含全角空格）后的文字；null 返回 ""
	 */
	public static String filterSpaceText(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[\\s\\u3000]+", "");
	}

	/**
	 * @return 是否为 11 位大陆手机号
	 */
	public static boolean isPhoneNumber(String phone) {
		// matches() tests the whole string: eleven digits, starting with 1 followed by 3–9. A
		// leading +86 or any space makes it fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
