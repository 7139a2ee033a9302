/*
 * A compound search box: once inflated it adds a layout holding an AutoCompleteTextView and a
 * delete area, then passes adapter and threshold calls through to that text field.
 */
package com.obnerel.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xiao.bai.R;

public class SearchCompleteTextView extends RelativeLayout{

	private AutoCompleteTextView mAutoCmTV;// 书籍搜索
	RelativeLayout mDelLayout;
	LinearLayout mHintLayout;

	public SearchCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchCompleteTextView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are built only here, and onFinishInflate runs only when the view is
		// inflated from XML; if the view is created in code, mAutoCmTV stays null and setAdapter,
		// setThreshold and the getter fail or return null.
		initViews();
	}

	private void initViews() {
		// Inflated with a null parent, so the root's XML layout parameters are ignored, and the
		// view is then attached through addView.
		View searchView = LayoutInflater.from(getContext()).inflate(
				R.layout.search_atuo_layout, null);
		mAutoCmTV = (AutoCompleteTextView) searchView
				.findViewById(R.id.searchText);
		mDelLayout = (RelativeLayout) searchView
				.findViewById(R.id.searchDelete_layout);
		// 清除: a tap empties the field
		mDelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAutoCmTV.setText("");
			}
		});
		addView(searchView);
	}
	
	public void setAdapter(AutoCompleteAdapter adapter){
		mAutoCmTV.setAdapter(adapter);
	}
	
	/**
	 * Sets how many typed characters are needed before the suggestion list appears.
	 */
	public void setThreshold(int threshold){
		mAutoCmTV.setThreshold(threshold);
	}

	public AutoCompleteTextView getAutoCompleteTextView(){
		return mAutoCmTV;
	}
	
}
