/*
 * Builds the canonical string of payment parameters that is signed afterwards.
 */
package com.obnerel.reader.http.buy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 支付参数签名串
 */
public class SignUtils {

	/**
	 * The parameters sorted by name and joined as "k1=v1&k2=v2"; empty values and "sign" are left
	 * out. The caller MD5-signs the result.
	 */
	public static String payParamsToString(HashMap<String, String> params) {
		// Sorting the keys gives the same string whatever order the HashMap iterates in; for
		// example, {b=2, a=1, sign=x, c=} gives "a=1&b=2".
		List<String> keys = new ArrayList<String>(params.keySet());
		// Natural String order compares by character code, so an uppercase "Z" sorts before a
		// lowercase "a".
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			if ("sign".equals(key) || value == null || value.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(value);
		}
		return sb.toString();
	}
}
