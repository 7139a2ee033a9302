/*
 * Drives the search screen under Robolectric against the local test server that TestSupport
 * starts, with the first store as the current host. setUp fetches the notice helper's list of
 * stores, so that a search can ask both stores. Each test opens ActSearch through open or start,
 * which first waits for the hot words, or simply pauses when the host shows none. The test then
 * acts on the views and polls with TestSupport.waitUntil, because store answers arrive from
 * background work. waitResults is the shared finish line, and the assertions lean on the server's
 * fixed catalogue of article IDs and of the stores that hold each title.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.adapter.RecommendAdapter;
import com.obnerel.reader.bean.AdItem;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.HotWords;
import com.obnerel.reader.bean.WebSite;
import com.obnerel.reader.callback.NoticeCallback;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.task.RequestNoticeTask;
import com.obnerel.reader.util.HostUtil;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ActSearchTest {
	/**
	 * Typed as MyApplication so the tests can read the notice helper and the current book that the
	 * activity stores there.
	 */
	private MyApplication app;

	@Before
	public void setUp() throws Exception {
		// Called before every test; the hosts STORE1 and STORE2 used below are served by it.
		TestSupport.startServer();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Resets the current store for each test, since tapping a result or the no-answer test
		// changes it.
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
		// the stores list, fetched as the shelf fetches it
		app.setNoticeHelper(null);
		// Both callbacks are empty: only the task's side effect of storing the helper on the
		// application matters here.
		new RequestNoticeTask(app, new NoticeCallback() {
			public void success(AdItem notice) {
			}

			public void failed() {
			}
		}).execute();
		// The task answers off the main thread, so this polls for up to 10 s.
		TestSupport.waitUntil("the stores", () -> app.getNoticeHelper() != null, 10000);
		// Two stores are required, because later tests expect a title held by both stores to give
		// two results.
		assertEquals(2, app.getNoticeHelper().resultData.webSiteList.size());
	}

	/**
	 * Returns only the activity; use open when the test needs the controller to end the lifecycle
	 * later.
	 */
	private static ActSearch start(Intent intent) throws Exception {
		return open(intent).get();
	}

	private static ActivityController<ActSearch> open(Intent intent) throws Exception {
		// setup() runs create, start and resume and makes the activity visible, and that is what
		// sends the hot-word request.
		ActivityController<ActSearch> controller = Robolectric.buildActivity(ActSearch.class, intent).setup();
		final ActSearch act = controller.get();
		final ViewGroup rows = (ViewGroup) act.findViewById(R.id.hot_word_parent_layout);
		// Only the first store returns hot words here, so any other host has no rows to wait for
		// and would otherwise time out.
		if (NetWorkSetting.URL_HOST.equals(TestSupport.STORE1)) {
			TestSupport.waitUntil("hot words", () -> rows.getChildCount() > 0, 10000);
		} else {
			final long end = System.currentTimeMillis() + 1500; // nothing to see: give the answer time
			// The condition becomes true after 1.5 s, well inside the 5 s limit, so this acts as a
			// pause.
			TestSupport.waitUntil("the answer", () -> System.currentTimeMillis() > end, 5000);
		}
		return controller;
	}

	/** Opens the screen, types the key and presses the search button. */
	private static ActSearch search(String key) throws Exception {
		ActSearch act = start(null);
		((EditText) act.findViewById(R.id.activity_searchresult_search_edittext)).setText(key);
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		// Expects exactly one result, so callers pass a key that only one store holds.
		waitResults(act, 1);
		// found in one store: ended only when both have answered, so no retry on a piece of the key
		assertEquals(key, ((EditText) act.findViewById(R.id.activity_searchresult_search_edittext)).getText().toString());
		return act;
	}

	private static void pressBack(ActSearch act) {
		// A full down and up pair is dispatched, so the activity sees a complete back press.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static ListView results(ActSearch act) {
		return (ListView) act.findViewById(R.id.search_result_listview);
	}

	private static void waitResults(final ActSearch act, final int count) throws Exception {
		// All three must hold at once. The toast check keeps a count that matches early, while
		// only one store has answered, from passing before the search ends.
		TestSupport.waitUntil(count + " results", () -> results(act).getVisibility() == View.VISIBLE
				&& results(act).getAdapter().getCount() == count
				&& "搜索结束！".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void hotWordsFillRowsOfThreeAndATapSearchesTheWord() throws Exception {
		final ActSearch act = start(null);
		ViewGroup rows = (ViewGroup) act.findViewById(R.id.hot_word_parent_layout);
		// The rows are three cells wide.
		assertEquals(3, rows.getChildCount()); // 6 words: 6 / 3 + 1 rows
		assertEquals("青竹剑", text(rows.getChildAt(0), R.id.hotWordTV1));
		assertEquals("林间月", text(rows.getChildAt(0), R.id.hotWordTV3));
		assertEquals("灯火长街", text(rows.getChildAt(1), R.id.hotWordTV1));
		// The third row has no word left to show, so its first cell is hidden rather than left
		// empty.
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.hotWordTV1).getVisibility());

		// Tapping a hot word puts it into the field and searches for it, with no button press.
		rows.getChildAt(1).findViewById(R.id.hotWordTV1).performClick();
		waitResults(act, 1);
		assertEquals("灯火长街", ((EditText) act.findViewById(R.id.activity_searchresult_search_edittext)).getText().toString());
		assertEquals(1003, ((BookWeb) results(act).getAdapter().getItem(0)).articleID);
	}

	@Test
	public void searchAsksEveryStoreMarksItsSourceAndTheExactNameInRed() throws Exception {
		ActSearch act = start(null);
		EditText edit = (EditText) act.findViewById(R.id.activity_searchresult_search_edittext);
		edit.setText("青竹剑");
		// Starts the search from the keyboard's search action instead of the button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Two results: the same title, once from each store.
		waitResults(act, 2);
		Set<String> sources = new HashSet<String>();
		int red = act.getResources().getColor(R.color.tv_red);
		for (int i = 0; i < 2; i++) {
			// Rows are built straight from the adapter because the list is never laid out in this
			// test.
			View row = results(act).getAdapter().getView(i, null, results(act));
			sources.add(text(row, R.id.data_source_tv));
			assertEquals("最新：第三章 下山", text(row, R.id.data_last_tv));
			// A name equal to the key is drawn in R.color.tv_red.
			assertEquals(red, ((TextView) row.findViewById(R.id.book_name_tv)).getCurrentTextColor());
		}
		// Compared as a set, because the stores may answer in either order.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("来源：青竹书城", "来源：北辰书屋")), sources);

		// a name that only contains the key is not red
		edit.setText("林间月");
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		waitResults(act, 3);
		// Row 0 is one of the books found for the key, and none of those books has exactly the key
		// as its name.
		View row = results(act).getAdapter().getView(0, null, results(act));
		assertFalse(red == ((TextView) row.findViewById(R.id.book_name_tv)).getCurrentTextColor());
	}

	@Test
	public void aNewSearchDropsTheAnswersOfTheSearchBefore() throws Exception {
		// Keeps the controller so the test can end the lifecycle and then inspect the executor.
		ActivityController<ActSearch> controller = open(null);
		ActSearch act = controller.get();
		EditText edit = (EditText) act.findViewById(R.id.activity_searchresult_search_edittext);
		edit.setText("古城谜案");
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		waitResults(act, 1);
		// Gives the list a real size and layout, so that the later layout pass runs against
		// whatever the adapter holds at that moment.
		results(act).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		results(act).layout(0, 0, 480, 800);
		edit.setText("青竹剑");
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		results(act).layout(0, 0, 480, 790); // the emptied list lays out before any store answers
		Thread.sleep(1000); // both stores answer 青竹剑; the answers wait for the main thread
		edit.setText("林间月");
		// A third search starts while the answers to the second may still be queued; only this
		// search's books may end up in the list.
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		waitResults(act, 3); // 林间月's books: 青竹剑 in both stores and 剑影江湖
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 3; i++) {
			ids.add(((BookWeb) results(act).getAdapter().getItem(i)).articleID);
		}
		// A set, since the arrival order varies; any ID left from an earlier search would make the
		// sets differ.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(1001, 1005, 2001)), ids);
		// Ending the lifecycle must shut the activity's executor down. The field is private, so it
		// is read by reflection and this depends on the name executorService.
		controller.pause().stop().destroy();
		java.lang.reflect.Field pool = ActSearch.class.getDeclaredField("executorService");
		pool.setAccessible(true);
		assertTrue(((java.util.concurrent.ExecutorService) pool.get(act)).isShutdown());
	}

	@Test
	public void aRecycledResultRowKeepsNothingOfTheBookBefore() {
		// The first book has an intro, a store and a last chapter; the second has only a name.
		BookWeb sourced = new BookWeb();
		sourced.articlename = "青竹剑";
		sourced.intro = "山中少年";
		sourced.webSite = new WebSite();
		sourced.lastchapter = "第三章 下山";
		BookWeb plain = new BookWeb();
		plain.articlename = "无名";
		RecommendAdapter adapter = new RecommendAdapter(app, new ArrayList<BookWeb>(java.util.Arrays.asList(sourced, plain)));
		// A null convertView makes the adapter inflate a new row for the first book.
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.data_last_tv).getVisibility());
		// The same row is passed back as convertView and must be reused, so the checks below show
		// whether the first book's values were cleared.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals("无名", text(row, R.id.book_name_tv));
		// The second book has no intro, so the text must be empty rather than the first book's
		// intro.
		assertEquals("", text(row, R.id.brief_tv));
		// With no store or last chapter, the last-chapter line is hidden again.
		assertEquals(View.GONE, row.findViewById(R.id.data_last_tv).getVisibility());
	}

	@Test
	public void backWhileResultsShowReturnsToTheHotWordsThenLeaves() throws Exception {
		ActSearch act = search("古城谜案");
		// The first back press leaves the results for the hot-word panel and does not finish the
		// activity.
		pressBack(act);
		assertEquals(View.VISIBLE, act.findViewById(R.id.hot_words_layout).getVisibility());
		assertEquals(View.GONE, results(act).getVisibility());
		assertFalse(act.isFinishing());
		pressBack(act);
		assertTrue(act.isFinishing());
	}

	@Test
	public void tappingAResultOpensActChapterWithItsStore() throws Exception {
		ActSearch act = search("古城谜案");
		// Clears the starts made while opening, so that the next read returns only the start
		// caused by the tap.
		shadowOf((Application) app).clearNextStartedActivities();
		// Clicks position 0 directly; the view is null because the list is not laid out.
		results(act).performItemClick(null, 0, 0);
		Intent next = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(ActChapter.class.getName(), next.getComponent().getClassName());
		BookWeb book = app.getCurrentBook();
		assertEquals(2002, book.articleID);
		// The tapped book belongs to the second store, so opening it also moves the app's current
		// host and store name to that store.
		assertEquals("北辰书屋", book.bookStoreName);
		assertEquals(TestSupport.STORE2, book.bookStoreHost);
		assertEquals(TestSupport.STORE2, NetWorkSetting.URL_HOST);
		assertEquals("北辰书屋", HostUtil.getUrlHost(app).name);
	}

	@Test
	public void aHandedKeyIsSearchedAtOnceAndTheSavedDefaultFillsTheField() throws Exception {
		// A saved default key fills the field only when the screen opens without a handed key.
		new SPDataUtil(app).saveStringValue("default_search_key", "灯火长街");
		// ActSearch shows the hot words whenever they arrive, even over results that came first
		// (first-commit race); a cached answer makes them arrive first, as they do on a device.
		NetDataUtil.getSearchHotWords(NetWorkSetting.Hot_search_URL, app);
		// A key passed in the PUT_SEARCH_KEY extra is searched at once, with no click.
		ActSearch act = start(new Intent(app, ActSearch.class).putExtra(ActSearch.PUT_SEARCH_KEY, "古城谜案"));
		waitResults(act, 1);
		assertEquals("古城谜案", ((EditText) act.findViewById(R.id.activity_searchresult_search_edittext)).getText().toString());
		assertEquals(2002, ((BookWeb) results(act).getAdapter().getItem(0)).articleID);

		// A second start without the extra: the field shows the saved default, but nothing is
		// searched, so the hot words show and the list stays empty.
		act = start(null);
		assertEquals("灯火长街", ((EditText) act.findViewById(R.id.activity_searchresult_search_edittext)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.hot_words_layout).getVisibility());
		assertEquals(0, results(act).getAdapter().getCount());
	}

	@Test
	public void anEmptyKeyOnlyToasts() throws Exception {
		ActSearch act = start(null);
		// With an empty field, the click shows only the prompt toast and the hot-word panel stays
		// on screen.
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		assertEquals("请输入搜索关键字!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.hot_words_layout).getVisibility());
	}

	@Test
	public void noResultShowsTheTextAndSearchesAgainInPiecesOfTwo() throws Exception {
		final ActSearch act = start(null);
		final EditText edit = (EditText) act.findViewById(R.id.activity_searchresult_search_edittext);
		// A five-character key that no store matches.
		edit.setText("古城无名客");
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		// After no result, the field is rewritten to a two-character piece of the key, here its
		// first two characters, and that piece is searched.
		TestSupport.waitUntil("the retry", () -> "古城".equals(edit.getText().toString()), 10000);
		waitResults(act, 1);
		// 2002 is the only book the piece finds.
		assertEquals(2002, ((BookWeb) results(act).getAdapter().getItem(0)).articleID);

		// nothing at all: the no-result text stays; a two-character key is not split
		edit.setText("无名");
		act.findViewById(R.id.activity_searchresult_search_button).performClick();
		TestSupport.waitUntil("no result", () -> act.findViewById(R.id.no_search_result_TV).getVisibility() == View.VISIBLE, 10000);
		// A key of just two characters is not split, so the field keeps it and the list stays
		// empty.
		assertEquals("无名", edit.getText().toString());
		assertEquals(0, results(act).getAdapter().getCount());
	}

	@Test
	public void aStoreThatDoesNotAnswerGivesNoHotWordRows() throws Exception {
		// A host on the test server's port that has no store behind it, so the hot-word request
		// gets no usable answer.
		HostUtil.setUrlHost(app, "http://127.0.0.1:30700/site9", "无此书城");
		ActSearch act = start(null);
		// No answer means no rows at all, not an empty row.
		assertEquals(0, ((ViewGroup) act.findViewById(R.id.hot_word_parent_layout)).getChildCount());
		// paraseJsonStr returns an empty string for null input.
		assertEquals("", HotWords.paraseJsonStr(null));
		// A false resultStatus also gives an empty string, even when data is present.
		assertEquals("", HotWords.paraseJsonStr("{\"resultStatus\":false,\"resultData\":[\"a\",\"b\",\"c\"]}"));
		// With resultStatus true, the words are joined with commas and empty entries are dropped,
		// so a, "", c gives a,c.
		assertEquals("a,c", HotWords.paraseJsonStr("{\"resultStatus\":true,\"resultData\":[\"a\",\"\",\"c\"]}"));
	}
}
