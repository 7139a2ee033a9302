/*
 * Drives the settings screen under Robolectric against the local test server. setUp first
 * registers a user the way the shelf does and stores it, so the invite-code checks have the user's
 * own code to compare with. The tests click rows and then read back SPDataUtil preferences,
 * dialogs through Robolectric's shadows, started intents and toasts. They poll with
 * TestSupport.waitUntil only where the answer comes from a network call.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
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
import com.obnerel.reader.util.LoginInfoUtilNew;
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

import java.util.HashMap;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ActSettingTest {
	private Application app;
	private RLoginInfoNew.LoginInfoNew user;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// the user the shelf registers and stores on start
		user = NetDataUtil.newRegister(app).resultData;
		LoginInfoUtilNew.saveUserInfo(app, user);
	}

	private ActSetting open() {
		// setup() takes the screen from create through resume, so it reads the stored preferences
		// as it opens.
		return Robolectric.buildActivity(ActSetting.class).setup().get();
	}

	@Test
	public void checkboxesAndFontSizeAreKeptInPreferences() throws Exception {
		ActSetting act = open();
		CheckBox night = (CheckBox) act.findViewById(R.id.checkbox_notify);
		CheckBox flux = (CheckBox) act.findViewById(R.id.checkbox_save_flux);
		CheckBox notify = (CheckBox) act.findViewById(R.id.notification_enable_chx);
		// The notification box starts checked.
		assertTrue(notify.isChecked());
		// Each click writes its preference at once; the reads below follow with no wait.
		night.performClick();
		flux.performClick();
		notify.performClick();
		SPDataUtil sp = new SPDataUtil(app);
		assertTrue(sp.getBooleanValue("sharePreference_reader_single"));
		assertTrue(sp.getBooleanValue("PREFERENCE_SAVE_FLUX"));
		// Read with a default of true, so false proves the click wrote the value.
		assertFalse(sp.getBooleanValue("PRE_KEY_ENABLE_NOTIFY", true));
		TextView label = (TextView) act.findViewById(R.id.cache_size);
		assertEquals("正常", label.getText().toString());
		// The row with ID clear opens the font-size choice, and the cache_size label shows the
		// chosen size.
		act.findViewById(R.id.clear).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dlg).clickOnItem(2);
		assertEquals("大号", label.getText().toString());
		// The size is the phone density divided by 40 in integer division, then times 8; for
		// example, a density of 160 gives 4 * 8 = 32. The chosen index 2 is stored as well.
		assertEquals(PhoneParams.getPhoneDensity(app) / 40 * 8, sp.getIntValue("font_size", 0));
		assertEquals(2, sp.getIntValue("font_size_checked", 1));
		// a new screen shows what was kept
		act = open();
		assertTrue(((CheckBox) act.findViewById(R.id.checkbox_notify)).isChecked());
		assertFalse(((CheckBox) act.findViewById(R.id.notification_enable_chx)).isChecked());
		assertEquals("大号", ((TextView) act.findViewById(R.id.cache_size)).getText().toString());
		assertEquals("版本:1.0", ((TextView) act.findViewById(R.id.found_update)).getText().toString());
	}

	@Test
	public void updateShareAndRecommendRows() throws Exception {
		ActSetting act = open();
		// The update row asks the server, and the dialog appears only when the answer arrives,
		// hence the poll.
		act.findViewById(R.id.update).performClick();
		TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getTitle().toString().startsWith("版本更新 V2"));
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the button before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BiQuUpdateInfoGetter.GO_BROWSER_URL, browser.getDataString());
		act.findViewById(R.id.friend_recommendation).performClick();
		// The share row starts a chooser, and the actual share intent is carried in its
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我发现个完全全免费的小说APP。\nAPP官方地址："));
		act.findViewById(R.id.app_recommendation).performClick();
		assertEquals(BiQuUpdateInfoGetter.GO_BROWSER_URL, shadowOf(app).getNextStartedActivity().getDataString());
	}

	private void enterCode(ActSetting act, String code) {
		// Opens the invite-code dialog, types the code and presses OK; the dialog must close on OK
		// whatever the code.
		act.findViewById(R.id.input_parent_id_layout).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(com.sybera.R.id.uniform_dialog_edittext)).setText(code);
		dlg.findViewById(com.sybera.R.id.uniform_dialog_okBtn).performClick();
		assertFalse(dlg.isShowing());
	}

	private void waitForToast(final String toast) throws Exception {
		TestSupport.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void inviteCodeRules() throws Exception {
		ActSetting act = open();
		// The first three refusals are read without any wait, so they are decided before any
		// request is made.
		enterCode(act, "abc");
		assertEquals("请填写正确的邀请码!", ShadowToast.getTextOfLatestToast());
		enterCode(act, "-5");
		assertEquals("请填写正确的邀请码!", ShadowToast.getTextOfLatestToast());
		enterCode(act, user.userId);
		assertEquals("不能输入自己的邀请码!", ShadowToast.getTextOfLatestToast());
		// An unknown number is refused by the server, so the toast is awaited.
		enterCode(act, "99999999");
		waitForToast("系统错误！邀请码不存在");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("uuid", UUID.randomUUID().toString());
		// Registers a second user straight at the server with a fresh uuid, which gives a real
		// code that is not the user's own.
		String friend = JSONUtils.fromJson(HttpDoRequest.getInstance(app).doPostMapInJson(NetWorkSetting.NEW_REGISTER_URL, p),
				RLoginInfoNew.class).resultData.userId;
		enterCode(act, friend);
		waitForToast("成功");
		// Entering a code a second time is refused.
		enterCode(act, friend);
		waitForToast("失败,您已填写过邀请码！");
	}
}
