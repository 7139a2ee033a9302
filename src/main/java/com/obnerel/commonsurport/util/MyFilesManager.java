/*
 * Builds a per-host, per-id folder path under the app's books directory, creates it, and returns
 * it with a trailing separator.
 */
package com.obnerel.commonsurport.util;

import android.content.Context;

import java.io.File;

/**
 * 书籍文件目录：外部存储的应用目录下，每个书城、每本书一个文件夹
 * （&lt;base&gt;/books/&lt;书城&gt;/&lt;书籍id&gt;/）。
 */
public class MyFilesManager {
	private static final String APP_FOLDER = "books";

	/**
	 * @param idOrSubdir 书籍 id 或子目录名（如 "rawfile"）
	 * @param host 书城地址，空时归入 "local"
	 * @return 已创建的目录路径，以路径分隔符结尾
	 */
	public static String getBookidDir(Context context, String idOrSubdir, String host) {
		File base = null;
		try {
			// If external storage throws or returns null, the internal files directory is used
			// instead.
			base = context.getExternalFilesDir(null);
		} catch (Exception e) {
		}
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(new File(new File(base, APP_FOLDER), safeName(hostName(host))), safeName(idOrSubdir));
		if (!dir.exists()) {
			// The result of mkdirs is not checked, so the path is returned even if the folder
			// could not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	private static String hostName(String host) {
		if (host == null || host.trim().length() == 0) {
			return "local";
		}
		String name = host.trim();
		int scheme = name.indexOf("://");
		if (scheme >= 0) {
			name = name.substring(scheme + 3);
		}
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	/** 把文件名中不安全的字符换成下划线 */
	private static String safeName(String name) {
		if (name == null || name.length() == 0) {
			return "_";
		}
		// Any character other than an ASCII letter, a digit, '.', '_' or '-' becomes '_',
		// including slashes and non-Latin characters.
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
