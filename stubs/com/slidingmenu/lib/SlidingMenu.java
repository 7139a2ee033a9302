/*
 * Stand-in for the sliding-menu library's SlidingMenu (not the real library, which no registry
 * serves): a small working replacement written from MySlidMenu's calls.
 * attachToActivity moves the activity's content into this layout; the menu view lies behind it on
 * the left, and toggle() shifts the content right by the menu's width to show the menu, or back to
 * hide it. There is no drag gesture and no animation: the menu opens and closes only by toggle().
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The menu lies on the left of the content. */
	public static final int LEFT = 0;
	/** A drag anywhere on the content may open the menu (stored only: this stand-in has no drag). */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** attachToActivity takes the content below the title (the children of android.R.id.content). */
	public static final int SLIDING_CONTENT = 1;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mShadowWidth;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private float mFadeDegree;
	private boolean mMenuShowing = false;

	/** Holds the menu view; hidden while the menu is closed. */
	private final FrameLayout mBehind;
	/** The shadow drawn along the content's left edge while the menu shows. */
	private final View mShadow;
	/** Holds the activity's content; shifted right while the menu shows. */
	private final FrameLayout mAbove;
	/** Darkens the content by the fade degree while the menu shows; it takes no touches. */
	private final View mFade;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mShadow = new View(context);
		mShadow.setVisibility(View.GONE);
		addView(mShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFade = new View(context);
		mFade.setBackgroundColor(Color.BLACK);
		mFade.setVisibility(View.GONE);
	}

	/**
	 * The mode is only stored and never read, so the menu always lies on the left, unlike the
	 * library's SlidingMenu, where RIGHT puts the menu on the right of the content.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		mShadow.getLayoutParams().width = mShadowWidth;
		mShadow.requestLayout();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundDrawable(getResources().getDrawable(resId));
	}

	/** The width of content that stays visible when the menu shows; the menu takes the rest. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		mBehindWidth = -1;
		updateMenuWidth();
	}

	/** The menu's width in pixels (replaces a behind offset set before). */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateMenuWidth();
	}

	/** How dark the content gets while the menu shows, 0 (not at all) to 1 (black). */
	public void setFadeDegree(float fadeDegree) {
		// Values outside 0 to 1 are clamped here, unlike the library, which throws an
		// IllegalStateException for them.
		mFadeDegree = Math.max(0f, Math.min(1f, fadeDegree));
		mFade.setAlpha(mFadeDegree);
	}

	/**
	 * Moves the activity's content into this layout, above the menu, and puts this layout where
	 * the content was.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// Any slideStyle other than SLIDING_CONTENT takes the decor view's children, and a second
		// call is not refused, unlike the library, which throws for a style that is neither
		// SLIDING_WINDOW nor SLIDING_CONTENT and for a menu that is already attached.
		ViewGroup parent;
		if (slideStyle == SLIDING_CONTENT) {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		} else {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		}
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			mAbove.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mAbove.addView(mFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		updateMenuWidth();
	}

	/** The menu view, shown behind the content on the left. */
	public void setMenu(View menu) {
		mBehind.removeAllViews();
		ViewGroup oldParent = (ViewGroup) menu.getParent();
		if (oldParent != null) {
			oldParent.removeView(menu);
		}
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows the menu when it is hidden, hides it when it shows. */
	public void toggle() {
		mMenuShowing = !mMenuShowing;
		int width = getMenuWidth();
		mBehind.getLayoutParams().width = width;
		mBehind.requestLayout();
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		mShadow.setVisibility(mMenuShowing && mShadowWidth > 0 ? View.VISIBLE : View.GONE);
		mShadow.setTranslationX(mMenuShowing ? width - mShadowWidth : 0);
		mFade.setVisibility(mMenuShowing && mFadeDegree > 0f ? View.VISIBLE : View.GONE);
		mAbove.setTranslationX(mMenuShowing ? width : 0);
	}

	/** True while the menu shows. */
	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBehindWidth < 0 && w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					updateMenuWidth();
				}
			});
		}
	}

	/** The menu's width: the set width, else the layout's (or screen's) width less the offset. */
	private int getMenuWidth() {
		if (mBehindWidth >= 0) {
			return mBehindWidth;
		}
		int total = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, total - mBehindOffset);
	}

	private void updateMenuWidth() {
		int width = getMenuWidth();
		mBehind.getLayoutParams().width = width;
		mBehind.requestLayout();
		if (mMenuShowing) {
			mShadow.setTranslationX(width - mShadowWidth);
			mAbove.setTranslationX(width);
		}
	}
}
