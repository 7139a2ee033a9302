/*
 * Tests the phone login and register screen against the local server. Registering binds a new
 * phone to the stored user, shows a success toast, closes the screen and marks the user logged in.
 * Logging in with that phone from another stored user brings back the registered account and
 * prefills the phone next time. Form checks toast without closing the screen. setUp registers and
 * saves a fresh user and draws a random phone, so tests do not reuse a number.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.obnerel.commonsurport.json.JSONUtils;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.sybera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ActLoginChildTest {
	private Application app;
	/**
	 * The user registered in setUp; a later login with the bound phone must restore its userId.
	 */
	private RLoginInfoNew.LoginInfoNew user;
	/**
	 * 10000000 plus 0..89999998 gives 10000000..99999998, so the phone is always 137 followed by
	 * eight digits.
	 */
	private String phone;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// the user the shelf registers and stores on start
		user = NetDataUtil.newRegister(app).resultData;
		LoginInfoUtilNew.saveUserInfo(app, user);
		phone = "137" + (10000000 + new Random().nextInt(89999999));
	}

	private static void type(ActLoginChild act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * Switches to the register tab, then fills the phone, the password and the repeat field (the
	 * view edit_email) and submits.
	 */
	private void register(ActLoginChild act, String phoneNum, String pass, String again) {
		act.findViewById(R.id.mobile_login).performClick();
		type(act, R.id.edit_user_name, phoneNum);
		type(act, R.id.edit_psw, pass);
		type(act, R.id.edit_email, again);
		act.findViewById(R.id.register_btn).performClick();
	}

	/**
	 * Switches to the normal login tab, then fills account and password and submits.
	 */
	private void login(ActLoginChild act, String phoneNum, String pass) {
		act.findViewById(R.id.normal_login).performClick();
		type(act, R.id.login_edit_account, phoneNum);
		type(act, R.id.login_edit_password, pass);
		act.findViewById(R.id.login_btn).performClick();
	}

	private static void waitForToast(final String toast) throws Exception {
		// The server's answer comes after the click returns, so this waits for the given toast
		// text.
		TestSupport.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void registerBindsThePhoneAndTheLoginTabLoadsThatAccount() throws Exception {
		final ActLoginChild act = Robolectric.buildActivity(ActLoginChild.class).setup().get();
		register(act, phone, "secret", "secret");
		// Success closes the screen; the toast is checked only after that.
		TestSupport.waitUntil("the screen to close", () -> act.isFinishing(), 10000);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		// The stored user now holds the phone as a number.
		assertEquals(Long.parseLong(phone), LoginInfoUtilNew.getUserInfo(app).phoneNum);
		assertTrue(LoginInfoUtilNew.isLogined(app));
		// another device, with a user of its own, logs in with that phone
		LoginInfoUtilNew.saveUserInfo(app, JSONUtils.fromJson("{\"userId\":\"1\"}", RLoginInfoNew.LoginInfoNew.class));
		final ActLoginChild login = Robolectric.buildActivity(ActLoginChild.class).setup().get();
		login(login, phone, "wrong");
		// A wrong password only toasts, so the same screen is reused for the next try.
		waitForToast("失败，密码错误");
		login(login, phone, "secret");
		TestSupport.waitUntil("the screen to close", () -> login.isFinishing(), 10000);
		// Login replaces the stored user with userId "1" by the user registered earlier.
		assertEquals(user.userId, LoginInfoUtilNew.getUserInfo(app).userId);
		// A new screen prefills the account field with the last phone used.
		assertEquals(phone, ((EditText) Robolectric.buildActivity(ActLoginChild.class).setup().get()
				.findViewById(R.id.login_edit_account)).getText().toString());
	}

	@Test
	public void fieldChecks() {
		ActLoginChild act = Robolectric.buildActivity(ActLoginChild.class).setup().get();
		// An empty account is caught before any phone format check.
		login(act, "", "x");
		assertEquals("帐号密码不能为空!", ShadowToast.getTextOfLatestToast());
		// Eleven digits can still fail the phone check.
		login(act, "12345678901", "x");
		assertEquals("手机号错误!", ShadowToast.getTextOfLatestToast());
		// An empty repeat field gives the all-fields message before the passwords are compared.
		register(act, phone, "a", "");
		assertEquals("所有信息不能为空!", ShadowToast.getTextOfLatestToast());
		register(act, phone, "a", "b");
		assertEquals("两次密码输入不一样!", ShadowToast.getTextOfLatestToast());
		// Passes the empty and match checks and fails only on the phone.
		register(act, "2345", "a", "a");
		assertEquals("手机号错误!", ShadowToast.getTextOfLatestToast());
		// None of the failed checks closes the screen.
		assertFalse(act.isFinishing());
	}
}
