/*
 * Describes one book from a store listing and turns a store's JSON answer into a list of such
 * books. Gson fills the public fields by matching names against the JSON keys. The store fields
 * are not part of the answer and stay null until the caller sets them.
 */
package com.obnerel.reader.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 书城的书籍
 */
public class BookWeb {
	public int articleID;
	public String articlename;
	public String shortname;
	public String author;
	public String intro;
	public String caption;
	public String lastchapter;
	public String picUrl;
	public long size;
	public int sortid;

	/**
	 * Not sent by the store: the caller fills them with the store the book came from. A non-null
	 * webSite makes the list rows show the source and the latest chapter.
	 */
	public WebSite webSite;
	public String bookStoreHost;
	public String bookStoreName;

	public BookWeb() {
	}

	/**
	 * Mirrors the answer's outer object so Gson reads the status and the array in one pass; its
	 * field names must match the JSON keys.
	 */
	private static class Result {
		boolean resultStatus;
		ArrayList<BookWeb> resultData;
	}

	/**
	 * Parses {"resultStatus":true,"resultData":[{articleID, articlename, ...}, ...]}. Never returns
	 * null: a failed request or a false status gives an empty list.
	 */
	public static ArrayList<BookWeb> paraseJsonStr(String json) {
		ArrayList<BookWeb> list = new ArrayList<BookWeb>();
		try {
			// Gson throws on malformed JSON, and the empty catch turns that into the empty list.
			Result result = new Gson().fromJson(json, Result.class);
			if (result != null && result.resultStatus && result.resultData != null) {
				for (BookWeb book : result.resultData) {
					// JSON nulls inside resultData are dropped, so every entry in the returned
					// list is non-null.
					if (book != null) {
						list.add(book);
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
}
