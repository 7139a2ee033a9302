/*
 * Shows one web book's detail screen: cover, metadata, intro, up to five comments, up to five
 * related books, and a chapter list panel that can be switched in. onCreate takes the current book
 * from the application, fills missing metadata from the stored book, then loads chapters on a
 * background thread. That load merges stored chapters with the network list and stores only the
 * newer tail. Reading, opening a chapter and downloading first make sure the chapter list is
 * stored through saveChapterToDB, whose callback runs on the UI thread. A read or download
 * requested before chapters arrive is recorded in a flag and replayed by the handler message sent
 * when loading ends. Edits to mBookWeb are written back to a stored book on pause and destroy.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MyFilesManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.adapter.ChapterAdapter;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.ChapterHelper;
import com.obnerel.reader.bean.ContentJson;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RNewCommentList;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.aduniform.IUniAdShower;
import com.sybera.widget.TextProgressBar;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is for showing book`s chapters
 */
public class ActChapter extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,AbsListView.OnScrollListener{

	private static final String TAG = "ActChapter";
	/**
	 * Sent by requestChapters once the chapter list is loaded, so the handler can replay a read or
	 * download that was asked for too early.
	 */
	private static final int    WAIT_NOTIFY_MSG   = 1000;
	private ListView            mChapterListview;
	private ChapterAdapter      mChapterAdapter;
	/**
	 * The adapter is built on the list that initViews assigns here, and requestChapters refills
	 * that same list in place. The adapter sees new chapters only after notifyDataSetChanged.
	 */
	private ArrayList<Chapter>  mChapters = new ArrayList<Chapter>(); 
	private ProgressBar         mProgressBar;
	private ProgressDialog      mProgressDialog;
	private BookWeb       mBookWeb;
	private ProviderChapters    mProviderChapters;
	private ProviderBooks       mProviderBooks;
	/**
	 * Index of the chapter last opened from the list. 0 means none yet, which setListSelection
	 * replaces with the stored read count.
	 */
	private int                 mReadingPos = 0;
	/**
	 * Set when a read or download is asked for before chapters are available; each is cleared when
	 * its action runs again.
	 */
	private boolean             bWaitRead = false,bWaitDownload = false;
	/**
	 * Taken from the intent extra "bShowContext"; a value of 1 opens the chapter list panel as
	 * soon as loading finishes.
	 */
	private int                 m_iShowContext = 0;
	
	private TextView        mFootTextView,rightImg;
	private LayoutInflater  mInflater;
	private ImgCacheManager mImgCacheManager;
	private TextView        mNameTV,mBookAuthorTV,mSizeTV,mStateTV,mClassTV,mDescTV,mComeFromTV;
	private TextProgressBar       mDownloadProgressBar;
	private ScrollView      mChapterScrollView;
	private ProgressBar     mBriefProgressBar;
	private RelativeLayout  mContextLayout;
	private TextView        downloadTv;
	/**
	 * requestChapters replaces this with the network result only when connected; offline, this
	 * initial instance is read instead. updateInfo copies its metadata into mBookWeb.
	 */
	private ChapterHelper   mChapterHelper = new ChapterHelper();
	private Button          rightBtn;
	/**
	 * 书籍默认是否提供下载
	 */
	private String  mNotDownload;
	private SPDataUtil  mSpDataUtil;
	/**
	 * True while requestChapters' worker runs. It blocks a second concurrent load and tells
	 * readBtnClick's callback whether to wait or give up.
	 */
	private boolean isContextRequesting = false;   
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * can touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses any wait dialog, then runs at most one pending action; read is checked
			// before download.
			if(msg.what == WAIT_NOTIFY_MSG){
				hideDialog();
				if(bWaitRead){
					readBtnClick();
				}else if(bWaitDownload){
					downloadBtnClick();
				}
			}
		}
	};
	/**
	 * System and ring volumes captured in onCreate and written back on every resume.
	 */
	private int  mCurrentSys;
	private int  mCurrentRing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chapters);
		SystemUitl.keepScreenOn(this);
		mProviderChapters = new ProviderChapters(getApplicationContext());
		mProviderBooks = new ProviderBooks(getApplicationContext());
		mSpDataUtil   = new SPDataUtil(getApplicationContext());
		// Pool of five threads for chapter downloads; onDestroy shuts it down.
		executorService = Executors.newFixedThreadPool(5);
		mInflater = LayoutInflater.from(this);
		initImageCache();
		// The value "notDownload" (any case) hides the download action and makes downloadBtnClick
		// refuse; the default is "download".
		mNotDownload = mSpDataUtil.getStringValue(MyConstants.PRE_KEY_not_download, "download");
		getCurentVloume();
		// Must run before initViews, which finishes the activity when mBookWeb is null. It also
		// fills gaps from the database and sets the read button label.
		getIntentDatas();
		initViews();
		initBottomAd();
		RLoginInfoNew.LoginInfoNew loginInfo = LoginInfoUtilNew.getUserInfo(this);
		// Related books are requested only for a logged-in user.
		if(mBookWeb != null && loginInfo != null){
			requestRelativeData(loginInfo.userId,mBookWeb.articleID,mBookWeb.sortid);
		}
		
		// May start the local reader and finish this screen; requestChapters is still started
		// afterwards.
		checkEnterWebBookRead();
		requestChapters();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		restoreVolume();
		// Comments are fetched again on every resume; addComment clears the old rows before adding
		// new ones.
		requestCommentData(mBookWeb.articleID+"", mBookWeb.bookStoreHost);
	}
	/**
	 * 获取当前音量
	 */
	private void getCurentVloume() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mCurrentSys = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		mCurrentRing = am.getStreamVolume(AudioManager.STREAM_RING);
	}
	/**
	 * 重新设置音量
	 */
	private void restoreVolume() {
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 sets the volume without showing any system volume UI.
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, mCurrentSys, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, mCurrentRing, 0);
	}
	
    private void checkEnterWebBookRead() {
	     if(mBookWeb == null)
	    	 return;
	     // A stored value of 0 or less (0 when unset) sends the user straight to the local reader
	     // for this book and closes this screen, when the book is stored; id 0 means it is not.
	     int enterWebBooks = mSpDataUtil.getIntValue(MyConstants.PRE_KEY_enter_web_book, 0);
		 if(enterWebBooks <= 0){
		     Book dbBook = mProviderBooks.queryBook(mBookWeb.articleID, mBookWeb.bookStoreHost);
		     MLog.d(TAG, "checkEnterWebBookRead() dbBook.id="+dbBook.id);
		     if(dbBook.id != 0){
		    	 StartActMng.startReadLocalBook(ActChapter.this, dbBook, null);
		    	 finish();
		     }
		  }
	}
	
	private void setListSelection(){
		// mReadingPos is 0 until a chapter is opened from the list. Until then the stored count of read
		// chapters serves as the position to scroll to.
		if(mReadingPos == 0)
			mReadingPos = mProviderChapters.queryReadedChaptersCount(mBookWeb.articleID, mBookWeb.bookStoreHost);
		MLog.d(TAG, "mReadingPos - 3="+(mReadingPos-3));
		// This keeps the target chapter about three rows below the top. For example, mReadingPos = 10
		// selects row 7. Any mReadingPos of 3 or less selects row 0.
		if(mReadingPos-3 > 0 ){
			mChapterListview.setSelection(mReadingPos-3);
		}else{
			mChapterListview.setSelection(0);
		}
	}

	private void initImageCache() {
		mImgCacheManager = ImgCacheManager.create(getApplicationContext());
		mImgCacheManager.configLoadingImage(R.drawable.book_cover_no);
		mImgCacheManager.configLoadfailImage(R.drawable.book_cover_no);
		mImgCacheManager.configIsScale(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		updateBookDB();
	}
	
	/**
	 * Reads the current book from the application and the "bShowContext" intent flag.
	 */
	private void getIntentDatas(){
		mBookWeb = ((MyApplication)getApplicationContext()).getCurrentBook();
		if(mBookWeb == null){
			finish();
		}else{
			m_iShowContext = getIntent().getIntExtra("bShowContext", 0);
			queryDBBook();
		}
	}

	public void initViews() {
		TextView  contextTV = (TextView)findViewById(R.id.context_tv);
		ImageView bookImg   = (ImageView)findViewById(R.id.book_img);
		mNameTV   = (TextView)findViewById(R.id.tv_title_name_cover);
		
		ImageView backImg = (ImageView) findViewById(R.id.iv_title_left);
		
		rightImg = (TextView)findViewById(R.id.iv_title_right);
		rightBtn = (Button)findViewById(R.id.title_right_btn);
		mDescTV   = (TextView)findViewById(R.id.book_desc_TV);
		mBriefProgressBar = (ProgressBar)findViewById(R.id.get_brief_progress_bar);
		TextView  commentTV = (TextView)findViewById(R.id.comment_TV);
		mBookAuthorTV  = (TextView)findViewById(R.id.book_author_TV);
		mDownloadProgressBar = (TextProgressBar)findViewById(R.id.download_progressBar);
		mSizeTV = (TextView)findViewById(R.id.book_size_TV);
		mStateTV = (TextView)findViewById(R.id.state_TV);
		mClassTV = (TextView)findViewById(R.id.class_TV);
		mComeFromTV = (TextView)findViewById(R.id.come_from_TV);
		mComeFromTV.setOnClickListener(this);
		findViewById(R.id.change_come_from_tv).setOnClickListener(this);
		
		backImg.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		Button  readBtn  = (Button)findViewById(R.id.reader_btn);
		readBtn.setOnClickListener(this);
		findViewById(R.id.context_btn).setOnClickListener(this);
		findViewById(R.id.cotext_layout).setOnClickListener(this);
		
		downloadTv = (TextView)findViewById(R.id.download_book_tv);
		downloadTv.setOnClickListener(this);
		findViewById(R.id.more_comment_btn).setOnClickListener(this);
		findViewById(R.id.to_comment_btn).setOnClickListener(this);
		mContextLayout = (RelativeLayout)findViewById(R.id.context_layout);
		mChapterScrollView = (ScrollView)findViewById(R.id.chapter_scrollview);
		// When the title view or the book is missing the screen finishes, leaving the list fields
		// unset. showProgressBar and showChapterListView check them for null.
		if(contextTV == null || mBookWeb == null){
			finish();
		}else{
			contextTV.setText("目录");
			mNameTV.setText(mBookWeb.articlename);
			
			// The metadata rows are filled only when the author is present and is not the literal
			// text "null"; otherwise updateInfo fills them after loading.
			if(!NullUtil.isNull(mBookWeb.author) && !"null".equals(mBookWeb.author.trim())){
				mBookAuthorTV .setText("\t作者："+mBookWeb.author);
				mSizeTV.setText("\t字数："+StringUtil.formatBookSize(mBookWeb.size) + " 连载中...");
				mClassTV.setText("\t类别："+mBookWeb.caption);
				mStateTV.setText("\t最新："+mBookWeb.lastchapter);
			}
			String comeFromText = "\t来源书城："+mBookWeb.bookStoreName+"  ";
			// The source store name is shown as a link; taps are handled by the come_from_TV case
			// in onClick.
			mComeFromTV.setText(Html.fromHtml("<a href=\"hasdfasn.netasEEDOM\">"+comeFromText+"</a>"));
			mDescTV.setText(mBookWeb.intro);
			showBriefProgressbar();
			commentTV.setText("更多书评");
			commentTV.setOnClickListener(this);
			// When the save-traffic preference is on, the placeholder cover is shown and no image
			// is loaded.
			if(!mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_SAVE_liuliang)){
				mImgCacheManager.display(bookImg, mBookWeb.picUrl);
			}else{
				bookImg.setImageResource(R.drawable.book_cover_no);
			}
			mProgressBar = (ProgressBar)findViewById(R.id.chapter_progressBar);
			mChapterListview = (ListView)findViewById(R.id.chapter_listview);
			// The footer is an extra list row after the chapters, at index mChapters.size().
			// onItemClick's bounds check ignores it.
			mFootTextView = (TextView)mInflater.inflate(R.layout.foot_view, null);
			mChapterListview.addFooterView(mFootTextView,null, true);
			mFootTextView.setText("下拉获取最新章节...");
			mChapterListview.setOnScrollListener(this);
			mChapterListview.setSelected(true);
			mChapterListview.setOnItemClickListener(this);
			mChapters = new ArrayList<Chapter>();
			mChapterAdapter = new ChapterAdapter(this,mChapters);
			mChapterListview.setAdapter(mChapterAdapter);
			showProgressBar();
			if("notDownload".equalsIgnoreCase(mNotDownload)){
				findViewById(R.id.download_book_tv).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The intro spinner shows only while the intro is empty; updateInfo hides it once loading
	 * ends.
	 */
	private void showBriefProgressbar() {
		if(!NullUtil.isNull(mBookWeb.intro)){
			mBriefProgressBar.setVisibility(View.GONE);
		}else{
			mBriefProgressBar.setVisibility(View.VISIBLE);
		}
		
	}

	private void updateInfo() {
		mBriefProgressBar.setVisibility(View.GONE);
		// Without a name or id in the network result, only the spinner is hidden and the shown
		// text is kept.
		if(NullUtil.isNull(mChapterHelper.articlename) 
				|| NullUtil.isNull(mChapterHelper.articleid)){
			
		}else{
			mBookWeb.author = mChapterHelper.author;
			
			String lastChapter = "";
			// The newest chapter's name comes from the last element; with no chapters it stays "".
			if(!NullUtil.isNull(mChapterHelper.mChapterArr)){
				int size = mChapterHelper.mChapterArr.size();
				lastChapter = mChapterHelper.mChapterArr.get(size-1).chapterName;
			}
			mBookWeb.lastchapter = lastChapter;
			mBookWeb.articlename = mChapterHelper.articlename;
			mBookWeb.size = mChapterHelper.size;
			mBookWeb.intro = mChapterHelper.intro;
			// A missing category falls back to the default label.
			if(NullUtil.isNull(mBookWeb.caption))
				mBookWeb.caption = "其他小说";
			
			mNameTV.setText(mBookWeb.articlename);
			mBookAuthorTV.setText("\t作者："+mBookWeb.author);
			mSizeTV.setText("\t字数："+StringUtil.formatBookSize(mBookWeb.size) + " 连载中...");
			mClassTV.setText("\t类别："+mBookWeb.caption);
			mStateTV.setText("\t最新："+mBookWeb.lastchapter);
			mDescTV.setText(mBookWeb.intro);
		}
	}

	private void showContextLayout(){
		mContextLayout.setVisibility(View.VISIBLE);
		mChapterScrollView.setVisibility(View.GONE);
		rightImg.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the chapter panel scrolled to the end. Selecting index mChapters.size() targets the
	 * footer row, which is the last row.
	 */
	private void showContextLayoutLast(){
		mContextLayout.setVisibility(View.VISIBLE);
		mChapterListview.setSelection(mChapters.size());
		mChapterScrollView.setVisibility(View.GONE);
		rightImg.setVisibility(View.GONE);
		rightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns from the chapter panel to the detail view; back() uses this when the panel is open.
	 */
	private void showScrollView(){
		rightImg.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
		mContextLayout.setVisibility(View.GONE);
		mChapterScrollView.setVisibility(View.VISIBLE);
	}
	
	void addComment(List<RNewCommentList.NewComment> comments){
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.comment_parent_layout);
		parentLayout.removeAllViews();
		int size = 0;
		// At most five comments are shown; for example 8 comments give size 5, and 3 give 3.
		if(comments.size() > 5){
			size = 5;
		}else size = comments.size();
		for(int i=0;i<size;i++){
			// Inflating with a parent attaches the row and returns the parent, so the new row is
			// read back as its last child.
			inflater.inflate(R.layout.item_comment, parentLayout);
			View childView = parentLayout.getChildAt(parentLayout.getChildCount()-1);
			TextView authorTV = (TextView)childView.findViewById(R.id.comment_author_TV);
			TextView commentTimeTV = (TextView)childView.findViewById(R.id.comment_time_TV);
			TextView commentContentTV = (TextView)childView.findViewById(R.id.comment_content_TV);
			TextView comment_comeform_TV = (TextView)childView.findViewById(R.id.comefrom_TV);
			TextView vip_level_tv = (TextView)childView.findViewById(R.id.vip_level_tv);
			RNewCommentList.NewComment commentBean = comments.get(i); 
			vip_level_tv.setText("【v"+commentBean.level+"】");
			authorTV.setText(commentBean.userName);
			// create_time is parsed as a number and then shown as a formatted time.
			long time = StringUtil.str2Long(commentBean.create_time);
			commentTimeTV.setText(StringUtil.getFormatDate_HH_MM(time));
			comment_comeform_TV.setText("");
			commentContentTV.setText(commentBean.comment_content);
			mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_SAVE_liuliang);
		}
	}
	
	private void addRecommendItem(ArrayList<BookWeb> relativeBooks){
		LinearLayout relativeParentLayout = (LinearLayout)findViewById(R.id.recommend_parent_layout);
		relativeParentLayout.removeAllViews();
		int size = 0;
		if(relativeBooks.size() > 5){
			size = 5;
		}else size = relativeBooks.size();
		for(int i=0;i<size;i++){
			final BookWeb bookWeb = relativeBooks.get(i);
			mInflater.inflate(R.layout.item_book_list_pic, relativeParentLayout);
			View childView = relativeParentLayout.getChildAt(relativeParentLayout.getChildCount()-1);
			childView.setClickable(true);
			ImageView bookImg = (ImageView)childView.findViewById(R.id.cover_img);
			TextView  bookNameTV = (TextView)childView.findViewById(R.id.book_name_tv);
			TextView  authorNameTV = (TextView)childView.findViewById(R.id.autor_tv);
			TextView  classTV = (TextView)childView.findViewById(R.id.book_sort_tv);
			TextView  briefTV = (TextView)childView.findViewById(R.id.brief_tv);
			
			bookNameTV.setText(bookWeb.articlename);
			classTV.setText("["+bookWeb.shortname+"]");
			authorNameTV.setText(bookWeb.author);
			if(!NullUtil.isNull(bookWeb.intro))
			briefTV.setText(bookWeb.intro.trim());
			mImgCacheManager.display(bookImg, bookWeb.picUrl);
			// Tapping a related book opens this screen for that book and closes the current one.
			childView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					StartActMng.startChapterActivity(getApplicationContext(), bookWeb);
					finish();
				}
			});
		}
	}
	
	private void queryDBBook() {
		Button  readBtn  = (Button)findViewById(R.id.reader_btn);
		// Stored metadata fills the gaps only when the author or intro is missing. A stored copy
		// (queryBook gives id 0 for none) also changes the read button label.
		if(NullUtil.isNull(mBookWeb.author) || NullUtil.isNull(mBookWeb.intro)){
		 Book book = mProviderBooks.queryBook(mBookWeb.articleID, mBookWeb.bookStoreHost);
		 if(book.id != 0){
			 mBookWeb.author = book.author;
			 mBookWeb.intro = book.intro;
			 mBookWeb.size = book.bookSize;
			 mBookWeb.caption = book.caption;
			 mBookWeb.lastchapter = book.last_chapter;
			 mBookWeb.sortid = book.sortid;
			 readBtn.setText("继续阅读");
		 }
		}
	}
	private void initBottomAd(){
		IUniAdShower iUniAdShower = UiHelper.getIUniAdShower(ActChapter.this);
		iUniAdShower.addBannerAd(ActChapter.this, (LinearLayout)findViewById(R.id.uniAdLayout));
		
	}

	private void requestChapters(){
		// A second call while loading returns at once, and so does a call when there is no book.
		if(isContextRequesting || mBookWeb == null)
			return;
		
		showProgressBar();
		// The list is cleared on the UI thread before the worker starts refilling it.
		mChapters.clear();
		new Thread(){
			@Override
			public void run() {
				super.run();
				isContextRequesting = true;
				// Stored chapters are read first so the network list only has to supply what is
				// new.
				final ArrayList<Chapter> dbChapters = mProviderChapters.queryChapterList(mBookWeb.articleID, mBookWeb.bookStoreHost);
				if(ConnectChecker.getInstance().isConnected(ActChapter.this)){
					mChapterHelper = NetDataUtil.getChapters(getApplicationContext(),NetWorkSetting.CHAPTER_URL,mBookWeb.articleID);
				}
				final ArrayList<Chapter> webDatas = mChapterHelper.mChapterArr;
				final ArrayList<Chapter> appendDatas = new ArrayList<Chapter>();
				if(NullUtil.isNull(dbChapters)){
					if(!NullUtil.isNull(webDatas))
						mChapters.addAll(webDatas);
				}else{
					// Worked example: 100 stored and 105 fetched appends fetched indexes 100 to
					// 104, stores them, and shows 100 stored followed by 5 new ones. When the
					// fetched list is no longer, only stored chapters are shown and nothing is
					// written.
					if(!NullUtil.isNull(webDatas) && dbChapters.size() < webDatas.size()){
						int i = dbChapters.size();
						int size = webDatas.size();
						for(;i<size;i++)
							appendDatas.add(webDatas.get(i));
						mProviderChapters.insertChapterListToDB(appendDatas,mBookWeb.bookStoreHost);
					}
					mChapters.addAll(dbChapters);
					mChapters.addAll(appendDatas);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mChapterAdapter.notifyDataSetChanged();
						mFootTextView.setText("已加载完最新章节");
						if(NullUtil.isNull(mChapters)){
							UIUtil.showToast(ActChapter.this, "对不起，暂未获取到目录信息!");
							mFootTextView.setText("未获取到目录");
						}else{
							// The "updated" toast appears only when new chapters were appended to
							// a stored list, not on a first load.
							if(!NullUtil.isNull(appendDatas)){
								UIUtil.showToast(ActChapter.this, mBookWeb.articlename+"已更新!");
							}
						}
						showChapterListView();
						if(1 == m_iShowContext)
							showContextLayout();
						updateInfo();
						// Always sent after loading; the handler acts only if a read or download
						// flag is set.
						mHandler.sendEmptyMessage(WAIT_NOTIFY_MSG);
						isContextRequesting = false;
						// Connected but no chapters from the network: the user is offered a
						// different book store.
						if(ConnectChecker.getInstance().isConnected(ActChapter.this) && NullUtil.isNull(webDatas)){
							UiHelper.showChangeBookStoreDlg(ActChapter.this, mBookWeb.articlename);
						}
					}

				});
			}
		}.start();
		
	}
	
	private void requestCommentData(final String articleID,final String  bookStoreHost) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				final RNewCommentList rNewCommentList = NetDataUtil.newGetTimeCommentList(ActChapter.this,bookStoreHost,articleID,0);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Only a non-empty list replaces the shown comments, so a failed request
						// leaves the earlier ones in place.
						if(rNewCommentList !=  null &&
								rNewCommentList.resultData != null &&
								!NullUtil.isNull(rNewCommentList.resultData.list)){
							addComment(rNewCommentList.resultData.list);
						}
						
					}
				});
			}
		}.start();
	}
	
	private void requestRelativeData(final String userId,final int articelID,final int sortID) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				final ArrayList<BookWeb> relativeBooks = NetDataUtil.getGuess(ActChapter.this, NetWorkSetting.GUESS_URL,userId,articelID+"",sortID,0);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(!NullUtil.isNull(relativeBooks)){
							for(BookWeb book : relativeBooks){
								// Related books get this book's store name and host, which the
								// next screen uses for its database and network lookups.
								book.bookStoreName = mBookWeb.bookStoreName;
								book.bookStoreHost = mBookWeb.bookStoreHost;
							}
						}
						addRecommendItem(relativeBooks);
					}
				});
			}
		}.start();
	}

	private void showChapterListView(){
		if(mChapterListview != null && mProgressBar != null){
			mChapterListview.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			setListSelection();
		}
	}
	
	private void showProgressBar(){
		if(mChapterListview != null && mProgressBar != null){
			mChapterListview.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions from 0 to mChapters.size()-1 are chapters; the footer row falls outside this
		// range.
		if(position >= 0 && position < mChapters.size()){
			final int pos = position;
			saveChapterToDB(new saveDBCallback() {
				@Override
				public void onOk() {
					// The chapter is marked read and remembered only when the reader actually
					// started.
					boolean success = UiHelper.startReadWebBook(ActChapter.this,mBookWeb,mChapters.get(pos).chapterId,pos);
					if(success){
						mChapters.get(pos).isRead = 1;
						mChapterAdapter.notifyDataSetChanged();
						mReadingPos = pos;
					}
				}
			});
			
		}
	}
	/**
	 * 开始阅读按钮
	 */
	private void readBtnClick() {
		bWaitRead = false;
		// A stored book opens in the local reader, skipping the web chapter flow.
		Book dbBook = mProviderBooks.queryBook(mBookWeb.articleID, mBookWeb.bookStoreHost);
		if(dbBook.id != 0){
			StartActMng.startReadLocalBook(ActChapter.this, dbBook, null);
			return;
		}else{
			saveChapterToDB(new saveDBCallback() {
				@Override
				public void onOk() {
					// Three outcomes: chapters exist and the first one opens; none and no load
					// running gives a failure toast; none while loading sets bWaitRead so the
					// handler retries after loading.
					if(!NullUtil.isNull(mChapters)){
						if(UiHelper.startReadWebBook(ActChapter.this,mBookWeb,mChapters.get(0).chapterId,0)){
							Chapter chapter = mChapters.get(0);
							chapter.isRead = 1;
							mChapterAdapter.notifyDataSetChanged();
						}
					}else if(!isContextRequesting){
						UIUtil.showToast(ActChapter.this, "对不起，暂未获取到章节信息!");
					}
					else{
						UIUtil.showToast(ActChapter.this, "正在加载章节信息，请稍候...");
						bWaitRead = true;
					}
				}
			});
		}
	}
	
	/**
	 * Synchronized on the activity, but it only starts a worker, so later calls are not held back
	 * while the store runs.
	 */
	private synchronized void saveChapterToDB(final saveDBCallback lisnter) {
		showDialog();
		new Thread(){
			@Override
			public void run() {
				super.run();
				ArrayList<Chapter> dbChapters = mProviderChapters.queryChapterList(mBookWeb.articleID, mBookWeb.bookStoreHost);
				// The whole in-memory list is inserted only when none is stored, so repeated calls
				// do not duplicate rows. Incremental additions are handled in requestChapters.
				if(NullUtil.isNull(dbChapters) && !NullUtil.isNull(mChapters))
					mProviderChapters.insertChapterListToDB(mChapters,mBookWeb.bookStoreHost);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The callback runs on the UI thread before the dialog is hidden, so it
						// can safely touch views.
						if(lisnter != null)
							lisnter.onOk();
						hideDialog();
					}
				});
				
			}
		}.start();
		
	}
	
	private interface saveDBCallback{
		void onOk();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result ;
		// Back first closes the chapter panel; back() reports whether the key was consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			hideDialog();
			result = back();
		}else 
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_right:
				UiHelper.shareOneBookToWxCircle(this, mBookWeb.articlename);
				break;
			case R.id.iv_title_left:
			case R.id.head_recomment_Btn:
				back();
				break;
			case R.id.come_from_TV:
				StartActMng.startActWeb(ActChapter.this);
				break;
			case R.id.change_come_from_tv:
				StartActMng.startActSearch(ActChapter.this,mBookWeb.articlename);
				break;
			case R.id.reader_btn:
				readBtnClick();
				break;
			case R.id.to_comment_btn:
				if(!NullUtil.isNull(mChapters)){
					// Stores chapters when they exist, or tells the user to retry; the book row is
					// saved in both cases.
					saveChapterToDB(null);
				}else{
					UIUtil.showToast(ActChapter.this, "未获取到目录，请稍后重试...");
				}
				saveBookToDB();
				break;
			case R.id.context_btn:
				showContextLayoutLast();
				break;
			case R.id.cotext_layout:
				showContextLayout();
				setListSelection();
				break;
			case R.id.comment_TV:
			case R.id.more_comment_btn:
				StartActMng.startActComment(ActChapter.this, mBookWeb.articlename, mBookWeb.articleID, 2);
				break;
			case R.id.download_book_tv:
				downloadBtnClick();
				break;
			case R.id.title_right_btn:
				// Starting from 0, odd clicks jump to the end of the list and even clicks return
				// to the reading position. For example, click 1 shows the end and click 2 scrolls
				// back.
				rightClicks ++;
				if(rightClicks % 2 == 0){
					setListSelection();
				}else{
					showContextLayoutLast();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Counts title-button presses; only its parity matters.
	 */
	private int rightClicks = 0;
	private boolean mIsDownloading = false;
	/**
	 * Starts true so that no download task runs until a download is started.
	 */
	private boolean mToStopDownload = true;
	private ExecutorService executorService;
	/**
	 * Chapters finished in the current download round; it is only changed on the UI thread.
	 */
	int downloadCount = 0;
	/**
	 * Read by pool threads, so it is volatile. Each start increments it, and tasks from an earlier
	 * round see a different value and do nothing.
	 */
	private volatile int mDownloadRound = 0;
	private void downloadBtnClick() {
		if("notDownload".equalsIgnoreCase(mNotDownload)){
			UIUtil.showToast(this, "服务器错误，暂无法下载，请尝试直接在线阅读！");
			return;
		}
		bWaitDownload = false;
		// With no chapters yet, a wait dialog is shown and the flag is set; the handler calls this
		// method again after loading.
		if(NullUtil.isNull(mChapters)){
			showDialog();
			bWaitDownload = true;
		}
		else{
			if(!mIsDownloading){
				mToStopDownload = false;
				// When doDownload starts nothing, the button text and mIsDownloading stay as they
				// were.
				if(!doDownload()){
					return;
				}
				downloadTv.setText("停止缓存");
			}else{
				// Stopping sets the flag that each queued task checks before fetching; a task
				// already fetching still finishes its chapter.
				mToStopDownload = true;
				downloadTv.setText("全本缓存");
				mDownloadProgressBar.setVisibility(View.GONE);
			}
			mIsDownloading = !mIsDownloading;
		}
	}
	
	private void showDialog(){
		// Any earlier dialog is dismissed first so dialogs don't stack.
		hideDialog();
		try{
			mProgressDialog = UiHelper.getProgressDialog(ActChapter.this, "正在加载目录信息，请稍候！");
			mProgressDialog.setCancelable(true);
		}catch(Exception e){
			
		}
	}
	
	/** False when nothing was started. */
	private boolean doDownload() {
		if(!ConnectChecker.getInstance().isConnected(getApplicationContext())){
			UIUtil.showToast(getApplicationContext(), "网络未连接，请连接网络！");
			return false;
		}
		if(NullUtil.isNull(mChapters))
			return false;
		downloadCount = 0;
		// Tasks queued by an earlier start that was stopped skip their chapter and their count.
		final int round = ++mDownloadRound;
		UIUtil.showToast(getApplicationContext(), "开始下载...");
		mDownloadProgressBar.setVisibility(View.VISIBLE);
		// The progress bar counts chapters, so its maximum is the chapter count.
		mDownloadProgressBar.setMax(mChapters.size());
		final String fileDir = MyFilesManager.getBookidDir(getApplicationContext(), mBookWeb.articleID+"",mBookWeb.bookStoreHost);
		for(final Chapter chapter:mChapters){
			executorService.submit(new Runnable(){
				@Override
				public void run() {
					if(!mToStopDownload && round == mDownloadRound){
						// The file name joins the article id and chapter id, for example 12 and
						// 345 give "12345.txt" in the book's folder; saveBookToDB uses the same
						// pattern.
						String filePath = fileDir+mBookWeb.articleID+ chapter.chapterId + ".txt";
						File sdFile = new File(filePath);
						// Chapters already on disk are not fetched again but still count toward
						// progress.
						if(!sdFile.exists()){
							ContentJson  contentJson = NetDataUtil.getBookContents(getApplicationContext(), NetWorkSetting.CHAPTER_CONTENT_URL, mBookWeb.articleID, chapter.chapterId);
							// An empty or failed response writes nothing, but the chapter is still
							// counted as done.
							if(contentJson != null && !NullUtil.isNull(contentJson.group)){
								FileUtil.saveAsFileAppend(contentJson.group, filePath);
							}
						}
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Counted on the UI thread, where the count is reset too.
								if(round != mDownloadRound){
									return;
								}
								downloadCount ++;
								mDownloadProgressBar.setProgress(downloadCount);
								// Completion is reported once every chapter is counted.
								if(downloadCount >= mChapters.size()){
									downloadCount = mChapters.size();
									UIUtil.showToast(getApplicationContext(), "全本下载完成!");
								}
							}
						});
					}
				}
			});
		}
		// Chapters and the book row are stored at once, so the book is in the database while the
		// files are still arriving.
		saveChapterToDB(null);
		saveBookToDB();
		return true;
	}
	
	private void saveBookToDB() {
		Book bookDB = mProviderBooks.queryBook(mBookWeb.articleID, mBookWeb.bookStoreHost);
		// A book row is created only when none exists for this article and store.
		if(bookDB.id == 0){
			Book book = new Book();
			book.id = mBookWeb.articleID;
			book.name = mBookWeb.articlename;
			book.rawFilePath = "";
			book.isAddBtn = false;
			book.readPercent = 0;
			book.pic_url = mBookWeb.picUrl;
			book.author = mBookWeb.author;
			book.intro = mBookWeb.intro;
			book.bookSize = mBookWeb.size;
			book.caption = mBookWeb.caption;
			book.last_chapter = mBookWeb.lastchapter;
			book.sortid = mBookWeb.sortid;
			book.bookStoreHost = mBookWeb.bookStoreHost;
			book.bookStoreName = mBookWeb.bookStoreName;
			// A row is inserted only when chapters are known; its file path and chapter id point
			// at the first chapter.
			if(!NullUtil.isNull(mChapters)){
				book.filePath = MyFilesManager.getBookidDir(getApplicationContext(), mBookWeb.articleID+"",mBookWeb.bookStoreHost)+mBookWeb.articleID+mChapters.get(0).chapterId + ".txt";
				book.chapterID = mChapters.get(0).chapterId;
				mProviderBooks.insertBookToDB(book);
			}else
				MLog.d(TAG, "未取到目录信息...");
		}
	}

	private boolean back(){
		boolean result = true;
		// A hidden scroll view means the chapter panel is open, so back closes the panel and keeps
		// the screen.
		if(mChapterScrollView.getVisibility() == View.GONE){
			showScrollView();
			result = true;
		}else{
			finish();
			result = false;
			
		}
		return result;
	}
	
	private void hideDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued chapter downloads still run; the pool's threads end after them.
		executorService.shutdown();
		hideDialog();
		updateBookDB();
	}

	private void updateBookDB(){
		// mBookWeb may be null when getIntentDatas finished the screen early, and onPause and
		// onDestroy still call this method.
		if(mProviderBooks == null || mBookWeb == null)
			return;
		Book book = mProviderBooks.queryBook(mBookWeb.articleID, mBookWeb.bookStoreHost);
		// Only an existing row is updated, with the metadata that updateInfo or queryDBBook left
		// in mBookWeb.
		if(book.id != 0){
			book.intro = mBookWeb.intro;
			book.author = mBookWeb.author;
			book.bookSize = mBookWeb.size;
			book.caption = mBookWeb.caption;
			book.last_chapter = mBookWeb.lastchapter;
			mProviderBooks.updateBookToDB(book);
		}
	}

	private int visibleLastIndex = 0;   //最后的可视项索引
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Index of the last visible row, which includes the footer row.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mChapterAdapter.getCount() - 1;    //数据集最后一项的索引   
	    int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项
	
	}

}
