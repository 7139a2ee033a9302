/*
 * Sends each message to android.util.Log while logging is enabled and, separately, appends it to
 * log.txt when saving is on and a context has been set. The two switches and the context are
 * static and shared by all callers, so setContext and setSaveLog(true) must both have been called
 * before anything reaches the file. Every public method writes to Log first and then calls save,
 * which builds one timestamped line plus any stack trace.
 */
package com.obnerel.commonsurport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：开启时写到 android.util.Log，setSaveLog(true) 时另外追加到应用目录下的 log.txt。
 */
public class MLog {
	private static final String LOG_FILE = "log.txt";
	/**
	 * Keeps the application context rather than the one passed in, so an Activity is not held;
	 * passing null clears it and turns file saving off.
	 */
	private static Context sContext;
	private static boolean sLogEnable = true;
	private static boolean sSaveLog = false;

	public static void setContext(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	public static void setLogEnable(boolean enable) {
		sLogEnable = enable;
	}

	public static void setSaveLog(boolean save) {
		sSaveLog = save;
	}

	public static void d(String tag, String msg) {
		if (sLogEnable) {
			Log.d(tag, String.valueOf(msg));
		}
		// save runs whether or not sLogEnable is set, so turning Log output off does not stop file
		// output.
		save("D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		if (sLogEnable) {
			Log.i(tag, String.valueOf(msg));
		}
		save("I", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		if (sLogEnable) {
			Log.e(tag, String.valueOf(msg));
		}
		save("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (sLogEnable) {
			Log.e(tag, String.valueOf(msg), tr);
		}
		save("E", tag, msg, tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (sLogEnable) {
			Log.w(tag, String.valueOf(msg), tr);
		}
		save("W", tag, msg, tr);
	}

	/**
	 * Synchronized so lines from different threads are not interleaved in the file. Prefers the
	 * app's external files directory and uses internal storage when it is unavailable. A line
	 * reads "<time> D/Tag: msg", followed by the stack trace when one is given.
	 */
	private static synchronized void save(String level, String tag, String msg, Throwable tr) {
		if (!sSaveLog || sContext == null) {
			return;
		}
		File dir = sContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = sContext.getFilesDir();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
		sb.append(' ').append(level).append('/').append(tag).append(": ").append(msg).append('\n');
		if (tr != null) {
			StringWriter sw = new StringWriter();
			tr.printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString());
		}
		Writer writer = null;
		try {
			dir.mkdirs();
			// The second FileOutputStream argument opens the file in append mode. The writer is
			// closed on every path, and a failure is reported only to Log and never thrown.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE), true), "UTF-8");
			writer.write(sb.toString());
		} catch (Exception e) {
			// Logging through Log instead of MLog keeps a failed write from calling save again.
			Log.w("MLog", "save log failed", e);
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
