/*
 * Exercises the user centre on the shelf's second page against the local test server: the level
 * and points header, the nickname change, the points detail, the invite code and the share
 * dialog's three buttons. startShelf waits until the stored user has loaded into the header and
 * the update dialog has appeared, then closes that dialog. Users other than the stored one are
 * registered straight at the server. The results of network work are awaited with
 * TestSupport.waitUntil, either on view text or on the latest toast.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.json.JSONUtils;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/** The user centre on the shelf's second page, points detail and the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActYsShelfUserCentreTest {
	private Application app;
	/**
	 * Set by startShelf, and text() reads from it, so startShelf must run first in every test.
	 */
	private ActYsShelf shelf;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Resets the current store for each test.
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
	}

	/** Starts the shelf, waits for the saved user and the update dialog, and closes that. */
	private void startShelf() throws Exception {
		shelf = Robolectric.buildActivity(ActYsShelf.class).setup().get();
		// Both conditions must hold, because loading the user and checking for updates are
		// separate requests; the 15 s limit covers both.
		TestSupport.waitUntil("the user and the update dialog", () -> text(R.id.tv_nickname).startsWith("书友")
				&& ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		// Closed so that later dialog lookups reach the dialogs the test opens itself.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	private String text(int id) {
		return ((TextView) shelf.findViewById(id)).getText().toString();
	}

	private RLoginInfoNew.LoginInfoNew user() {
		// Read from storage on every call, so it reflects a rename made during the test.
		return LoginInfoUtilNew.getUserInfo(app);
	}

	/** A user of its own uuid, registered straight at the server. */
	private RLoginInfoNew.LoginInfoNew otherUser() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("uuid", UUID.randomUUID().toString());
		return JSONUtils.fromJson(HttpDoRequest.getInstance(app).doPostMapInJson(NetWorkSetting.NEW_REGISTER_URL, p),
				RLoginInfoNew.class).resultData;
	}

	private void waitForToast(final String toast) throws Exception {
		TestSupport.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private void rename(String name) {
		// The same button first opens the edit field and then submits it; a confirm dialog
		// follows.
		shelf.findViewById(R.id.bt_edit_nickname).performClick();
		((EditText) shelf.findViewById(R.id.et_nickname)).setText(name);
		shelf.findViewById(R.id.bt_edit_nickname).performClick();
	}

	@Test
	public void refreshSendsTheKeptReadCountAndRedrawsTheHeader() throws Exception {
		// read before any user is stored: the count can't be sent yet and is kept
		new SPDataUtil(app).saveIntValue(MyConstants.PRE_KEY_READ_TIMES_net, 3);
		startShelf();
		// A new user starts at level 1 with no points.
		assertEquals("V 1", text(R.id.tv_level));
		assertEquals("积分:0", text(R.id.tv_exp));
		// Still 3 after start, because nothing sends the count until refresh.
		assertEquals(3, new SPDataUtil(app).getIntValue(MyConstants.PRE_KEY_READ_TIMES_net, 0));
		shelf.findViewById(R.id.refresh_score_btn).performClick();
		// Refresh sends the three kept reads, and the header redraws from the server's answer,
		// here -3.
		TestSupport.waitUntil("the new score", () -> "积分:-3".equals(text(R.id.tv_exp)), 10000);
		// Read with a default of -1, so 0 shows the value was written rather than missing.
		assertEquals(0, new SPDataUtil(app).getIntValue(MyConstants.PRE_KEY_READ_TIMES_net, -1));
		// a bound phone shows and hides the login button
		String phone = "139" + (10000000 + new Random().nextInt(89999999));
		assertTrue(NetDataUtil.bindPhoneNum(app, user().userId, phone, "pw").resultStatus);
		// Tapping the level reloads the user, and that brings the bound phone into the header.
		shelf.findViewById(R.id.tv_level).performClick();
		TestSupport.waitUntil("the phone", () -> shelf.findViewById(R.id.phoneNum_tv).getVisibility() == View.VISIBLE, 10000);
		assertEquals(" 已登录：" + phone, text(R.id.phoneNum_tv));
		// Once a phone is shown, the parent-code button is hidden.
		assertEquals(View.GONE, shelf.findViewById(R.id.input_parenet_id_btn).getVisibility());
	}

	@Test
	public void nicknameChangesOnceAfterConfirming() throws Exception {
		startShelf();
		shelf.findViewById(R.id.bt_edit_nickname).performClick();
		EditText edit = (EditText) shelf.findViewById(R.id.et_nickname);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The field opens holding the current name.
		assertEquals(user().userName, edit.getText().toString());
		edit.setText(" 管理员 ");
		shelf.findViewById(R.id.bt_edit_nickname).performClick();
		// This name is refused with a toast, and no confirm dialog opens.
		assertEquals("新用户名不能为空!", ShadowToast.getTextOfLatestToast());
		// Spaces are removed, inner ones included, before the name appears in the confirm message.
		edit.setText(" 竹 林 客 ");
		shelf.findViewById(R.id.bt_edit_nickname).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("竹林客"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends the change; both the header and the stored user take the new name.
		TestSupport.waitUntil("the new name", () -> "竹林客".equals(text(R.id.tv_nickname)), 10000);
		assertEquals("竹林客", user().userName);
		rename("再改");
		// The second change reaches the server and is refused there.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("不成功!昵称只能修改一次");
	}

	@Test
	public void pointsDetailListsTheFriendsWhoEnteredTheCode() throws Exception {
		startShelf();
		RLoginInfoNew.LoginInfoNew friend = otherUser();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("myUserId", friend.userId);
		p.put("parentId", user().userId);
		// A second user enters this user's code straight at the server, so the detail has a friend
		// to list.
		HttpDoRequest.getInstance(app).doPostMapInJson(NetWorkSetting.INPUT_PARENT_CODE_URL, p);
		// Tapping the points opens the detail dialog, which is filled when the server answers.
		shelf.findViewById(R.id.tv_exp).performClick();
		final Dialog dlg = ShadowDialog.getLatestDialog();
		final TextView content = (TextView) dlg.findViewById(com.sybera.R.id.uniform_dialog_content);
		TestSupport.waitUntil("the friends", () -> content.getText().toString().contains(friend.userName), 10000);
		assertTrue(content.getText().toString().contains("你的邀请码为：" + user().userId + "，好友'" + friend.userName + "'接受你的邀请"));
	}

	@Test
	public void inviteCodeFromTheUserCentreRefreshesTheScore() throws Exception {
		startShelf();
		String friend = otherUser().userId;
		// The code is entered from the user-centre row, through the same dialog that settings
		// uses.
		shelf.findViewById(R.id.rl_my_post).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(com.sybera.R.id.uniform_dialog_edittext)).setText(friend);
		dlg.findViewById(com.sybera.R.id.uniform_dialog_okBtn).performClick();
		waitForToast("成功");
		// A valid code gives this user 5 points, shown once the header refreshes from 0.
		TestSupport.waitUntil("the invite points", () -> "积分:5".equals(text(R.id.tv_exp)), 10000);
	}

	@Test
	public void shareDialogInvitesSharesOncePerDayAndDonationFailsUnpaid() throws Exception {
		startShelf();
		final String id = user().userId;
		shelf.findViewById(R.id.fans_help_layout).performClick();
		final Dialog dlg = ShadowDialog.getLatestDialog();
		String content = ((TextView) dlg.findViewById(com.sybera.R.id.uniform_dialog_content)).getText().toString();
		// The text holds the device uuid, the current points and the invite code; the content is
		// passed as the assertion message so that a failure shows it.
		assertTrue(content, content.startsWith("当前手机ID:" + PhoneParams.getUUID(app) + "，已积分不足(积分：0)，你的邀请码是" + id));
		final TextView third = (TextView) dlg.findViewById(com.sybera.R.id.three_third_Btn);
		final TextView price3 = (TextView) dlg.findViewById(com.sybera.R.id.choose_price3);
		// The prices come from the server, so this polls until the third one shows.
		TestSupport.waitUntil("the prices", () -> "30元350积分".equals(price3.getText().toString()), 10000);
		// Choosing a price retitles the third button with that amount.
		price3.performClick();
		assertEquals("捐赠30元", third.getText().toString());
		// 邀请好友 shares the invite text with the user's code
		dlg.findViewById(com.sybera.R.id.three_first_Btn).performClick();
		// A chooser again, with the share text carried in its EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.yaoqing_desc, id)));
		// 分享朋友圈: the share text, then 15 s later the points, once a day
		for (String toast : new String[] { "分享成功，每日分享可得积分", "今日已分享，积分已加" }) {
			shelf.findViewById(R.id.fans_help_layout).performClick();
			ShadowDialog.getLatestDialog().findViewById(com.sybera.R.id.three_second_Btn).performClick();
			share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// The share text is the fixed description plus the saved share_url, or GO_BROWSER_URL
			// when none has been saved.
			assertEquals(ShareDlg.defaul_share_desc + new SPDataUtil(app).getStringValue("share_url", BiQuUpdateInfoGetter.GO_BROWSER_URL),
					share.getStringExtra(Intent.EXTRA_TEXT));
			// Moves the main looper's clock forward 15 s, so the delayed points request runs
			// without real waiting; the second round expects the already-shared toast.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			waitForToast(toast);
		}
		// 捐赠: canBuy, then the pay SDK answers unpaid
		shelf.findViewById(R.id.fans_help_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.sybera.R.id.three_third_Btn).performClick();
		// Awaited because the answer arrives only after the network check.
		waitForToast("支付失败！");
	}
}
