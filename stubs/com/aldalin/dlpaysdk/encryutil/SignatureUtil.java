/*
 * Stand-in for the pay SDK's order signature (part of the stand-in for the pay SDK, not the real
 * SDK): the MD5 hex of the order's non-empty fields, sorted by name as name=value joined by '&',
 * followed by "&key=" and the app key. The signature field itself is left out.
 */
package com.aldalin.dlpaysdk.encryutil;

import com.aldalin.dlpaysdk.adapter.DLJsonHelper;
import com.aldalin.dlpaysdk.dao.DLOrder;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SignatureUtil {

	public static String doSign(String key, DLOrder order) throws Exception {
		JSONObject fields = DLJsonHelper.toJSON(order);
		List<String> names = new ArrayList<String>();
		Iterator<String> it = fields.keys();
		while (it.hasNext()) {
			String name = it.next();
			if (!"signature".equals(name) && fields.optString(name).length() > 0) {
				names.add(name);
			}
		}
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			sb.append(name).append('=').append(fields.optString(name)).append('&');
		}
		sb.append("key=").append(key);
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
