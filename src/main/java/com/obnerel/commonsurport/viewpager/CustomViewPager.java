/*
 * ViewPager that stops intercepting for a whole gesture when its down event lands inside a chosen
 * descendant view. The decision is made once at ACTION_DOWN and kept until UP or CANCEL, so later
 * moves in that gesture, including horizontal drags, go to the child.
 */
package com.obnerel.commonsurport.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager：触摸从 setChildId 指定的子视图内开始时不拦截，
 * 把这次手势（包括横向拖动）留给该子视图。
 */
public class CustomViewPager extends ViewPager {
	private int mChildId = 0;
	/**
	 * Keeps the ACTION_DOWN decision across the later events of the same gesture.
	 */
	private boolean mTouchInChild = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildId(int viewId) {
		mChildId = viewId;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchInChild = isInChild(ev);
		}
		// Copied before the reset so that the UP or CANCEL event itself is still not intercepted.
		boolean inChild = mTouchInChild;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouchInChild = false;
		}
		if (inChild) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isInChild(MotionEvent ev) {
		// An id of 0 means no child is set, so paging works as normal.
		if (mChildId == 0) {
			return false;
		}
		View child = findViewById(mChildId);
		// A missing or hidden child never blocks paging.
		if (child == null || !child.isShown()) {
			return false;
		}
		int[] location = new int[2];
		child.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Compares raw screen coordinates with the child's on-screen bounds. The right and bottom
		// edges are excluded.
		return x >= location[0] && x < location[0] + child.getWidth()
				&& y >= location[1] && y < location[1] + child.getHeight();
	}
}
