/*
 * Stand-in for the pay SDK's shared settings (part of the stand-in for the pay SDK, not the real
 * SDK): the callback of the current order and the debug switch that enables the SDK's log.
 */
package com.aldalin.dlpaysdk.net;

import com.aldalin.dlpaysdk.callback.DLCallBack;

public class UrlConstant {

	/** The callback of the order being paid; set before each request. */
	public static DLCallBack callback;

	/** true: AppUtil.LOG_DEBUG writes to the log. */
	public static boolean isDebug = false;
}
