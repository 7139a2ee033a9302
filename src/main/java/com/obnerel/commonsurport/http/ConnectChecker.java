/*
 * Lazily created singleton that reports whether the device's active network is connected, using
 * the given context's ConnectivityManager.
 */
package com.obnerel.commonsurport.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测。
 */
public class ConnectChecker {
	private static ConnectChecker sInstance;

	private ConnectChecker() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ConnectChecker getInstance() {
		if (sInstance == null) {
			sInstance = new ConnectChecker();
		}
		return sInstance;
	}

	/**
	 * Returns false for a null context, a missing connectivity service or no active network.
	 * Returns true only when the active network reports that it is connected.
	 */
	public boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
