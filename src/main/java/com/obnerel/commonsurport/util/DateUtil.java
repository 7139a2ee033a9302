/*
 * Formats millisecond times as day strings in the default time zone and reads the current hour of
 * the day.
 */
package com.obnerel.commonsurport.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。
 */
public class DateUtil {
	/** @return 今天，格式 yyyy-MM-dd */
	public static String getToday() {
		return long2Datestr_date(System.currentTimeMillis());
	}

	/** @return 当前小时 0-23 */
	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/** @return 毫秒时间对应的日期，格式 yyyy-MM-dd */
	public static String long2Datestr_date(long millis) {
		// A formatter is made for each call, because SimpleDateFormat instances hold mutable state
		// and are not meant to be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}
}
