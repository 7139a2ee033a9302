/*
 * Stand-in for the pay SDK's hand-over to a payment app (part of the stand-in for the pay SDK, not
 * the real SDK). No payment app is started: the order is reported unpaid ("-1") and the screen
 * closes. (The stand-in HttpsHandler never reports the success that starts it.)
 */
package com.aldalin.dlpaysdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.aldalin.dlpaysdk.net.UrlConstant;

public class NoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UrlConstant.callback != null) {
			UrlConstant.callback.dlPayResult("-1", "支付应用不可用");
		}
		finish();
	}
}
