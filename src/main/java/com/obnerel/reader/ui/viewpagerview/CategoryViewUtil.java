/*
 * Drives a two-level book browser inside one view: a category list, and a paged list of books for
 * the chosen category, with one progress bar swapped in between them. init must run once after
 * construction; it finds the views, installs the adapters and starts the category download.
 * Tapping a category resets paging and loads page 0. Stopping the scroll with the footer as the
 * last visible row loads the next page, until an empty page marks the end. Downloads run on plain
 * threads, and results return through mHandler, which alone touches mPage, mCategoryID, bLoading,
 * bLastPage and the lists.
 */
package com.obnerel.reader.ui.viewpagerview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.adapter.CategoryAdapter;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.CategoryBean;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.StartActMng;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 *   书籍类别
 *  
 */
public class CategoryViewUtil implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private View mCategoryView;
    private ListView categoryListview;
    private ProgressBar categoryProgressBar;
    private ArrayList<CategoryBean> categoryList;
    private CategoryAdapter categoryAdapter;

    private ArrayList<BookWeb> mBookWebs;
    private ListView mBookWebListView;
    TextView mFootTextView;
    private LayoutInflater mInflater;
    private RecommendAdapter mIndexItemsAdapter;
    
    private int visibleLastIndex = 0; // 最后的可视项索引
    private int visibleItemCount; // 当前窗口可见项总数
    
    private Context mContext;
	private Handler mHandler;
	/**
	 * The next page number to request for mCategoryID; it is read and then incremented on each
	 * request.
	 */
	private int mPage = 0;
	private int mCategoryID = 1;
	/** A page of mCategoryID is loading; the last page has arrived. */
	private boolean bLoading = false;
	private boolean bLastPage = false;

    public CategoryViewUtil(View categoryView,Context context) {
    	this.mCategoryView = categoryView;
    	this.mContext = context;
    	// new Handler() binds to the constructing thread's looper, so the object must be built on
    	// the UI thread for posted results to update views.
    	this.mHandler = new Handler();
	}
    
    /**
     * mInflater must be set before initBookWebListview inflates the footer, and the views must be
     * found before the init methods use them.
     */
    public void init(){
    	this.mInflater = LayoutInflater.from(mContext);
    	this.categoryProgressBar = (ProgressBar) mCategoryView.findViewById(R.id.category_progressBar);
		this.categoryListview = (ListView) mCategoryView.findViewById(R.id.category_listview);
		this.mBookWebListView = (ListView) mCategoryView.findViewById(R.id.category_detail_listview);
		
		showCategoryProgressBar();
		initCategoryListview();
		initBookWebListview();
		requestCategoryData();
    }
    public void initCategoryListview() {
		this.categoryListview.setOnItemClickListener(this);
    	categoryList = new ArrayList<CategoryBean>();
		this.categoryAdapter = new CategoryAdapter(mContext,categoryList);
		this.categoryListview.setAdapter(categoryAdapter);
    }
	public void initBookWebListview(){
		mFootTextView = (TextView) mInflater.inflate(R.layout.foot_view, null);
		// The footer is added before setAdapter, and it sits one position after the last book.
		mBookWebListView.addFooterView(mFootTextView, null, true);
		
		this.mBookWebs = new ArrayList<BookWeb>();
		this.mIndexItemsAdapter = new RecommendAdapter(mContext,mBookWebs);
		this.mBookWebListView.setAdapter(mIndexItemsAdapter);
		//监听ListView视图滑动的事件
		this.mBookWebListView.setOnScrollListener(this);
		
		mBookWebListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The size check keeps a tap on the footer row, whose position equals
				// mBookWebs.size(), from opening a chapter.
				if(!NullUtil.isNull(mBookWebs) && position < mBookWebs.size()){
					BookWeb bookWeb = mBookWebs.get(position);
					StartActMng.startChapterActivity(mContext, bookWeb);
				}
			}
		});
	}
	
	/**
	 * The fetched categories are appended to categoryList rather than replacing it.
	 */
	public void requestCategoryData() {
		showCategoryBar();
		new Thread() {
			public void run() {
				super.run();
				final ArrayList<CategoryBean> categoryBeans = NetDataUtil.getCategorys(NetWorkSetting.category_URL,mContext);
				mHandler.post(new Runnable() {
					public void run() {
						categoryList.addAll(categoryBeans);
						categoryAdapter.notifyDataSetChanged();
						
						showCategoryList();
					}
				});
			}
		}.start();
	}
	public int getDataCount(){
		// Returns 0 while categoryList is still null.
		return NullUtil.isNull(categoryList)?0:categoryList.size();
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mBookWebs.clear();
		
    	showCategoryProgressBar();
    	// mPage++ sends page 0 and leaves mPage at 1 for the first scroll-triggered load.
    	mCategoryID = categoryList.get(position).categoryID;
    	mPage = 0;
    	bLastPage = false;
    	requestCategoryDetailListDatas(mCategoryID,mPage++);
	}
	
	private void requestCategoryDetailListDatas(final int categoryID,final int nPage) {
		// Only the first page hides the lists behind the progress bar; later pages keep the book
		// list visible while loading.
		if(nPage == 0){
			showCategoryBar();
		}
		// bLoading is set before the thread starts, so onScrollStateChanged cannot start a second
		// load for the same page.
		bLoading = true;
		new Thread() {
			public void run() {
				super.run();
				final ArrayList<BookWeb> netBookWebs = NetDataUtil.getCategoryDetailList(NetWorkSetting.category_detail_URL,mContext,categoryID,nPage);
				mHandler.post(new Runnable() {
					public void run() {
						// A page of a category tapped earlier is dropped.
						if(categoryID != mCategoryID){
							return;
						}
						bLoading = false;
						if(!NullUtil.isNull(netBookWebs)){
							// Each fetched book is tagged with the name and address of the current
							// host site.
							WebSite webSite = HostUtil.getUrlHost(mContext);
							for (BookWeb bookWeb : netBookWebs) {
								bookWeb.bookStoreName = webSite.name;
								bookWeb.bookStoreHost = webSite.web_site;
							}
							mBookWebs.addAll(netBookWebs);
						}
						//没有更多数据
						if(mBookWebs.size() > 0 && (netBookWebs == null || netBookWebs.size() == 0)){
							bLastPage = true;
							mFootTextView.setText("已加载到最后一页");
						}else{
							mFootTextView.setText("加载中...");
						}
						mIndexItemsAdapter.notifyDataSetChanged();
						
						showCategoryDetailList();
					}
				});
			}
		}.start();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, counting the footer; e.g. first row 10 with 8 rows
		// visible gives 17.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mIndexItemsAdapter.getCount() - 1; // 数据集最后一项的索引
		// With 20 books, lastIndex is 20, which is the footer's position. A load fires when
		// scrolling stops with the footer last on screen, no load is running, and the end has not
		// been reached.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& !bLoading && !bLastPage) {
			// 加载更多
			requestCategoryDetailListDatas(mCategoryID, mPage++);
		} 
	}	
	public boolean isCategorysListShow() {
		// True while the category level is on screen, as opposed to the progress bar or the book
		// list.
		return categoryListview.getVisibility() == View.VISIBLE;
	}
	public void showCategoryList() {
		this.categoryProgressBar.setVisibility(View.GONE);
		this.categoryListview.setVisibility(View.VISIBLE);
		this.mBookWebListView.setVisibility(View.GONE);
	}

	private void showCategoryDetailList() {
		this.categoryProgressBar.setVisibility(View.GONE);
		this.categoryListview.setVisibility(View.GONE);
		this.mBookWebListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the same visibility state as showCategoryProgressBar.
	 */
	private void showCategoryBar() {
		this.categoryProgressBar.setVisibility(View.VISIBLE);
		this.categoryListview.setVisibility(View.GONE);
		this.mBookWebListView.setVisibility(View.GONE);
	}
	private void showCategoryProgressBar() {
		this.categoryProgressBar.setVisibility(View.VISIBLE);
		this.categoryListview.setVisibility(View.GONE);
		this.mBookWebListView.setVisibility(View.GONE);
	}
}
