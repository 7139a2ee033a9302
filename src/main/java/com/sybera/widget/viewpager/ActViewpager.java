/*
 * Base Activity for pager screens with tab titles: a subclass fills the page list, the pager shows
 * those views, and both taps on the titles and swipes go through swithTab and then pageSelected.
 * The mSwitching flag is shared between swithTab and the page listener, so a move that swithTab
 * starts does not run swithTab a second time. pageSelected still runs for every selection, whether
 * it came from a tap or a swipe.
 */
package com.sybera.widget.viewpager;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.obnerel.commonsurport.viewpager.ViewPagerAdapter;
import com.sybera.R;

import java.util.ArrayList;

/**
 * An Activity whose content holds a ViewPager (id view_pager) over the views that the subclass
 * puts into mPagerViews in initPageviews. The tab titles title_one_tv / title_two_tv switch the
 * pages; every page change goes through swithTab and pageSelected.
 * 
 * Order: setContentView, init(pageCount), initPageviews(), initViewPager().
 */
public abstract class ActViewpager extends Activity {

	protected ArrayList<View> mPagerViews = new ArrayList<View>();
	protected View mOneView;
	protected View mTwoView;
	protected LayoutInflater mInflater;
	protected ViewPager mViewPager;
	/**
	 * Expected number of pages; initViewPager uses it to keep every other page attached offscreen.
	 */
	protected int mPageCount;
	// Set while swithTab moves the pager, so the page change does not call swithTab again.
	private boolean mSwitching = false;

	/** Called after setContentView: finds the pager and wires the tab titles. */
	protected void init(int pageCount) {
		mPageCount = pageCount;
		mInflater = LayoutInflater.from(this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		// A title missing from the layout gives null and setTabClick skips it, so a layout without
		// both titles still works.
		setTabClick(R.id.title_one_tv, 0);
		setTabClick(R.id.title_two_tv, 1);
	}

	private void setTabClick(int viewId, final int index) {
		View title = findViewById(viewId);
		if (title != null) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swithTab(index);
				}
			});
		}
	}

	/** Fills mPagerViews (and mOneView / mTwoView) with the pages. */
	public abstract void initPageviews();

	/** Builds the pager from mPagerViews; call after initPageviews. */
	protected void initViewPager() {
		// Keeps all pages attached, so none is destroyed and rebuilt while swiping; with 3 pages
		// the limit is 2, and a count of 0 or 1 leaves the pager's default.
		if (mPageCount > 1) {
			mViewPager.setOffscreenPageLimit(mPageCount - 1);
		}
		mViewPager.setAdapter(new ViewPagerAdapter(mPagerViews));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe arrives with the flag clear and updates the subclass's tab look; a move
				// made by swithTab arrives with the flag set, so that override is not entered
				// twice.
				if (!mSwitching) {
					swithTab(position);
				}
				pageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/** Shows page index; subclasses add their tab look and call super. */
	public void swithTab(int index) {
		// Tapping the page already shown does nothing, and a call before init finds mViewPager
		// null and is ignored.
		if (mViewPager != null && mViewPager.getCurrentItem() != index) {
			mSwitching = true;
			try {
				mViewPager.setCurrentItem(index);
			} finally {
				// finally clears the flag even if setCurrentItem throws; otherwise later swipes
				// would no longer reach swithTab.
				mSwitching = false;
			}
		}
	}

	/** Told after the pager has moved to a page. */
	public void pageSelected(int position) {
	}
}
