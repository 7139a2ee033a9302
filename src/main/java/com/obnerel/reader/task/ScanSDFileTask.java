/*
 * Walks the whole external storage tree on the AsyncTask worker thread, collecting every file that
 * ends in .txt in any letter case. Back on the UI thread it replaces the application's shared path
 * list and opens the list screen, or shows a toast when nothing was found.
 */
package com.obnerel.reader.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.ui.ActQueryList;

import java.io.File;
import java.util.ArrayList;

/***
 * 扫描SD卡上的txt书籍: walks external storage off the UI thread, puts the paths into
 * MyApplication's list and opens ActQueryList.
 */
public class ScanSDFileTask extends AsyncTask<Void, Integer, ArrayList<String>> {
	private Activity mActivity;

	public ScanSDFileTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		ArrayList<String> paths = new ArrayList<String>();
		File root = Environment.getExternalStorageDirectory();
		if (root != null) {
			scanDir(root, paths);
		}
		return paths;
	}

	private void scanDir(File dir, ArrayList<String> paths) {
		File[] files = dir.listFiles();
		// listFiles returns null for a folder that can't be read; that folder is skipped rather
		// than ending the scan.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanDir(file, paths);
			} else if (file.getName().toLowerCase().endsWith(".txt")) {
				paths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	protected void onPostExecute(ArrayList<String> paths) {
		super.onPostExecute(paths);
		ArrayList<String> list = ((MyApplication) mActivity.getApplicationContext()).getFilepathList();
		// The shared list is cleared before it is filled, so paths from an earlier scan never mix
		// in.
		list.clear();
		list.addAll(paths);
		if (list.isEmpty()) {
			UIUtil.showToast(mActivity, "没有找到本地txt书籍！");
			return;
		}
		mActivity.startActivity(new Intent(mActivity, ActQueryList.class));
	}
}
