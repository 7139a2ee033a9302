/*
 * Screen that lists comments in pages and lets a logged-in user post a new comment for the current
 * book and store. onCreate reads the intent, builds the views and loads the first page; further
 * pages load when the list is pulled up. Each fetch runs on a plain thread and applies its result
 * on the UI thread, where the isRefreshing flag and mFetchNo counter keep one page request at a
 * time and drop answers made stale by refresh(). A successful post clears the edit box and reloads
 * from page 0, and long clicks copy a commenter's tag to the clipboard or paste the clipboard into
 * the edit box.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.System_UI;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.adapter.CommentAdapter;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.NewSendComment;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RNewCommentList;
import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.ScoreUtil;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.aduniform.IUniAdShower;
import com.sybera.widget.xlistview.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.util.ArrayList;

public class ActBookComment extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		View.OnLongClickListener {

	private static final String TAG = ActBookComment.class.getSimpleName();
	private XListView mCommentListview;
	private ProgressBar mProgressBar;
	private ArrayList<RNewCommentList.NewComment> mComments;
	private CommentAdapter mAdapter;
	private String mArticleID;
	private String mArticleName;
	EditText mCommentEdit;
	private RNewCommentList rNewCommentList;
	SPDataUtil mSpDataUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_book_comment);
		mSpDataUtil = new SPDataUtil(this);
		// Intent data must be read before initViews because the title and book name labels use
		// mArticleName.
		getIntentData();
		initViews();
		initListview();
		refreshData(mArticleID);
		showAd();
		ScoreUtil.refreshSocre(this, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showAd() {
		IUniAdShower iUniAdShower = UiHelper.getIUniAdShower(this);
		iUniAdShower.addBannerAd(this,
				(LinearLayout) findViewById(R.id.uniAdLayout));

	}

	private void getIntentData() {
		// A missing book id becomes the string "0", which initListview uses to pick the adapter
		// mode.
		mArticleID = "" + getIntent().getIntExtra(MyConstants.BOOK_ARTICLE_ID, 0);
		mArticleName = getIntent().getStringExtra(MyConstants.BOOK_ARTICLE_NAME);
		// Selects which comment list refreshData requests: 0 for all comments, 1 for the ding
		// list, 2 for the time list.
		mCommentType = getIntent().getIntExtra(MyConstants.COMMENT_GET_ALL, 0);

	}

	public void initViews() {
		initHead();
		mCommentListview = (XListView) findViewById(R.id.book_comment_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.book_comment_progressBar);
		Button summitBtn = (Button) findViewById(R.id.content_reply_btn);
		TextView bookNameTV = (TextView) findViewById(R.id.artcile_name_TV);
		mCommentEdit = (EditText) findViewById(R.id.content_reply_edit);
		mCommentEdit.setOnLongClickListener(this);
		bookNameTV.setText("《" + mArticleName + "》");
		summitBtn.setOnClickListener(this);

	}

	private void initHead() {
		TextView titleTV = (TextView) findViewById(R.id.iv_title_name_main);
		titleTV.setText(mArticleName);

		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.rl_title_right_main);
		rightLayout.setVisibility(View.GONE);

		RelativeLayout bokstroeLayout = (RelativeLayout) findViewById(R.id.rl_title_right_bokstroe);
		bokstroeLayout.setVisibility(View.GONE);
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_title_search_main);
		searchLayout.setVisibility(View.GONE);
		// The three title areas are hidden above, so these listeners only matter if the views are
		// shown again; onClick ignores their ids.
		rightLayout.setOnClickListener(this);
		bokstroeLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	private void initListview() {
		mComments = new ArrayList<RNewCommentList.NewComment>();
		// The third adapter argument is true only when no book id was given.
		if (mArticleID.equals("0")) {
			mAdapter = new CommentAdapter(this, mComments, true);
		} else {
			mAdapter = new CommentAdapter(this, mComments, false);
		}

		mCommentListview.setAdapter(mAdapter);
		mCommentListview.setOnItemClickListener(this);
		mCommentListview.setOnItemLongClickListener(this);
		mCommentListview.setBGColor(Color.parseColor("#ffffff"));
		// Pull-to-refresh is off and pull-to-load is on, so onLoadMore is the normal path for
		// fetching the next page.
		mCommentListview.setPullLoadEnable(true);
		mCommentListview.setPullRefreshEnable(false);
		mCommentListview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				refreshData(mArticleID + "");
			}
		});

	}

	private void refresh() {
		// The page and list are reset before fetching, so page 0 is not appended after stale
		// items. A fetch still under way is dropped when it answers, and page 0 is fetched now.
		mPage = 0;
		mComments.clear();
		mAdapter.notifyDataSetChanged();
		mFetchNo++;
		// The flag is cleared so that refreshData does not return early because of a fetch still
		// under way; the stale fetch is dropped by the fetchNo check.
		isRefreshing = false;
		refreshData(mArticleID + "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (NullUtil.isNull(mComments)) {
			return;
		}
		// List positions are shifted by one against mComments, so position 0 and positions past
		// the end map to no comment.
		int index = position - 1;
		if (index < 0 || index >= mComments.size()) {
			return;
		}
		RNewCommentList.NewComment commentItem = mComments.get(index);
		// Rows with article id "-1" or an add-button book name open nothing.
		if ("-1".equalsIgnoreCase(commentItem.articleId)
				|| MyConstants.ADD_BTN_BOOK_NAME.equalsIgnoreCase(commentItem.book_name)
				|| MyConstants.ADD_BTN_BOOK_NAME_old.equalsIgnoreCase(commentItem.book_name)) {
			return;
		}

		BookWeb bookWeb = new BookWeb();
		bookWeb.articleID = StringUtil.string2Integer(commentItem.articleId);
		bookWeb.articlename = commentItem.book_name;
		bookWeb.bookStoreHost = commentItem.bookStore;
		bookWeb.bookStoreName = commentItem.bookStoreName;
		StartActMng.startChapterActivity(getApplicationContext(), bookWeb);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (NullUtil.isNull(mComments)) {
			return false;
		}
		int index = position - 1;
		if (index < 0 || index >= mComments.size()) {
			return false;
		}
		RNewCommentList.NewComment item = mComments.get(index);
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is an "@" mention with the user level, e.g. level 3 and user "Ann" give
		// "@【v3】Ann".
		clip.setText("@" + "【v"+item.level+"】" + item.userName);
		UIUtil.showToast(this, "\"" + item.userName + "\"已复制到粘贴板");
		return true;
	}

	/**
	 * Next page number to request; it starts at 0 and is raised only when a fetched page has
	 * comments.
	 */
	private int mPage = 0;
	private int mCommentType = 0;
	/** 是否正在刷新 (set and cleared on the UI thread) **/
	private boolean isRefreshing = false;
	/** Raised by refresh(); a fetch started before it is dropped. */
	private int mFetchNo = 0;

	private void initAd() {
	}

	/**
	 * Returns at once while a fetch is running, so repeated load-more pulls do not request the
	 * same page twice.
	 */
	private void refreshData(final String articleID) {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		// The counter is captured now; if refresh() raises mFetchNo before this answer arrives,
		// the answer is discarded and the newer fetch keeps control of the flag.
		final int fetchNo = mFetchNo;
		new Thread() {
			public void run() {
				super.run();
				RNewCommentList pageList = null;
				WebSite webSite = HostUtil.getUrlHost(ActBookComment.this);
				// A comment type other than 0, 1 or 2 leaves the page null, which ends in the
				// empty-comments toast.
				if (mCommentType == 0) {
					pageList = NetDataUtil
							.newGetAllCommentList(ActBookComment.this, mPage);

				} else if (mCommentType == 1) {
					pageList = NetDataUtil.newGetDingList(
							ActBookComment.this, webSite.web_site, articleID,
							mPage);
				} else if (mCommentType == 2) {
					pageList = NetDataUtil.newGetTimeCommentList(
							ActBookComment.this, webSite.web_site, articleID,
							mPage);

				}
				final RNewCommentList fetched = pageList;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (fetchNo != mFetchNo) {
							return;
						}
						// The flag is cleared only on the UI thread, so the check in refreshData
						// and this reset never race with each other.
						isRefreshing = false;
						rNewCommentList = fetched;
						if (rNewCommentList != null
								&& rNewCommentList.resultData != null
								&& !NullUtil.isNull(rNewCommentList.resultData.list)) {
							// New comments are appended; an empty or failed page leaves mPage
							// unchanged, so the next pull asks for the same page again.
							mComments.addAll(rNewCommentList.resultData.list);
							mPage++;
						} else {
							UIUtil.showToast(ActBookComment.this, "暂无评论!");
						}
						mAdapter.notifyDataSetChanged();
						showCommentListview();
						// Ends both refresh and load-more animations, whichever started this
						// fetch.
						onLoadComplete();
					}
				});
			};
		}.start();
	}

	private void onLoadComplete() {
		mCommentListview.stopRefresh();
		mCommentListview.stopLoadMore();
		mCommentListview.setRefreshTime("刚刚");
	}

	private void showCommentListview() {
		mProgressBar.setVisibility(View.GONE);
		mCommentListview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both submit button ids lead to the same action; the text is read from the edit box at
		// the time of the click.
		case R.id.summit_comment_btn:// 提交
		case R.id.content_reply_btn:// 提交
			summit(mCommentEdit.getText().toString());
			break;
		default:
			break;
		}

	}

	private void summit(String msg) {
		// Empty input and a missing login are rejected before any network call.
		if (NullUtil.isNull(msg)) {
			UIUtil.showToast(getApplicationContext(), "评论内容不能为空！");
			return;
		}
		RLoginInfoNew.LoginInfoNew loginInfoNew = LoginInfoUtilNew
				.getUserInfo(this);
		if (loginInfoNew == null) {
			UIUtil.showToast(getApplicationContext(), "请先 登录！");
			return;
		}
		NewSendComment sendCommentInfo = new NewSendComment();
		sendCommentInfo.user_id = StringUtil
				.string2Integer(loginInfoNew.userId);
		sendCommentInfo.articleID = mArticleID;
		sendCommentInfo.book_name = mArticleName;
		sendCommentInfo.comment_content = msg;
		WebSite webSite = HostUtil.getUrlHost(this);
		// The comment is tied to the store returned by HostUtil at submit time, together with this
		// screen's book id and name.
		sendCommentInfo.bookStore = webSite.web_site;
		sendCommentInfo.bookStoreName = webSite.name;
		doSummit(sendCommentInfo);
	}

	/** 是否正在提交评论 **/
	boolean bSummiting = false;

	private void doSummit(final NewSendComment sendCommentInfo) {
		// Only one post may be in flight; a second tap shows a wait message instead of posting
		// twice.
		if (bSummiting) {
			UIUtil.showToast(ActBookComment.this, "正在提交评论，请稍候...");
			return;
		}
		bSummiting = true;
		new Thread() {
			public void run() {
				super.run();
				final RNewResult reslutBean = NetDataUtil.newPostComment(
						ActBookComment.this, sendCommentInfo);
				// The flag is cleared on the background thread as soon as the post returns, before
				// the result is shown.
				bSummiting = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (reslutBean != null && reslutBean.resultStatus) {
							UIUtil.showToast(ActBookComment.this, "评论成功!");
							System_UI.hideInputMethod(getApplicationContext(),
									mCommentEdit);
							mCommentEdit.setText("");
							// After a successful post the list is reloaded from page 0 so the new
							// comment can appear.
							refresh();
						} else {
							UIUtil.showToast(ActBookComment.this, "评论失败，请稍后重试!");
						}
					}
				});
			};
		}.start();
	}
	@Override
	public boolean onLongClick(View v) {
		   ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//获取系统剪贴板
		   // Replaces the edit box text with the clipboard text; returning true consumes the long
		   // click.
		   mCommentEdit.setText(clip.getText());
		return true;
	}

}
