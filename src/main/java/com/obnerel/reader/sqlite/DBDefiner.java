/*
 * Holds the table and column names used by the SQLite code as constants of an interface, which
 * makes them implicitly public, static and final. Three tables are named: bookinfo, websites and
 * chaptersinfo, each followed by its columns.
 */
package com.obnerel.reader.sqlite;

/**
 * @ClassName: DBDefiner
 * @Description: 数据库字段属性定义
 */
public interface DBDefiner {

    /**
     * The books table; ProviderBooks builds its content URI from this name and addresses a row by
     * KEY_BOOK_ID together with KEY_HOST.
     */
    public static final String TABLE_NAME_BOOK = "bookinfo";
    /**
     * _id is the row key name that Android's cursor adapters expect.
     */
    public static final String KEY_ID = "_id";

    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_BOOK_NAME = "bookname";

    public static final String KEY_FILE_PATH = "filepath";

    public static final String KEY_RAWFILEPATH = "raw_filepath";

    public static final String KEY_IS_COLLECTED = "iscollect";

    public static final String KEY_PERCENT = "readPercent";
    public static final String KEY_CHAPTER_ID = "chapterID";
    public static final String KEY_IS_READ="isread";
    /**
     * Picture bytes, filled only by ProviderBooks.bmp2ContentValus and not read back by its
     * queries.
     */
    public static final String KEY_BOOK_PIC="bookpic";
    public static final String KEY_BOOK_PIC_URL="bookpicurl";
    public static final String KEY_BOOK_INTRO="bookintro";
    public static final String KEY_BOOK_SIZE="booksize";
    public static final String KEY_CAPTION_NAME="caption";
    public static final String KEY_BOOK_AUTHOR="author";
    public static final String KEY_LAST_CHAPTER="last_chapter";
    public static final String KEY_BOOK_SORTID="sortid";
    /**
     * Set to 1 by BackService after it appends new chapters; books with a value above 0 are listed
     * in its notification and skipped by the next check.
     */
    public static final String KEY_BOOK_HAS_UPDATE="has_update";
    public static final String KEY_BOOKSTORE_NAME="bookstore_name";//所属书库的名字
    public static final String KEY_HOST="host";//所属书库的host

    /**
     * ProviderBooks writes System.currentTimeMillis here on every insert or update, and
     * queryBookList sorts on it, newest first.
     */
    public static final String KEY_BOOK_UPDATE_TIME="update_time";//最后一次写入数据库的时间


    public static final String TABLE_NAME_WEBSITES = "websites";
    public static final String KEY_site_id = "site_id";
    public static final String KEY_site_name = "name";
    public static final String KEY_site_url = "site_url";
    public static final String KEY_site_logintime = "logintime";
    public static final String KEY_site_uname = "uname";
    public static final String KEY_site_secret = "secret";
    public static final String KEY_site_token = "token";
    public static final String KEY_site_userid = "userid";
    public static final String KEY_site_sign = "sign";
    public static final String KEY_site_experience= "experience";
    public static final String KEY_site_qq = "qq";
    public static final String KEY_site_email = "email";
    public static final String KEY_site_scores = "scores";
    public static final String KEY_site_brief = "site_brief";
    public static final String KEY_site_siteName = "site_name";
    public static final String KEY_site_mtype = "mtype";
    public static final String KEY_site_intro = "intro";

    public static final String TABLE_NAME_CHAPTER = "chaptersinfo";
    public static final String KEY_CHAPTER_NAME = "chaptername";
    public static final String KEY_ALL_CHAPTERS_ID = "chapterid";
}
