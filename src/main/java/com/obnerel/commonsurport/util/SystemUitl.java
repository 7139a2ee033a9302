/*
 * Starts system intents to view a URL and share text, keeps the screen on, and sleeps out the rest
 * of a fixed duration.
 */
package com.obnerel.commonsurport.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.obnerel.commonsurport.MLog;

/**
 * 系统功能：分享、打开浏览器、等待、屏幕常亮。
 */
public class SystemUitl {
	private static final String TAG = "SystemUitl";

	/** 打开外部浏览器 */
	public static void gotoBrowser(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is always set, so any kind of context can start the browser.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// A failure to start the browser, such as having no app that can handle it, is logged
			// instead of thrown.
			MLog.e(TAG, "gotoBrowser " + url, e);
		}
	}

	/** 保持屏幕常亮 */
	public static void keepScreenOn(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 系统文字分享（选择器） */
	public static void share(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		// A context that is not an Activity needs NEW_TASK to start an activity; an Activity keeps
		// the chooser in its own task.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (Exception e) {
			MLog.e(TAG, "share", e);
		}
	}

	/**
	 * 等到自 startMs 起共 totalMs 毫秒：已用去 nowMs - startMs，只睡剩下的时间。
	 */
	public static void sleepNsecond(long totalMs, long startMs, long nowMs) {
		// For example, total 2000, start 1000 and now 1500 sleep 1500 ms. If the time has already
		// passed, there is no sleep.
		long wait = totalMs - (nowMs - startMs);
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so that callers can still see it, and the method
				// returns early.
				Thread.currentThread().interrupt();
			}
		}
	}
}
