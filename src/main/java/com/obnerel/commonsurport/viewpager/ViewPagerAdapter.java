/*
 * Supplies a pager with pages taken from a fixed list of views. Each view is added to the
 * container when the pager asks for its position and removed when the pager discards it. The view
 * object itself serves as the page key, which is what isViewFromObject compares.
 */
package com.obnerel.commonsurport.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以视图列表为页面的 PagerAdapter，页面顺序即列表顺序。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, but instantiateItem still reads the list and needs it
		// non-null.
		return mViews == null ? 0 : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so it is detached first; otherwise addView would fail
		// when a page is built again before its view was removed.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}
}
