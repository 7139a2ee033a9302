package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.http.NetWorkSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void startSetsStoreSavesConfigAndOpensShelf() throws Exception {
		final ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
		final Application app = RuntimeEnvironment.getApplication();
		TestSupport.waitUntil("the splash to finish", () -> controller.get().isFinishing(), 15000);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActYsShelf.class.getName(), next.getComponent().getClassName());
		assertTrue(NetWorkSetting.URL_HOST, NetWorkSetting.URL_HOST.startsWith(TestSupport.STORE1));
		SPDataUtil sp = new SPDataUtil(app);
		assertEquals(1, sp.getIntValue("PRE_KEY_enter_web_book", -1));
		assertEquals(4, sp.getIntValue("force_share", -1));
	}
}
