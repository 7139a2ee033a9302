/*
 * Stand-in for the ad feed's interstitial screen (not the real ad service).
 * There are no ads to show: the screen closes as soon as it opens.
 */
package com.sybera.aduniform.myAd;

import android.app.Activity;
import android.os.Bundle;

public class MyAdAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
