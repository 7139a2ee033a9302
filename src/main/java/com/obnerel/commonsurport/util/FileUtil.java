/*
 * Deletes files and appends UTF-8 text to the end of a file. Both methods report the outcome as a
 * boolean and do not throw.
 */
package com.obnerel.commonsurport.util;

import com.obnerel.commonsurport.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 文件工具。
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * @return true 表示文件存在且已删除
	 */
	public static boolean deleteFile(File file) {
		// A null or missing file returns false without delete being called.
		return file != null && file.exists() && file.delete();
	}

	/**
	 * 以 UTF-8 把内容追加到文件末尾，文件及其目录不存在时创建。
	 * @return 是否写入成功
	 */
	public static boolean saveAsFileAppend(String content, String filePath) {
		if (content == null || filePath == null) {
			return false;
		}
		Writer writer = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// The result of mkdirs is ignored. If creating the directory fails, opening the
				// file below throws and the method returns false.
				parent.mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(content);
			writer.flush();
			return true;
		} catch (Exception e) {
			// Failures are logged through MLog together with the path.
			MLog.e(TAG, "saveAsFileAppend " + filePath, e);
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
