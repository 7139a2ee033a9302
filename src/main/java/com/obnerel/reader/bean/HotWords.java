/*
 * Turns a hot-search answer into one comma-separated string of words.
 */
package com.obnerel.reader.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 热搜词
 */
public class HotWords {

	private static class Result {
		boolean resultStatus;
		ArrayList<String> resultData;
	}

	/**
	 * Parses {"resultStatus":true,"resultData":["word", ...]} into the words joined by ",". Never
	 * returns null: on failure it gives "".
	 */
	public static String paraseJsonStr(String json) {
		StringBuilder words = new StringBuilder();
		try {
			Result result = new Gson().fromJson(json, Result.class);
			if (result != null && result.resultStatus && result.resultData != null) {
				for (String word : result.resultData) {
					// Null and empty words are skipped, so the output has no empty items or
					// doubled commas; for example, ["a","","b"] gives "a,b".
					if (word == null || word.length() == 0) {
						continue;
					}
					if (words.length() > 0) {
						words.append(",");
					}
					words.append(word);
				}
			}
		} catch (Exception e) {
			// A parse error gives the same "" that a false status or missing array gives.
			return "";
		}
		return words.toString();
	}
}
