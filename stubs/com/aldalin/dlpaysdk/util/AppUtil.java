/*
 * Stand-in for the pay SDK's device helpers (part of the stand-in for the pay SDK, not the real
 * SDK). Device values come from Build, TelephonyManager, WifiManager and NetworkInterface, with
 * "" when one can't be read (no permission, no SIM). sendData is the SDK's log upload: the
 * stand-in sends nothing, no request leaves the machine; catchError installs no crash reporter.
 */
package com.aldalin.dlpaysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.aldalin.dlpaysdk.net.UrlConstant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class AppUtil {

	private static final String TAG = "DLPaySDK";

	/** The real SDK reports crashes; the stand-in only notes the call. */
	public static void catchError(Context context) {
		LOG_DEBUG("catchError: no crash reporter in the stand-in");
	}

	public static String getPkgName(Context context) {
		return context.getPackageName();
	}

	public static String getAppName(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return String.valueOf(info.loadLabel(context.getPackageManager()));
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getModel() {
		return safe(Build.MODEL);
	}

	public static String getBrand() {
		return safe(Build.BRAND);
	}

	public static String getVersion() {
		return safe(Build.VERSION.RELEASE);
	}

	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			return safe(telephony(context).getDeviceId());
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return safe(telephony(context).getSubscriberId());
		} catch (Throwable e) {
			return "";
		}
	}

	public static String getICCID(Context context) {
		try {
			return safe(telephony(context).getSimSerialNumber());
		} catch (Throwable e) {
			return "";
		}
	}

	/** The first IPv4 address that is not a loopback address, or "". */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Throwable e) {
			LOG_DEBUG("getLocalIpAddress: " + e);
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return safe(wifi.getConnectionInfo().getMacAddress());
		} catch (Throwable e) {
			return "";
		}
	}

	/** Extra "&name=value" pairs for the log URL; the stand-in has none. */
	public static String getStatitionInfo() {
		return "";
	}

	/** The carrier named by the IMSI's network code, or "" when unknown. */
	public static String getProvider(String imsi) {
		if (imsi == null) {
			return "";
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "中国移动";
		}
		if (imsi.startsWith("46001")) {
			return "中国联通";
		}
		if (imsi.startsWith("46003")) {
			return "中国电信";
		}
		return "";
	}

	/** The screen size in pixels, as "width*height". */
	public static String getScreenType(Context context) {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return dm.widthPixels + "*" + dm.heightPixels;
		} catch (Throwable e) {
			return "";
		}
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

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String safe(String value) {
		return value == null ? "" : value;
	}
}
