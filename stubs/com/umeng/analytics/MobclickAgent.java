/*
 * Stand-in for the analytics SDK's MobclickAgent (not the real SDK, which no registry serves).
 * It records and sends nothing: the screens call it on resume and pause, and that is all.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Both calls return at once and count nothing, unlike the real MobclickAgent, where onResume and
 * onPause mark the start and end of each screen's usage session for its analytics report.
 */
public class MobclickAgent {

	/** Called by each screen's onResume. The stand-in reports nothing. */
	public static void onResume(Context context) {
	}

	/** Called by each screen's onPause. The stand-in reports nothing. */
	public static void onPause(Context context) {
	}
}
