/*
 * Stand-in for the pay SDK's result callback (part of the stand-in for the pay SDK, not the real
 * SDK). Codes: "0" paid, "1" cancelled, "2" pending, "-1" failed.
 */
package com.aldalin.dlpaysdk.callback;

public interface DLCallBack {

	void dlPayResult(String code, String msg);
}
