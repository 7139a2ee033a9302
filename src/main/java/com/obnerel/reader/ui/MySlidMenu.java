/*
 * Builds the left-side sliding menu for ActYsShelf and lists the book sites kept by the
 * application. addSlideMenu must run first, since it creates the menu and finds the list view that
 * initWebSites, toggle and isActivated use. initWebSites fills the list only when the application
 * holds a non-empty site list. Picking a site switches the shelf's source and tab and closes the
 * menu. The settings and search entries start their activities through StartActMng.
 */
package com.obnerel.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.MenuDataAdapter;
import com.obnerel.reader.bean.NoticeAndWebSites;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.util.StartActMng;
import com.slidingmenu.lib.SlidingMenu;
import com.sybera.widget.xlistview.view.XListView;
import com.sybera.widget.xlistview.view.XListView.IXListViewListener;
import com.xiao.bai.R;

import java.util.ArrayList;

public class MySlidMenu implements OnClickListener, OnItemClickListener {
	private SlidingMenu mSlidingMenu;
	private MenuDataAdapter mAdapter;
	private View menuView;
	private XListView mWebSiteListView;
	/**
	 * Stays null until initWebSites finds a list; the item listener is only registered then, so
	 * onItemClick always sees it set.
	 */
	private ArrayList<WebSite> webSites;
	private ActYsShelf mActYsShelf;

	/**
	 * Only keeps the activity; nothing is built until addSlideMenu.
	 */
	public MySlidMenu(ActYsShelf act) {
		mActYsShelf = act;
	}
	
	public void addSlideMenu() {
		int screenWidth = PhoneParams.getScreenWidth(mActYsShelf);
		mSlidingMenu = new SlidingMenu(mActYsShelf);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// Two thirds of the screen in integer pixels, e.g. 1080 wide gives 720.
		mSlidingMenu.setBehindWidth(screenWidth * 2 / 3);
		mSlidingMenu.setFadeDegree(0.35f);
		// SLIDING_CONTENT slides only the content area, leaving the activity's title region in
		// place.
		mSlidingMenu.attachToActivity(mActYsShelf, SlidingMenu.SLIDING_CONTENT);
		menuView = LayoutInflater.from(mActYsShelf.getApplicationContext()).inflate(R.layout.slide_menu_layout, null);
		mSlidingMenu.setMenu(menuView);
		initViews();
	}
	
	public void initWebSites() {
		NoticeAndWebSites noticeHelper = ((MyApplication)mActYsShelf.getApplicationContext()).getNoticeHelper();
		// With no helper or an empty list, the list view keeps no adapter and no item listener.
		if (noticeHelper == null || NullUtil.isNull(noticeHelper.resultData.webSiteList)) {
			return;
		}
		webSites = noticeHelper.resultData.webSiteList;
		initListview();
	}
	
	public void toggle() {
		mSlidingMenu.toggle();
	}
	
	public boolean isActivated() {
		// A swipe opens or closes the menu without toggle(), so the state is read from the menu.
		return mSlidingMenu.isMenuShowing();
	}

	private void initViews() {
		initHead();
		// The list view is found here but gets its adapter only later, in initListview.
		mWebSiteListView = (XListView) menuView.findViewById(R.id.menu_website_listview);
		// 设置
		menuView.findViewById(R.id.menu_setting_btn).setOnClickListener(this);
		menuView.findViewById(R.id.menu_setting_tv).setOnClickListener(this);
		// 搜索
		menuView.findViewById(R.id.menu_search_tv).setOnClickListener(this);
	}

	/**
	 * Reuses the shared title layout, setting the menu title and hiding the main screen's icons
	 * and buttons.
	 */
	private void initHead() {
		RelativeLayout rightLayout = (RelativeLayout) menuView.findViewById(R.id.rl_title_right_main);
		RelativeLayout bokstroeLayout = (RelativeLayout) menuView.findViewById(R.id.rl_title_right_bokstroe);
		RelativeLayout searchLayout = (RelativeLayout) menuView.findViewById(R.id.rl_title_search_main);
		RelativeLayout scanLocalLayout = (RelativeLayout) menuView.findViewById(R.id.add_local_book_layout);
		TextView titleTV = (TextView) menuView.findViewById(R.id.iv_title_name_main);
		titleTV.setText("其他书城");
		ImageView dataSoureImg = (ImageView) menuView.findViewById(R.id.data_soure_img);
		dataSoureImg.setVisibility(View.GONE);
		bokstroeLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		scanLocalLayout.setVisibility(View.GONE);
	}

	private void initListview() {
		mAdapter = new MenuDataAdapter(mActYsShelf.getApplicationContext(), webSites);
		mWebSiteListView.setAdapter(mAdapter);
		mWebSiteListView.setOnItemClickListener(this);
		// Pull to load and pull to refresh are both switched off for this fixed list.
		mWebSiteListView.setPullLoadEnable(false);
		mWebSiteListView.setPullRefreshEnable(false);
		// 为RefreashListView设置监听器
		mWebSiteListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list header takes position 0
		int index = position - 1;
		// Position 0 (the header) gives -1 and a position past the last site gives size or more;
		// both are ignored.
		if (index < 0 || index >= webSites.size()) {
			return;
		}
		WebSite webSite = webSites.get(index);
		// Switches the source, moves to tab 0, then closes the menu through toggle.
		mActYsShelf.changeSoure(webSite);
		mActYsShelf.swithTab(0);
		toggle();
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		// The settings icon and its text label both open the settings screen.
		if (R.id.menu_setting_btn == viewID || R.id.menu_setting_tv == viewID) {
			// 设置
			StartActMng.startActSetting(mActYsShelf);
		} else if (R.id.rl_title_search_main == viewID || R.id.menu_search_tv == viewID) {
			// 搜索
			StartActMng.startActSearch(mActYsShelf);
		}
	}
}
