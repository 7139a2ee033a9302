/*
 * Shows the "get points" dialog with three choices, inviting a friend, sharing to moments, or
 * donating, and runs the donation path. showSahreDlg builds an account summary, opens the dialog,
 * and fetches a price list in the background; when it arrives, the radio button labels are filled
 * in. Picking a radio button rewrites the static mPrice shown on the donate button. Donating goes
 * through beginBuy, which checks the connection and asks the server whether buying is open before
 * calling PayUtil.startBuy. Sharing schedules shareOk 15 s later to record today's date and add
 * points.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.obnerel.commonsurport.http.ConnectChecker;
import com.obnerel.commonsurport.util.DateUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.SystemUitl;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RCanBuyResult;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RPriceList;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.ScoreUtil;
import com.obnerel.reader.util.UiHelper;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.sybera.widget.uniformDialog.ThreeChoseUniformDialog;
import com.xiao.bai.R;

import java.util.ArrayList;
import java.util.List;

public class ShareDlg {

	public static final String defaul_share_desc = "我发现个完全全免费的小说APP。";
	/**
	 * Replaced on every show by the stored "buy_dialog_conent" value. If that key is missing,
	 * whatever was loaded last is kept.
	 */
	private static String netContent = "";
	/**
	 * In hundredths of a yuan: 200 shows as "捐赠2元". Because it is static, the last radio choice
	 * carries over to later dialogs.
	 */
	static int mPrice = 200;
	/**
	 * Filled on the UI thread by getPriceList. The radio handlers read entries 0 to 2 from it.
	 */
	static List<RPriceList.PriceBean> mPriceList = new ArrayList<>();

	/**
	 * Opens a non-cancelable dialog only when the stored force_share is 0 or more (the default of
	 * -1 turns this off) and the user's score is below 1.
	 */
	public static void atuoShowSahreDlg(Activity activity) {
		int force_share = new SPDataUtil(activity.getApplicationContext())
				.getIntValue("force_share", -1);
		if (force_share > -1) {
			RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(activity);
			if (info.score < 1) {
				showSahreDlg(activity, false);
			}
		}
	}

	public static void showSahreDlg(final Activity activity,
			boolean cancelable) {

		final SPDataUtil spDataUtil = new SPDataUtil(
				activity.getApplicationContext());
		final String share_url = spDataUtil.getStringValue(
				"share_url", BiQuUpdateInfoGetter.GO_BROWSER_URL);

		final RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(activity);
		String contentStart = "";
		// A phoneNum above 1 is shown as the account. Otherwise the device UUID is shown instead.
		if (info.phoneNum > 1)
			contentStart = "当前账号:" + info.phoneNum;
		else
			contentStart = "当前手机ID:" + PhoneParams.getUUID(activity);

		// A score of 0 or below gets the "not enough points" wording and still shows the number.
		if (info.score <= 0)
			contentStart += "，已积分不足(积分：" + info.score + ")";
		else
			contentStart += "，积分：" + info.score;
		contentStart += "，你的邀请码是" + info.userId + "，获取积分方式如下:\n";
		netContent = spDataUtil.getStringValue("buy_dialog_conent",
				netContent);

		final ThreeChoseUniformDialog threeUniformDialog = new ThreeChoseUniformDialog(
				activity);
		threeUniformDialog.show();
		threeUniformDialog.setCancelable(cancelable);
		//is点击外部消失
		threeUniformDialog.setCanceledOnTouchOutside(cancelable
				);
		threeUniformDialog.setTitle("获取积分(每阅读1章消耗1积分)");
		threeUniformDialog.setFirstBtnText("邀请好友");
		threeUniformDialog.setScondBtnText("分享朋友圈");
		// Integer division truncates, so a price of 250 shows as "捐赠2元" while 250 is still
		// charged.
		threeUniformDialog.setThirdBtnText("捐赠" + mPrice / 100 + "元");
		threeUniformDialog.setContent(contentStart + netContent);
		threeUniformDialog.radioButton2.setChecked(true);
		// The list is fetched again each time the dialog opens, and the labels change whenever the
		// reply arrives.
		getPriceList(activity, threeUniformDialog);
		threeUniformDialog.setClickListener(new ThreeChoseUniformDialog.DlgListener() {

			@Override
			public void thirdBtnClick(View v) {
				threeUniformDialog.dismiss();
				ShareDlg.beginBuy(activity, mPrice);
			}

			@Override
			public void secondBtnClick(View v) {
				String wx_share_desc = spDataUtil.getStringValue(
						"share_desc", defaul_share_desc);
				SystemUitl.share(activity, "分享", wx_share_desc + share_url);
				threeUniformDialog.dismiss();
				// Nothing confirms that the share actually happened. Pressing this button alone
				// leads to shareOk 15000 ms later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						shareOk(activity, spDataUtil);
					}
				}, 15000);
			}

			@Override
			public void firstBtnClick(View v) {
				// The yaoqing_desc string resource is formatted with the user id as its argument.
				String codeDesc = String.format(
						activity.getString(R.string.yaoqing_desc), info.userId);
				String otherShareDesc = spDataUtil.getStringValue(
						"other_share_desc", defaul_share_desc);
				UiHelper.commShare(activity, otherShareDesc + codeDesc);

				threeUniformDialog.dismiss();
			}

			@Override
			public void onDismiss() {

			}

			@Override
			public void radio1Check() {
				// This only checks that the list is not empty. The radio group is made visible
				// only by showRadio, which requires at least three entries, so indexes 1 and 2
				// exist whenever these buttons can be seen.
				if (!NullUtil.isNull(mPriceList)) {
					mPrice = mPriceList.get(0).price;
					threeUniformDialog
							.setThirdBtnText("捐赠" + mPrice / 100 + "元");
				}
			}

			@Override
			public void radio2Check() {
				if (!NullUtil.isNull(mPriceList)) {
					mPrice = mPriceList.get(1).price;
					threeUniformDialog
							.setThirdBtnText("捐赠" + mPrice / 100 + "元");
				}
			}

			@Override
			public void radio3Check() {
				if (!NullUtil.isNull(mPriceList)) {
					mPrice = mPriceList.get(2).price;
					threeUniformDialog
							.setThirdBtnText("捐赠" + mPrice / 100 + "元");
				}
			}

		});
	}

	/**
	 * Stores today's date under "today_shared" first, then adds the score.
	 */
	static void shareOk(Activity activity, SPDataUtil spDataUtil) {
		spDataUtil.saveStringValue("today_shared",
				DateUtil.getToday());
		ScoreUtil.addScore(activity);
	}

	/**
	 * 获取服务器上的金额列表
	 */
	private static void getPriceList(final Activity act,
			final ThreeChoseUniformDialog threeChoseUniformDialog) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				final RPriceList rResult = NetDataUtil.getPriceList(act);
				act.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Without a true resultStatus, the old list and the old radio state are
						// kept as they are.
						if (rResult != null && (rResult.resultStatus == true)) {
							mPriceList.clear();
							mPriceList.addAll(rResult.resultData);
							showRadio(threeChoseUniformDialog);
						}
					}
				});
			}
		}.start();
	}

	static void showRadio(ThreeChoseUniformDialog threeChoseUniformDialog) {
		// With fewer than three prices, the radio group is left as it was.
		if (!NullUtil.isNull(mPriceList) && mPriceList.size() >= 3) {
			threeChoseUniformDialog.setRadiogrupShow(true);
			// For example, price 600 and score 700 give "6元700积分".
			String tx1 = mPriceList.get(0).price / 100 + "元"
					+ mPriceList.get(0).score + "积分";
			String tx2 = mPriceList.get(1).price / 100 + "元"
					+ mPriceList.get(1).score + "积分";
			String tx3 = mPriceList.get(2).price / 100 + "元"
					+ mPriceList.get(2).score + "积分";
			threeChoseUniformDialog.setRadiobtnText(tx1, tx2, tx3);
		}
	}

	/**
	 * Closes the activity only inside ActReading, and only when force_share is exactly 3 and the
	 * score is 1 or less.
	 */
	private static void finshActiviy(Activity activity) {
		if (activity instanceof ActReading) {
			int force_share = new SPDataUtil(activity.getApplicationContext())
					.getIntValue("force_share", -1);
			RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(activity);
			if (info.score <= 1 && force_share == 3)
				activity.finish();
		}
	}

	static void beginBuy(final Activity activity, final int price) {
		// The connection is checked on the calling thread before any network work starts.
		if (!ConnectChecker.getInstance().isConnected(activity)) {
			UIUtil.showToast(activity, "网络未连接！");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				final RCanBuyResult rResult = NetDataUtil.getCanBuy(activity);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (rResult != null && (rResult.resultStatus == true)) {
							// Buying goes ahead only when canBuy is 1. The buy type defaults to 5
							// (WeChat in PayUtil) unless the server sends a positive value.
							if (1 == rResult.resultData.canBuy) {
								int buyType = 5;
								if (rResult.resultData.buyType > 0) {
									buyType = rResult.resultData.buyType;
								}
								PayUtil.instance(activity).startBuy(activity,
										price, buyType);
							} else {
								UIUtil.showToast(activity, "暂未开放，请明天试试，谢谢赞助!");
							}
						} else {

							UIUtil.showToast(activity, MyConstants.NET_ERROR);
						}

					}
				});
			}
		}.start();
	}
}
