/*
 * Starts a donation payment, either through the DLPayManager SDK or through a web checkout, and
 * tells the user how it went. startBuy picks the channel and calls wxPay or zfbPay. Both build an
 * order number from the logged-in user's id, send the same notify URL, and move the SDK callback
 * onto the UI thread before passing it to onPayResult. onPayResult turns the result code into a
 * toast and, on success, refreshes the score three seconds later. wapBuy instead asks the server
 * for an order on a worker thread and opens the returned pay URL in a browser.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.obnerel.commonsurport.MLog;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.ROrder;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.OrderUtil;
import com.obnerel.reader.util.ScoreUtil;
import com.aldalin.dlpaysdk.activity.DLPayManager;
import com.aldalin.dlpaysdk.callback.DLCallBack;

public class PayUtil {

	private static final String TAG = PayUtil.class.getSimpleName();
	/**
	 * Created on the first call to instance and reused after that.
	 */
	private static PayUtil mPayUtil;

	private static final String APP_ID = "YOUR_APP_ID";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String app_name = "捐赠";
	private static final String app_desc = "捐赠";

	/**
	 * The context argument is not used; every caller gets the same object.
	 */
	public static PayUtil instance(Context context) {
		if (mPayUtil == null) {
			mPayUtil = new PayUtil();
		}
		return mPayUtil;
	}

	public void startBuy(Activity activity, int price, int buyType) {

		DLPayManager.isDebugOn(true);
		// Only 5 selects WeChat. Any other value, including 0 or a negative one, goes to Alipay.
		if (buyType == 5)
			wxPay(activity, price);
		else
			zfbPay(activity, price);
	}

	/**
	 * Same flow as wxPay, but it calls the startDLPaysdk overload that takes no channel name.
	 */
	private void sytBuy(final Activity activity, final int price) {
		RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
				.getUserInfo(activity);
		DLPayManager manager = DLPayManager.getInstance(activity, APP_ID);
		manager.startDLPaysdk(APP_KEY, app_name, price, app_desc,
				OrderUtil.getOrderNO(info.userId),
				NetWorkSetting.BUY_NOTIFY_ALL_SDK_URL, "", "", "",
				new DLCallBack() {

					@Override
					public void dlPayResult(final String payResultCode,
							String msgs) {
						// onPayResult shows toasts and creates a Handler on the thread it runs on,
						// so it is posted to the UI thread here.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MLog.d(TAG, "payResultCode=" + payResultCode);
								onPayResult(activity, payResultCode);
							}
						});
					}
				});
	}

	/**
	 * 微信支付
	 */
	private void wxPay(final Activity activity, final int price) {
		RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
				.getUserInfo(activity);
		DLPayManager manager = DLPayManager.getInstance(activity, APP_ID);
		// The price is passed through unchanged, in hundredths of a yuan, matching how ShareDlg
		// divides it by 100 for display.
		manager.startDLPaysdk(APP_KEY, app_name, price, app_desc,
				OrderUtil.getOrderNO(info.userId),
				NetWorkSetting.BUY_NOTIFY_ALL_SDK_URL, "", "", "", "wechat",
				new DLCallBack() {

					@Override
					public void dlPayResult(final String payResultCode,
							String msgs) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MLog.d(TAG, "payResultCode=" + payResultCode);
								onPayResult(activity, payResultCode);
							}
						});
					}
				});
	}

	/**
	 * 支付宝支付
	 */
	private void zfbPay(final Activity activity, final int price) {
		RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
				.getUserInfo(activity);
		DLPayManager manager = DLPayManager.getInstance(activity, APP_ID);
		manager.startDLPaysdk(APP_KEY, app_name, price, app_desc,
				OrderUtil.getOrderNO(info.userId),
				NetWorkSetting.BUY_NOTIFY_ALL_SDK_URL, "", "", "", "alipay",
				new DLCallBack() {

					@Override
					public void dlPayResult(final String payResultCode,
							String msgs) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MLog.d(TAG, "payResultCode=" + payResultCode);
								onPayResult(activity, payResultCode);
							}
						});
					}
				});
	}

	public void onPayResult(final Activity activity, String payResultCode) {
		// Only 0, 1 and 2 get their own messages. Every other parsed value gets the same failure
		// toast as -1.
		int ipayResultCode = StringUtil.string2Integer(payResultCode);
		switch (ipayResultCode) {
		case 0:
			UIUtil.showToast(activity, "支付成功，请重启APP或刷新积分！");
			// The Handler is bound to the UI thread's Looper, so refreshSocre runs there 3000 ms
			// after the success toast.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					ScoreUtil.refreshSocre(activity, null);
				}
			}, 3 * 1000);
			break;
		case 1:
			UIUtil.showToast(activity, "取消支付！");
			break;
		case 2:
			UIUtil.showToast(activity, "待支付！");
			break;
		case -1:
			UIUtil.showToast(activity, "支付失败！");
			break;

		default:
			UIUtil.showToast(activity, "支付失败！");
			break;
		}
	}

	/**
	 * Static and independent of the SDK: the server creates the order and returns a pay URL that
	 * the phone browser opens.
	 */
	public static void wapBuy(final Activity activity, final int price,
			final int buyType) {
		UIUtil.showToast(activity, "请求数据，请稍候...");

		new Thread() {
			@Override
			public void run() {
				super.run();
				final RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
						.getUserInfo(activity);
				// This runs on the new thread because it is a network call; the UI is only touched
				// through runOnUiThread below.
				final ROrder rOrder = NetDataUtil.order(activity,
						OrderUtil.getOrderNO(info.userId), price, buyType + "",
						info.userId);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A status of "T" in either case counts as success. Anything else,
						// including a null order, shows the error toast.
						if (rOrder != null
								&& ("T".equalsIgnoreCase(rOrder.status))) {
							SystemUitl.gotoBrowser(activity, rOrder.payUrl);
						} else {
							UIUtil.showToast(activity,
									(rOrder != null ? rOrder.errMsg : null)
											+ "，失败，请稍后重试！");
						}
					}
				});

			}
		}.start();
	}
}
