/*
 * Robolectric tests for BackService, which checks shelved books against the local test server. The
 * tests shelve books with some chapters in the local providers, start the service and watch what
 * it stores and posts. Missing chapters must be stored and their book flagged with hasUpdate. A
 * notification naming the flagged books may appear only from local hour 18, at most once a day,
 * and only while the notification preference is on. The local hour is set by replacing the default
 * time zone, which tearDown restores.
 */
package com.obnerel.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.xiao.bai.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackServiceTest {
	private Application app;
	private ProviderBooks books;
	private ProviderChapters chapters;
	private NotificationManager nm;
	/**
	 * Captured when the test instance is built, before any test changes the zone, so tearDown can
	 * put the real zone back.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The service fetches chapter lists from this server, so it has to be running before any
		// service starts.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		books = new ProviderBooks(app);
		chapters = new ProviderChapters(app);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(savedZone);
	}

	/** Makes the local clock read the given hour by choosing the time zone. */
	private static void setLocalHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Converts the wanted hour into an offset of -11..+12 hours from UTC. Example: UTC hour 20
		// and wanted hour 10 gives ((10-20)%24+24)%24 = 14, which is above 12, so the offset
		// becomes -10. UTC hour 7 and wanted hour 19 gives 12, which is kept.
		int off = ((hour - utc) % 24 + 24) % 24;
		if (off > 12) {
			off -= 24;
		}
		// The format always prints a sign and two digits, such as GMT-10:00 or GMT+12:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off)));
		// Confirms the zone really gives the wanted local hour before a test depends on it.
		assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	/** Shelves a book of store 1 with its first n chapters stored. */
	private void shelve(int id, String name, int storedChapters, int hasUpdate) {
		Book b = new Book();
		b.id = id;
		b.name = name;
		b.hasUpdate = hasUpdate;
		b.bookStoreHost = TestSupport.STORE1;
		b.bookStoreName = "青竹书城";
		books.insertBookToDB(b);
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		for (int n = 1; n <= storedChapters; n++) {
			Chapter c = new Chapter();
			c.bookId = id;
			// Chapter ids follow id*100+n, so book 1001 gets 100101 for its first chapter and
			// 100103 for the third, which the service is expected to fetch.
			c.chapterId = id * 100 + n;
			c.chapterName = "第" + n + "章";
			list.add(c);
		}
		chapters.insertChapterListToDB(list, TestSupport.STORE1);
	}

	private Book stored(int id) {
		return books.queryBook(id, TestSupport.STORE1);
	}

	@Test
	public void storesNewChaptersFlagsBookAndNotifiesOnceADayFrom18() throws Exception {
		setLocalHour(19);
		shelve(1001, "青竹剑", 1, 0);
		shelve(1002, "星海归途", 3, 0);
		// Flags 0 and start id 1; later starts pass new ids to the same service instance.
		ServiceController<BackService> service = Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		// Book 1001 has one of three chapters stored, so the background check must add two and
		// flag it; the wait allows up to 10 seconds.
		TestSupport.waitUntil("the new chapters", () -> stored(1001).hasUpdate == 1, 10000);
		assertEquals(3, chapters.queryChapterList(1001, TestSupport.STORE1).size());
		assertEquals(100103, chapters.queryChapterList(1001, TestSupport.STORE1).get(2).chapterId);
		// Gives the service time to handle book 1002 too; it already has all three chapters, so it
		// must stay unflagged.
		Thread.sleep(500);
		assertEquals(0, stored(1002).hasUpdate);
		assertEquals(3, chapters.queryChapterList(1002, TestSupport.STORE1).size());

		// The second start finds the flag set at hour 19 and posts exactly one notification.
		service.startCommand(0, 2);
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's RemoteViews are inflated so its text can be read; each book name ends
		// with a semicolon.
		View v = n.contentView.apply(app, null);
		assertEquals("青竹剑;", ((TextView) v.findViewById(R.id.noti_name_TV)).getText().toString());
		// Cancelling empties the shadow's list, so the next count shows only what the third start
		// posts.
		nm.cancelAll();
		service.startCommand(0, 3);
		assertEquals("once a day", 0, shadowOf(nm).size());
	}

	@Test
	public void noNotificationBefore18OrWhenSwitchedOff() throws Exception {
		// The book is flagged from the start, so each of the three starts below depends only on
		// the hour and the switch.
		shelve(1003, "灯火长街", 3, 1);
		setLocalHour(10);
		Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(nm).size());
		setLocalHour(19);
		// Each case builds a fresh service, so the preference is read anew every time.
		new SPDataUtil(app).saveBooleanValue("PRE_KEY_ENABLE_NOTIFY", false);
		Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(nm).size());
		new SPDataUtil(app).saveBooleanValue("PRE_KEY_ENABLE_NOTIFY", true);
		Robolectric.buildService(BackService.class).create().startCommand(0, 1);
		assertEquals(1, shadowOf(nm).size());
		assertTrue(shadowOf(nm).getAllNotifications().get(0).tickerText.toString().contains("灯火长街;"));
	}
}
