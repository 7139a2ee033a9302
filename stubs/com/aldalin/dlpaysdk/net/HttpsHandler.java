/*
 * Stand-in for the pay SDK's order request (part of the stand-in for the pay SDK, not the real
 * SDK or its billing server). No request leaves the machine: getHttpsResponse answers on the
 * handler's thread with onHttpStart and then onHttpFailure, so every order ends unpaid. It never
 * reports a success.
 */
package com.aldalin.dlpaysdk.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HttpsHandler extends Handler {

	public static final int HTTP_START = 1;
	public static final int HTTP_SUCCESS = 2;
	public static final int HTTP_SUCCESSES = 3;
	public static final int HTTP_FAILURE = 4;
	public static final int HTTP_ERROR = 5;

	/** The cash-desk URL of the last successful answer; the stand-in never gets one. */
	private static String urls = "";

	/** Runs the callbacks on the thread that creates the handler (the main thread when that one has no looper). */
	public HttpsHandler() {
		super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
	}

	public static String getUrls() {
		return urls;
	}

	/**
	 * The order request. The stand-in sends nothing: it posts onHttpStart, then onHttpFailure with
	 * the reason in msg.obj. The dialog is left to the caller, which dismisses it on failure.
	 */
	public void getHttpsResponse(Activity activity, String url, String body, boolean isGet, ProgressDialog dialog) {
		sendMessage(obtainMessage(HTTP_START, url));
		sendMessage(obtainMessage(HTTP_FAILURE, "支付服务不可用，订单未支付"));
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HTTP_START:
			onHttpStart(msg);
			break;
		case HTTP_SUCCESS:
			onHttpSuccess(msg);
			break;
		case HTTP_SUCCESSES:
			onHttpSuccesses(msg);
			break;
		case HTTP_FAILURE:
			onHttpFailure(msg);
			break;
		case HTTP_ERROR:
			onHttpError(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}

	public void onHttpStart(Message msg) {
	}

	public void onHttpSuccess(Message msg) {
	}

	public void onHttpSuccesses(Message msg) {
	}

	public void onHttpFailure(Message msg) {
	}

	public void onHttpError(Message msg) {
	}
}
