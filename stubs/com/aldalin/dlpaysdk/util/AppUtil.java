/*
 * Stand-in for the pay SDK's device helpers (part of the stand-in for the pay SDK, not the real
 * SDK). The values only fill the SDK's log URL and order, which the stand-in never sends, so the
 * device ids it would read (IMEI, IMSI, ICCID, MAC, IP, carrier) are left empty. sendData is the
 * SDK's log upload: no request leaves the machine; catchError installs no crash reporter.
 */
package com.aldalin.dlpaysdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.aldalin.dlpaysdk.net.UrlConstant;

public class AppUtil {

	private static final String TAG = "DLPaySDK";

	public static void catchError(Context context) {
	}

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getIMEI(Context context) {
		return "";
	}

	public static String getIMSI(Context context) {
		return "";
	}

	public static String getICCID(Context context) {
		return "";
	}

	public static String getLocalIpAddress() {
		return "";
	}

	public static String getMac(Context context) {
		return "";
	}

	/** Extra "&name=value" pairs for the log URL; the stand-in has none. */
	public static String getStatitionInfo() {
		return "";
	}

	public static String getProvider(String imsi) {
		return "";
	}

	/** The screen size in pixels, as "width*height". */
	public static String getScreenType(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/** The SDK's log upload. The stand-in sends nothing: no request leaves the machine. */
	public static void sendData(String url) {
		LOG_DEBUG("log not sent (stand-in): " + url);
	}

	public static void LOG_DEBUG(String msg) {
		if (UrlConstant.isDebug) {
			Log.d(TAG, msg);
		}
	}
}
