/*
 * Hides the soft keyboard for a view's window and makes an activity's window fullscreen.
 */
package com.obnerel.commonsurport.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 界面相关的系统操作。
 */
public class System_UI {
	/** 收起软键盘 */
	public static void hideInputMethod(Context context, View view) {
		if (view == null) {
			return;
		}
		// The keyboard is hidden through the window token of the given view.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 隐藏状态栏（全屏） */
	public static void hideStatuBar(Activity activity) {
		// Using FULLSCREEN as both value and mask sets that one flag and leaves the other window
		// flags unchanged.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
