/*
 * Stores and reads a book's chapter list through the app's content provider at
 * "<package>.provider/chaptersinfo/", where each row holds a chapter id, name, book id, read flag
 * and the book store host. Every write and query matches rows on both book id and host, so the
 * same book id from two stores stays separate. Callers insert chapters one by one or as a batch,
 * mark them read with updates, and later ask for the list, the read count, the first and last ids,
 * neighbouring ids or a chapter's position. All public methods are synchronized on the instance,
 * so calls through one instance run one at a time.
 */
package com.obnerel.reader.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.FirstEndChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method builds a selection with "?" placeholders and passes the ids as strings, so the
 * provider binds them as arguments rather than splicing them into the SQL.
 */
public class ProviderChapters {
	private static final String TAG = "ProviderChapters";
	public String AUTHORITY;
	public Uri CONTENT_URI_CHAPTER;
	private Context mContext;
	private ContentResolver mContentResolver;
	private SPDataUtil mSpDataUtil;

	public ProviderChapters(Context context) {
		mContext = context;
		mContentResolver = mContext.getContentResolver();
		mSpDataUtil = new SPDataUtil(context);
		AUTHORITY = mContext.getPackageName() + ".provider";
		CONTENT_URI_CHAPTER = Uri.parse("content://" + AUTHORITY
				+ "/chaptersinfo/");

	}

	/**
	 * Maps a Chapter to the five provider columns; the host is passed in separately because
	 * Chapter carries no store, and it is what the query methods filter on.
	 */
	private ContentValues chapters2contentValues(Chapter chapter, String host) {
		ContentValues values = new ContentValues();
		values.put("chapterid", chapter.chapterId);
		values.put("chaptername", chapter.chapterName);
		values.put("bookid", chapter.bookId);
		values.put("isread", chapter.isRead);
		values.put("host", host);
		return values;
	}

	/***
	 * 更新章节信息
	 * 
	 * @param chapter
	 * @param host
	 */
	public synchronized void updateChapterToDB(Chapter chapter, String host) {
		// Updates only rows matching this chapter's book id, chapter id and host; when none match,
		// nothing is inserted and the method returns silently, so a chapter must already have been
		// inserted for its read flag to change.
		MLog.i(TAG, ":updateChapterToDB()");
		ContentValues values = chapters2contentValues(chapter, host);
		int count = mContentResolver.update(CONTENT_URI_CHAPTER, values,
				"bookid = ? and chapterid=? and host =?", new String[] {
						chapter.bookId + "", chapter.chapterId + "", host });
		if (count == 0) {
			return;
		}
		MLog.i(TAG, "updateChapterToDB() success " + count);

	}

	/***
	 * 插入目录
	 * 
	 * @param chapter
	 * @param host
	 * @return
	 */
	public synchronized boolean insertChapterToDB(Chapter chapter, String host) {
		MLog.i(TAG, ":insertChapterToDB()");
		ContentValues values = chapters2contentValues(chapter, host);
		// The provider returns the new row's URI, or null when the insert was not done; that null
		// check is the only failure signal returned to the caller.
		Uri uri = mContentResolver.insert(CONTENT_URI_CHAPTER, values);
		boolean bFlag = false;
		if (uri != null) {
			MLog.i(TAG, "insertChapterToDB() success " + uri.toString());
			bFlag = true;
		}
		return bFlag;
	}

	/***
	 * 批量添加
	 * 
	 * @param chapterList
	 * @param host
	 */
	public synchronized void insertChapterListToDB(List<Chapter> chapterList,
			String host) {
		// Delegates directly; both methods lock the same instance, and Java locks are reentrant,
		// so the nested synchronized call does not block.
		batchInsertChapterToDB(chapterList, host);
	}

	/***
	 * 添加章节
	 * 
	 * @param listChapter
	 * @param host
	 */
	public synchronized void batchInsertChapterToDB(List<Chapter> listChapter,
			String host) {
		MLog.i(TAG, ":batchInsertChapterToDB()");
		ArrayList<ContentProviderOperation> operations;
		// A null list does nothing, while an empty list still sends an empty batch.
		if (listChapter != null) {
			operations = new ArrayList<ContentProviderOperation>();
			for (Chapter chapter : listChapter) {
				ContentValues values = chapters2contentValues(chapter, host);
				ContentProviderOperation operation = ContentProviderOperation
						.newInsert(CONTENT_URI_CHAPTER)
						.withValues(values).build();
				operations.add(operation);
			}
			try {
				// All inserts go to the provider in one applyBatch call rather than one insert per
				// chapter.
				mContentResolver.applyBatch(AUTHORITY, operations);
			} catch (RemoteException e) {
				// Failures are logged and swallowed; the method returns void, so the caller cannot
				// tell whether the chapters were stored.
				MLog.e(TAG, "batchInsertChapterToDB RemoteException:",
						e);
				return;
			} catch (Exception e) {
				MLog.e(TAG, "batchInsertChapterToDB Exception:", e);
				return;
			}
		}
	}

	/***
	 * 查询章节列表
	 * 
	 * @param bookid
	 * @return
	 */
	public synchronized ArrayList<Chapter> queryChapterList(int bookid,
			String bookStoreHost) {
		Cursor cursor;
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		// No sort order is passed, so the chapters come back in the provider's default order.
		cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and host =?",
				new String[] { bookid + "", bookStoreHost }, null);
		if (cursor != null) {
			// Column indexes are looked up once before the loop rather than per row; an empty or
			// null cursor yields an empty list, never null.
			if (cursor.moveToFirst()) {
				int chapterIdIndex = cursor
						.getColumnIndex("chapterid");
				int chapterNameIndex = cursor
						.getColumnIndex("chaptername");
				int bookIdIndex = cursor.getColumnIndex("bookid");
				int isReadIndex = cursor.getColumnIndex("isread");
				do {
					Chapter chapter = new Chapter();
					chapter.chapterId = cursor.getInt(chapterIdIndex);
					chapter.chapterName = cursor.getString(chapterNameIndex);
					chapter.bookId = cursor.getInt(bookIdIndex);
					chapter.isRead = cursor.getInt(isReadIndex);
					chapters.add(chapter);
				} while (cursor.moveToNext());
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		return chapters;
	}

	/***
	 * 查询已经读过的章节数量
	 * 
	 * @param bookid
	 * @return
	 */
	public synchronized int queryReadedChaptersCount(int bookid,
			String bookStoreHost) {
		int chapterCount = 0;
		// Only rows with isread=1 are selected, so the count of the returned cursor is the number
		// of read chapters; it stays 0 for no match or a null cursor.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ?  and isread=1 and host =?", new String[] {
						bookid + "", bookStoreHost }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chapterCount = cursor.getCount();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return chapterCount;

	}

	/***
	 * 查询首尾章节id
	 * 
	 * @param bookid
	 * @return
	 */
	public synchronized FirstEndChapter queryFirstEndChapter(int bookid,
			String bookStoreHost) {
		// Returns null only when the provider returns no cursor; with an empty cursor it returns
		// an object whose ids keep their defaults.
		FirstEndChapter firstEndChapter = null;
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and host =?",
				new String[] { bookid + "", bookStoreHost }, null);
		if (cursor != null) {
			int chapterIdIndex = cursor.getColumnIndex("chapterid");
			firstEndChapter = new FirstEndChapter();
			// First and last refer to the first and last rows in the provider's default order,
			// since no sort order is given.
			if (cursor.moveToFirst()) {
				firstEndChapter.firstChapterId = cursor.getInt(chapterIdIndex);
			}
			if (cursor.moveToLast()) {
				firstEndChapter.endChapterId = cursor.getInt(chapterIdIndex);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return firstEndChapter;
	}

	/***
	 * 查询某一个章节
	 * 
	 * @param bookid
	 * @param chapterid
	 * @param bookStoreHost
	 * @return
	 */
	public synchronized Chapter queryChapter(int bookid, int chapterid,
			String bookStoreHost) {
		// When no row matches, the freshly built Chapter is returned with default field values, so
		// the result is never null.
		Chapter chapter = new Chapter();
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and chapterid=? and host =?", new String[] {
						bookid + "", chapterid + "", bookStoreHost }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int chapterNameIndex = cursor
						.getColumnIndex("chaptername");
				int chapterIdIndex = cursor
						.getColumnIndex("chapterid");
				int bookIdIndex = cursor.getColumnIndex("bookid");
				int isReadIndex = cursor.getColumnIndex("isread");
				chapter.chapterId = cursor.getInt(chapterIdIndex);
				chapter.chapterName = cursor.getString(chapterNameIndex);
				chapter.bookId = cursor.getInt(bookIdIndex);
				chapter.isRead = cursor.getInt(isReadIndex);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return chapter;
	}

	/***
	 * 删除某一个章节信息
	 * 
	 * @param chapter
	 * @param host
	 * @return
	 */
	public synchronized int deleteChapter(Chapter chapter, String host) {
		// Returns the number of deleted rows, or 0 when the delete throws.
		int count = 0;
		MLog.i(TAG, "deleteChapter() id=" + chapter.chapterId);
		try {
			String selection = "bookid = ? and chapterid=? and host =?";
			String[] selectionArgs = new String[] { chapter.bookId + "",
					chapter.chapterId + "", host };
			count = mContentResolver.delete(CONTENT_URI_CHAPTER, selection,
					selectionArgs);
		} catch (Exception e) {
			MLog.e(TAG, "", e);
		}
		return count;
	}

	/***
	 * 删除某一本书的目录信息
	 * 
	 * @param bookID
	 * @param bookStoreHost
	 * @return
	 */
	public synchronized int deleteBookChapters(String bookID,
			String bookStoreHost) {
		int count = 0;
		MLog.i(TAG, "deleteBookChapters() id=" + bookID);
		try {
			String selection = "bookid = ? and host =?";
			// The book id arrives as a String here, unlike the int ids elsewhere, and is passed
			// unchanged as the first selection argument.
			String[] selectionArgs = new String[] { "" + bookID, bookStoreHost };
			count = mContentResolver.delete(CONTENT_URI_CHAPTER, selection,
					selectionArgs);
		} catch (Exception e) {
			MLog.w(TAG, "", e);
		}
		return count;
	}

	/***
	 * 查询当前章节的前一章节
	 * 
	 * @param bookid
	 * @param chapterid
	 * @param bookStoreHost
	 * @return
	 */
	public synchronized int queryPreChapterId(int bookid, int chapterid,
			String bookStoreHost) {
		// Selects all chapters of the book with a lower id and takes the last row; with no sort
		// order passed, this depends on the provider's default ordering.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and chapterid <? and host =?", new String[] {
						bookid + "", chapterid + "", bookStoreHost }, null);
		// 0 is returned when there is no earlier chapter or no cursor.
		int chapterID = 0;
		if (cursor != null) {
			if (cursor.moveToLast()) {
				int chapterIdIndex = cursor
						.getColumnIndex("chapterid");
				chapterID = cursor.getInt(chapterIdIndex);
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		return chapterID;

	}

	/***
	 * 查询当前章节的下一章节
	 * 
	 * @param bookid
	 * @param chapterid
	 * @param bookStoreHost
	 * @return
	 */
	public synchronized int queryNextChapterId(int bookid, int chapterid,
			String bookStoreHost) {
		// Selects chapters with a higher id and takes the first row; 0 means no later chapter was
		// found.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and chapterid >? and host =?", new String[] {
						bookid + "", chapterid + "", bookStoreHost }, null);
		int chapterID = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int chapterIdIndex = cursor
						.getColumnIndex("chapterid");
				chapterID = cursor.getInt(chapterIdIndex);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return chapterID;
	}

	/***
	 * 查询某一章的索引位置
	 * 
	 * @param bookid
	 * @param chapterid
	 * @param bookStoreHost
	 * @return
	 */
	public synchronized int queryChapterIndex(int bookid, int chapterid,
			String bookStoreHost) {
		// The position is the count of chapters with a lower id in the same book and store, so it
		// is zero-based: for ids 10, 20, 30, asking for 30 counts 10 and 20 and returns 2.
		Cursor cursor = mContentResolver.query(CONTENT_URI_CHAPTER, null,
				"bookid = ? and chapterid <? and host =?", new String[] {
						bookid + "", chapterid + "", bookStoreHost }, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

}
