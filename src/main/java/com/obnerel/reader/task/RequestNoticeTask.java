/*
 * Fetches the notice and website data off the UI thread, then stores the result on the application
 * object and reports the first notice, or a failure, to the callback. doInBackground fills the
 * field, and onPostExecute reads it on the UI thread.
 */
package com.obnerel.reader.task;

import android.content.Context;
import android.os.AsyncTask;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.NoticeAndWebSites;
import com.obnerel.reader.callback.NoticeCallback;
import com.obnerel.reader.http.NetDataUtil;

/***
 * 请求Notice相关信息
 */
public class RequestNoticeTask extends AsyncTask<Void, Integer, Void> {
	private Context mContext;
	private NoticeAndWebSites mNoticeHelper;
	private NoticeCallback callback;

	public RequestNoticeTask(Context context, NoticeCallback callback) {
		mContext = context;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on the background thread; the result is kept in a field because the task's result
		// type is Void.
		mNoticeHelper = NetDataUtil.getNoticeAndWebSites(mContext);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The result is stored even when null, which replaces any earlier value; the application
		// context must be a MyApplication or the cast throws.
		MyApplication application=(MyApplication)mContext.getApplicationContext();
		application.setNoticeHelper(mNoticeHelper);
		// A failure is reported when the response, its data or its notice list is missing or
		// empty, so get(0) below only runs on a non-empty list.
		if (mNoticeHelper == null || mNoticeHelper.resultData == null
				|| NullUtil.isNull(mNoticeHelper.resultData.noticeList)) {
			this.callback.failed();
			return;
		}
		this.callback.success(mNoticeHelper.resultData.noticeList.get(0));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
