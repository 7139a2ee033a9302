/*
 * Shows a horizontally scrolling row of text tabs with one highlighted selection. A constructor
 * stores the context, and init inflates the scroll view and one child per item. setItemClick must
 * be called before any tap, because a tap calls the listener directly. A tap and setSelected both
 * recolor the children through setSelectedBG and update mLastIndex. setSelected also uses
 * mLastIndex to work out how far to scroll.
 */
package com.sybera.widget.horizontalmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.sybera.R;

import java.util.ArrayList;

public class HorizontalScrollViewMenu extends RelativeLayout {
	private static final String TAG = HorizontalScrollViewMenu.class.getSimpleName();
	
	private ArrayList<HorizontalMenuItem> mMenuItems = new ArrayList<HorizontalMenuItem>();
	private IMenuItemClick mListener;
	private HorizontalScrollView mHorScorllView;
	private LinearLayout mMenuParentLayout;
	private Context mContext;
	private LayoutInflater mInflater;

	private int mIndex = 0;
	/**
	 * Calling init again replaces the items but adds a second scroll view beside the first.
	 */
	public void init(ArrayList<HorizontalMenuItem> menuItems) {
		this.mMenuItems.clear();
		this.mMenuItems.addAll(menuItems);

		mInflater = LayoutInflater.from(mContext);
		mHorScorllView = (HorizontalScrollView) mInflater.inflate(R.layout.horizontal_meun, null);
		addView(mHorScorllView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		addChilds();
	}
	
	/**
	 * Starts at 40 but is overwritten with the real child width on every setSelected call.
	 */
	private int childWidth = 40;
	private void addChilds() {
		mMenuParentLayout = (LinearLayout) mHorScorllView.findViewById(R.id.horizontal_menu_parent_layout);
		for (int i = 0, size = this.mMenuItems.size(); i < size; i++) {
			final HorizontalMenuItem item = this.mMenuItems.get(i);
			final int index = i;
			LinearLayout childLayout = (LinearLayout) mInflater.inflate(R.layout.horizontal_meun_item, null);
			TextView nameTV = (TextView) childLayout.findViewById(R.id.item_name_tv);
			nameTV.setText(item.name);
			mMenuParentLayout.addView(childLayout);
			childLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedBG(index);
					mListener.itemClick(item);
					mLastIndex = index;
				}
			});
		}
	}
	
	/**
	 * Index of the last selected tab, which setSelected uses to find the scroll distance.
	 */
	int mLastIndex = 0;
	public void setSelected(int index) {
		setSelectedBG(index);
		MLog.d(TAG, "setSelected index" + index);
		// Moves by the new child's width times the index distance; for example, from 1 to 4 with a
		// width of 120 it scrolls 360 pixels right. This is exact only when all tabs are equally
		// wide.
		childWidth = mMenuParentLayout.getChildAt(index).getWidth();
		MLog.d(TAG, "smoothScrollBy "+childWidth*(index- mLastIndex));
		mHorScorllView.smoothScrollBy(childWidth*(index- mLastIndex), 0);
		mLastIndex = index;
	}
	
	/**
	 * Resets every child to the plain background, then highlights one; the index must be within
	 * the child count.
	 */
	private void setSelectedBG(int index) {
		int childCount = mMenuParentLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child  = mMenuParentLayout.getChildAt(i);
			child.setBackgroundResource(R.drawable.white_gray);
		}
		mMenuParentLayout.getChildAt(index).setBackgroundResource(R.drawable.search_category_focus);
	}
	
	public interface IMenuItemClick 
	{
		void itemClick(HorizontalMenuItem item);
	}
	
	public void setItemClick(IMenuItemClick listener) 
	{
		this.mListener = listener;
	}

	public HorizontalScrollViewMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public HorizontalScrollViewMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HorizontalScrollViewMenu(Context context) {
		super(context);
		mContext = context;
	}
}
