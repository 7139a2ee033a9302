/*
 * Parses JSON text into the given class through one shared Gson instance. Blank input, a null
 * class and any parse exception all give null.
 */
package com.obnerel.commonsurport.json;

import com.google.gson.Gson;
import com.obnerel.commonsurport.MLog;

/**
 * JSON 解析（Gson）。Gson 不经外部实例即可创建非静态内部类，其外部引用保持为 null，
 * 因此这些对象之后仍可被 Java 序列化。
 */
public class JSONUtils {
	private static final Gson sGson = new Gson();

	/**
	 * @return 解析结果；json 为 null、空或无效时返回 null
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0 || cls == null) {
			return null;
		}
		try {
			return sGson.fromJson(json, cls);
		} catch (Exception e) {
			// The exception is logged at debug level and swallowed.
			MLog.d("JSONUtils", "fromJson failed: " + e);
			return null;
		}
	}
}
