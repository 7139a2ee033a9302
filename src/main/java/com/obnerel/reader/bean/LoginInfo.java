/*
 * Describes a store account and parses the account answer into one.
 */
package com.obnerel.reader.bean;

import com.google.gson.Gson;

/**
 * 书城账号 (userreg.php)
 */
public class LoginInfo {
	public int userid;
	public String username;
	public String email;

	private static class Result {
		boolean resultStatus;
		LoginInfo resultData;
	}

	/**
	 * Parses {"resultStatus":true,"resultData":{userid, username, email}}. Never returns null: on
	 * failure the fields stay empty.
	 */
	public static LoginInfo paraseJsonStr(String json) {
		LoginInfo info = null;
		try {
			Result result = new Gson().fromJson(json, Result.class);
			if (result != null && result.resultStatus) {
				info = result.resultData;
			}
		} catch (Exception e) {
			info = null;
		}
		// On failure a fresh LoginInfo comes back with userid 0 and null strings, so a userid of 0
		// is how a failure shows.
		return info == null ? new LoginInfo() : info;
	}
}
