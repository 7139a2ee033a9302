package com.obnerel.reader.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;

import com.obnerel.commonsurport.MLog;
import com.obnerel.reader.bean.Book;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProviderBooks {
    private static final String TAG = ProviderBooks.class.getSimpleName();

    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Built once in the constructor from the package name; AUTHORITY is also the target of
     * applyBatch.
     */
    public Uri CONTENT_URI_BOOKINFO;
    public String AUTHORITY;

    public ProviderBooks(final Context context) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        AUTHORITY = mContext.getPackageName() + ".provider";
        CONTENT_URI_BOOKINFO = Uri.parse("content://" + AUTHORITY + "/"
                + DBDefiner.TABLE_NAME_BOOK + "/");
    }

    /**
     * Maps every stored Book field to its column except the picture, which only bmp2ContentValus
     * writes. update_time is set to the current time rather than taken from the Book, so each
     * insert or update moves the row to the front of queryBookList.
     */
    private ContentValues Book2ContentValues(Book bookAppInfo) {
        ContentValues initialValues = new ContentValues();

        initialValues.put(DBDefiner.KEY_BOOK_ID, bookAppInfo.id);
        initialValues.put(DBDefiner.KEY_BOOK_NAME, bookAppInfo.name);
        // A null path is stored as SQL NULL and read back as null.
        initialValues.put(DBDefiner.KEY_FILE_PATH, bookAppInfo.filePath);
        initialValues.put(DBDefiner.KEY_RAWFILEPATH, bookAppInfo.rawFilePath);
        initialValues.put(DBDefiner.KEY_IS_COLLECTED, bookAppInfo.iscollect);
        initialValues.put(DBDefiner.KEY_PERCENT, bookAppInfo.readPercent);
        initialValues.put(DBDefiner.KEY_CHAPTER_ID, bookAppInfo.chapterID);

        initialValues.put(DBDefiner.KEY_BOOK_PIC_URL, bookAppInfo.pic_url);
        initialValues.put(DBDefiner.KEY_BOOK_INTRO, bookAppInfo.intro);
        initialValues.put(DBDefiner.KEY_BOOK_AUTHOR, bookAppInfo.author);
        initialValues.put(DBDefiner.KEY_BOOK_SIZE, bookAppInfo.bookSize);
        initialValues.put(DBDefiner.KEY_CAPTION_NAME, bookAppInfo.caption);
        initialValues.put(DBDefiner.KEY_LAST_CHAPTER, bookAppInfo.last_chapter);
        initialValues.put(DBDefiner.KEY_BOOK_SORTID, bookAppInfo.sortid);
        // Every update rewrites has_update from the Book passed in, so a caller must hold the
        // current flag value or it is overwritten.
        initialValues.put(DBDefiner.KEY_BOOK_HAS_UPDATE, bookAppInfo.hasUpdate);

        initialValues.put(DBDefiner.KEY_HOST, bookAppInfo.bookStoreHost);
        initialValues.put(DBDefiner.KEY_BOOKSTORE_NAME, bookAppInfo.bookStoreName);
        initialValues.put(DBDefiner.KEY_BOOK_UPDATE_TIME, System.currentTimeMillis());
        return initialValues;
    }


    /**
     * Puts the bitmap as PNG bytes into the bookpic column, the same name as
     * DBDefiner.KEY_BOOK_PIC; PNG ignores the quality value 100. A null bitmap stores an empty
     * byte array, and on an IOException the column is left unset.
     */
    public void bmp2ContentValus(ContentValues contentValues, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(baos);
        try {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            // Flushes before reading the byte array; bytes still held in the buffer would
            // otherwise be missing.
            bos.flush();
            contentValues.put("bookpic", baos.toByteArray());
        } catch (IOException e) {
            MLog.e(TAG, e.toString());
        } finally {
            // Closed in finally so the stream is released on both the success and the error path.
            try {
                bos.close();
            } catch (IOException e) {
                MLog.e(TAG, "", e);
            }
        }
    }

    /**
     * <p>
     * Title: updateBookToDB
     * </p>
     * <p>
     * Description: 更新完一本书维护信息之后再更新到数据库
     * </p>
     *
     * @param bookAppInfo 需要更新的书的信息
     */
    public synchronized void updateBookToDB(Book bookAppInfo) {
        // Matches on book id and host, with the id turned into text for the selection arguments. A
        // Book with no matching row changes nothing and no row is inserted; the count is only
        // logged, never returned.
        MLog.i(TAG, ":updateBookToDB() book.hasUPdate="+bookAppInfo.hasUpdate);
        ContentValues initialValues = Book2ContentValues(bookAppInfo);

        int rtn = mContentResolver.update(CONTENT_URI_BOOKINFO, 
        		initialValues, 
        		DBDefiner.KEY_BOOK_ID + " = ? and "+DBDefiner.KEY_HOST+" =? ",
                new String[] { bookAppInfo.id + "",bookAppInfo.bookStoreHost});
        if (0 != rtn) {
            MLog.i(TAG, "updateBookToDB() success " + rtn);
        }
    }

    /**
     * <p>
     * Title: insertBookToDB
     * </p>
     * <p>
     * Description: 添加本地书籍到数据库
     * </p>
     *
     * @param bookAppInfo  要添加的书的信息
     * @return 插入成功返回true
     */
    public synchronized boolean insertBookToDB(Book bookAppInfo) {
        MLog.i(TAG,":insertBookToDB()");
        boolean isSucc = false;
        ContentValues initialValues = Book2ContentValues(bookAppInfo);

        // The provider returns a null URI when the insert fails, which leaves the result false.
        Uri uriRtn = mContentResolver.insert(CONTENT_URI_BOOKINFO, initialValues);
        if (null != uriRtn) {
            isSucc = true;
            MLog.i(TAG, "insertBookToDB() success " + uriRtn.toString());
        }
        return isSucc;
    }

    /**
     * <p>
     * Title: batchInsertBookToDB
     * </p>
     * <p>
     * Description: 批量添加本地书籍到数据库
     * </p>
     *
     * @param bookAppInfo List 批量要添加的书的信息
     * @return false when the batch was not applied
     */
    public synchronized boolean batchInsertBookToDB(List<Book> bookAppInfoList,
                                                 int BookType) {
        MLog.i(TAG, ":insertBatchBookToDB()");
        // A null list returns false at once; an empty list still reaches applyBatch with no
        // operations.
        if (null == bookAppInfoList) {
            return false;
        }
        // One insert operation per book, all sent to the provider in a single applyBatch call.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for (Book bookAppInfo : bookAppInfoList) {
            ContentValues initialValues = Book2ContentValues(bookAppInfo);

            operationList.add(ContentProviderOperation.newInsert(CONTENT_URI_BOOKINFO)
                    .withValues(initialValues).build());
        }

        // Failures are logged and reported as false.
        try {
            mContentResolver.applyBatch(AUTHORITY, operationList);
            return true;
        } catch (RemoteException e) {
            MLog.e(TAG, "insertBatchAppToDB RemoteException:", e);
        } catch (Exception e) {
            MLog.e(TAG, "insertAppToDBBatch Exception:", e);
        }
        return false;
    }

    /**
     * <p>
     * Title: queryBookList
     * </p>
     * <p>
     * Description: 查询所有的书本的信息
     * </p>
     *
     * @return 所有书本的信息
     */
    public ArrayList<Book> queryBookList() {
        ArrayList<Book> bookAppInfoList = new ArrayList<Book>();

        // Every row and every column with no filter, ordered by update_time with the newest first.
        Cursor cursor = mContentResolver.query(CONTENT_URI_BOOKINFO, null, null, null,  DBDefiner.KEY_BOOK_UPDATE_TIME+" DESC");
        // A null cursor or an empty table gives an empty list, never null.
        if (null != cursor && cursor.moveToFirst()) {
            // Column indexes are looked up once, before the loop, and reused for each row.
            int bookId = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
            int fileName = cursor.getColumnIndex(DBDefiner.KEY_FILE_PATH);
            int rawfileName = cursor.getColumnIndex(DBDefiner.KEY_RAWFILEPATH);
            int bookName = cursor.getColumnIndex(DBDefiner.KEY_BOOK_NAME);
            int readpercent = cursor.getColumnIndex(DBDefiner.KEY_PERCENT);
            int isCollect = cursor.getColumnIndex(DBDefiner.KEY_IS_COLLECTED);
            int chapterId = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_ID);

            cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC);
            int bookpicurl = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC_URL);
            int bookintro = cursor.getColumnIndex(DBDefiner.KEY_BOOK_INTRO);
            int author = cursor.getColumnIndex(DBDefiner.KEY_BOOK_AUTHOR);
            int booksize = cursor.getColumnIndex(DBDefiner.KEY_BOOK_SIZE);
            int caption = cursor.getColumnIndex(DBDefiner.KEY_CAPTION_NAME);
            int last_chapter = cursor.getColumnIndex(DBDefiner.KEY_LAST_CHAPTER);
            int sortid=cursor.getColumnIndex(DBDefiner.KEY_BOOK_SORTID);
            int hasUpdate=cursor.getColumnIndex(DBDefiner.KEY_BOOK_HAS_UPDATE);
            int bookHost=cursor.getColumnIndex(DBDefiner.KEY_HOST);
            int bookStoreName=cursor.getColumnIndex(DBDefiner.KEY_BOOKSTORE_NAME);
            int updateTime=cursor.getColumnIndex(DBDefiner.KEY_BOOK_UPDATE_TIME);
            // do-while, because moveToFirst has already put the cursor on the first row.
            do {
                Book bookApp = new Book();
                bookApp.id = cursor.getInt(bookId);
                bookApp.name = cursor.getString(bookName);
                bookApp.filePath = cursor.getString(fileName);
                bookApp.rawFilePath=cursor.getString(rawfileName);
                bookApp.iscollect = cursor.getInt(isCollect);
                bookApp.readPercent = cursor.getInt(readpercent);
                bookApp.chapterID = cursor.getInt(chapterId);
                bookApp.pic_url=cursor.getString(bookpicurl);
                bookApp.intro=cursor.getString(bookintro);
                bookApp.author=cursor.getString(author);
                bookApp.bookSize=cursor.getInt(booksize);
                bookApp.caption=cursor.getString(caption);
                bookApp.last_chapter=cursor.getString(last_chapter);
                bookApp.sortid=cursor.getInt(sortid);
                bookApp.bookStoreHost=cursor.getString(bookHost);
                bookApp.bookStoreName=cursor.getString(bookStoreName);
                bookApp.hasUpdate = cursor.getInt(hasUpdate);
                MLog.d(TAG,bookApp.hasUpdate+"  bookApp.hasUpdate");
                MLog.d(TAG,"UpdateTime="+cursor.getInt(updateTime));
                bookAppInfoList.add(bookApp);
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return bookAppInfoList;
    }

    /**
     * <p>
     * Title: queryBook
     * </p>
     * <p>
     * Description: 根据书的id查询出对应书的信息
     * </p>
     *
     * @param id 书本id
     * @return 返回根据id查询出的书本信息
     */
    public synchronized Book queryBook(int id,String host) {
        // Returned unchanged when no row matches, so a missing book comes back as a Book with
        // default field values rather than null.
        Book bookApp = new Book();
        Cursor cursor = mContentResolver.query(CONTENT_URI_BOOKINFO,
                null,
                DBDefiner.KEY_BOOK_ID + " = ? and " + DBDefiner.KEY_HOST + " = ?",
                new String[]{id+"",host},
                null);
        // Only the first matching row is read.
        if (null != cursor && cursor.moveToFirst()) {
            int bookId = cursor.getColumnIndex(DBDefiner.KEY_BOOK_ID);
            int fileName = cursor.getColumnIndex(DBDefiner.KEY_FILE_PATH);
            int rawfileName = cursor.getColumnIndex(DBDefiner.KEY_RAWFILEPATH);
            int bookName = cursor.getColumnIndex(DBDefiner.KEY_BOOK_NAME);
            int readpercent = cursor.getColumnIndex(DBDefiner.KEY_PERCENT);
            int isCollect = cursor.getColumnIndex(DBDefiner.KEY_IS_COLLECTED);
            int chapterId = cursor.getColumnIndex(DBDefiner.KEY_CHAPTER_ID);

            cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC);
            int bookpicurl = cursor.getColumnIndex(DBDefiner.KEY_BOOK_PIC_URL);
            int bookintro = cursor.getColumnIndex(DBDefiner.KEY_BOOK_INTRO);
            int author = cursor.getColumnIndex(DBDefiner.KEY_BOOK_AUTHOR);
            int booksize = cursor.getColumnIndex(DBDefiner.KEY_BOOK_SIZE);
            int caption = cursor.getColumnIndex(DBDefiner.KEY_CAPTION_NAME);
            int last_chapter = cursor.getColumnIndex(DBDefiner.KEY_LAST_CHAPTER);
            int sortid=cursor.getColumnIndex(DBDefiner.KEY_BOOK_SORTID);
            int hasUpdate=cursor.getColumnIndex(DBDefiner.KEY_BOOK_HAS_UPDATE);
            int bookHost=cursor.getColumnIndex(DBDefiner.KEY_HOST);
            int bookStoreName=cursor.getColumnIndex(DBDefiner.KEY_BOOKSTORE_NAME);
            bookApp.id = cursor.getInt(bookId);
            bookApp.name = cursor.getString(bookName);
            bookApp.filePath = cursor.getString(fileName);
            bookApp.rawFilePath=cursor.getString(rawfileName);
            bookApp.iscollect = cursor.getInt(isCollect);
            bookApp.readPercent = cursor.getInt(readpercent);
            bookApp.chapterID = cursor.getInt(chapterId);
            bookApp.pic_url=cursor.getString(bookpicurl);
            bookApp.intro=cursor.getString(bookintro);
            bookApp.author=cursor.getString(author);
            bookApp.bookSize=cursor.getInt(booksize);
            bookApp.caption=cursor.getString(caption);
            bookApp.last_chapter=cursor.getString(last_chapter);
            bookApp.sortid=cursor.getInt(sortid);
            bookApp.bookStoreHost=cursor.getString(bookHost);
            bookApp.bookStoreName=cursor.getString(bookStoreName);
            bookApp.hasUpdate = cursor.getInt(hasUpdate);
        }
        // The cursor is closed whether or not a row was found.
        if (null != cursor) {
            cursor.close();
        }
        return bookApp;
    }

    /**
     * <p>
     * Title: deleteBook
     * </p>
     * <p>
     * Description: 删除一本书
     * </p>
     *
     * @param id 需要删除的书 id
     * @return 删除的行数
     */
    public synchronized int deleteBook(String id,String host) {
        MLog.i(TAG, "deleteBook() id=" + id);

        // Stays 0 when no row matched or the provider threw; the exception is logged and not
        // rethrown.
        int rtn = 0;
        try {
            // Uses the same id-and-host key as updateBookToDB and queryBook.
            rtn = mContentResolver.delete(CONTENT_URI_BOOKINFO, DBDefiner.KEY_BOOK_ID + " = ? and "+DBDefiner.KEY_HOST+" =?",
                    new String[] { id + "",host});
        } catch (Exception e) {
            MLog.e(TAG, "", e);
        }
        return rtn;
    }

}
