package com.obnerel.reader.pageturn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MyFilesManager;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.ui.ActChapter;
import com.obnerel.reader.ui.ActSearch;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.StartActMng;
import com.sybera.widget.uniformDialog.ThreeChoseUniformDialog;
import com.sybera.widget.uniformDialog.UniformDialog;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActReadingTest {
	private static final String S1 = TestSupport.STORE1;
	private Application app;
	private SPDataUtil sp;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		sp = new SPDataUtil(app);
		// Stored before any screen opens, so every test starts with this preference at 1.
		sp.saveIntValue("PRE_KEY_enter_web_book", 1);
		// Each test registers a new user with the server and saves it as the logged-in user; the
		// share test later lowers its score.
		RLoginInfoNew user = NetDataUtil.newRegister(app);
		LoginInfoUtilNew.saveUserInfo(app, user.resultData);
	}

	/** Opens the book's chapter list (ActChapter) and taps the chapter at position: the reader's intent. */
	private Intent tapChapter(String host, String store, int articleId, String name, int position) throws Exception {
		HostUtil.setUrlHost(app, host, store);
		BookWeb book = new BookWeb();
		book.articleID = articleId;
		book.articlename = name;
		book.bookStoreHost = host;
		book.bookStoreName = store;
		StartActMng.startChapterActivity(app, book);
		ActChapter chapters = Robolectric.buildActivity(ActChapter.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) chapters.findViewById(R.id.chapter_listview);
		// Waits for at least three chapters, because the tests tap positions 0 and 1 and page into
		// the third.
		TestSupport.waitUntil("the chapters", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 15000);
		// A null view is accepted; the click reaches the list's item-click listener with the
		// position and id equal.
		list.performItemClick(null, position, position);
		return nextStarted(ActReading.class.getName());
	}

	private Intent tap1001(int position) throws Exception {
		return tapChapter(S1, "青竹书城", 1001, "青竹剑", position);
	}

	private Intent nextStarted(final String cls) throws Exception {
		final Intent[] i = new Intent[1];
		// The array lets the lambda hand back the matching intent. Each poll takes one recorded
		// start off the queue, so starts of other classes that come before the wanted one are
		// dropped.
		TestSupport.waitUntil("start of " + cls, () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null
				&& cls.equals(i[0].getComponent().getClassName()), 15000);
		return i[0];
	}

	private ActReading read(Intent intent) throws Exception {
		final ActReading act = Robolectric.buildActivity(ActReading.class, intent).setup().get();
		// Taken right after setup, so this is the loading dialog that ActReading shows while it
		// fetches.
		final Dialog loading = ShadowDialog.getLatestDialog();
		// A finishing screen also ends the wait, for screens that close themselves instead of
		// showing text.
		TestSupport.waitUntil("the chapter to open", () -> act.isFinishing() || !loading.isShowing(), 15000);
		return act;
	}

	/** Presses the key up to times times, until the screen closes. */
	private static void key(ActReading act, int code, int times) {
		for (int i = 0; i < times && !act.isFinishing(); i++) {
			act.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			// Advances the looper clock one second after each press, so delayed page turns and
			// transitions run before the next key.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	private static boolean click(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Needs exactly one view with that text, so an ambiguous label fails instead of pressing
		// the wrong button.
		return found.size() == 1 && found.get(0).performClick();
	}

	@Test
	public void contentComesFromTheStoreOrItsCacheAndAFailureOffersAnotherSource() throws Exception {
		Intent intent = tap1001(0);
		read(intent);
		String dir = MyFilesManager.getBookidDir(app, "1001", S1);
		// Chapter files are named by article id followed by chapter id, so 1001 and 100101 give
		// 1001100101.txt; more than 1000 bytes means real chapter text was saved.
		assertTrue(new File(dir + "1001100101.txt").length() > 1000);
		assertEquals(1, new ProviderChapters(app).queryChapter(1001, 100101, S1).isRead);
		// a cached file is used without asking the store, which has no chapter 100109
		FileUtil.saveAsFileAppend("缓存的章节", dir + "1001100109.txt");
		// Only the file written above holds chapter 100109, so the absence of a toast shows the
		// cached text was used.
		read(intent.putExtra("chapter", 100109));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// Chapter 100108 is neither cached nor served, so the failure toast and a UniformDialog
		// follow.
		Robolectric.buildActivity(ActReading.class, intent.putExtra("chapter", 100108)).setup();
		TestSupport.waitUntil("the failure", () -> ShadowDialog.getLatestDialog() instanceof UniformDialog, 15000);
		assertEquals("载入内容失败，网络或服务器错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagingTurnsChaptersWithinTheStoredOnes() throws Exception {
		ActReading second = read(tap1001(1));
		// Twenty presses page past the end of chapter 100102, which closes this screen and starts
		// the next.
		key(second, KeyEvent.KEYCODE_VOLUME_DOWN, 20);
		assertTrue(second.isFinishing());
		final File ahead = new File(MyFilesManager.getBookidDir(app, "1001", S1) + "1001100103.txt");
		// The next chapter is downloaded before its screen opens, so the file is awaited before
		// the intent is taken.
		TestSupport.waitUntil("the next chapter fetched ahead", () -> ahead.length() > 1000, 15000);
		Intent next = nextStarted(ActReading.class.getName());
		assertEquals(100103, next.getIntExtra("chapter", 0));
		// Moving ahead gives go_forward false; moving back gives true, and the screen then opens
		// near the chapter's end.
		assertFalse(next.getBooleanExtra("go_forward", true));
		Book saved = new ProviderBooks(app).queryBook(1001, S1);
		// The book is saved at the chapter just left, 100102, not at the one being opened.
		assertEquals(100102, saved.chapterID);
		ActReading third = read(next);
		key(third, KeyEvent.KEYCODE_VOLUME_DOWN, 20);
		// 100103 is the last chapter available for this book, so paging stops there with a toast
		// and the screen stays open.
		assertFalse("the last stored chapter bounds paging", third.isFinishing());
		assertEquals("已到达最后一页!", ShadowToast.getTextOfLatestToast());
		key(third, KeyEvent.KEYCODE_VOLUME_UP, 20);
		Intent back = nextStarted(ActReading.class.getName());
		assertEquals(100102, back.getIntExtra("chapter", 0));
		assertTrue(back.getBooleanExtra("go_forward", false));
		ActReading again = read(back);
		// One press finishing the screen shows the chapter opened by going back started on its
		// last page.
		key(again, KeyEvent.KEYCODE_VOLUME_DOWN, 1);
		assertTrue("opened near its end", again.isFinishing());

		ActReading first = read(tap1001(0));
		// Volume up on the first page of the first chapter has nowhere to go, so the screen stays
		// open and shows a toast.
		key(first, KeyEvent.KEYCODE_VOLUME_UP, 1);
		assertFalse(first.isFinishing());
		assertEquals("已到达第一页!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuHandsItsNineItemsOnAndBackClosesItFirst() throws Exception {
		ActReading act = read(tap1001(0));
		act.findViewById(R.id.menuZone).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView grid = (GridView) pop.getContentView();
		// Items are tapped by grid position, and each is checked by the preference it writes or
		// the intent it starts.
		assertEquals(9, grid.getAdapter().getCount());
		// Item 2 sets sharePreference_reader_single and item 3 sets color_index to 1.
		grid.performItemClick(null, 2, 2);
		assertTrue(sp.getBooleanValue("sharePreference_reader_single"));
		grid.performItemClick(null, 3, 3);
		assertEquals(1, sp.getIntValue("color_index", -1));
		// Item 4 closes the popup and opens a font dialog whose button adds 2 to font_size,
		// starting from the stored value or 20.
		grid.performItemClick(null, 4, 4);
		assertFalse(pop.isShowing());
		int size = sp.getIntValue("font_size", 20);
		assertTrue(click(ShadowDialog.getLatestDialog(), "加大字体"));
		assertEquals(size + 2, sp.getIntValue("font_size", -1));
		act.findViewById(R.id.menuZone).performClick();
		// Item 5 opens the line-spacing dialog, whose button subtracts 2 from linse_space.
		grid.performItemClick(null, 5, 5);
		int space = sp.getIntValue("linse_space", 8);
		assertTrue(click(ShadowDialog.getLatestDialog(), "减小行距"));
		assertEquals(space - 2, sp.getIntValue("linse_space", -1));
		act.findViewById(R.id.menuZone).performClick();
		grid.performItemClick(null, 7, 7);
		// Item 7 starts a search for the book's name, item 0 opens the chapter list with
		// bShowContext 1, and item 6 opens a share chooser.
		assertEquals("青竹剑", nextStarted(ActSearch.class.getName()).getStringExtra("put_search_key"));
		grid.performItemClick(null, 0, 0);
		assertEquals(1, nextStarted(ActChapter.class.getName()).getIntExtra("bShowContext", 0));
		grid.performItemClick(null, 6, 6);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		act.findViewById(R.id.menuZone).performClick();
		assertTrue(pop.isShowing());
		// Back first closes the open menu and leaves the activity running; item 8 then closes the
		// screen.
		key(act, KeyEvent.KEYCODE_BACK, 1);
		assertFalse(pop.isShowing());
		assertFalse(act.isFinishing());
		act.findViewById(R.id.menuZone).performClick();
		grid.performItemClick(null, 8, 8);
		assertTrue(act.isFinishing());
	}

	@Test
	public void leavingSavesThePageForTheNextOpen() throws Exception {
		ActReading act = read(tap1001(1));
		ProviderBooks books = new ProviderBooks(app);
		// An id of 0 shows the book is not on the shelf until the reader is left.
		assertEquals("not stored yet", 0, books.queryBook(1001, S1).id);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring volume is set to 5 so that the reader's handling of it can be seen.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		key(act, KeyEvent.KEYCODE_VOLUME_DOWN, 1);
		// While the reader is open the ring stream reads 0; the pause below brings back the 5.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		// Back is sent as a down and up pair through dispatchKeyEvent, the way a real key press
		// arrives.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		// onPause is driven directly, so its position saving and ringer restore run before the
		// checks.
		new Instrumentation().callActivityOnPause(act);
		assertEquals("the ringer is back once the reader pauses", 5, audio.getStreamVolume(AudioManager.STREAM_RING));
		Book saved = books.queryBook(1001, S1);
		assertEquals(100102, saved.chapterID);
		assertTrue(saved.readPercent > 0);
		// the shelf reopens it there (the stored book goes to the reader through startReadLocalBook)
		StartActMng.startReadLocalBook(act, saved, null);
		Intent reopen = nextStarted(ActReading.class.getName());
		assertEquals(100102, reopen.getIntExtra("chapter", 0));
		// The reopen intent carries the saved percent as readedCount.
		assertEquals(saved.readPercent, reopen.getIntExtra("readedCount", -1));
	}

	@Test
	public void bookWithoutRightsOpensTheSourceSite() throws Exception {
		ActReading act = read(tapChapter(TestSupport.STORE2, "北辰书屋", 2003, "长安旧事", 0));
		TestSupport.waitUntil("the copyright check", act::isFinishing, 15000);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http"));
		assertEquals("版权问题，为您跳转到源网站阅读", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingCountsAndTakesPointsThenAsksToShare() throws Exception {
		// Preset so that the open below brings the delayed share prompt; a score of 1 lets the
		// open take one point and leave 0.
		sp.saveIntValue("force_share", 4);
		RLoginInfoNew.LoginInfoNew user = LoginInfoUtilNew.getUserInfo(app);
		user.score = 1;
		LoginInfoUtilNew.saveUserInfo(app, user);
		read(tap1001(0));
		assertEquals(1, sp.getIntValue("read_times", 0));
		// A chapter opened online counts only in read_times; read_times_local stays 0.
		assertEquals(0, sp.getIntValue("read_times_local", -1));
		assertEquals(0, LoginInfoUtilNew.getUserInfo(app).score);
		// The share dialog is posted with a delay: it is absent right after opening and showing
		// once three seconds pass on the looper clock.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ThreeChoseUniformDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ThreeChoseUniformDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
