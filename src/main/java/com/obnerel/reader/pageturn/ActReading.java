/*
 * Shows a book as pages that turn like paper. The book comes from the launching intent, and the
 * text comes from a local file, a temporary file, or chapter text downloaded into a cache file.
 * Two screen-sized bitmaps are shared between BookPageFactory, which draws text into whichever
 * canvas it was last given, and PageWidget, which animates from one bitmap to the other, so every
 * draw is preceded by a setCanvas call. Touches and the volume keys turn pages; at the first or
 * last page of a chapter the screen saves the reading position, finishes, and starts another
 * chapter screen. Volume keys mute the system and ring streams, which are put back in onPause.
 */
package com.obnerel.reader.pageturn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MathUtil;
import com.obnerel.commonsurport.util.MyFilesManager;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.System_UI;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.ContentJson;
import com.obnerel.reader.bean.FirstEndChapter;
import com.obnerel.reader.bean.RNotRead;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.ui.ShareDlg;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.ScoreUtil;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.actvity.ActMenu;
import com.sybera.aduniform.IUniAdShower;
import com.umeng.analytics.MobclickAgent;
import com.xiao.bai.R;

import java.io.File;
import java.io.IOException;

/**
 * Menu popup state (mPop), showMenuDlg and closeMenudlg come from ActMenu, which passes chosen
 * item ids to onCustomMenuItemSelected.
 */
public class ActReading extends ActMenu implements View.OnTouchListener, android.view.View.OnClickListener{
    private PageWidget mPageWidget;    
    private static final String TAG = ActReading.class.getSimpleName();  
    private static final int TITLE_HEIGHT = 0;
    private ProgressDialog progressDialog;    
    
    /**
     * Static, so they outlive this instance: they are created at screen size by the first init and
     * reused by later instances and by onNewIntent, while the canvases wrapping them are rebuilt
     * on each init.
     */
    private static Bitmap mCurPageBmp;
    private static Bitmap mNextPageBmp;    
    private BookPageFactory mPagefactory;
    private Book mBook = new Book();
    /**
     * True makes openBookFile start near the end of the file instead of at the saved position.
     */
    private boolean mIsForward = false;    
	private ProviderChapters mProviderChapters;
	private Chapter mChapter;
	private FirstEndChapter mFirstEndChapter;
	 private SPDataUtil mSpDataUtil;
	 private Handler mHandler;
	 private String mTempFilePath;
	 private Canvas  mCurPageCanvas;
	 private Canvas  mNextPageCanvas;
	/**
	 * Stays -1 until loadNextChapterContent looks up a next chapter; dealLastPage treats -1 as "no
	 * next chapter".
	 */
	private int mNextChapterId = -1;
	/**
	 * Set while load downloads a chapter, so overlapping downloads are refused.
	 */
	boolean mIsLoading = false;
	/** The system and ring volumes from before setMute, put back on pause; -1 while none are muted. */
	private int mSavedSys = -1;
	private int mSavedRing = -1;
	IUniAdShower mIUniAdShower;
	/**
	 * Bound passed to MathUtil.getRandomInt in showAD; an interstitial ad is shown only when the
	 * draw returns 1.
	 */
	private int mShowAdPercent;
	 /**
	  * Synthetic touch points for key-driven turns. init sets toLeftX/toLeftY to three quarters of
	  * the screen (1080x1920 gives 810,1440), while toRightX/toRightY keep 200,300.
	  */
	 private int toLeftX = 800;
	 private int toLeftY = 1400;
	 private int toRightX = 200;
	 private int toRightY = 300;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG,"onCreate()");
	      mSpDataUtil = new SPDataUtil(getApplicationContext());
	      getIntentData(getIntent());
	      // Needs getIntentData first for bookStoreHost, and must be set before init, which may
	      // write this temporary file.
	      mTempFilePath = MyFilesManager.getBookidDir( getApplicationContext(), "rawfile",mBook.bookStoreHost)+"yjr_temp_book.txt";
          init();
          // Falls back to the string "10" when the preference is absent.
          String percentStr =mSpDataUtil.getStringValue("PRE_KEY_show_ad_percent", "10");
          this.mShowAdPercent = StringUtil.string2Integer(percentStr);
          showAD();
          checkCanRead();
          showShare();
          // Runs only in onCreate, so a chapter opened through onNewIntent is not counted.
          addReadTimes();
         ScoreUtil.nativeLocalScore(ActReading.this);
	}
    
    /**
     * Increments two separate preference counters by one for every opened reading screen.
     */
    private void addReadTimes(){
         int readTimes = mSpDataUtil.getIntValue("read_times", 0);
         mSpDataUtil.saveIntValue("read_times", readTimes+1);
         
         int readTimes2 = mSpDataUtil.getIntValue("read_times_local", 0);
         mSpDataUtil.saveIntValue("read_times_local", readTimes2+1);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
	}
    
    /**
     * Volumes are captured only while nothing is saved (mSavedRing < 0), so repeated key presses
     * keep the pre-mute levels rather than the zeros set here.
     */
    private void setMute(){
    	 AudioManager  audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	 if(mSavedRing < 0){
    		 mSavedSys = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
    		 mSavedRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    	 }
    	 try {
    		 audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
    		 audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0); 
    	 } catch (SecurityException e) {
    		 // Do-not-disturb forbids the change: the page still turns.
    	 }
    }
    
    /**
     * Does nothing unless setMute saved levels; resetting mSavedRing to -1 lets the next setMute
     * capture fresh values.
     */
    private void restoreVolume(){
    	 if(mSavedRing < 0){
    		 return;
    	 }
    	 AudioManager  audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	 try {
    		 audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mSavedSys, 0);
    		 audioManager.setStreamVolume(AudioManager.STREAM_RING, mSavedRing, 0);
    	 } catch (SecurityException e) {
    	 }
    	 mSavedRing = -1;
    }
    
    /**
     * Relies on mHandler, which init creates, so it must run after init.
     */
    private void showShare(){
    	try {
    		mHandler.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			// Skips the dialog if the screen is closing by the time the 3 second delay
        			// ends.
        			if(ActReading.this.isFinishing()){
        				return;
        			}
        			ShareDlg.atuoShowSahreDlg(ActReading.this);
        		}
        	}, 3000);
		} catch (Exception e) {
		}
    }
    
    /**
     * Asks the server on a worker thread whether the book may be read here and handles the answer
     * on the UI thread. A readable value of 0 or less opens jump_url in the browser and closes the
     * screen; a null answer or missing resultData leaves reading going.
     */
    private void checkCanRead(){
    	new Thread(){
    		public void run() {
    			super.run();
    			final RNotRead rNotRead = NetDataUtil.newGetNotRead(ActReading.this,mBook.name, mBook.id+"",mBook.bookStoreHost);
    			ActReading.this. runOnUiThread(new Runnable() {
					public void run() {
						if(rNotRead!=null &&rNotRead.resultData!=null){
							if(rNotRead.resultData.readable <=0){
								SystemUitl.gotoBrowser(ActReading.this, rNotRead.resultData.jump_url);
								finish();
								UIUtil.showToast(ActReading.this, "版权问题，为您跳转到源网站阅读");
							}
						}
					}
				});
    		};
    	}.start();
    }

    @Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
		 restoreVolume();
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	 getIntentData(intent);
           init();
           showAD();
    }
    
    private void showAD(){
    	MLog.d(TAG,"mShowAdPercent="+mShowAdPercent);
    	// With the default bound of 10, showAD draws MathUtil.getRandomInt(10) and shows the ad
    	// only when it returns 1.
    	int random = MathUtil.getRandomInt(mShowAdPercent);
    	if(random == 1){
    		mIUniAdShower = UiHelper.getIUniAdShower(this);
    		mIUniAdShower.showChaPinAd(this);
    	}
    }
    
    /**
     * Builds views, the bitmaps and the page factory, then picks the text source. A non-empty
     * existing filePath is opened directly; the raw path "raw/book.txt" is first copied into
     * mTempFilePath; anything else is fetched per chapter from the network.
     */
    private void init(){
    	   mHandler = new Handler();
    	   mProviderChapters =new ProviderChapters(getApplicationContext());
    	   mFirstEndChapter = mProviderChapters.queryFirstEndChapter(mBook.id, mBook.bookStoreHost);
    	   progressDialog = UiHelper.getProgressDialog(this, "加载中...");
    	   // Cancelable, so the user can back out of a slow download.
    	   progressDialog.setCancelable(true); 
           SystemUitl.keepScreenOn(this);
           int screenWidth = PhoneParams.getScreenWidth(this);
           int screenHeight = PhoneParams.getScreenHeight(this);
           toLeftX = screenWidth*3/4;
           toLeftY = screenHeight*3/4;
           setContentView(R.layout.act_reading);
           // initViews must follow setContentView, because it looks up menuZone in the new layout.
           this.initViews();
           System_UI.hideStatuBar(this);
           mPageWidget = (PageWidget) findViewById(R.id.pageWidget);
           mPageWidget.init(screenWidth,screenHeight);
           if(mCurPageBmp == null){
        	   mCurPageBmp = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
           }
           if(mNextPageBmp == null){
        	   mNextPageBmp = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
           }
           // New canvases on the shared bitmaps, so drawing through them changes what PageWidget
           // already holds.
           mCurPageCanvas = new Canvas(mCurPageBmp);
           mNextPageCanvas = new Canvas(mNextPageBmp);    
           mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);  
           mPageWidget.setOnTouchListener(this);
           // TITLE_HEIGHT is 0, so the page height equals the screen height.
           mPagefactory = new BookPageFactory(getApplicationContext(), screenWidth, screenHeight+TITLE_HEIGHT);
           // The factory needs a target canvas before invalidateContent draws.
           mPagefactory.setCanvas(mCurPageCanvas);
           mPagefactory.invalidateContent();
           
           // A path to an empty file counts as no file and falls through to the other sources.
           if(!NullUtil.isNull(mBook.filePath) && new File(mBook.filePath).length()>0){
           	openBookFile();
           }
           else if("raw/book.txt".equals(mBook.rawFilePath)){
           	rawfile2File();
           	mBook.filePath = mTempFilePath;
           	openBookFile();
           }
           else{
           	loadWebContent();
           }
    }
    
    private void initViews(){
        findViewById(R.id.menuZone).setOnClickListener(this);
    }
	
	/**
	 * Deleting first matters because saveAsFileAppend adds to an existing file, so without it the
	 * temporary file would grow on every open.
	 */
	private void rawfile2File(){
		String test = "test";
		FileUtil.deleteFile(new File(mTempFilePath));
		FileUtil.saveAsFileAppend(test, mTempFilePath);
    }
	
	/**
	 * A null intent falls back to getIntent(). Missing extras default to book id -10, chapter 1,
	 * position 0, sortid -1 and go_forward false.
	 */
	private void getIntentData(Intent srcIntent){
		   Intent intent=srcIntent;
		   if(intent==null){
			   intent = getIntent();
		   }
	       mBook.id = intent.getIntExtra("bookid", -10);
	       mBook.name = intent.getStringExtra("bookName");
	       mBook.filePath = intent.getStringExtra("filePath");
	       mBook.rawFilePath = intent.getStringExtra("raw_filePath");
	       mBook.readPercent = intent.getIntExtra("readedCount", 0);
	       mBook.chapterID  = intent.getIntExtra("chapter", 1);
	       mBook.pic_url  = intent.getStringExtra("pic_url");
	       mBook.sortid  = intent.getIntExtra("sortid", -1);
		   mBook.bookStoreHost  = intent.getStringExtra("bookStoreHost");
	       mBook.bookStoreName  = intent.getStringExtra("bookStoreName");
	       mIsForward  = intent.getBooleanExtra("go_forward", false);
	}

	/**
	 * Opens the file in the page factory and picks the start position, then draws the first page
	 * and marks the chapter read in the database. The progress dialog is dismissed and nulled
	 * whether or not opening succeeded, so later dismiss calls skip it.
	 */
	private void openBookFile(){
              try {  
                	mPagefactory.setBook(mBook);
                	long fileLen = mPagefactory.openbook(mBook.filePath);
                	// When going backwards into this chapter with a file of 5000 bytes, the start
                	// offset is 5000 - 198 = 4802; files of 198 bytes or less start at
                	// readPercent.
                	int start = 198;
                	if(mIsForward && fileLen>start){
                		mPagefactory.setEndPost((int)(fileLen-start));
                	}
                	else{
                		 // readPercent holds a position saved by saveCurrentChapter from
                		 // getBeginPos, not a percentage.
                		 mPagefactory.setEndPost(mBook.readPercent); 
                	}
                	mChapter = mProviderChapters.queryChapter(mBook.id, mBook.chapterID, mBook.bookStoreHost);
                	mPagefactory.setChapter(mChapter);
                	mPagefactory.drawContentsToBmp();
                	mPageWidget.invalidate();
                	// 设置成已读
                	mChapter.isRead = 1;
                	mProviderChapters.updateChapterToDB(mChapter,mBook.bookStoreHost);
	    		} 
              catch (IOException e1) {  
                   Toast.makeText(this, "电子书出错，请重试!",  Toast.LENGTH_SHORT).show();
                   MLog.e(TAG,"",e1);  
              }  
              if(progressDialog!=null){
               	 progressDialog.dismiss(); 
               	 progressDialog = null;
              }
	}
	
	private void loadWebContent(){
		 // The success callback arrives synchronously on the UI thread for a cache hit, or from
		 // load's worker thread after a download; runOnUiThread serves both cases.
		 load(mBook.id,mBook.chapterID,new LoadBookLisenter(){
       	      public void loadSuccess(final String filePath) {
       	    	 ActReading.this. runOnUiThread(new Runnable() {
					public void run() {
						   MLog.d(TAG,"loadSuccess() filePath="+filePath);
					       mBook.filePath = filePath;		
					       openBookFile();
					}
				});
       	      }
				
				public void loadFailed() {
					if(progressDialog!=null){
	                	 progressDialog.dismiss(); 
	                	 progressDialog = null;
	               }
	        	   ActReading.this. runOnUiThread(new Runnable() {
						public void run() {
				        	   UIUtil.showToast(getApplicationContext(), "载入内容失败，网络或服务器错误！");
				        	   // Besides the toast, offers a dialog for switching to another book
				        	   // store.
				        	   UiHelper.showChangeBookStoreDlg(ActReading.this,mBook.name);
						}
				   });
				}
       });
	}
	
	/**
	 * Returns the chapter's cached file if it holds more than 1 byte; otherwise it downloads the
	 * text on a worker thread, appends it to that path, and reports back through the listener. A
	 * null listener makes it a silent prefetch, and a call made while a download runs returns
	 * without calling its listener.
	 */
	private synchronized void load(final int bookid,final int chapterID,final LoadBookLisenter loadBookLisenter){
		   if(mIsLoading){
			   return ;
		   }
		   String dir = MyFilesManager.getBookidDir(getApplicationContext(),String.valueOf(bookid),mBook.bookStoreHost);
		   // Book id and chapter id are joined as text, for example book 12 chapter 3 gives
		   // "123.txt" in the book's directory.
		   final String filePath =  dir+bookid+chapterID+".txt";
		   File sdFile = new File(filePath);
           if(sdFile.exists() && sdFile.length()>1){
        	    if(loadBookLisenter!=null){
				    loadBookLisenter.loadSuccess(filePath);
        	    }
           }
           else{
		       // Set before the thread starts, so a second call made meanwhile returns at once.
		       mIsLoading = true;
		       new Thread(){
			       public void run() {
				      super.run();
				    try {
					     ContentJson contentJson = NetDataUtil.getBookContents(getApplicationContext(),NetWorkSetting.CHAPTER_CONTENT_URL, bookid, chapterID);
						   // A null answer or an empty group is reported as a failure, and nothing
						   // is written.
						   if (contentJson == null || NullUtil.isNull(contentJson.group)) {
							   if(loadBookLisenter!=null){
							      loadBookLisenter.loadFailed();
							   }
							} else {
								  FileUtil.saveAsFileAppend(contentJson.group, filePath);
								   if(loadBookLisenter!=null){
									     loadBookLisenter.loadSuccess(filePath);
						           }
							}
					} catch (Exception e) {
						   if(loadBookLisenter!=null){
						      loadBookLisenter.loadFailed();
						   }
					}
				    // Cleared after the callbacks have run, both on success and after an
				    // exception.
				    mIsLoading = false;
			      }
		       }.start();
           }
	}
	
	/**
	 * Imitates a backward drag from the toRight point. It draws the current page into the current
	 * bitmap and steps the factory back. At the chapter's first page it hands over to
	 * dealFirstPage; otherwise it draws the previous page into the next bitmap and plays
	 * touchDown/touchUp to animate the turn.
	 */
	private void goPrePage(){	
		mPageWidget.calcCornerXY(toRightX,toRightY);
    	mPagefactory.setCanvas(mCurPageCanvas);
    	mPagefactory.drawContentsToBmp();
        mPagefactory.getPrePageContents(); 	
       	if(mPagefactory.isFirstPage()){				    
    		 dealFirstPage();
    	}
    	else{
         	mPagefactory.setCanvas(mNextPageCanvas);
       	 	mPagefactory.drawContentsToBmp();
      	    mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
      	    mPageWidget.abortAnimation();
      	    mPageWidget.touchDown(toRightX,toRightY);
    	 	// After 300 ms the current bitmap is redrawn with the page now shown, and the factory
    	 	// is left on the next canvas for the following turn; onTouch and goNextPage use the
    	 	// same step.
    	 	mHandler.postDelayed(new Runnable(){
    			public void run() {
    				mPagefactory.setCanvas(mCurPageCanvas);
    		            mPagefactory.drawContentsToBmp();  
    		            mPagefactory.setCanvas(mNextPageCanvas);
    			}
    		},300);
    	 	
    	 	mPageWidget.abortAnimation();
    	 	// Releasing 50 px up-left of the press point gives the widget a short drag to animate.
    	 	mPageWidget.touchUp(toRightX-50,toRightY-50);
    	}
	}
	
	/**
	 * Same sequence as goPrePage in the forward direction from the toLeft point, plus a prefetch
	 * of the next chapter on every turn.
	 */
	private void goNextPage(){
          mPageWidget.calcCornerXY(toLeftX,toLeftY);
    	  mPagefactory.setCanvas(mCurPageCanvas);
    	  mPagefactory.drawContentsToBmp();
    	  mPagefactory.getNextPageContents(); 
    	  // Prefetches before the last-page check, so mNextChapterId is already known when
    	  // dealLastPage needs it.
    	  loadNextChapterContent(); 
    	  if(mPagefactory.isLastPage()){
    		 dealLastPage();
    	  }
    	  else{
    	 	  mPagefactory.setCanvas(mNextPageCanvas);
    	 	  mPagefactory.drawContentsToBmp();
    	 	  mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
    	 	  mPageWidget.abortAnimation();
    	 	  mPageWidget.touchDown(toLeftX,toLeftY);
    	 	  mHandler.postDelayed(new Runnable(){
    			public void run() {
    				mPagefactory.setCanvas(mCurPageCanvas);
    		            mPagefactory.drawContentsToBmp();  
    		            mPagefactory.setCanvas(mNextPageCanvas);
    			}
    		  },300);
    		 mPageWidget.abortAnimation();
    	 	 mPageWidget.touchUp(toLeftX+50,toLeftY+50);
      }
	}
	
	/**
	 * On ACTION_DOWN the corner picked by calcCornerXY sets the direction. Stepping past the first
	 * or last page returns false so the widget gets no drag; otherwise the target page is drawn
	 * into the next bitmap before the widget animates. Every other event on the page goes to
	 * doTouchEvent, and touches on other views fall back to super.onTouchEvent.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		   System_UI.hideStatuBar(this);
		   if (v == mPageWidget) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            	mPagefactory.setCanvas(mCurPageCanvas);
            	mPagefactory.drawContentsToBmp();
                mPageWidget.calcCornerXY(event.getX(), event.getY());
                if(mPageWidget.DragToRight()){
                	mPagefactory.getPrePageContents(); 
                	if(mPagefactory.isFirstPage()){				    
                	    dealFirstPage();
				        return false;
                	}
                }else{
                 	mPagefactory.getNextPageContents();   
                 	loadNextChapterContent() ;
                 	if(mPagefactory.isLastPage()){
                 	   dealLastPage();
           			   return false;
                 	}
                }
         	    mPagefactory.setCanvas(mNextPageCanvas);
         	    mPagefactory.drawContentsToBmp();
                mPageWidget.setBitmaps(mCurPageBmp, mNextPageBmp);
            }
            
            // Redraws the current bitmap 300 ms after release, once the turn has settled.
            if (event.getAction() == MotionEvent.ACTION_UP) {
         	   mHandler.postDelayed(new Runnable(){
        			public void run() {
        				mPagefactory.setCanvas(mCurPageCanvas);
        		            mPagefactory.drawContentsToBmp();  
        		            mPagefactory.setCanvas(mNextPageCanvas);
        			}
        		},300);
            }
            mPageWidget.abortAnimation();
            mPageWidget.doTouchEvent(event);
            return true;
		}
		return super.onTouchEvent(event);        
	}
    
	/**
	 * Stays on the page with a toast for a local book, for the stored last chapter, or when no
	 * next chapter id was found. Otherwise it closes this screen and opens the next chapter with
	 * bGoForward false.
	 */
	private void dealLastPage(){
		if(MyConstants.LOCAL_CHAPTER_ID == mBook.chapterID){
          	UIUtil.showToast(this, "已到达最后一页!");
		    return ;
        }
     	if(mFirstEndChapter != null){
     	   if(mFirstEndChapter.endChapterId <= mBook.chapterID){
     		   UIUtil.showToast(this, "已到达最后一页!");
     		   return;
     	   }
     	}
		// The next chapter id is unknown when no chapter records were found.
		if(!hasNextChapterId()){
			UIUtil.showToast(this, "已到达最后一页!");
			return;
		}
		finish();
		UIUtil.showToast(this, "载入下一章节...");
		readOtherChapter(mNextChapterId,false);
    }
    
	/**
	 * Unlike dealLastPage, there is no check that a previous chapter id exists; the id from
	 * queryPreChapterId is passed with bGoForward true.
	 */
	private void dealFirstPage(){		
		if(MyConstants.LOCAL_CHAPTER_ID == mBook.chapterID){
	       	UIUtil.showToast(this, "已到达第一页!");
		    return ;
        }
	 	if(mFirstEndChapter != null){
	  	   if(mFirstEndChapter.firstChapterId >= mBook.chapterID){
	  		UIUtil.showToast(this, "已到达第一页!");
	  		return;
	  	  }
		}
	    finish();
    	UIUtil.showToast(this, "载入上一章节...");
    	int preChapterId = mProviderChapters.queryPreChapterId(mBook.id,mBook.chapterID, mBook.bookStoreHost);
    	readOtherChapter(preChapterId,true);
    }
    
    /**
     * Looks up and prefetches the next chapter only when the current chapter id is below the
     * stored end chapter id; with no first/end record, mNextChapterId stays -1.
     */
    private void loadNextChapterContent(){
	   if(mFirstEndChapter != null){
	       if(mFirstEndChapter.endChapterId  > mBook.chapterID){
	    	   mNextChapterId = mProviderChapters.queryNextChapterId(mBook.id,mBook.chapterID, mBook.bookStoreHost);
	    	   load(mBook.id,mNextChapterId,null);
	        }
	    }
    }
    
    private boolean hasNextChapterId(){
    	return -1 != mNextChapterId;
    }
	
	/**
	 * Saves the position first, because the caller has already called finish.
	 */
	private void readOtherChapter(int chapterID,boolean bGoForward){
		saveCurrentChapter();
		UiHelper.startOtherChapter(this, mBook, chapterID, bGoForward);
	}

    private void startActChapterWithShowContext(){
		saveCurrentChapter();
		StartActMng.startActChapterWithLocalBookOrDBBook(getApplicationContext(), mBook, 1);
	}
	
	/**
	 * Stores the current page start as readPercent. A stored book (id not 0) gets its catalogue
	 * fields copied into mBook, its update flag cleared, and is rewritten; otherwise mBook is
	 * inserted as a new row.
	 */
	private void saveCurrentChapter(){
		 ProviderBooks providerBooks = new ProviderBooks(getApplicationContext());
		 mBook.readPercent = mPagefactory.getBeginPos();
		 Book book = providerBooks.queryBook(mBook.id, mBook.bookStoreHost);
		 if(book.id != 0){
                // 更新书籍对应的章节
				mBook.author = book.author;
				mBook.intro = book.intro;
				mBook.bookSize = book.bookSize;
				mBook.caption = book.caption;
				mBook.last_chapter = book.last_chapter;
				mBook.bookStoreHost = book.bookStoreHost;
				mBook.bookStoreName = book.bookStoreName;
				mBook.hasUpdate = 0;
				providerBooks.updateBookToDB(mBook);
		 }
		 else{
			 providerBooks.insertBookToDB(mBook);
		 }
		
	}
	
	/**
	 * Back closes an open menu and consumes the key; with no menu it saves the position and lets
	 * the system handle back. Both volume keys return true after turning a page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	{
            	if(mPop!=null && mPop.isShowing()){
		              closeMenudlg();
		              break;
            	}
            	else{
            		 saveCurrentChapter();
	               	 if(progressDialog!=null){
	                	 progressDialog.dismiss(); 
	                	 progressDialog = null;
	                 }
            	}
      	     return super.onKeyDown(keyCode, event);
            	}
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	{
            		// The volume keys turn pages and return true, so the system volume change is
            		// consumed. The system and ring streams are set to 0 first, until the screen
            		// pauses.
            		setMute();
            		goNextPage();
            		break;
            	}
            case KeyEvent.KEYCODE_VOLUME_UP: 
        	{
        		setMute();
        		goPrePage();
        		break;
        	}
            default:
            	 handle = super.onKeyDown(keyCode, event);
            break;
        }
        return handle;
    }

	/**
	 * Items 0 and 1 both open the chapter list after saving. Item 2 flips the
	 * "sharePreference_reader_single" flag, item 3 changes the background, items 4 and 5 open
	 * dialogs that adjust font size and line spacing, 6 shares, 7 searches, and 8 saves and
	 * closes.
	 */
	public void onCustomMenuItemSelected(int menuItemId) {
		switch (menuItemId) {
		case 0:
				startActChapterWithShowContext();
				closeMenudlg();
			break;
		case 1:
			   startActChapterWithShowContext();
			   closeMenudlg();
			break;
		case 2:
				SPDataUtil spDataUtil = new SPDataUtil(getApplicationContext());
		        boolean single = spDataUtil.getBooleanValue("sharePreference_reader_single");
		        spDataUtil.saveBooleanValue("sharePreference_reader_single", !single);
		        mPagefactory.setBgBmp();
		    	// Both bitmaps are redrawn, so the visible page and the one under the curl match
		    	// the new look.
		    	mPagefactory.setCanvas(mCurPageCanvas);
				mPagefactory.invalidateContent();
				mPagefactory.setCanvas(mNextPageCanvas);
				mPagefactory.invalidateContent();
				mPageWidget.invalidate();
			break;
		case 3:
		    	mPagefactory.changeBgBmp();
		    	mPagefactory.setCanvas(mCurPageCanvas);
				mPagefactory.invalidateContent();
				mPagefactory.setCanvas(mNextPageCanvas);
				mPagefactory.invalidateContent();
				mPageWidget.invalidate();
			break;
		case 4:
			closeMenudlg();
			PopDlg fontSizeDlg = new PopDlg(this, new PopDlg.PopListener() {
				public void nativeF() {
					changeFontSize(false);
				}
				public void addF() {
					changeFontSize(true);
				}
			});
			fontSizeDlg.showPopDlg();
			fontSizeDlg.setBtnTxt("加大字体","减小字体");
			break;
		case 5:
			closeMenudlg();
			PopDlg lineSpaceDlg = new PopDlg(this, new PopDlg.PopListener() {
				public void nativeF() {
					changeLineSpace(false);
				}
				public void addF() {
					changeLineSpace(true);
				}
			});
			lineSpaceDlg.showPopDlg();
			lineSpaceDlg.setBtnTxt("加大行距","减小行距");
			break;
		case 6:
			UiHelper.shareOneBookToWxCircle(this, mBook.name);
			closeMenudlg();
			break;
		case 7:
			StartActMng.startActSearch(this, mBook.name);
			closeMenudlg();
			break;
		case 8:
			   saveCurrentChapter();
               if(progressDialog!=null){
               	 progressDialog.dismiss(); 
               	 progressDialog = null;
               }
               closeMenudlg();
			   this.finish();
			break;
		}
		System_UI.hideStatuBar(this);
	}
	
	 /**
	  * Both bitmaps are re-rendered after the spacing change, so a turn already prepared does not
	  * show the old layout.
	  */
	 private void changeLineSpace(boolean bAdd){
		 if(bAdd){
	        mPagefactory.addLineSpace();
		 }
		 else{
		     mPagefactory.nativeLineSpace();
		 }
	     mPagefactory.setCanvas(mCurPageCanvas);
		 mPagefactory.invalidateContent();
		 mPagefactory.setCanvas(mNextPageCanvas);
		 mPagefactory.invalidateContent();
		 mPageWidget.invalidate();
	 }
	
	 private void changeFontSize(boolean bAdd){
		 if(bAdd){
		    mPagefactory.addFontSize();
		 }
		 else{
		    mPagefactory.nativeFontSize();
		 }
		 mPagefactory.setCanvas(mCurPageCanvas);
		 mPagefactory.invalidateContent();
		 mPagefactory.setCanvas(mNextPageCanvas);
		 mPagefactory.invalidateContent();
		 mPageWidget.invalidate();
	 }
	 
	 /**
	  * The menuZone view toggles the menu popup open or closed.
	  */
	 public void onClick(View v) {
		 int viewID = v.getId();
		 if(R.id.menuZone == viewID){
	    		   if(mPop!=null && mPop.isShowing()){
						closeMenudlg();
					}
					else{
						showMenuDlg();
					}
		 }
		
	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// mIUniAdShower is set only when showAD drew an ad, so it may be null here.
		if(mIUniAdShower!=null){
			mIUniAdShower.dismiss(this);
		}
	}
}
