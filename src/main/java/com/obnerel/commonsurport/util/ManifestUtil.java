/*
 * Reads one application meta-data value from the package manager and returns it as a string.
 */
package com.obnerel.commonsurport.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中 application 的 meta-data。
 */
public class ManifestUtil {
	/**
	 * @return key 对应的值（转为字符串），没有时返回 ""
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				// Bundle.get returns whatever type was stored. A number is turned into text with
				// toString, so an integer 100 gives "100".
				Object value = metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (Exception e) {
		}
		// A missing key, absent meta-data or any exception all end here.
		return "";
	}
}
