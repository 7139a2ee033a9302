/*
 * startDownload claims the url in a shared running set, then on a new thread picks the target
 * file, streams the response into a .tmp file beside it and renames that into place. The url is
 * released before the result is posted to the main-thread Handler, which first installs an .apk
 * and then calls the listener.
 */
package com.sybera.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obnerel.commonsurport.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a file on a worker thread into the external Download folder, named name + suffix. A
 * finished ".apk" is handed to the package installer. A url already downloading is not started
 * again.
 */
public class DownLoadMng {
	private static final String TAG = DownLoadMng.class.getSimpleName();

	private static DownLoadMng mInstance;

	private Context mContext;
	/**
	 * Bound to the main looper, so listener calls land on the main thread whichever thread started
	 * the download.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private final Set<String> mRunning = new HashSet<String>();

	private DownLoadMng(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DownLoadMng instance(Context context) {
		if (mInstance == null) {
			mInstance = new DownLoadMng(context);
		}
		return mInstance;
	}

	/** The file a download of this url, suffix and name is written to. */
	public File getTargetFile(String url, String suffix, String name) {
		String fileName = name;
		if (fileName == null || fileName.trim().length() == 0) {
			fileName = url.substring(url.lastIndexOf('/') + 1);
			int query = fileName.indexOf('?');
			if (query >= 0) {
				fileName = fileName.substring(0, query);
			}
		}
		if (suffix != null && !fileName.endsWith(suffix)) {
			fileName = fileName + suffix;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		return new File(dir, fileName.replace('/', '_'));
	}

	public void startDownload(final String url, final String suffix, final String name,
			final DownLoadListener listener) {
		synchronized (mRunning) {
			// Set.add returns false for a url that is already running, so a second caller returns
			// without any callback.
			if (!mRunning.add(url)) {
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				File file = getTargetFile(url, suffix, name);
				final boolean ok = download(url, file);
				synchronized (mRunning) {
					// The url is released before the result is posted, so a listener may start the
					// same url again at once.
					mRunning.remove(url);
				}
				final File result = file;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok && result.getName().endsWith(".apk")) {
							install(result);
						}
						if (listener != null) {
							if (ok) {
								listener.onSuccess(result);
							} else {
								listener.onFailed(url);
							}
						}
					}
				});
			}
		}.start();
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		// Writing into a .tmp file and renaming it keeps a partly downloaded file from ever
		// sitting under the final name.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A status other than 200 fails before the .tmp file exists, so nothing needs
			// removing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			out = null;
			// An earlier file with the same name is deleted so the rename can take its place; the
			// method returns whether renameTo succeeded.
			if (file.exists()) {
				file.delete();
			}
			return tmp.renameTo(file);
		} catch (IOException e) {
			MLog.d(TAG, "download failed " + url + " " + e);
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// mContext is the application context, which can start an activity only with
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
