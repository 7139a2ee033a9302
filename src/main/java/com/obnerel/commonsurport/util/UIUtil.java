/*
 * Shows short toasts from any thread, and an exit dialog that finishes the given activity when
 * confirmed.
 */
package com.obnerel.commonsurport.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示与对话框。
 */
public class UIUtil {
	/** 显示短提示；非 UI 线程调用时转到 UI 线程 */
	public static void showToast(final Context context, final String msg) {
		// Off the main thread the toast is posted to the main looper, so it appears later and the
		// context must still be usable then.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 退出确认对话框，确定后关闭该 Activity */
	public static void showFinishDialog(final Activity activity, int iconRes) {
		// The negative button has no listener, so it only dismisses the dialog. The icon, title
		// and button texts are fixed here.
		new AlertDialog.Builder(activity)
				.setIcon(iconRes)
				.setTitle("退出")
				.setMessage("确定要退出吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
	}
}
