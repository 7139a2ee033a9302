/*
 * Shows a two-page pager screen: a bookshelf grid with notice and banner ad, and a user-center
 * list that reuses the shelf's books for per-book comment entries. onCreate builds the pages and
 * reads a stored flag that decides whether web bookstore controls appear; onResume reloads the
 * shelf from the database and the user's cached score. The shelf grid and comment list share one
 * book list, so every change to it notifies both adapters. The slide menu is created only after
 * the notice request succeeds, so every use of it checks for null first.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.RegExUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.ShelfAdapter;
import com.obnerel.reader.adapter.YsShelfCommentAapter;
import com.obnerel.reader.bean.AdItem;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.NoticeAndWebSites;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.callback.NoticeCallback;
import com.obnerel.reader.gridview.MyGridView;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.service.ServiceAlarmStart;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.task.RequestNoticeTask;
import com.obnerel.reader.task.ScanSDFileTask;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.ScoreUtil;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.aduniform.IUniAdShower;
import com.sybera.download.DownLoadMng;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.sybera.widget.viewpager.ActViewpager;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.util.ArrayList;

/**
 * Acts as its own click, item-click and long-click listener, so onClick and onItemClick dispatch
 * on view or parent ids.
 */
public class ActYsShelf extends ActViewpager implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = ActYsShelf.class.getSimpleName();

	/**
	 * Database access for shelf books; created in onCreate before any query runs.
	 */
	private ProviderBooks mProviderBooks;

	private TextView mNameTv;
	private MyGridView mGridView;
	private ShelfAdapter mAdapter;
	/**
	 * Backing list for both the shelf grid adapter and the comment list adapter; it is filled in
	 * place, never replaced, so both adapters keep seeing it.
	 */
	private ArrayList<Book> mBookList = new ArrayList<Book>();

	private YsShelfCommentAapter mShelfCommendAdapter;

	private TextView mNoticeTv;
	private ListView mCommentListView;

	private TextView mNickNameTV;
	private TextView mPhoneTV;
	private Button mLogginBtn;
	private Button mModifyNameBtn;
	private EditText mModifyNameEdit;

	private ImageView addBooksImg;
	private SPDataUtil mSpDataUtil;

	private MySlidMenu mySlidMenu;
	/**
	 * Stored flag read once in onCreate; a value above zero turns on the web bookstore controls in
	 * showLocalOrWeb.
	 */
	private int mEnter_web_books = 0;
	private TextView mLevelTv;
	private TextView mExpTv;
	private TextView mOneTitleTV;
	private TextView mTwoTitleTV;

	ImageView mTitleCursor;// 动画图片
	/**
	 * Cursor x position where the last animation ended, used as the start of the next one.
	 */
	float fromMovePos = 0.0f;
	float toMovePos = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ys_shelf);

		// Must run before initViews, which relies on the pager base class being set up.
		super.init(2);
		mProviderBooks = new ProviderBooks(this.getApplicationContext());
		mSpDataUtil = new SPDataUtil(this);

		BiQuUpdateInfoGetter.checkUpdate(this, MyConstants.APPOID);

		// initViews must come first: the context menu needs mGridView, and showLocalOrWeb and
		// showAd look up views inside pages that initViews inflates.
		initViews();
		registerForContextMenu(mGridView);
		getNoticeAndSites();
		mEnter_web_books = mSpDataUtil.getIntValue(
				MyConstants.PRE_KEY_enter_web_book, 0);
		showLocalOrWeb();
		showAd();
		startBackService();
		refreshNetScore();
	}

	/**
	 * Order matters: initPageviews inflates mOneView and mTwoView, and the initOneView,
	 * initTwoView and initOneGridview calls that follow find their views inside those pages.
	 */
	private void initViews() {

		mOneTitleTV = (TextView) this.findViewById(R.id.title_one_tv);
		mTwoTitleTV = (TextView) this.findViewById(R.id.title_two_tv);

		initTitleName();
		initHead();
		initPageviews();
		super.initViewPager();

		initOneView();
		initTwoView();
		initOneGridview();
	}

	private void startBackService() {
		ServiceAlarmStart serviceAlarmStart = new ServiceAlarmStart();
		serviceAlarmStart.setAlarm(getApplicationContext());
	}

	/**
	 * Puts one banner ad into the uniAdLayout of each of the two pages.
	 */
	private void showAd() {
		IUniAdShower adHelper = UiHelper.getIUniAdShower(this);
		adHelper.addBannerAd(this,
				(LinearLayout) mOneView.findViewById(R.id.uniAdLayout));
		adHelper.addBannerAd(this,
				(LinearLayout) mTwoView.findViewById(R.id.uniAdLayout));
	}

	/**
	 * With the web flag on, shows search, bookstore and community entries, and jumps straight to
	 * the web bookstore when the database holds no books. With it off, all of these are hidden;
	 * the go-web button is hidden in both cases.
	 */
	private void showLocalOrWeb() {
		if (mEnter_web_books > 0) {
			ArrayList<Book> dbBookList = mProviderBooks.queryBookList();
			if (NullUtil.isNull(dbBookList)) {
				StartActMng.startActWeb(this);
			}

			this.findViewById(R.id.rl_title_search_main).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.rl_title_right_bokstroe).setVisibility(
					View.VISIBLE);
			mOneView.findViewById(R.id.go_web_Btn).setVisibility(View.GONE);
			mOneView.findViewById(R.id.add_web_books_img).setVisibility(
					View.VISIBLE);

			userCenterheadView.findViewById(R.id.book_friend_layout)
					.setVisibility(View.VISIBLE);
			userCenterheadView.findViewById(R.id.comments_layout)
					.setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.rl_title_search_main).setVisibility(
					View.GONE);
			this.findViewById(R.id.rl_title_right_bokstroe).setVisibility(
					View.GONE);
			mOneView.findViewById(R.id.go_web_Btn).setVisibility(View.GONE);
			mOneView.findViewById(R.id.add_web_books_img).setVisibility(
					View.GONE);

			userCenterheadView.findViewById(R.id.book_friend_layout)
					.setVisibility(View.GONE);
			userCenterheadView.findViewById(R.id.comments_layout)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the title bar buttons to onClick; the data source icon and local scan entry are wired
	 * but start hidden.
	 */
	private void initHead() {
		RelativeLayout rightLayout = (RelativeLayout) this
				.findViewById(R.id.rl_title_right_main);

		RelativeLayout bokstroeLayout = (RelativeLayout) this
				.findViewById(R.id.rl_title_right_bokstroe);

		RelativeLayout searchLayout = (RelativeLayout) this
				.findViewById(R.id.rl_title_search_main);

		RelativeLayout scanLocalLayout = (RelativeLayout) this
				.findViewById(R.id.add_local_book_layout);

		ImageView slideMenuImg = (ImageView) this
				.findViewById(R.id.slide_menu_img);
		slideMenuImg.setVisibility(View.VISIBLE);
		slideMenuImg.setOnClickListener(this);

		ImageView dataSoureImg = (ImageView) this
				.findViewById(R.id.data_soure_img);
		dataSoureImg.setVisibility(View.GONE);
		dataSoureImg.setOnClickListener(this);

		rightLayout.setOnClickListener(this);
		bokstroeLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		scanLocalLayout.setVisibility(View.GONE);
		scanLocalLayout.setOnClickListener(this);

	}

	/**
	 * Called again from onResume and changeSoure so the title follows the current bookstore host;
	 * the text stays unchanged when the host has no name.
	 */
	private void initTitleName() {
		mNameTv = (TextView) this.findViewById(R.id.title_bar).findViewById(
				R.id.iv_title_name_main);
		mNameTv.setOnClickListener(this);

		WebSite webSite = HostUtil.getUrlHost(getApplicationContext());
		if (!NullUtil.isNull(webSite.name)) {
			mNameTv.setText(webSite.name);
		}
	}

	/**
	 * Page order in mPagerViews sets the tab indexes: 0 is the shelf, 1 is the user center.
	 */
	@Override
	public void initPageviews() {
		mPagerViews.clear();
		mOneView = mInflater.inflate(R.layout.ys_viewpager_shelf_mybook, null);
		mTwoView = mInflater.inflate(R.layout.ys_viewpager_user_center, null);

		mPagerViews.add(mOneView);

		mPagerViews.add(mTwoView);
	}

	private void initOneView() {
		mNoticeTv = (TextView) mOneView.findViewById(R.id.notice_tv);
		addBooksImg = (ImageView) mOneView.findViewById(R.id.add_web_books_img);
		addBooksImg.setOnClickListener(this);

		mOneView.findViewById(R.id.go_web_Btn).setOnClickListener(this);
	}

	private void initOneGridview() {
		mGridView = (MyGridView) mOneView.findViewById(R.id.book_shel_gridview);
		mAdapter = new ShelfAdapter(mBookList, this);
		mAdapter.setAct(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
	}

	View userCenterheadView;

	/**
	 * The user-center head is added as a list header, which shifts comment list positions by one;
	 * see onItemClick.
	 */
	private void initTwoView() {
		mCommentListView = (ListView) mTwoView
				.findViewById(R.id.myshelf_comment_listview);

		userCenterheadView = mInflater.inflate(R.layout.ys_user_center_head,
				null);
		mNickNameTV = (TextView) userCenterheadView
				.findViewById(R.id.tv_nickname);
		mPhoneTV = (TextView) userCenterheadView.findViewById(R.id.phoneNum_tv);
		mLogginBtn = (Button) userCenterheadView
				.findViewById(R.id.input_parenet_id_btn);
		mModifyNameEdit = (EditText) userCenterheadView
				.findViewById(R.id.et_nickname);
		mModifyNameBtn = (Button) userCenterheadView
				.findViewById(R.id.bt_edit_nickname);

		mLevelTv = (TextView) userCenterheadView.findViewById(R.id.tv_level);
		mExpTv = (TextView) userCenterheadView.findViewById(R.id.tv_exp);

		mLogginBtn.setOnClickListener(this);
		userCenterheadView.findViewById(R.id.book_friend_layout)
				.setOnClickListener(this);
		userCenterheadView.findViewById(R.id.rl_my_post).setOnClickListener(
				this);

		userCenterheadView.findViewById(R.id.comments_layout)
				.setOnClickListener(this);
		userCenterheadView.findViewById(R.id.fans_help_layout)
				.setOnClickListener(this);
		userCenterheadView.findViewById(R.id.refresh_score_btn)
				.setOnClickListener(this);

		userCenterheadView.findViewById(R.id.tv_level).setOnClickListener(this);
		userCenterheadView.findViewById(R.id.tv_exp).setOnClickListener(this);
		userCenterheadView.findViewById(R.id.input_parenet_id_btn)
				.setOnClickListener(this);

		mModifyNameBtn.setOnClickListener(this);

		mCommentListView.addHeaderView(userCenterheadView);

		// Same list as the shelf grid, so each shelf book also appears as a comment entry.
		mShelfCommendAdapter = new YsShelfCommentAapter(this, mBookList);
		mCommentListView.setAdapter(mShelfCommendAdapter);

		mCommentListView.setVisibility(View.VISIBLE);
		mCommentListView.setOnItemClickListener(this);
	}

	/**
	 * Highlights the selected tab title in white and greys the other, then slides the cursor.
	 */
	@Override
	public void swithTab(int index) {
		super.swithTab(index);

		switch (index) {
		case 0:
			mOneTitleTV.setTextColor(this.getResources().getColor(
					android.R.color.white));
			mTwoTitleTV.setTextColor(this.getResources().getColor(
					R.color.graylight));
			break;
		case 1:
			mOneTitleTV.setTextColor(this.getResources().getColor(
					R.color.graylight));
			mTwoTitleTV.setTextColor(this.getResources().getColor(
					android.R.color.white));
			break;
		}

		startCursor(index);
	}

	/**
	 * For a title bar 720 pixels wide, width is 360, so index 0 gives 177.5 and index 1 gives 360
	 * + 355 / 2 = 537.5. The width is halved as an int before conversion to float.
	 */
	private void startCursor(int index) {
		RelativeLayout layout = (RelativeLayout) this
				.findViewById(R.id.title_viewpager);
		float width = layout.getWidth() / 2;
		toMovePos = index * width + (width - 5) / 2;

		// Starts from the previous end position so the cursor slides between tabs instead of
		// jumping from the left edge.
		TranslateAnimation ani = new TranslateAnimation(fromMovePos, toMovePos,
				0, 0);
		fromMovePos = toMovePos;
		ani.setDuration(300);
		// Keeps the cursor at its end position after the animation finishes.
		ani.setFillAfter(true);
		mTitleCursor = (ImageView) this.findViewById(R.id.title_cursor_img);
		mTitleCursor.setVisibility(View.VISIBLE);
		mTitleCursor.startAnimation(ani);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reloads score and shelf on every return, so books added or removed in other screens show up
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshLocalScore();
		refreshShelf();
		initTitleName();
	}

	/**
	 * Rebuilds the list from the database and appends one pseudo-book flagged isAddBtn. Clicking
	 * it opens the bookstore flow, and deleteShelfItem skips it. It carries the current host and
	 * site name.
	 */
	private void refreshShelf() {
		mBookList.clear();
		ArrayList<Book> dbBookList = mProviderBooks.queryBookList();
		mBookList.addAll(dbBookList);
		Book addBtnbook = new Book();
		addBtnbook.isAddBtn = true;

		WebSite webSite = HostUtil.getUrlHost(this);
		addBtnbook.bookStoreHost = webSite.web_site;

		addBtnbook.bookStoreName = webSite.name;

		addBtnbook.name = MyConstants.ADD_BTN_BOOK_NAME;
		addBtnbook.id = 987654321;
		addBtnbook.hasUpdate = 1;
		mBookList.add(addBtnbook);

		// Both adapters share mBookList, so both must be notified after it changes.
		mAdapter.notifyDataSetChanged();

		mShelfCommendAdapter.notifyDataSetChanged();

		if (!NullUtil.isNull(mBookList)) {
			showShelfListview();
		} else {
			showAddBookImg();
		}
	}

	private void showShelfListview() {
		addBooksImg.setVisibility(View.GONE);
	}

	private void showAddBookImg() {
		addBooksImg.setVisibility(View.VISIBLE);
	}

	private static final int MENU_DELETE = 4;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_DELETE, 0, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Position set by onItemLongClick and read when the context menu item is chosen.
	 */
	private int mLongCickPos = 0;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_DELETE:
			deleteShelfItem(mLongCickPos);
			break;
		}
		return true;
	}

	/**
	 * Back opens the slide menu when it exists and is not activated; otherwise it asks whether to
	 * quit. Back is always consumed, so the activity is never finished directly here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mySlidMenu != null && !mySlidMenu.isActivated()) {
				mySlidMenu.toggle();
			} else {
				UIUtil.showFinishDialog(this, R.drawable.ic_launcher);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Shelf clicks either open a book or, for the trailing add-button pseudo-book, start the
	 * bookstore flow. Clicks outside the list range are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.myshelf_listview
				|| parent.getId() == R.id.book_shel_gridview) {
			if (!(position >= 0 && position < mBookList.size())) {
				return;
			}
			Book book = mBookList.get(position);
			if (!book.isAddBtn) {
				shelfItemRead(book);
			} else {
				goWebBtnClick();
			}
		} else if (parent.getId() == R.id.myshelf_comment_listview) {
			// the list view has a header, so item positions are shifted by one
			int myposition = position - 1;
			if (!(myposition >= 0 && myposition < mBookList.size())) {
				return;
			}
			Book book = mBookList.get(myposition);
			// Switches the current host to the book's own store so the comment screen talks to
			// that store; a book with no host keeps the current one.
			if (!NullUtil.isNull(book.bookStoreHost)) {
				HostUtil.setUrlHost(this, book.bookStoreHost, book.bookStoreName);
			}

			StartActMng
					.startActComment(this, book.name, book.id, 2);
		}
	}

	/**
	 * Opens the chapter screen from the start position 0 unless the book's source store cannot be
	 * told.
	 */
	private void shelfItemRead(Book book) {
		if (book != null) {
			WebSite webSite = HostUtil.getUrlHost(this);
			// A book with no store name is refused only when its host differs from the current
			// site; a missing host differs too. The dialog's button just closes it.
			if (NullUtil.isNull(book.bookStoreName)
					&& !webSite.web_site.equals(book.bookStoreHost)) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"来源书城未知，无法阅读，建议您从书架删除,然后重新添加到书架")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			} else {
				StartActMng.startActChapterWithLocalBookOrDBBook(
						getApplicationContext(), book, 0);
			}
		}
	}

	/**
	 * Returns false so the long click is not consumed and the context menu registered on the grid
	 * still opens; its delete item then uses the stored position.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mLongCickPos = position;
		return false;
	}

	/**
	 * Out-of-range positions and the add-button pseudo-book are ignored. A real book is deleted
	 * from the database by id and host, then removed from the shared list.
	 */
	public void deleteShelfItem(int position) {
		if (!(position >= 0 && position < mBookList.size())) {
			return;
		}

		Book book = mBookList.get(position);

		if (!book.isAddBtn) {
			mProviderBooks.deleteBook(String.valueOf(book.id),
					book.bookStoreHost);
			mBookList.remove(position);
			mAdapter.notifyDataSetChanged();
			mShelfCommendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void pageSelected(int position) {

	}

	/**
	 * Several views lead to the same action: the title, menu icon and data source icon all toggle
	 * the slide menu; the bookstore icon, add image and go-web button all run goWebBtnClick.
	 */
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (R.id.rl_title_right_main == viewID
				|| R.id.slide_menu_img == viewID) {
			if (mySlidMenu != null) {
				mySlidMenu.toggle();
			}
		} else if (R.id.rl_title_right_bokstroe == viewID
				|| R.id.add_web_books_img == viewID
				|| R.id.go_web_Btn == viewID) {
			goWebBtnClick();
		} else if (R.id.rl_title_search_main == viewID) {
			StartActMng.startActSearch(this);
		} else if (R.id.all_comment_layout == viewID
				|| R.id.comments_layout == viewID) {
			StartActMng.startActComment(this, "综合讨论区", -1, 0);
		} else if (R.id.book_comment_layout == viewID
				|| R.id.book_friend_layout == viewID) {
			StartActMng.startActComment(this, "书评区", -1, 1);
		} else if (R.id.rl_my_post == viewID) {
			InputParentIdDlg.showInputDlg(this);
		} else if (R.id.fans_help_layout == viewID) {
			ShareDlg.showSahreDlg(this, true);
		} else if (R.id.bt_edit_nickname == viewID) {

			// The button's tag tracks the nickname edit mode: "修改" means display mode, so a tap
			// opens the editor; otherwise it is in save mode and a tap submits.
			if ("修改".equalsIgnoreCase((String) mModifyNameBtn.getTag())) {
				showModifyName();
			} else {
				modifyName();
			}

		} else if (R.id.add_local_book_layout == viewID) {
			new ScanSDFileTask(this).execute();
		} else if (R.id.iv_title_name_main == viewID
				|| R.id.data_soure_img == viewID) {
			if (mySlidMenu != null) {
				mySlidMenu.toggle();
			}
		} else if (R.id.refresh_score_btn == viewID) {
			refreshNetScore();
		} else if (R.id.input_parenet_id_btn == viewID) {
			StartActMng.startActLogin(this);
		} else if (R.id.tv_exp == viewID || R.id.tv_level == viewID) {
			refreshNetScore();
			ShowChildDlg.showChild(this);
		}
	}

	/**
	 * Fetches the score from the network and on success re-reads the cached login info; the
	 * refresh is posted to the UI thread so views are only touched there.
	 */
	public void refreshNetScore() {
		ScoreUtil.refreshSocre(this, new ScoreUtil.ScoreLisenter() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshLocalScore();
					}
				});
			}
		});
	}

	/**
	 * Reads the flag again on every click rather than using mEnter_web_books: without web mode it
	 * scans the SD card for local books, otherwise it opens the web bookstore.
	 */
	private void goWebBtnClick() {
		int enterWebBooks = mSpDataUtil.getIntValue(
				MyConstants.PRE_KEY_enter_web_book, 0);
		if (enterWebBooks <= 0) {
			new ScanSDFileTask(this).execute();
		} else {
			StartActMng.startActWeb(this);
		}

	}

	/**
	 * Sets the new host only when it has an address, then rebuilds the shelf so the add-button
	 * entry carries the current host, updates the title, and opens the web bookstore.
	 */
	public void changeSoure(WebSite webSite) {
		if (webSite != null && !NullUtil.isNull(webSite.web_site)) {
			HostUtil.setUrlHost(this, webSite.web_site, webSite.name);
		}

		refreshShelf();
		initTitleName();
		StartActMng.startActWeb(this);
	}

	/**
	 * Shows the cached login info; nothing changes when none is stored.
	 */
	private void refreshLocalScore() {
		RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(this);
		if (info != null) {
			showLogined(info);
		}
	}

	/**
	 * Fetches the notice in the background. On success it shows the notice and, only in web mode
	 * with site data loaded in the application, builds the slide menu with the site list. Until
	 * then mySlidMenu stays null.
	 */
	private void getNoticeAndSites() {
		new RequestNoticeTask(this, new NoticeCallback() {

			@Override
			public void success(AdItem noticeIitem) {
				initNotice(noticeIitem);

				int enterWebBooks = mSpDataUtil.getIntValue(
						MyConstants.PRE_KEY_enter_web_book, 0);
				if (enterWebBooks > 0) {
					NoticeAndWebSites noticesAndSites = ((MyApplication) getApplicationContext())
							.getNoticeHelper();
					if (noticesAndSites != null) {
						mySlidMenu = new MySlidMenu(ActYsShelf.this);
						mySlidMenu.addSlideMenu();
						mySlidMenu.initWebSites();

						// A non-empty discover name only switches the label to a fixed string
						// resource; the name itself is not shown.
						if (!NullUtil.isNull(noticesAndSites.discover_name)) {
							TextView discoverTV = (TextView) userCenterheadView
									.findViewById(R.id.discover_tv);
							discoverTV
									.setText(getString(R.string.yaoqing_title));
						}
					}
				}
			}

			// A failed request leaves the notice hidden and no slide menu is built.
			@Override
			public void failed() {
			}
		}).execute();
	}

	/**
	 * Resets the nickname area to display mode and fills name, level and score. Does nothing when
	 * the head views are not built yet.
	 */
	public void showLogined(RLoginInfoNew.LoginInfoNew loginInfo) {
		if (mNickNameTV != null) {
			if (loginInfo != null) {
				mNickNameTV.setText(loginInfo.userName);
			}

			mModifyNameBtn.setBackgroundResource(R.drawable.edit_nick_icon);
			mModifyNameBtn.setTag("修改");
			mNickNameTV.setVisibility(View.VISIBLE);
			mModifyNameEdit.setVisibility(View.GONE);

			if (loginInfo != null) {
				mLevelTv.setText("V " + loginInfo.level);
				mExpTv.setText("积分:" + loginInfo.score);
			}

			showPhoneNum(loginInfo);
		}
	}

	/**
	 * A phone number above 1 counts as logged in by phone and hides the login button; otherwise
	 * the login button is shown.
	 */
	public void showPhoneNum(RLoginInfoNew.LoginInfoNew loginInfo) {
		if (loginInfo != null) {
			if (loginInfo.phoneNum > 1) {

				mNickNameTV.setText(loginInfo.userName);
				mPhoneTV.setText(" 已登录：" + loginInfo.phoneNum);
				mPhoneTV.setVisibility(View.VISIBLE);
				mLogginBtn.setVisibility(View.GONE);
			} else {
				mNickNameTV.setText(loginInfo.userName);
				mPhoneTV.setVisibility(View.GONE);
				mLogginBtn.setVisibility(View.VISIBLE);
				mLogginBtn.setText("登录");
			}
		}
	}

	/**
	 * Switches to edit mode, pre-filled with the cached name, and retags the button "保存" so the
	 * next tap saves.
	 */
	private void showModifyName() {
		mNickNameTV.setVisibility(View.GONE);
		RLoginInfoNew.LoginInfoNew loginInfo = LoginInfoUtilNew.getUserInfo(this);
		if (loginInfo != null && !NullUtil.isNull(loginInfo.userName)) {
			mModifyNameEdit.setText(loginInfo.userName);
		}
		mModifyNameEdit.setVisibility(View.VISIBLE);
		mModifyNameBtn.setBackgroundResource(R.drawable.edit_nick_icon_ok);
		mModifyNameBtn.setTag("保存");
	}

	/**
	 * Strips spaces and filters the text first; an empty result stops here with a toast and no
	 * dialog.
	 */
	private void modifyName() {
		final String newName = RegExUtil.filterManager(RegExUtil
				.filterSpaceText(mModifyNameEdit.getText().toString()));
		if (NullUtil.isNull(newName)) {
			UIUtil.showToast(this, "新用户名不能为空!");
			return;
		}

		showComfirmDlg(this, newName);
	}

	/**
	 * The message warns that the name can be changed only once; only the confirm button sends the
	 * change.
	 */
	public void showComfirmDlg(final Activity activity, final String newName) {
		new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setIcon(R.drawable.ic_launcher)
				.setMessage(
						"注意：用户名修改后不能再次修改，确定要修改用户名为:" + newName + " 吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						doModifyName(newName);
					}

				}).show();
	}

	/**
	 * The network call runs on a new thread and results are shown on the UI thread. A null result
	 * shows nothing; success refreshes the score, which also redraws the name.
	 */
	private void doModifyName(final String newName) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
						.getUserInfo(ActYsShelf.this);
				final RNewResult rNewResult = NetDataUtil.newModifyName(
						ActYsShelf.this, info.userId, newName);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (rNewResult != null) {
							if (rNewResult.resultStatus) {
								UIUtil.showToast(ActYsShelf.this, "成功!");
								refreshNetScore();
							} else {
								UIUtil.showToast(ActYsShelf.this, "不成功!"
										+ rNewResult.errorMessage);
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * A null notice leaves the notice view untouched. Tapping it downloads the link as a package
	 * when it ends in ".apk", otherwise opens it in a web view.
	 */
	private void initNotice(final AdItem noticeIitem) {
		if (noticeIitem != null) {
			mNoticeTv.setVisibility(View.VISIBLE);
			mNoticeTv.setText(noticeIitem.brief);

			mNoticeTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (noticeIitem.downloadUrl.endsWith(".apk")) {
						DownLoadMng.instance(ActYsShelf.this).startDownload(
								noticeIitem.downloadUrl, ".apk",
								noticeIitem.name, null);
					} else {
						StartActMng.startActWebView(ActYsShelf.this,
								noticeIitem.downloadUrl);
					}
				}
			});
		}
	}
}
