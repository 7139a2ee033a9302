/*
 * Maps content URIs onto two SQLite tables in one database file. Every entry point first resolves
 * the table from the URI's first path segment, then folds an optional row id from the second
 * segment into the WHERE clause, then runs the matching SQLiteDatabase call through the shared
 * DBHelper. Queries register their URI for change notification, and writes that touch rows call
 * notifyChange on it, so open cursors learn of inserts, updates and deletes.
 */
package com.obnerel.reader.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * The app's content provider (authority "&lt;package&gt;.provider"), holding the tables bookinfo
 * and chaptersinfo that ProviderBooks and ProviderChapters read and write. Rows come back in
 * insertion order when no sort order is given. A book is unique by (bookid, host): inserting it
 * again returns null.
 */
public class ReaderProvider extends ContentProvider {
	private static final String DB_NAME = "reader.db";
	private static final int DB_VERSION = 1;

	private DBHelper mDBHelper;

	/**
	 * Opens reader.db. onCreate runs only when the file does not exist yet, so changes to the
	 * CREATE statements reach only newly created databases while DB_VERSION stays 1.
	 */
	static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DBDefiner.TABLE_NAME_BOOK + " ("
					+ DBDefiner.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DBDefiner.KEY_BOOK_ID + " INTEGER, "
					+ DBDefiner.KEY_BOOK_NAME + " TEXT, "
					+ DBDefiner.KEY_FILE_PATH + " TEXT, "
					+ DBDefiner.KEY_RAWFILEPATH + " TEXT, "
					+ DBDefiner.KEY_IS_COLLECTED + " INTEGER DEFAULT 0, "
					+ DBDefiner.KEY_PERCENT + " INTEGER DEFAULT 0, "
					+ DBDefiner.KEY_CHAPTER_ID + " INTEGER, "
					+ DBDefiner.KEY_BOOK_PIC + " BLOB, "
					+ DBDefiner.KEY_BOOK_PIC_URL + " TEXT, "
					+ DBDefiner.KEY_BOOK_INTRO + " TEXT, "
					+ DBDefiner.KEY_BOOK_SIZE + " INTEGER DEFAULT 0, "
					+ DBDefiner.KEY_CAPTION_NAME + " TEXT, "
					+ DBDefiner.KEY_BOOK_AUTHOR + " TEXT, "
					+ DBDefiner.KEY_LAST_CHAPTER + " TEXT, "
					+ DBDefiner.KEY_BOOK_SORTID + " INTEGER, "
					+ DBDefiner.KEY_BOOK_HAS_UPDATE + " INTEGER DEFAULT 0, "
					+ DBDefiner.KEY_BOOKSTORE_NAME + " TEXT, "
					+ DBDefiner.KEY_HOST + " TEXT, "
					+ DBDefiner.KEY_BOOK_UPDATE_TIME + " INTEGER, "
					+ "UNIQUE(" + DBDefiner.KEY_BOOK_ID + ", " + DBDefiner.KEY_HOST + "))");
			// Chapter rows carry the book's KEY_BOOK_ID and KEY_HOST but no UNIQUE constraint, so
			// inserting the same chapter twice gives two rows.
			db.execSQL("CREATE TABLE " + DBDefiner.TABLE_NAME_CHAPTER + " ("
					+ DBDefiner.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DBDefiner.KEY_ALL_CHAPTERS_ID + " INTEGER, "
					+ DBDefiner.KEY_CHAPTER_NAME + " TEXT, "
					+ DBDefiner.KEY_BOOK_ID + " INTEGER, "
					+ DBDefiner.KEY_IS_READ + " INTEGER DEFAULT 0, "
					+ DBDefiner.KEY_HOST + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens or creates the database on the first
		// getReadableDatabase or getWritableDatabase call.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	/**
	 * The table named by the first path segment; a second segment is a row _id.
	 */
	private static String getTable(Uri uri) {
		// Only the first segment is checked, so any path that starts with one of the two table
		// names resolves; an empty path or any other name throws IllegalArgumentException.
		List<String> segments = uri.getPathSegments();
		if (segments.size() > 0) {
			String table = segments.get(0);
			if (DBDefiner.TABLE_NAME_BOOK.equals(table) || DBDefiner.TABLE_NAME_CHAPTER.equals(table)) {
				return table;
			}
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	private static String whereWithId(Uri uri, String selection) {
		List<String> segments = uri.getPathSegments();
		if (segments.size() < 2) {
			return selection;
		}
		// Example: path /bookinfo/5 with selection "host = ?" gives KEY_ID = 5 AND (host = ?), and
		// the brackets keep an OR in the caller's selection from widening past the id. A
		// non-numeric second segment throws NumberFormatException.
		String idWhere = DBDefiner.KEY_ID + " = " + Long.parseLong(segments.get(1));
		return selection == null || selection.length() == 0 ? idWhere : idWhere + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String table = getTable(uri);
		if (sortOrder == null || sortOrder.length() == 0) {
			sortOrder = DBDefiner.KEY_ID + " ASC";
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor cursor = db.query(table, projection, whereWithId(uri, selection), selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to the request URI, so a notifyChange on that URI from insert, update or
		// delete marks the cursor as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + getTable(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// insert() returns -1 when the row breaks a constraint, such as a book already stored.
		long rowId = db.insert(table, null, values);
		// The returned URI is built from the authority and table alone, so any row id in the
		// request path is dropped and the new KEY_ID is appended. A null return sends no
		// notification.
		if (rowId < 0) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(
				Uri.parse("content://" + uri.getAuthority() + "/" + table), rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = getTable(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// With no row id and a null selection, SQLite deletes every row of the table.
		// Notifications go out only when at least one row was removed.
		int count = db.delete(table, whereWithId(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = getTable(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = db.update(table, values, whereWithId(uri, selection), selectionArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
