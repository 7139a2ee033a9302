/*
 * Reports the app's version, device build fields and screen metrics. It also produces a device
 * identifier: the telephony device id when it can be read, otherwise a random id made once and
 * kept in SPDataUtil preferences under PHONE_UUID.
 */
package com.obnerel.commonsurport.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 手机与应用参数。
 */
public class PhoneParams {
	private static final String KEY_UUID = "PHONE_UUID";

	public static int getAppSelfVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppSelfVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Any failure returns null, so the version code becomes 0 and the version name becomes "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** @return 厂商 */
	public static String getCommpany() {
		return Build.MANUFACTURER;
	}

	/** @return 机型 */
	public static String getDeviceType(Context context) {
		return Build.MODEL;
	}

	/** @return 系统版本 */
	public static String getPhoneFirmVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return 设备 IMEI；取不到时（无权限、无电话模块）返回本机 UUID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Throwable e) {
			imei = null;
		}
		// An empty device id also falls back to the stored id.
		if (imei == null || imei.length() == 0) {
			imei = getUUID(context);
		}
		return imei;
	}

	/**
	 * @return 本机标识：第一次调用时生成并保存，之后每次启动都相同
	 */
	public static synchronized String getUUID(Context context) {
		SPDataUtil spDataUtil = new SPDataUtil(context);
		String uuid = spDataUtil.getStringValue(KEY_UUID, "");
		if (uuid == null || uuid.length() == 0) {
			// Dropping the dashes leaves 32 hex characters.
			uuid = UUID.randomUUID().toString().replace("-", "");
			spDataUtil.saveStringValue(KEY_UUID, uuid);
		}
		return uuid;
	}

	/** @return 屏幕密度 dpi，例如 320 */
	public static int getPhoneDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/** @return 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		// Width and height come from the current display metrics of the given context's resources.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** @return 屏幕高度（像素） */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
