/*
 * Stand-in for the pay SDK's Base64 helper (part of the stand-in for the pay SDK, not the real
 * SDK), over android.util.Base64.
 */
package com.aldalin.dlpaysdk.javabase64;

import android.util.Base64;

public class Base64Utils {

	/** Base64 text of the bytes, on one line. */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
