/*
 * Hosts a three-page pager of recommended, ranking and category views under three title tabs, with
 * a sliding cursor image below the tabs. onCreate builds the tabs and pager, loads the recommend
 * page at once, and sets up the cursor one second later. Each page change moves the cursor and
 * calls switchTab, which creates that page's helper on its first visit or asks it to reload when
 * it holds no data. The cursor fields are shared by initCursor and the page listener. On the
 * category page, Back returns to the category list before it closes the screen.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.viewpager.CustomViewPager;
import com.obnerel.commonsurport.viewpager.ViewPagerAdapter;
import com.obnerel.reader.ui.viewpagerview.CategoryViewUtil;
import com.obnerel.reader.ui.viewpagerview.RecommendViewUtil;
import com.obnerel.reader.ui.viewpagerview.TopViewUtil;
import com.obnerel.reader.util.ScoreUtil;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 * 整站频道
 */
public class ActHome extends Activity  implements View.OnClickListener{
	
	private final static String TAG = ActHome.class.getSimpleName();
	
	private View mTopView;
	private View mRecommendView;
	private View mCategoryView;
	
	private CustomViewPager mPager;
	private Handler mHandler;
	private LayoutInflater mInflater;
	
	private TopViewUtil topViewUtil;
	private RecommendViewUtil recommendViewUtil;
	private CategoryViewUtil categoryViewUtil;
	
	private SPDataUtil mSpDataUtil;
	
	private TextView titleRecommendTV,titleTopTV,titleSortTV;
	private ImageView mCusorImg;
	/**
	 * Left offset the cursor was last sent to. Each new animation starts here, so it must be
	 * updated after every move.
	 */
	private int fromMovePos = 0;
	private int toMovePos = 0;
	/**
	 * Both widths stay 0 until initCursor runs, so any offset computed before then comes out as 1
	 * and is not a real tab position.
	 */
	private int mCursorWidth = 0;
	private int tabWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		
		mInflater = LayoutInflater.from(getApplicationContext());
		mHandler = new Handler();
		mSpDataUtil = new SPDataUtil(this);
		
		initViews();
		initTabHeadOnClick();
		
		initViewPager();
		
		// The helper is built here because onPageSelected is not reached for the starting page, so
		// switchTab would never load page 0. It needs mRecommendView, which only exists after
		// initViewPager.
		recommendViewUtil = new RecommendViewUtil(mRecommendView, this);
		recommendViewUtil.init();
		
		// Tabs are measured and the cursor placed one second later. Page changes before then skip
		// the animation, because mCusorImg is still null.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				initCursor();
			}
		}, 1000);
		
		ScoreUtil.refreshSocre(this, null);
	}
	
	private void initViews() {
		findViewById(R.id.rl_right_find_book_web).setOnClickListener(this);
		findViewById(R.id.btn_left_find_book_web).setOnClickListener(this);
		
		UiHelper.initTitle(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_find_book_web:
			finish();
			break;
		case R.id.rl_right_find_book_web:
			StartActMng.startActSearch(this);
			break;
		case R.id.tujie_tv:
			StartActMng.startMoiveTabhost(this);
			break;
		case R.id.title_one_tv:
			// A tap only selects a page; the cursor move and the data loading follow from
			// onPageSelected.
			mPager.setCurrentItem(0);
			break;
		case R.id.title_two_tv:
			mPager.setCurrentItem(1);
			break;
		case R.id.title_three_tv:
			mPager.setCurrentItem(2);
			break;
		case R.id.title_four_tv:
			mPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Lets other code choose a tab by page index. The listener then moves the cursor and loads
	 * data, just as it does for a tap.
	 */
	public void setPageSelect(int tabID){
		mPager.setCurrentItem(tabID);
	}
	
	private void initTabHeadOnClick(){
		titleRecommendTV = (TextView)findViewById(R.id.title_one_tv);
		titleTopTV = (TextView)findViewById(R.id.title_two_tv);
		titleSortTV = (TextView)findViewById(R.id.title_three_tv);
		
		titleRecommendTV.setVisibility(View.VISIBLE);
		titleTopTV.setVisibility(View.VISIBLE);
		titleSortTV.setVisibility(View.VISIBLE);
		titleRecommendTV.setText("推荐");
		titleTopTV.setText("排行");
		titleSortTV.setText("分类");
		
		titleRecommendTV.setOnClickListener(this);
		titleTopTV.setOnClickListener(this);
		titleSortTV.setOnClickListener(this);
	}
	
	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		ArrayList<View> pagerViews = new ArrayList<View>();
		
		mRecommendView = mInflater.inflate(R.layout.viewpager_ys_recommend, null);
		mCategoryView = mInflater.inflate(R.layout.viewpager_category, null);
		mTopView = mInflater.inflate(R.layout.viewpager_topic, null);
		
		// The add order fixes the page indices: 0 recommend, 1 ranking, 2 category. These match
		// the tab texts and the switchTab cases.
		pagerViews.add(mRecommendView);
		pagerViews.add(mTopView);
		pagerViews.add(mCategoryView);
		
		mPager = (CustomViewPager) findViewById(R.id.web_viewpager);
		ViewPagerAdapter viepAdapter = new ViewPagerAdapter(pagerViews);
		mPager.setAdapter(viepAdapter);
		mPager.setCurrentItem(0);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Example on a 1080-pixel screen: tabWidth is 360 and the cursor is 355, so page 1
				// gives 360*1+(360-355)/2+1 = 363 and page 0 gives 3.
				toMovePos = tabWidth*position+(tabWidth - mCursorWidth)/2+1;		//每个Tab的宽度乘以序号，再居中，加1，即距屏幕左边的距离
				TranslateAnimation ani = new TranslateAnimation(fromMovePos, toMovePos, 0, 0);
				// Saved before the animation starts, so the next change animates from here even
				// when this one is skipped because the image is still null.
				fromMovePos = toMovePos;
				ani.setDuration(300);
				// Fill-after keeps the image at its end offset. Without it, the cursor would snap
				// back to its layout position once the 300 ms are over.
				ani.setFillAfter(true);
				if(mCusorImg != null){
					mCusorImg.startAnimation(ani);
				}
				
				switchTab(position);
			}
		});
		
		mPager.setChildId(R.id.recommendGallery);
	}
	
	private void switchTab(int index){
		switch (index) {
		case 0:
			// Normally already built in onCreate, so page 0 reaches the else branch and only
			// reloads when it is empty.
			if(recommendViewUtil == null){
				recommendViewUtil = new RecommendViewUtil(mRecommendView, this);
				recommendViewUtil.init();
			}else{
				// A count of 0 covers both a load that never finished and one that failed, so
				// coming back to the tab retries the request.
				if(recommendViewUtil.getDataCount() == 0){
					recommendViewUtil.requestRecommendData(0);
				}
			}
			break;
		case 1:
			if(topViewUtil == null){
				topViewUtil = new TopViewUtil(mTopView, getApplicationContext());
				topViewUtil.init();
			}else{
				if(topViewUtil.getDataCount() == 0){
					topViewUtil.requestData(0);
				}
			}
			break;
		case 2:
			if(categoryViewUtil == null){
				categoryViewUtil = new CategoryViewUtil(mCategoryView, getApplicationContext());
				categoryViewUtil.init();
			}else{
				if(categoryViewUtil.getDataCount() == 0){
					categoryViewUtil.requestCategoryData();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化底部游标的位置和宽度,游标宽度约为屏幕宽度的三分之一
	 */
	private void initCursor() {
		mCusorImg = (ImageView) findViewById(R.id.cursor_img);
		// The cursor is 5 pixels narrower than a third of the screen so that it sits inside its
		// tab; a 1080-pixel screen gives 355.
		mCursorWidth = PhoneParams.getScreenWidth(this)/3 - 5;			//去掉5个像素
		tabWidth = PhoneParams.getScreenWidth(this)/3;
		// Same formula as onPageSelected: the cursor's offset under the tab shown now.
		toMovePos = tabWidth*mPager.getCurrentItem()+(tabWidth - mCursorWidth)/2+1;		//确定游标离屏幕左边的距离
		
		mCusorImg.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams para = mCusorImg.getLayoutParams();
		para.width = mCursorWidth;
		mCusorImg.setLayoutParams(para);
		mCusorImg.bringToFront();

		TranslateAnimation ani = new TranslateAnimation(fromMovePos, toMovePos, 0, 0);
		fromMovePos = toMovePos;
		// Zero duration places the cursor at once instead of sliding it from fromMovePos, which is
		// 0 or 1 at this point.
		ani.setDuration(0);
		ani.setFillAfter(true);
		mCusorImg.startAnimation(ani);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean result = true;
			int tab_currentItem = mPager.getCurrentItem();
			switch (tab_currentItem) {
			// On the category page with the list hidden, Back shows the list and stops here. In
			// every other case it falls through to default and closes the activity.
			case 2:
				if(categoryViewUtil != null){
					if(!categoryViewUtil.isCategorysListShow()){
						categoryViewUtil.showCategoryList();
						break;
					}
				}
			default:
				finish();
				break;
			}
			return result;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The title is set again on each resume, as well as in initViews.
		UiHelper.initTitle(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
