/*
 * Manages reading points. addScore reports a share to the server and then refreshes; refreshSocre
 * uploads counted read times and reloads the user's login info; nativeLocalScore deducts locally
 * counted reads from the saved score. Network calls run on new threads, and only addScore returns
 * to the UI thread, using the static bSending flag to drop repeat calls while a request is
 * pending.
 */
package com.obnerel.reader.util;

import android.app.Activity;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RLoginInfoNew.LoginInfoNew;
import com.obnerel.reader.bean.RNewResult;
import com.obnerel.reader.http.NetDataUtil;

public class ScoreUtil {
	private static final String TAG = ScoreUtil.class.getSimpleName();
	/**
	 * Blocks addScore while a request is in flight. It is set and cleared on the UI thread.
	 */
	static boolean bSending = false;

	public static void addScore(final Activity act) {
		MLog.d(TAG, "addScore()");
		if (bSending) {
			return;
		} else {
			bSending = true;
			new Thread() {
				public void run() {
					super.run();
					final RNewResult rNewResult = NetDataUtil.addScore(act);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cleared before the result is inspected, so any outcome, including a
							// null result, allows the next share.
							bSending = false;
							if (rNewResult != null) {
								// Only success triggers a refresh; a failure with a code other
								// than 1002 or 1001 shows nothing.
								if (rNewResult.resultStatus) {
									UIUtil.showToast(act, "分享成功，每日分享可得积分");
									refreshSocre(act, null);
								} else if (MErrorCode.ERROR_TADAY_HAD_SHARED
										.equalsIgnoreCase(rNewResult.errorCode)) {
									// 错误码: 1002
									UIUtil.showToast(act, "今日已分享，积分已加");
								} else if (MErrorCode.ERROR_SECRET_WRONG
										.equalsIgnoreCase(rNewResult.errorCode)) {
									// 错误码: 1001(错误信息：secret值错误)
									UIUtil.showToast(act, "错误，请稍候再试！");
								}
							} else {
								UIUtil.showToast(act, MyConstants.NET_ERROR);
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Subtracts the locally stored read times from the saved user score and resets the counter.
	 * @param act
	 */
	public static void nativeLocalScore(final Activity act) {
		SPDataUtil spDataUtil = new SPDataUtil(act.getApplicationContext());
		int localTimes = spDataUtil
				.getIntValue(MyConstants.PRE_KEY_READ_TIMES_local, 0);
		if (localTimes > 0) {
			LoginInfoNew loginInfoNew = LoginInfoUtilNew.getUserInfo(act);
			if (loginInfoNew != null) {
				// For example, a saved score of 50 with 3 local reads becomes 47. When no user
				// info is saved, the counter stays untouched.
				loginInfoNew.score = loginInfoNew.score - localTimes;
				LoginInfoUtilNew.saveUserInfo(act, loginInfoNew);
				spDataUtil.saveIntValue(MyConstants.PRE_KEY_READ_TIMES_local, 0);
			}
		}
	}

	/**
	 * upload the stored read times, and then refresh the new Info from network.
	 * @param act
	 * @param lisenter
	 */
	public static void refreshSocre(final Activity act, final ScoreLisenter lisenter) {
		new Thread() {
			public void run() {
				super.run();
				SPDataUtil spDataUtil = new SPDataUtil(act.getApplicationContext());
				int readTimes = spDataUtil.getIntValue(MyConstants.PRE_KEY_READ_TIMES_net, 0);
				if (readTimes > 0) {
					RNewResult rNewResult = NetDataUtil.nativeNetScore(act, readTimes);
					// The counter is reset only when the upload is confirmed, so after a failed
					// upload the accumulated count is sent again next time.
					if (rNewResult != null && rNewResult.resultStatus) {
						spDataUtil.saveIntValue(MyConstants.PRE_KEY_READ_TIMES_net, 0);
					}
				}
				// Runs even when there were no read times to upload, so every call reloads the
				// server's login info.
				RLoginInfoNew loginInfoNew = NetDataUtil.newRegister(act);
				if (loginInfoNew != null && loginInfoNew.resultStatus) {
					LoginInfoUtilNew.saveUserInfo(act, loginInfoNew.resultData);

					// onSuccess is invoked on this worker thread, not the UI thread, and is
					// skipped on any failure.
					if (lisenter != null) {
						lisenter.onSuccess();
					}
				}
			}
		}.start();
	}

	public interface ScoreLisenter {
		public void onSuccess();
	}
}
