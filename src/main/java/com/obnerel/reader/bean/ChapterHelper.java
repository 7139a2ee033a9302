/*
 * Holds a book's details and its chapter list, and builds one from the detail answer. Every
 * chapter is tagged with the book id the caller passes in, not with a value read from the answer.
 */
package com.obnerel.reader.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 书籍详情和章节目录 (detail.php)
 */
public class ChapterHelper {
	public String articleid;
	public String articlename;
	public String author;
	public String intro;
	public long size;
	/**
	 * The chapters in web order.
	 */
	public ArrayList<Chapter> mChapterArr = new ArrayList<Chapter>();

	public ChapterHelper() {
	}

	private static class Result {
		boolean resultStatus;
		ChapterHelper resultData;
	}

	/**
	 * Parses {"resultStatus":true,"resultData":{articleid, articlename, author, intro, size,
	 * mChapterArr:[{chapterId, chapterName}, ...]}}. Each chapter's bookId is set to articleId.
	 * Never returns null: on failure the helper has no name and no chapters.
	 */
	public static ChapterHelper paraseJsonStr(int articleId, String json) {
		// Stays null on a false status, a missing payload or a parse error, and all three end in a
		// fresh, empty helper below.
		ChapterHelper helper = null;
		try {
			Result result = new Gson().fromJson(json, Result.class);
			if (result != null && result.resultStatus) {
				helper = result.resultData;
			}
		} catch (Exception e) {
			helper = null;
		}
		if (helper == null) {
			helper = new ChapterHelper();
		}
		// A new list replaces the parsed one. This drops null entries and guarantees mChapterArr
		// is non-null even if parsing left it null.
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		if (helper.mChapterArr != null) {
			for (Chapter chapter : helper.mChapterArr) {
				if (chapter != null) {
					// Overwrites any bookId the chapter had; for example, articleId 42 gives every
					// chapter a bookId of 42.
					chapter.bookId = articleId;
					chapters.add(chapter);
				}
			}
		}
		helper.mChapterArr = chapters;
		return helper;
	}
}
