/*
 * Describes one book category and parses a category-list answer into a list of them.
 */
package com.obnerel.reader.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 书籍分类
 */
public class CategoryBean {
	public int categoryID;
	public String caption;
	public String shortName;

	/**
	 * Its field names must match the answer's keys for Gson to fill them.
	 */
	private static class Result {
		boolean resultStatus;
		ArrayList<CategoryBean> resultData;
	}

	/**
	 * Parses {"resultStatus":true,"resultData":[{categoryID, caption, shortName}, ...]}. Never
	 * returns null: a failed request or a false status gives an empty list.
	 */
	public static ArrayList<CategoryBean> paraseJsonStr(String json) {
		ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
		try {
			Result result = new Gson().fromJson(json, Result.class);
			if (result != null && result.resultStatus && result.resultData != null) {
				// Unlike BookWeb, elements are copied as they are, so a JSON null in resultData
				// becomes a null entry in the list.
				list.addAll(result.resultData);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
