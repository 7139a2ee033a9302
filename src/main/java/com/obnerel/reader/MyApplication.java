/*
 * Holds state for the lifetime of the app process: one current-book slot that each setCurrentBook
 * overwrites, a list of scanned paths, and the notices-and-stores answer. Nothing here is saved,
 * so all of it is lost when the process restarts.
 */
package com.obnerel.reader;

import android.app.Application;

import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.NoticeAndWebSites;

import java.util.ArrayList;

/**
 * The application object: holds the book handed to ActChapter, the scanned local book paths and
 * the server's notices and stores.
 */
public class MyApplication extends Application {
	private BookWeb mCurrentBook;
	/**
	 * Final and without a setter, so the paths can only be changed through the list that
	 * getFilepathList returns.
	 */
	private final ArrayList<String> mFilepathList = new ArrayList<String>();
	private NoticeAndWebSites mNoticeHelper;

	public BookWeb getCurrentBook() {
		return mCurrentBook;
	}

	public void setCurrentBook(BookWeb book) {
		this.mCurrentBook = book;
	}

	/**
	 * The .txt paths found by the last SD card scan; never null.
	 */
	public ArrayList<String> getFilepathList() {
		return mFilepathList;
	}

	public NoticeAndWebSites getNoticeHelper() {
		// Null until setNoticeHelper is called.
		return mNoticeHelper;
	}

	public void setNoticeHelper(NoticeAndWebSites noticeHelper) {
		this.mNoticeHelper = noticeHelper;
	}
}
