/*
 * Drives the bookshelf screen under Robolectric against the local test server, with books written
 * straight into the ProviderBooks database before the screen starts. setUp selects the first store
 * and turns web mode on with the preference set to 1. start drains every activity started while
 * the screen opens, so that next() sees only the start caused by the test's own tap. The tests
 * cover the grid of books and the add cell, the two pages, the notice, the slide menu of stores
 * and the back key.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.service.BackService;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.MyConstants;
import com.sybera.widget.webview.ActWebview;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActYsShelfTest {
	private Application app;
	/**
	 * Used both to place books before start and to read back what a delete leaves.
	 */
	private ProviderBooks books;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		books = new ProviderBooks(app);
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
		// With 1, the add cell and the store button open ActHome and the slide menu exists; tests
		// set 0 to reach the other path.
		new SPDataUtil(app).saveIntValue("PRE_KEY_enter_web_book", 1);
		// the update check has its own test: keep its dialog away here
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 99;
	}

	private Book shelve(int id, String name, String picUrl, int hasUpdate) {
		Book b = new Book();
		b.id = id;
		b.name = name;
		b.pic_url = picUrl;
		// hasUpdate sets the cell's delete_book_img view, visible for 1 and gone for 0, as the
		// grid test checks.
		b.hasUpdate = hasUpdate;
		b.bookStoreHost = TestSupport.STORE1;
		b.bookStoreName = "青竹书城";
		assertTrue(books.insertBookToDB(b));
		return b;
	}

	private ActYsShelf start() {
		ActYsShelf act = Robolectric.buildActivity(ActYsShelf.class).setup().get();
		// The loop body is empty because getNextStartedActivity removes each start as it returns
		// it, so this empties the queue of starts made while opening.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return act;
	}

	private Intent next(Class<?> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Fails with the wanted class name when nothing is pending.
		assertNotNull("nothing started, wanted " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shelf's own title bar (the slide menu has one too). */
	private static View titleBar(ActYsShelf act) {
		// Searching from the pager's parent keeps the lookup inside the shelf's part of the
		// layout.
		return ((View) act.findViewById(R.id.view_pager).getParent()).findViewById(R.id.title_bar);
	}

	private void waitForMenu(final ActYsShelf act) throws Exception {
		// findViewById returns null until the slide menu has been built.
		TestSupport.waitUntil("the slide menu", () -> act.findViewById(R.id.menu_website_listview) != null, 10000);
	}

	@Test
	public void gridShowsBooksNewestFirstOpensAndDeletesThem() throws Exception {
		shelve(1002, "星海归途", "", 1);
		// Inserted last, so it shows first in the grid; its cover URL cannot load, as the wait
		// below relies on.
		shelve(1001, "青竹剑", "http://127.0.0.1:1/none.png", 0);
		ActYsShelf act = start();
		final GridView grid = (GridView) act.findViewById(R.id.book_shel_gridview);
		// Two books plus the add cell at the end.
		assertEquals(3, grid.getCount());
		final View newest = grid.getAdapter().getView(0, null, grid);
		View older = grid.getAdapter().getView(1, null, grid);
		View add = grid.getAdapter().getView(2, null, grid);
		assertEquals("星海归途", text(older, R.id.book_name));
		assertEquals(View.VISIBLE, older.findViewById(R.id.delete_book_img).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.delete_book_img).getVisibility());
		// When the cover fails, the cell shows the book's name in its place.
		TestSupport.waitUntil("the failed cover to show the name",
				() -> newest.findViewById(R.id.book_name).getVisibility() == View.VISIBLE, 10000);
		assertEquals("青竹剑", text(newest, R.id.book_name));
		// the cell, rebound to a book without a cover, keeps no cover of the book before
		grid.getAdapter().getView(1, newest, grid);
		assertNull(((ImageView) newest.findViewById(R.id.book_name_img)).getDrawable());
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_book_img).getVisibility());
		// The add cell is backed by a Book with that name.
		assertEquals("书荒求助区", ((Book) grid.getItemAtPosition(2)).name);

		// Opening a book starts ActChapter and makes it the current book, with its id as
		// articleID.
		grid.performItemClick(newest, 0, 0);
		next(ActChapter.class);
		assertEquals(1001, ((MyApplication) app).getCurrentBook().articleID);

		ListView comments = (ListView) act.findViewById(R.id.myshelf_comment_listview);
		// The comment list on the other page gets a size and a layout before the delete, so the
		// layout pass after it runs against the changed data.
		comments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		comments.layout(0, 0, 480, 800);
		// A long press picks the cell and menu item 4 deletes it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, newest, 0, 0);
		act.onContextItemSelected(new RoboMenuItem(4));
		// The same steps on the add cell, now at position 1, remove nothing: the count stays at
		// two.
		grid.getOnItemLongClickListener().onItemLongClick(grid, add, 1, 1);
		act.onContextItemSelected(new RoboMenuItem(4));
		assertEquals(2, grid.getCount());
		comments.layout(0, 0, 480, 790); // the comment list shares the shelf's list and lays out
		// the add cell, moved into the deleted book's cell, keeps none of its cover
		View moved = grid.getAdapter().getView(1, newest, grid);
		assertEquals(View.VISIBLE, moved.findViewById(R.id.add_book_img).getVisibility());
		assertNull(((ImageView) moved.findViewById(R.id.book_name_img)).getDrawable());
		// The database agrees: only 1002 is left.
		ArrayList<Book> left = books.queryBookList();
		assertEquals(1, left.size());
		assertEquals(1002, left.get(0).id);

		// the shelf arms the half-hourly background check
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 30 min × 60 s × 1000 ms = 1,800,000 ms.
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(BackService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aBookWithNoStoreIsRefusedWithANotice() throws Exception {
		Book b = new Book();
		b.id = 1009;
		b.name = "无源之书";
		// A book with no store host or name is the case the shelf refuses to open.
		b.bookStoreHost = null;
		b.bookStoreName = null;
		assertTrue(books.insertBookToDB(b));
		ActYsShelf act = start();
		((GridView) act.findViewById(R.id.book_shel_gridview)).performItemClick(null, 0, 0);
		assertEquals("来源书城未知，无法阅读，建议您从书架删除,然后重新添加到书架",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the dialog shows; no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void titlesAndSwipeSwitchPagesAndUserCentreOpensComments() throws Exception {
		shelve(1003, "灯火长街", "", 0);
		ActYsShelf act = start();
		ViewPager pager = (ViewPager) act.findViewById(R.id.view_pager);
		TextView one = (TextView) act.findViewById(R.id.title_one_tv);
		TextView two = (TextView) act.findViewById(R.id.title_two_tv);
		int white = act.getResources().getColor(android.R.color.white);
		// Tapping the second title moves the pager, turns that title white and shows the cursor
		// image.
		two.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(white, two.getCurrentTextColor());
		assertEquals(View.VISIBLE, act.findViewById(R.id.title_cursor_img).getVisibility());
		// Setting the page in code also switches the colours, so the page change drives them and
		// not just the title click.
		pager.setCurrentItem(0);
		assertEquals(white, one.getCurrentTextColor());
		assertFalse(white == two.getCurrentTextColor());

		ListView list = (ListView) act.findViewById(R.id.myshelf_comment_listview);
		// With one book shelved, position 1 opens that book's comments.
		list.performItemClick(null, 1, 1);
		Intent comments = next(ActBookComment.class);
		assertEquals(1003, comments.getIntExtra(MyConstants.BOOK_ARTICLE_ID, 0));
		// This list sends COMMENT_GET_ALL as 2.
		assertEquals(2, comments.getIntExtra(MyConstants.COMMENT_GET_ALL, -1));
	}

	@Test
	public void addCellOpensStoreInWebModeElseScansCard() throws Exception {
		ActYsShelf act = start();
		GridView grid = (GridView) act.findViewById(R.id.book_shel_gridview);
		// An empty shelf holds only the add cell.
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		next(ActHome.class);
		// The store button in the shelf's own title bar opens the same screen.
		titleBar(act).findViewById(R.id.rl_title_right_bokstroe).performClick();
		next(ActHome.class);
		// With web mode off, the add cell scans for local txt books instead, and none are found
		// here.
		new SPDataUtil(app).saveIntValue("PRE_KEY_enter_web_book", 0);
		grid.performItemClick(null, 0, 0);
		// The scan answers off the main thread, so this polls until a toast shows.
		TestSupport.waitUntil("the scan", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("没有找到本地txt书籍！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstNoticeShowsAndOpensItsLink() throws Exception {
		final ActYsShelf act = start();
		final TextView notice = (TextView) act.findViewById(R.id.notice_tv);
		// The notice comes from a network request made after start, hence the longer limit.
		TestSupport.waitUntil("the notice", () -> notice.getVisibility() == View.VISIBLE, 20000);
		assertTrue(notice.getText().toString().startsWith("新书《青竹剑》"));
		// Fetching the notice also leaves the store list on the application.
		assertNotNull(((MyApplication) app).getNoticeHelper().resultData.webSiteList);
		// Tapping the notice opens its link in ActWebview through the webview_url extra.
		notice.performClick();
		Intent web = next(ActWebview.class);
		assertEquals("http://127.0.0.1:30700/notice/welcome.html", web.getStringExtra("webview_url"));
	}

	@Test
	public void slideMenuListsStoresAndChangesSource() throws Exception {
		final ActYsShelf act = start();
		waitForMenu(act);
		ListView stores = (ListView) act.findViewById(R.id.menu_website_listview);
		// The menu is built but not open.
		assertFalse(stores.isShown());
		titleBar(act).findViewById(R.id.slide_menu_img).performClick();
		assertTrue(stores.isShown());
		assertEquals("北辰书屋", ((com.obnerel.reader.bean.WebSite) stores.getItemAtPosition(2)).name);
		// Picking position 2, the second store, switches the current host, renames the title bar,
		// opens ActHome and closes the menu.
		stores.performItemClick(null, 2, 2);
		assertEquals(TestSupport.STORE2, HostUtil.getUrlHost(app).web_site);
		assertEquals("北辰书屋", text(titleBar(act), R.id.iv_title_name_main));
		next(ActHome.class);
		assertFalse(stores.isShown());

		// The menu rows for settings and search each open their screen.
		act.findViewById(R.id.menu_setting_tv).performClick();
		next(ActSetting.class);
		act.findViewById(R.id.menu_search_tv).performClick();
		next(ActSearch.class);
	}

	@Test
	public void backTogglesSlideMenuElseAsksToExit() throws Exception {
		ActYsShelf act = start();
		waitForMenu(act);
		// In web mode, back opens the slide menu and shows no exit dialog.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.findViewById(R.id.menu_website_listview).isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// without web mode there is no slide menu
		new SPDataUtil(app).saveIntValue("PRE_KEY_enter_web_book", 0);
		act = start();
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Without the menu, back asks before exiting; the positive button finishes the shelf once
		// the main looper has run.
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
