/*
 * Builds the popup menu lazily on its first show and keeps that one PopupWindow for the activity's
 * lifetime. The menu key toggles it, a grid tap passes the item's position straight through as the
 * menu id, and onDestroy dismisses it.
 */
package com.sybera.actvity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Base of a screen with a bottom menu of nine items in a grid. Choosing item n calls
 * onCustomMenuItemSelected(n). The menu key shows or closes it. The popup does not take the
 * focus, so keys (Back) still reach the activity while it shows.
 */
public abstract class ActMenu extends Activity {
	/**
	 * The order is the contract: an item's index here is the id passed to
	 * onCustomMenuItemSelected, 0 for 目录 through 8 for 退出, so inserting an entry shifts every
	 * later id.
	 */
	private static final String[] MENU_ITEMS = { "目录", "书签", "夜间", "背景", "字体", "行距", "分享", "搜索", "退出" };

	protected PopupWindow mPop;

	public abstract void onCustomMenuItemSelected(int menuItemId);

	protected void showMenuDlg() {
		if (mPop == null) {
			mPop = new PopupWindow(createMenuView(), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			mPop.setBackgroundDrawable(new ColorDrawable(0xEE333333));
		}
		if (!mPop.isShowing()) {
			mPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	protected void closeMenudlg() {
		if (mPop != null && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	private View createMenuView() {
		GridView grid = new GridView(this);
		// Five columns put the nine entries in a row of five above a row of four.
		grid.setNumColumns(5);
		// 8 dp in pixels, e.g. 16 px at density 2, used for both the grid padding and the row
		// spacing.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		grid.setPadding(pad, pad, pad, pad);
		grid.setVerticalSpacing(pad);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return MENU_ITEMS.length;
			}

			public Object getItem(int position) {
				return MENU_ITEMS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(ActMenu.this);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.WHITE);
					tv.setTextSize(16);
					int p = (int) (10 * getResources().getDisplayMetrics().density);
					tv.setPadding(0, p, 0, p);
				}
				tv.setText(MENU_ITEMS[position]);
				return tv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCustomMenuItemSelected(position);
			}
		});
		return grid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPop != null && mPop.isShowing()) {
				closeMenudlg();
			} else {
				showMenuDlg();
			}
			// The menu key is consumed here whether the popup opens or closes; every other key
			// goes on to Activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A popup still showing when the activity is destroyed leaks its window, so it is
		// dismissed first.
		closeMenudlg();
		super.onDestroy();
	}
}
