/*
 * Tests the update check against the local server started by TestSupport. The shelf screen must
 * show the "V2" update dialog, and its positive button must open GO_BROWSER_URL in a browser. When
 * the first host is down, the check must still succeed after swtichHost. When the installed
 * versionCode is 2, no dialog may appear. The check answers on another thread, so the tests poll
 * for the dialog. The static BQ_UPDATE_URL and HOST_NEW are restored in finally, so later tests
 * see their defaults.
 */
package com.sybera.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obnerel.reader.TestSupport;
import com.obnerel.reader.ui.ActYsShelf;
import com.obnerel.reader.util.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BiQuUpdateInfoGetterTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Gives HostUtil the first test store's address and name before any screen is built.
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
	}

	@Test
	public void shelfShowsUpdateDialogAndUpdateOpensBrowser() throws Exception {
		Robolectric.buildActivity(ActYsShelf.class).setup();
		// Allows up to 10 seconds, since the dialog appears only after the request to the server
		// returns.
		TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新 V2", shadowOf(dlg).getTitle().toString());
		assertTrue(shadowOf(dlg).getMessage().toString().contains("书城新增北辰书屋"));
		// Drains every activity started while the shelf was built, so the next one read can only
		// come from the button.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued on the main thread before the browser intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BiQuUpdateInfoGetter.GO_BROWSER_URL, browser.getDataString());
	}

	@Test
	public void afterTheHostSwitchTheCheckAsksTheSecondHost() throws Exception {
		String first = BiQuUpdateInfoGetter.BQ_UPDATE_URL;
		// Nothing listens on port 1, so a request to this address fails at once.
		BiQuUpdateInfoGetter.BQ_UPDATE_URL = "http://127.0.0.1:1/discuz/getUpdateInfo.action"; // the first host, down
		try {
			// After the switch, the only way to get the dialog is for the check to ask a host
			// other than the failing BQ_UPDATE_URL.
			BiQuUpdateInfoGetter.swtichHost(app);
			BiQuUpdateInfoGetter.checkUpdate(Robolectric.buildActivity(Activity.class).setup().get(), "");
			TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		} finally {
			BiQuUpdateInfoGetter.BQ_UPDATE_URL = first;
			// Undoes swtichHost by putting the first host back.
			BiQuUpdateInfoGetter.HOST_NEW = BiQuUpdateInfoGetter.HOST_NEW1;
		}
	}

	@Test
	public void noDialogWhenTheAppIsNotOlder() throws Exception {
		// Sets the installed versionCode to 2, the same as the server's V2, so getUpdateInfo
		// answers "N".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertEquals("N", BiQuUpdateInfoGetter.getUpdateInfo(BiQuUpdateInfoGetter.BQ_UPDATE_URL, "", app).resultData.isUpdate);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BiQuUpdateInfoGetter.checkUpdate(act, "");
		// There is no event to wait for, so this simply waits 1.5 seconds, giving the check time
		// to show a dialog if it wrongly would.
		long end = System.currentTimeMillis() + 1500;
		TestSupport.waitUntil("a while", () -> System.currentTimeMillis() > end, 5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
