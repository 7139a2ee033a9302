/*
 * Adds pull-to-refresh and load-more to ListView, both driven from onTouchEvent. Finger movement
 * either grows the header or adds to an upward pull distance, and lifting the finger then starts a
 * refresh, loads more, or collapses the header. The list registers itself as its own scroll
 * listener and forwards the callbacks to the listener the caller sets, so it can also start a load
 * when a scroll comes to rest at the end. mPullRefreshing and mPullLoading block a second request
 * until the caller calls stopRefresh or stopLoadMore.
 */
package com.sybera.widget.xlistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sybera.R;

/**
 * A ListView with a pull-down header and a load-more footer. The header row is always at
 * position 0, so adapter items start at position 1; with pull-refresh off the header has no
 * height. With pull-load on, pulling up at the end, scrolling to the end or tapping the footer
 * calls IXListViewListener.onLoadMore; stopLoadMore ends that state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called from touch, scroll or footer-click handling; each call must later be answered with
	 * stopRefresh or stopLoadMore, or the matching gesture stays blocked.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// Pulled distances are divided by this, so the header follows the finger at a lower rate.
	private static final float OFFSET_RADIO = 1.8f;
	// How far (dp) a pull up at the end must go before releasing loads more.
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Current header height in pixels, kept so each move can add to it; 0 means hidden.
	 */
	private int mHeaderVisibleHeight = 0;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Set the first time setAdapter runs.
	 */
	private boolean mIsFooterReady = false;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is in progress; the next event's raw Y then becomes the starting point.
	 */
	private float mLastY = -1;
	/**
	 * Upward pull at the end of the list, in pixels already divided by OFFSET_RADIO; reset on each
	 * down and each release.
	 */
	private float mPullUpDistance = 0;
	/**
	 * Set while a scroll is moving, so the idle state that follows counts as the end of a user
	 * scroll.
	 */
	private boolean mUserScrolled = false;
	private int mPullLoadDelta;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Goes to super because the override below only stores the caller's listener; this keeps
		// the list itself as the registered scroll listener.
		super.setOnScrollListener(this);
		// Converts dp to pixels: on a density 2.0 screen, 50 dp becomes 100 px.
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Starts hidden: height 0 and its content GONE.
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer content stays hidden until setPullLoadEnable(true) shows it.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes last, once.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning refresh off during a refresh drops that state and collapses the header
			// without calling the listener.
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			// Removing the click listener stops a tap on the empty footer from loading.
			mFooterView.setOnClickListener(null);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, footerHintNormal());
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** Ends the refreshing state and hides the header. */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderVisibleHeight(0);
		mHeaderProgressBar.setVisibility(View.INVISIBLE);
		mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
	}

	/** Ends the loading state; the footer asks for more again. */
	public void stopLoadMore() {
		mPullLoading = false;
		// With pull-load off the footer content is hidden, so its look is left alone.
		if (mEnablePullLoad) {
			setFooterState(false, footerHintNormal());
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setBGColor(int color) {
		setBackgroundColor(color);
		mHeaderView.setBackgroundColor(color);
		mFooterView.setBackgroundColor(color);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Keeps this list as the real listener; onScroll and onScrollStateChanged forward to the
		// stored one.
		mScrollListener = l;
	}

	private String footerHintNormal() {
		return getContext().getString(R.string.xlistview_footer_hint_normal);
	}

	private void setFooterState(boolean loading, String hint) {
		mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(hint);
	}

	private void setHeaderVisibleHeight(int height) {
		// A large upward move can make the sum negative; it is clamped to 0.
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		// The list's own params are kept: they carry the header's view type, and fresh params
		// would let the header be recycled as an adapter row.
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		// ListView measures a height of 0 as "not fixed", so a hidden header also drops its
		// content to take no height at all.
		mHeaderContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		// Snaps the header to its content's full height, so the spinner row is shown completely
		// while the listener works.
		setHeaderVisibleHeight(mHeaderContent.getHeight());
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Footer taps, pull release and scroll-to-end all pass through this check, so only one
		// load runs until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(true, footerHintNormal());
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isAtEnd() {
		// getCount includes the header and footer rows, so with an empty adapter the count is
		// still 2 and showing the footer counts as the end; before setAdapter the count is 0 and
		// this is false.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture can reach here without a down event seen by this view, so the first event sets
		// mLastY.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling down works only at the top, and only while the header is already open or the
			// finger moves down; moving up with the header open shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// The header grows at a reduced rate: a 90 px move down adds 50 px.
				setHeaderVisibleHeight(mHeaderVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				mHeaderHintView.setText(mHeaderVisibleHeight > mHeaderContent.getHeight()
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at the top while the header resizes, so the drag changes
				// the header's height instead of scrolling the rows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && isAtEnd()) {
				// Moving up gives a negative deltaY, so subtracting adds to the pull, and moving
				// back down lowers it. On density 2.0, 180 px up gives exactly 100, which is not
				// above the 100 px threshold.
				mPullUpDistance -= deltaY / OFFSET_RADIO;
				if (mPullUpDistance < 0) {
					mPullUpDistance = 0;
				}
				setFooterState(false, getContext().getString(mPullUpDistance > mPullLoadDelta
						? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal));
			}
			break;
		// Up, cancel and every other action end the gesture.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& mHeaderVisibleHeight > 0) {
				// Releasing past the content's full height starts a refresh; a shorter pull
				// collapses the header.
				if (mHeaderVisibleHeight > mHeaderContent.getHeight()) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mEnablePullLoad && !mPullLoading && mPullUpDistance > mPullLoadDelta) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		// Every event is passed on, so normal scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolls and flings both set the flag; only the return to idle uses it.
		if (scrollState != SCROLL_STATE_IDLE) {
			mUserScrolled = true;
		} else if (mUserScrolled) {
			// A scroll by the user that comes to rest at the end loads more.
			mUserScrolled = false;
			if (isAtEnd()) {
				startLoadMore();
			}
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
