/*
 * Formats byte sizes and times as text, and parses numbers leniently to 0 on any failure.
 */
package com.obnerel.commonsurport.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具。
 */
public class StringUtil {
	/**
	 * 书籍大小（字节）转为易读形式，如 "512B"、"12.3K"、"1.2M"。
	 */
	public static String formatBookSize(long size) {
		if (size < 1024) {
			// A negative size prints as "0B".
			return Math.max(0, size) + "B";
		}
		if (size < 1024L * 1024) {
			// 12600 bytes / 1024 = 12.30, which prints "12.3K"; 1048576 prints "1.0M". Locale.US
			// fixes the decimal point as '.'.
			return String.format(Locale.US, "%.1fK", size / 1024.0);
		}
		return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
	}

	/** @return 毫秒时间，格式 yyyy-MM-dd HH:mm */
	public static String getFormatDate_HH_MM(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** @return 解析出的长整数，失败返回 0 */
	public static long str2Long(String str) {
		try {
			// Surrounding spaces are trimmed first. Null, non-digit text and out-of-range values
			// all give 0.
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** @return 解析出的整数，失败返回 0 */
	public static int string2Integer(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
