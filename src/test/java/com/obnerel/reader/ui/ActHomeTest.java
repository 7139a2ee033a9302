/*
 * Drives the home screen under Robolectric against the server that TestSupport.startServer brings
 * up, with the store chosen through HostUtil. It checks several behaviours: the recommend, top and
 * category tabs fill their lists; scrolling to the footer ends paging with a last-page message;
 * back first leaves a category's book list and then finishes; tapping a book stores it on the
 * application and starts ActChapter; and a store that gives no books leaves the lists empty until
 * a later visit asks again. Each test builds a fresh ActHome after setUp has chosen the store.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.util.HostUtil;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActHomeTest {
	/**
	 * The Robolectric application, used as the context for HostUtil and to read which activities
	 * were started.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server has to be up before any activity is built, since each test waits for rows
		// right after setup().
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Chooses the store host and its display name; the first test expects this name in the
		// title view.
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
	}

	/**
	 * Reads the row's data from the adapter. The cast to BookWeb holds only for book rows, because
	 * the last position is the footer.
	 */
	private static BookWeb book(ListView list, int pos) {
		return (BookWeb) list.getAdapter().getItem(pos);
	}

	/** Waits for the list to hold count rows (footer included) and for its page to stop loading. */
	private static void waitRows(final ListView list, final int count) throws Exception {
		// Passes only when the list is visible as well as sized. The count includes the footer, so
		// 7 means six books plus the footer, and 1 means an empty page.
		TestSupport.waitUntil(count + " rows", () -> list.getVisibility() == View.VISIBLE
				&& list.getAdapter().getCount() == count, 10000);
	}

	/**
	 * Returns the view's y in window coordinates, so views under different parents can be lined
	 * up.
	 */
	private static int topInWindow(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return xy[1];
	}

	/** Scrolls the list to its footer and lets it stop there, as a fling to the end does. */
	private static void scrollToFooter(ActHome act, ListView list, String util) throws Exception {
		// The last adapter position is the footer row.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Waits until layout really shows the footer as the last visible row before reporting
		// idle, so the listener sees the list at its end.
		TestSupport.waitUntil("layout", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1, 5000);
		// The listener is read by reflection from the activity field named by util. A wrong field
		// name or a field that is not an OnScrollListener fails here.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(act, util);
		// setSelection moves the list without a touch scroll, so the idle state that ends a fling
		// is delivered to the listener by hand.
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void recommendAndTopPagesLoadPageByPage() throws Exception {
		ActHome act = Robolectric.buildActivity(ActHome.class).setup().get();
		assertEquals("青竹书城", ((TextView) act.findViewById(R.id.tv_center_find_book_web)).getText().toString());
		ListView rec = (ListView) act.findViewById(R.id.recommend_listview);
		waitRows(rec, 7);
		assertEquals("青竹剑", book(rec, 0).articlename);
		// the tab cursor, placed a second after the start, sits just under the titles
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View titles = (View) act.findViewById(R.id.title_one_tv).getParent();
		// The cursor's top must equal the bottom of the titles' parent, that is, its top plus its
		// height.
		assertEquals(topInWindow(titles) + titles.getHeight(), topInWindow(act.findViewById(R.id.cursor_img)));
		scrollToFooter(act, rec, "recommendViewUtil");
		// Position 6 is the footer. The test keeps this view and waits for its text to change, so
		// the adapter must hand back the footer it holds rather than a new view.
		TextView foot = (TextView) rec.getAdapter().getView(6, null, rec);
		TestSupport.waitUntil("last page", () -> "已加载到最后一页".equals(foot.getText().toString()), 10000);
		// Still 7 rows: reaching the last page added nothing.
		assertEquals(7, rec.getAdapter().getCount());

		// The second title moves the pager to page 1 and loads the top list.
		act.findViewById(R.id.title_two_tv).performClick();
		ListView top = (ListView) act.findViewById(R.id.topic_listview);
		waitRows(top, 7);
		assertEquals(1, ((android.support.v4.view.ViewPager) act.findViewById(R.id.web_viewpager)).getCurrentItem());
		assertEquals("星海归途", book(top, 0).articlename);
		// Each book records the host it was loaded from.
		assertEquals(TestSupport.STORE1, book(top, 0).bookStoreHost);
	}

	@Test
	public void categoryShowsItsBooksAndBackReturnsToTheListThenFinishes() throws Exception {
		ActHome act = Robolectric.buildActivity(ActHome.class).setup().get();
		// The third title opens the category list.
		act.findViewById(R.id.title_three_tv).performClick();
		final ListView cats = (ListView) act.findViewById(R.id.category_listview);
		waitRows(cats, 4);
		cats.performItemClick(null, 1, 1); // 武侠
		ListView books = (ListView) act.findViewById(R.id.category_detail_listview);
		// Two books plus the footer.
		waitRows(books, 3);
		assertEquals("青竹剑", book(books, 0).articlename);
		assertEquals("剑影江湖", book(books, 1).articlename);
		scrollToFooter(act, books, "categoryViewUtil");
		// Position 2 is this list's footer.
		TextView foot = (TextView) books.getAdapter().getView(2, null, books);
		TestSupport.waitUntil("last page", () -> "已加载到最后一页".equals(foot.getText().toString()), 10000);

		// The first back is consumed (returns true) and goes from the book list back to the
		// category list without finishing.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, cats.getVisibility());
		assertFalse(act.isFinishing());
		// With the category list showing, back now finishes the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void tappingABookOpensActChapterWithTheStore() throws Exception {
		ActHome act = Robolectric.buildActivity(ActHome.class).setup().get();
		act.findViewById(R.id.title_two_tv).performClick();
		ListView top = (ListView) act.findViewById(R.id.topic_listview);
		waitRows(top, 7);
		// Drops earlier starts so the next read returns only the start caused by this tap.
		shadowOf(app).clearNextStartedActivities();
		// Position 2 is the third book of the top list; its articleID is 1005.
		top.performItemClick(null, 2, 2);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActChapter.class.getName(), next.getComponent().getClassName());
		// The tapped book is kept on MyApplication together with the current store's name and
		// host.
		BookWeb current = ((MyApplication) app).getCurrentBook();
		assertEquals(1005, current.articleID);
		assertEquals("青竹书城", current.bookStoreName);
		assertEquals(TestSupport.STORE1, current.bookStoreHost);
		// the footer row opens nothing
		top.performItemClick(null, 6, 6);
		// Null: the footer click started nothing, and the earlier start was already taken.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aStoreThatDoesNotAnswerLeavesTheTopPageEmptyAndALaterVisitAsksAgain() throws Exception {
		// A store host that yields no books, so each list ends up holding only its footer row.
		HostUtil.setUrlHost(app, "http://127.0.0.1:30700/site9", "无此书城");
		ActHome act = Robolectric.buildActivity(ActHome.class).setup().get();
		ListView rec = (ListView) act.findViewById(R.id.recommend_listview);
		waitRows(rec, 1);
		act.findViewById(R.id.title_two_tv).performClick();
		ListView top = (ListView) act.findViewById(R.id.topic_listview);
		waitRows(top, 1);

		// Restores the working store. The next tab clicks must fetch again, so the earlier failure
		// is not kept.
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
		act.findViewById(R.id.title_one_tv).performClick();
		// Returning to the first tab reloads from the restored host: 7 rows.
		waitRows(rec, 7);
		act.findViewById(R.id.title_two_tv).performClick();
		waitRows(top, 7);
	}
}
