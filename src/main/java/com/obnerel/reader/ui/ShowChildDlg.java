/*
 * Shows a points-detail dialog listing the user's points, last share time, donation count, invite
 * code and the friends who activated with that code. showChild opens the dialog with loading text
 * and a single confirm button, then hands it to getChilds. getChilds fetches the friend list on a
 * background thread and writes the assembled text into the dialog on the UI thread.
 */
package com.obnerel.reader.ui;

import android.app.Activity;
import android.view.View;

import com.obnerel.commonsurport.util.DateUtil;
import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.UIUtil;
import com.obnerel.reader.bean.RGetChilds;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.sybera.widget.uniformDialog.ThreeChoseUniformDialog;

public class ShowChildDlg {
	
	/**
	 * The dialog is shown before it is configured, and it can be closed by back, by touching
	 * outside, or by the confirm button.
	 */
	public static void showChild(final Activity activity) {
		final ThreeChoseUniformDialog threeUniformDialog = new ThreeChoseUniformDialog(
				activity);
		threeUniformDialog.show();
		threeUniformDialog.setCancelable(true);
		threeUniformDialog.setCanceledOnTouchOutside(true);
		threeUniformDialog.setTitle("积分详情");
		threeUniformDialog.setThirdBtnText("确定");
		threeUniformDialog.setContent("加载中...");
		// Hiding the first two buttons leaves the third as the only action; the other listener
		// callbacks are left empty.
		threeUniformDialog.setIsShowFirstBtn(false);
		threeUniformDialog.setIsShowSecondBtn(false);
		threeUniformDialog.setClickListener(new ThreeChoseUniformDialog.DlgListener() {

			@Override
			public void thirdBtnClick(View v) {
				threeUniformDialog.dismiss();
			}

			@Override
			public void secondBtnClick(View v) {
			}

			@Override
			public void firstBtnClick(View v) {
			}

			@Override
			public void onDismiss() {
			}

			@Override
			public void radio1Check() {

			}

			@Override
			public void radio2Check() {

			}

			@Override
			public void radio3Check() {

			}

		});
		getChilds(activity,threeUniformDialog);
	}
	private static void getChilds(final Activity activity,final ThreeChoseUniformDialog threeUniformDlg) {

		// The network call runs off the main thread, and the dialog text is updated through
		// runOnUiThread because views must be touched on the UI thread.
		new Thread() {
			public void run() {
				super.run();
				final RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew
						.getUserInfo(activity);
				// With no stored login info nothing is posted, so the dialog keeps its loading
				// text.
				if(info != null){
					final RGetChilds rResult = NetDataUtil.getChilds(activity,info.userId);
					

				activity.runOnUiThread(new Runnable() {
					public void run() {
						final RLoginInfoNew.LoginInfoNew info = LoginInfoUtilNew.getUserInfo(activity);

						String content = "当前积分为:"+info.score+"\n上次分享朋友圈："+DateUtil.long2Datestr_date(info.share_time)+"\n你已经捐赠"
								+info.buy_times+"次。\n你的邀请码为：" + info.userId +"，";
						// A null or failed result shows the network-error toast and leaves out the
						// friend sentence. An empty list gives the zero-friends line, exactly one
						// name gives a single-friend sentence, and two or more list each name
						// followed by a comma, e.g. A and B give "…分别是：A，B，已获得了相应积分".
						if(rResult != null&&rResult.resultStatus){
							if(NullUtil.isNull(rResult.resultData)){
								content+="已有0个好友输入了邀请码激活";
							}else{
								if(rResult.resultData.size() > 1){
									content+="已有"+rResult.resultData.size()+"个好友输入了你的邀请码激活，分别是：";
									for(int i=0,size = rResult.resultData.size();i<size;i++){
										content+=rResult.resultData.get(i).userName+"，";
									}
									content+="已获得了相应积分";
								}else{
									content+="好友'"+rResult.resultData.get(0).userName+"'接受你的邀请，输入了邀请码激活，已获得相应积分。";
								}
							}
						}else{
							UIUtil.showToast(activity, MyConstants.NET_ERROR);
						}
						threeUniformDlg.setContent(content);
					}
				});}
			}
		}.start();
	}
}
