/*
 * Reads one saved string and compares it with "1".
 */
package com.sybera.aduniform;

import android.content.Context;

import com.obnerel.commonsurport.util.SPDataUtil;

/**
 * Whether ads are shown, as the last config saved it (ActMain stores the config's "key" under
 * PRE_KEY_is_show_ad): "1" shows them, anything else or nothing saved keeps them off.
 */
public class AdUtil {

	public static final String PRE_KEY_IS_SHOW_AD = "PRE_KEY_is_show_ad";

	public static boolean isShowAd(Context context) {
		// The default "0" makes a preference that was never saved count as ads off.
		String value = new SPDataUtil(context).getStringValue(PRE_KEY_IS_SHOW_AD, "0");
		return "1".equals(value);
	}
}
