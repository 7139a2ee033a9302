/*
 * Drives one paged book list. init wires the views and requests page 0, and stopping a scroll with
 * the footer as the last visible row requests the next page. requestData fetches a page on a new
 * thread through the subclass's loadPage and posts the rows back through a Handler. isLoading and
 * mPage are shared between these steps, and the book list and adapter change only inside the
 * posted runnable.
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
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.StartActMng;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 * A page of ActHome that lists the current store's books page by page (推荐 and 排行). The
 * subclass names the page's views and asks the store for one page.
 */
public abstract class BookListViewUtil implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private View mPageView;
	private int mProgressBarId;
	private int mListViewId;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView mFootTextView;
	private ArrayList<BookWeb> mBookWebs;
	private RecommendAdapter mAdapter;

	private int visibleLastIndex = 0; // 最后的可视项索引

	private Context mContext;
	/**
	 * Created in the constructor, so page results are posted to the thread that built this object;
	 * building it on the main thread keeps adapter updates there.
	 */
	private Handler mHandler;
	/**
	 * The next page to request; requestData sets it to one past the page it was asked for.
	 */
	private int mPage = 0;
	private boolean isLoading = false;

	/**
	 * init() must run before any other method, because it assigns the views and adapter.
	 */
	protected BookListViewUtil(View pageView, Context context, int progressBarId, int listViewId) {
		this.mPageView = pageView;
		this.mContext = context;
		this.mHandler = new Handler();
		this.mProgressBarId = progressBarId;
		this.mListViewId = listViewId;
	}

	/** Asks the store for one page of books; runs on a worker thread. */
	protected abstract ArrayList<BookWeb> loadPage(Context context, int page);

	public void init() {
		this.mProgressBar = (ProgressBar) mPageView.findViewById(mProgressBarId);
		this.mListView = (ListView) mPageView.findViewById(mListViewId);

		mFootTextView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.foot_view, null);
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(mFootTextView, null, true);

		mBookWebs = new ArrayList<BookWeb>();
		mAdapter = new RecommendAdapter(mContext, mBookWebs);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);

		requestData(0);
	}

	public int getDataCount() {
		return NullUtil.isNull(mBookWebs) ? 0 : mBookWebs.size();
	}

	/**
	 * Requests the given page; the next scroll to the footer asks for the page after it.
	 */
	public void requestData(final int page) {
		// A request made while another is in flight is dropped, not queued. isLoading clears only
		// in the posted runnable, whether or not the page brought rows.
		if (isLoading) {
			return;
		}
		isLoading = true;
		mPage = page + 1;
		if (page == 0) {
			// Only the first page swaps the list for the progress bar; later pages load behind the
			// footer.
			showProgressBar();
		}
		new Thread() {
			public void run() {
				super.run();
				final ArrayList<BookWeb> netBookWebs = loadPage(mContext, page);
				mHandler.post(new Runnable() {
					public void run() {
						if (!NullUtil.isNull(netBookWebs)) {
							// Every fetched book is stamped with the name and host of the store
							// that HostUtil reports when the results arrive.
							WebSite webSite = HostUtil.getUrlHost(mContext);
							for (BookWeb bookWeb : netBookWebs) {
								bookWeb.bookStoreName = webSite.name;
								bookWeb.bookStoreHost = webSite.web_site;
							}
							mBookWebs.addAll(netBookWebs);
						}
						//没有更多数据
						if (mBookWebs.size() > 0 && NullUtil.isNull(netBookWebs)) {
							mFootTextView.setText("已加载到最后一页");
						} else {
							mFootTextView.setText("加载中...");
						}
						mAdapter.notifyDataSetChanged();
						showListView();
						isLoading = false;
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row's position equals mBookWebs.size(), so the bound check ignores it.
		if (!NullUtil.isNull(mBookWebs) && position < mBookWebs.size()) {
			StartActMng.startChapterActivity(mContext, mBookWebs.get(position));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with rows 10 to 15 visible, firstVisibleItem is 10, visibleItemCount is 6 and
		// visibleLastIndex is 15.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the row after the adapter's last item.
		int lastIndex = mAdapter.getCount();
		// Example: with 20 books the adapter count is 20 and the footer sits at index 20, so
		// stopping with row 20 as the last visible row asks for mPage.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// 加载更多
			requestData(mPage);
		}
	}

	private void showListView() {
		mProgressBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	private void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
}
