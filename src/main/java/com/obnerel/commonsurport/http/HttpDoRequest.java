/*
 * Makes blocking HTTP GET and POST calls over HttpURLConnection and returns the response body as
 * text. The public methods only shape the input: GET parameters are URL-encoded onto the query
 * string, and POST parameters are sent either as a form body or as a Gson JSON object. Every path
 * ends in request(). A static map, locked on itself, holds GET bodies by full URL for the cached
 * variant.
 */
package com.obnerel.commonsurport.http;

import android.content.Context;

import com.google.gson.Gson;
import com.obnerel.commonsurport.MLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求（UTF-8）。返回响应体字符串；非 2xx 或任何异常时返回 null。在工作线程中调用。
 */
public class HttpDoRequest {
	private static final String TAG = "HttpDoRequest";
	private static final String CHARSET = "UTF-8";
	/**
	 * Ten seconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private static HttpDoRequest sInstance;
	/** GET 缓存：完整 URL -> 结果 */
	private static final Map<String, CacheEntry> sCache = new HashMap<String, CacheEntry>();

	/**
	 * A cached body and the wall-clock time it was stored, which is later compared with
	 * cacheTimeMs.
	 */
	private static class CacheEntry {
		String body;
		long time;
	}

	private HttpDoRequest() {
	}

	public static synchronized HttpDoRequest getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpDoRequest();
		}
		return sInstance;
	}

	public String doGetRequest(String url, HashMap<String, String> params) {
		return request("GET", buildGetUrl(url, params), null, null);
	}

	/**
	 * 带缓存的 GET：同一完整 URL 在 cacheTimeMs 内直接返回上次成功的结果。
	 */
	public String doGetRequest(String url, HashMap<String, String> params, boolean useCache, int cacheTimeMs) {
		// The cache key is the URL with the encoded query appended, so it follows the iteration
		// order of the params map.
		String fullUrl = buildGetUrl(url, params);
		if (fullUrl == null) {
			return null;
		}
		if (useCache) {
			synchronized (sCache) {
				CacheEntry entry = sCache.get(fullUrl);
				// An entry is used only while it is younger than cacheTimeMs. Stored 3000 ms ago,
				// it is returned when cacheTimeMs is 5000 and fetched again when it is 2000. A
				// cacheTimeMs of 0 or less never hits.
				if (entry != null && System.currentTimeMillis() - entry.time < cacheTimeMs) {
					return entry.body;
				}
			}
		}
		// The lock is not held during the network call, so two threads can fetch the same URL at
		// once. The later put replaces the earlier one.
		String body = request("GET", fullUrl, null, null);
		// Only non-null bodies are cached, so a failed request is sent again on the next call.
		if (useCache && body != null) {
			CacheEntry entry = new CacheEntry();
			entry.body = body;
			entry.time = System.currentTimeMillis();
			synchronized (sCache) {
				sCache.put(fullUrl, entry);
			}
		}
		return body;
	}

	public String doPostRequest(String url, HashMap<String, String> params) {
		return request("POST", url, encodeParams(params), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public String doPostMapInJson(String url, HashMap<String, String> params) {
		// A null map is sent as "{}".
		String json = new Gson().toJson(params == null ? new HashMap<String, String>() : params);
		return request("POST", url, json, "application/json; charset=UTF-8");
	}

	private static String buildGetUrl(String url, Map<String, String> params) {
		if (url == null) {
			return null;
		}
		String query = encodeParams(params);
		if (query.length() == 0) {
			return url;
		}
		// Joins with & when the URL already has a ?. For example, "a?x=1" with {y=2} becomes
		// "a?x=1&y=2".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	/**
	 * Skips entries whose key is null and encodes a null value as empty, giving "k=". If encoding
	 * throws, the pairs built so far are returned.
	 */
	private static String encodeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
			}
		} catch (Exception e) {
			MLog.e(TAG, "encodeParams", e);
		}
		return sb.toString();
	}

	/**
	 * A null URL returns null without opening a connection.
	 */
	private String request(String method, String url, String body, String contentType) {
		if (url == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			if (body != null) {
				byte[] data = body.getBytes(CHARSET);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Content-Length is taken from the UTF-8 byte count, not the character count, so
				// multi-byte text is sized correctly.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Any status outside 200–299 is logged with the method, URL and code, and the method
			// returns null. For example, a 404 returns null.
			if (code < 200 || code >= 300) {
				MLog.d(TAG, method + " " + url + " -> " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				// The whole body is buffered in memory and decoded as UTF-8, whatever charset the
				// response declares.
				return new String(bos.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every exception, timeouts included, is logged only at debug level and turned into
			// null.
			MLog.d(TAG, method + " " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including early returns and failures.
				conn.disconnect();
			}
		}
	}
}
