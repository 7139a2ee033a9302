/*
 * Builds the dialog in code, without a layout file: a dark horizontal bar with two equal-width
 * buttons, pinned to the bottom of the window on a transparent background. Both buttons send their
 * clicks to this object, which passes them on to the listener. The dialog is built once in the
 * constructor and showPopDlg only shows it, so labels set earlier are kept.
 */
package com.obnerel.reader.pageturn;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A small dialog at the bottom of the reader with two buttons, one to increase and one to
 * decrease a setting (font size, line spacing). It stays open, so a button can be pressed again;
 * a touch outside closes it.
 */
public class PopDlg implements View.OnClickListener {

	public interface PopListener {
		/** The second button: decrease. */
		void nativeF();

		/** The first button: increase. */
		void addF();
	}

	private Dialog mDialog;
	private Button mAddBtn;
	private Button mNativeBtn;
	private PopListener mListener;

	public PopDlg(Activity act, PopListener listener) {
		mListener = listener;
		mDialog = new Dialog(act);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(act);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(0xFF333333);
		// Padding and margins are 8 dp converted to pixels; for example, density 2.0 gives 16 px.
		int pad = (int) (8 * act.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		mAddBtn = newButton(act, "加大");
		mNativeBtn = newButton(act, "减小");
		// Width 0 with weight 1 splits the row evenly between the two buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(pad, 0, pad, 0);
		layout.addView(mAddBtn, lp);
		// A copy of lp gives the second button the same weight and margins.
		layout.addView(mNativeBtn, new LinearLayout.LayoutParams(lp));
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		if (window != null) {
			// Only the dark bar shows, at the bottom of the screen, because the window's own
			// background is made transparent.
			window.setGravity(Gravity.BOTTOM);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	private Button newButton(Activity act, String text) {
		Button btn = new Button(act);
		btn.setText(text);
		btn.setOnClickListener(this);
		return btn;
	}

	public void showPopDlg() {
		mDialog.show();
	}

	/** May be called after showPopDlg: the shown buttons take the new labels. */
	public void setBtnTxt(String addLabel, String nativeLabel) {
		mAddBtn.setText(addLabel);
		mNativeBtn.setText(nativeLabel);
	}

	public void onClick(View v) {
		// Clicks do nothing when no listener was given.
		if (mListener == null) {
			return;
		}
		// The buttons are told apart by identity, since both share this listener.
		if (v == mAddBtn) {
			mListener.addF();
		} else if (v == mNativeBtn) {
			mListener.nativeF();
		}
	}
}
