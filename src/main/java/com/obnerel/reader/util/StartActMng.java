/*
 * Builds intents that open the app's screens, attaching the extras each target activity reads. The
 * chapter entry points first switch the active site host through HostUtil when the book carries
 * one. They then store the book on MyApplication, since their intents carry no book data.
 * startReadLocalBook instead restores the saved reading position from ProviderBooks and packs the
 * book's fields into extras for ActReading.
 */
package com.obnerel.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.ui.ActBookComment;
import com.obnerel.reader.ui.ActChapter;
import com.obnerel.reader.ui.ActHome;
import com.obnerel.reader.ui.ActLoginChild;
import com.obnerel.reader.ui.ActSearch;
import com.obnerel.reader.ui.ActSetting;
import com.sybera.widget.webview.ActWebview;

public class StartActMng {
    private static final String TAG = StartActMng.class.getSimpleName();

    public static void startActComment(Context context, String bookName, int bookID, int type) {
        MLog.d(TAG, "startActComment() bookId=" + bookID);
        // The extra keys come from MyConstants so ActBookComment can read them back; type is
        // passed through unchanged.
        Intent intent = new Intent(context, ActBookComment.class);
        intent.putExtra(MyConstants.BOOK_ARTICLE_ID, bookID);
        intent.putExtra(MyConstants.BOOK_ARTICLE_NAME, bookName);
        intent.putExtra(MyConstants.COMMENT_GET_ALL, type);
        context.startActivity(intent);
    }
    
    public static void startActWebView(Context context, String url) {
        Intent intent = new Intent(context, ActWebview.class);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webview_url", url);
        context.startActivity(intent);
    }
    
    /**
     * 重新启动app,但不重启进程
     * 
     * @param context
     */
    public static void startActWeb(Context context) {
        Intent intent = new Intent(context, ActHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP finishes any activities above an existing ActHome in its task instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    
    public static void startActSetting(Context context) {
        Intent intent = new Intent(context, ActSetting.class);
        context.startActivity(intent);
    }
    
    public static void startActLogin(Context context) {
        Intent intent = new Intent(context, ActLoginChild.class);
        context.startActivity(intent);
    }

    public static void startActSearch(Context context) {
        Intent intent = new Intent(context, ActSearch.class);
        context.startActivity(intent);
    }

    public static void startActSearch(Context context, String keyCotent) {
        Intent intent = new Intent(context, ActSearch.class);
        // The keyword goes under "put_search_key" for ActSearch to read.
        intent.putExtra("put_search_key", keyCotent);
        context.startActivity(intent);
    }

    /**
     * Start ActChapter
     * 
     * @param context
     * @param book
     */
    public static void startChapterActivity(Context context, BookWeb book) {
    	// A null book, or a book lacking either host or name, leaves the previously saved host and
    	// NetWorkSetting unchanged.
    	if (book != null && !NullUtil.isNull(book.bookStoreHost) && !NullUtil.isNull(book.bookStoreName)) {
    		HostUtil.setUrlHost(context, book.bookStoreHost, book.bookStoreName);
    	}
    	
        // The cast fails unless the application class is MyApplication; the book is stored there
        // because the intent carries none of its fields.
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        myApplication.setCurrentBook(book);

        Intent intent = new Intent(context, ActChapter.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * 进入本地书籍or数据库书籍书籍的阅读模式
     * @param context
     * @param book
     * @param bShowContext
     */
    public static void startActChapterWithLocalBookOrDBBook(Context context, Book book, int bShowContext) {
    	
    	// Converts the stored Book into a BookWeb that carries only the id, name, cover URL, site
    	// host and site name, so the same chapter flow handles local and database books.
    	BookWeb bookWeb = new BookWeb();
    	bookWeb.articleID = book.id;
    	bookWeb.articlename = book.name;
    	bookWeb.picUrl = book.pic_url;
    	bookWeb.bookStoreHost = book.bookStoreHost;
    	bookWeb.bookStoreName = book.bookStoreName;
    	
    	
    	if (!NullUtil.isNull(bookWeb.bookStoreHost) && !NullUtil.isNull(bookWeb.bookStoreName)) {
    		HostUtil.setUrlHost(context, bookWeb.bookStoreHost, bookWeb.bookStoreName);
    	}
    	
        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        myApplication.setCurrentBook(bookWeb);

        Intent intent = new Intent(context, ActChapter.class);
        // Only this path adds bShowContext; startChapterActivity sends none.
        intent.putExtra("bShowContext", bShowContext);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 进入本地阅读界面
     * 
     * @param act
     * @param book
     * @param rawfilePath
     */
    public static void startReadLocalBook(Activity act, Book book, String rawfilePath) {

        // Nothing is started when UiHelper.canEnterReading returns false.
        if (UiHelper.canEnterReading(act)) {
            Intent intent = new Intent(act, ActReading.class);

            ProviderBooks providerBooks = new ProviderBooks(act);
            Book newBook = providerBooks.queryBook(book.id, book.bookStoreHost);
            // A stored record with a non-zero id resumes at its chapterID and readPercent.
            // Otherwise reading starts at LOCAL_CHAPTER_ID (-1) with readedCount 0.
            if (newBook.id != 0) {
                intent.putExtra("chapter", newBook.chapterID);
                intent.putExtra("readedCount", newBook.readPercent);
            } else {
                intent.putExtra("chapter", MyConstants.LOCAL_CHAPTER_ID);
                intent.putExtra("readedCount", 0);
            }

            // Every book field is copied into extras, including the site host and name, because
            // this path sets no book on MyApplication.
            intent.putExtra("sortid", book.sortid);
            intent.putExtra("pic_url", book.pic_url);
            intent.putExtra("bookid", book.id);
            intent.putExtra("bookName", book.name);
            intent.putExtra("filePath", book.filePath);
            intent.putExtra("raw_filePath", rawfilePath);
            intent.putExtra("bookStoreHost", book.bookStoreHost);
            intent.putExtra("bookStoreName", book.bookStoreName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        }
    }

    public static void startMoiveTabhost(Context context) {
    }
}
