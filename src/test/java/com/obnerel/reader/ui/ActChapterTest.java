/*
 * Robolectric tests for ActChapter, the book details screen, backed by the local test server. Each
 * test stores preferences and chapters first, then opens the screen through StartActMng as the app
 * does, and waits for the contents list to load. Login goes through NetDataUtil and
 * LoginInfoUtilNew, and points, when needed, come from the share reward. The checks look at views,
 * toasts, started intents, dialogs and the book and chapter providers. Two tests hold class
 * monitors that the network code takes, so they can stop requests at a chosen moment.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.http.HttpDoRequest;
import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.commonsurport.util.MyFilesManager;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.commonsurport.util.StringUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.bean.NewSendComment;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.sqlite.ProviderChapters;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.util.StartActMng;
import com.obnerel.reader.util.UiHelper;
import com.sybera.widget.TextProgressBar;
import com.sybera.widget.uniformDialog.ThreeChoseUniformDialog;
import com.sybera.widget.uniformDialog.UniformDialog;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActChapterTest {
	private static final String NAME = "青竹剑";
	private Application app;
	private SPDataUtil sp;
	private ActivityController<ActChapter> controller;
	private ActChapter act;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		sp = new SPDataUtil(app);
		// With a value of 1 the details screen stays open; webModeOffHandsBookToReader sets 0 to
		// change that.
		sp.saveIntValue("PRE_KEY_enter_web_book", 1);
		// While force_share is 4, reading needs points; scoreGateNeedsUserAndPointsOnlyWhenForced
		// shows 0 lifting that rule.
		sp.saveIntValue("force_share", 4);
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
	}

	/** 青竹剑 as a store list hands it over. */
	private static BookWeb book(int id, String name) {
		// The intro and latest chapter are deliberately out of date, so the tests can see the
		// store's details replace them.
		BookWeb b = new BookWeb();
		b.articleID = id;
		b.articlename = name;
		b.author = "林间月";
		b.intro = "旧简介";
		b.size = 1286000;
		b.caption = "武侠";
		b.lastchapter = "旧章";
		b.sortid = 2;
		b.picUrl = TestSupport.STORE1 + "/cover/1001.png";
		b.bookStoreHost = TestSupport.STORE1;
		b.bookStoreName = "青竹书城";
		return b;
	}

	/** Opens ActChapter the way the app does. */
	private ActChapter open(BookWeb b) {
		// Takes the intent StartActMng actually started, so the extras match the app's own. The
		// controller is kept for tests that pause the activity.
		StartActMng.startChapterActivity(app, b);
		Intent intent = shadowOf(app).getNextStartedActivity();
		controller = Robolectric.buildActivity(ActChapter.class, intent).setup();
		act = controller.get();
		return act;
	}

	private ActChapter openLoaded(BookWeb b) throws Exception {
		open(b);
		// The progress bar goes GONE once the contents have loaded, whether or not any were found.
		TestSupport.waitUntil("the contents", () -> act.findViewById(R.id.chapter_progressBar).getVisibility() == View.GONE, 10000);
		return act;
	}

	/** Registers this test's user the app's way; with points through the share reward. */
	private RLoginInfoNew.LoginInfoNew login(boolean withPoints) {
		RLoginInfoNew r = NetDataUtil.newRegister(app);
		LoginInfoUtilNew.saveUserInfo(app, r.resultData);
		if (withPoints) {
			// The score is added first; the user saved afterwards comes from the second register
			// call, made after the score.
			assertTrue(NetDataUtil.addScore(app).resultStatus);
			r = NetDataUtil.newRegister(app);
			LoginInfoUtilNew.saveUserInfo(app, r.resultData);
		}
		return r.resultData;
	}

	private TextView text(int id) {
		return (TextView) act.findViewById(id);
	}

	private void click(int id) {
		act.findViewById(id).performClick();
	}

	private Intent waitStarted(final Class<?> cls) throws Exception {
		// A one-element array lets the lambda hand its result back.
		final Intent[] found = new Intent[1];
		TestSupport.waitUntil(cls.getSimpleName(), () -> {
			// Each poll removes one started intent, so intents for other classes are dropped while
			// waiting.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	private static ArrayList<Chapter> chapters(int count, int read) {
		ArrayList<Chapter> list = new ArrayList<Chapter>();
		for (int n = 1; n <= count; n++) {
			Chapter c = new Chapter();
			c.bookId = 1001;
			// Ids run 100101, 100102 and so on, matching the server's chapters of book 1001 and
			// the chapter file names.
			c.chapterId = 100100 + n;
			c.chapterName = "第" + n + "章";
			// The first `read` chapters are marked read and the rest unread.
			c.isRead = n <= read ? 1 : 0;
			list.add(c);
		}
		return list;
	}

	private Book shelve(int chapterId, int readPercent) {
		Book b = new Book();
		b.id = 1001;
		b.name = NAME;
		b.intro = "旧简介";
		b.last_chapter = "旧章";
		b.chapterID = chapterId;
		b.readPercent = readPercent;
		b.filePath = "";
		b.bookStoreHost = TestSupport.STORE1;
		b.bookStoreName = "青竹书城";
		assertTrue(new ProviderBooks(app).insertBookToDB(b));
		return b;
	}

	@Test
	public void headerShowsBookThenTheStoresDetails() throws Exception {
		open(book(1001, NAME));
		assertEquals(NAME, text(R.id.tv_title_name_cover).getText().toString());
		assertEquals("\t作者：林间月", text(R.id.book_author_TV).getText().toString());
		// The size text is built with StringUtil.formatBookSize, so the test follows whatever
		// format it produces.
		assertEquals("\t字数：" + StringUtil.formatBookSize(1286000) + " 连载中...", text(R.id.book_size_TV).getText().toString());
		assertEquals("\t类别：武侠", text(R.id.class_TV).getText().toString());
		assertTrue(text(R.id.come_from_TV).getText().toString().contains("来源书城：青竹书城"));
		// The intro coming back from the store replaces the one passed in.
		TestSupport.waitUntil("the store's details", () -> text(R.id.book_desc_TV).getText().toString().startsWith("山中少年"), 10000);
		assertEquals("\t最新：第三章 下山", text(R.id.state_TV).getText().toString());
		final ImageView cover = (ImageView) act.findViewById(R.id.book_img);
		// The cover is loaded in the background and replaces the placeholder.
		TestSupport.waitUntil("the cover", () -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.book_cover_no, 10000);
	}

	@Test
	public void anUnstoredBookWithoutAuthorStartsReading() throws Exception {
		BookWeb b = book(1001, NAME);
		b.author = null;
		open(b);
		assertEquals("开始阅读", text(R.id.reader_btn).getText().toString());
	}

	@Test
	public void dataSavingShowsPlaceholderCover() throws Exception {
		sp.saveBooleanValue("PREFERENCE_SAVE_FLUX", true);
		openLoaded(book(1001, NAME));
		// Gives any image load time to finish and post its result, so the placeholder is checked
		// after it could have been replaced.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ImageView cover = (ImageView) act.findViewById(R.id.book_img);
		assertEquals(R.drawable.book_cover_no, shadowOf(cover.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void contentsAppendWebChaptersToStoredOnesAndSwitchViews() throws Exception {
		ProviderChapters pc = new ProviderChapters(app);
		// Two chapters are stored with the first read; the server lists three, so only the third
		// should be appended.
		pc.insertChapterListToDB(chapters(2, 1), TestSupport.STORE1);
		openLoaded(book(1001, NAME));
		ListView list = (ListView) act.findViewById(R.id.chapter_listview);
		assertEquals(3 + 1, list.getAdapter().getCount()); // with the footer
		assertEquals("第2章", ((Chapter) list.getAdapter().getItem(1)).chapterName);
		assertEquals("第三章 下山", ((Chapter) list.getAdapter().getItem(2)).chapterName);
		assertEquals(3, pc.queryChapterList(1001, TestSupport.STORE1).size());
		// Appending a web chapter stores it and shows the updated toast.
		assertEquals(NAME + "已更新!", ShadowToast.getTextOfLatestToast());
		ImageView mark0 = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.chapter_img);
		ImageView mark1 = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_img);
		// Row 0 shows the read icon and row 1, unread, shows the not-read icon.
		assertEquals(R.drawable.read_icon, shadowOf(mark0.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.read_not, shadowOf(mark1.getDrawable()).getCreatedFromResId());

		// Tapping cotext_layout swaps the detail scroll view for the contents layout.
		click(R.id.cotext_layout);
		assertEquals(View.VISIBLE, act.findViewById(R.id.context_layout).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.chapter_scrollview).getVisibility());
		// The first back press returns from the contents to the details without finishing; the
		// second closes the screen.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, act.findViewById(R.id.chapter_scrollview).getVisibility());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void contentsOpenAFewRowsAboveTheReadingPoint() throws Exception {
		new ProviderChapters(app).insertChapterListToDB(chapters(30, 10), TestSupport.STORE1);
		openLoaded(book(1001, NAME));
		click(R.id.cotext_layout);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With chapters 0 to 9 read, the contents list opens at row 7, a few rows above where
		// reading stopped.
		assertEquals(7, ((ListView) act.findViewById(R.id.chapter_listview)).getFirstVisiblePosition());
	}

	@Test
	public void noContentsToastsAndOffersAnotherSource() throws Exception {
		// The server has no contents for id 9999.
		openLoaded(book(9999, "无此书"));
		assertEquals("对不起，暂未获取到目录信息!", ShadowToast.getTextOfLatestToast());
		UniformDialog dlg = (UniformDialog) ShadowDialog.getLatestDialog();
		// Confirming the dialog searches for the book name and closes this screen.
		dlg.findViewById(com.sybera.R.id.uniform_dialog_okBtn).performClick();
		assertEquals("无此书", waitStarted(ActSearch.class).getStringExtra("put_search_key"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void showsFiveNewestCommentsAndSuggestionsThatOpen() throws Exception {
		RLoginInfoNew.LoginInfoNew user = login(false);
		// Six comments are posted, but only the five newest are shown, newest first.
		for (int n = 1; n <= 6; n++) {
			NewSendComment c = new NewSendComment();
			c.user_id = Integer.parseInt(user.userId);
			c.bookStore = TestSupport.STORE1;
			c.bookStoreName = "青竹书城";
			c.articleID = "1001";
			c.book_name = NAME;
			c.comment_content = "T7评论" + n;
			assertTrue(NetDataUtil.newPostComment(app, c).resultStatus);
		}
		open(book(1001, NAME));
		final LinearLayout comments = (LinearLayout) act.findViewById(R.id.comment_parent_layout);
		final LinearLayout suggestions = (LinearLayout) act.findViewById(R.id.recommend_parent_layout);
		TestSupport.waitUntil("comments and suggestions", () -> comments.getChildCount() > 0 && suggestions.getChildCount() > 0, 10000);
		assertEquals(5, comments.getChildCount());
		assertEquals("T7评论6", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content_TV)).getText().toString());
		// The server suggests one book. Tapping it makes book 1005 of the same store current,
		// opens it in a new ActChapter and finishes this one.
		assertEquals(1, suggestions.getChildCount());
		View row = suggestions.getChildAt(0);
		assertEquals("剑影江湖", ((TextView) row.findViewById(R.id.book_name_tv)).getText().toString());
		row.performClick();
		waitStarted(ActChapter.class);
		BookWeb current = ((MyApplication) app).getCurrentBook();
		assertEquals(1005, current.articleID);
		assertEquals(TestSupport.STORE1, current.bookStoreHost);
		assertTrue(act.isFinishing());
	}

	@Test
	public void readOpensFirstChapterOnlineAndStoresChapters() throws Exception {
		login(true);
		openLoaded(book(1001, NAME));
		click(R.id.reader_btn);
		Intent i = waitStarted(ActReading.class);
		// A book not on the shelf starts at its first chapter, and opening it also stores all
		// three chapters.
		assertEquals(100101, i.getIntExtra("chapter", 0));
		assertEquals(1001, i.getIntExtra("bookid", 0));
		assertEquals(TestSupport.STORE1, i.getStringExtra("bookStoreHost"));
		assertEquals(3, new ProviderChapters(app).queryChapterList(1001, TestSupport.STORE1).size());
	}

	@Test
	public void readOpensShelvedBookAtItsSavedPlace() throws Exception {
		login(true);
		// The shelved book's chapter and its readPercent, 345, are handed to the reader as chapter
		// and readedCount.
		shelve(100102, 345);
		openLoaded(book(1001, NAME));
		click(R.id.reader_btn);
		// Checked without waiting, because here the reader starts during the click itself.
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ActReading.class.getName(), i.getComponent().getClassName());
		assertEquals(100102, i.getIntExtra("chapter", 0));
		assertEquals(345, i.getIntExtra("readedCount", 0));
	}

	@Test
	public void readWithoutPointsShowsShareDialog() throws Exception {
		login(false);
		openLoaded(book(1001, NAME));
		click(R.id.reader_btn);
		TestSupport.waitUntil("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ThreeChoseUniformDialog, 10000);
		// A user without points gets the share dialog, and the reader does not start.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void readTappedBeforeContentsLoadWaitsForThem() throws Exception {
		login(true);
		synchronized (NetDataUtil.class) { // holds the contents request (NetDataUtil.getChapters)
			open(book(1001, NAME));
			// The tap comes before the contents exist, so the screen shows the wait toast and
			// starts nothing.
			click(R.id.reader_btn);
			TestSupport.waitUntil("the wait toast", () -> "正在加载章节信息，请稍候...".equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// Once the monitor is released, the contents request finishes and the reader opens at the
		// first chapter.
		assertEquals(100101, waitStarted(ActReading.class).getIntExtra("chapter", 0));
	}

	@Test
	public void chapterTapOpensThatChapterAndMarksItRead() throws Exception {
		login(true);
		openLoaded(book(1001, NAME));
		ListView list = (ListView) act.findViewById(R.id.chapter_listview);
		list.performItemClick(null, 1, 1);
		assertEquals(100102, waitStarted(ActReading.class).getIntExtra("chapter", 0));
		// The tapped chapter is marked read in the adapter's own item.
		assertEquals(1, ((Chapter) list.getAdapter().getItem(1)).isRead);
		// Position 3 is the footer. The idle, sleep and idle sequence lets any posted work run
		// before checking that nothing started.
		list.performItemClick(null, 3, 3); // the footer
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cacheFetchesEveryMissingChapterAndStoresTheBook() throws Exception {
		openLoaded(book(1001, NAME));
		final String dir = MyFilesManager.getBookidDir(app, "1001", TestSupport.STORE1);
		// A chapter file is named book id plus chapter id plus .txt. Writing chapter 2's file in
		// advance shows that caching skips chapters already saved.
		FileUtil.saveAsFileAppend("已有", dir + "1001100102.txt");
		click(R.id.download_book_tv);
		assertEquals("停止缓存", text(R.id.download_book_tv).getText().toString());
		TextProgressBar bar = (TextProgressBar) act.findViewById(R.id.download_progressBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar's maximum is the number of chapters, three.
		assertEquals(3, bar.getMax());
		TestSupport.waitUntil("the chapters' files", () -> new File(dir + "1001100101.txt").length() > 0
				&& new File(dir + "1001100103.txt").length() > 0 && "全本下载完成!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(3, bar.getProgress());
		// The file written in advance keeps its content, while the fetched chapter gets real text.
		assertEquals("已有", new String(java.nio.file.Files.readAllBytes(new File(dir + "1001100102.txt").toPath()), "UTF-8"));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(dir + "1001100101.txt").toPath()), "UTF-8").length() > 10);
		// Caching also puts the book on the shelf.
		assertEquals(1001, new ProviderBooks(app).queryBook(1001, TestSupport.STORE1).id);
		TestSupport.waitUntil("the chapters stored", () -> new ProviderChapters(app).queryChapterList(1001, TestSupport.STORE1).size() == 3, 10000);
	}

	@Test
	public void stopCacheSkipsTheChaptersNotStarted() throws Exception {
		// Forty unread chapters make the cache long enough to stop partway through.
		new ProviderChapters(app).insertChapterListToDB(chapters(40, 0), TestSupport.STORE1);
		openLoaded(book(1001, NAME));
		final TextProgressBar bar = (TextProgressBar) act.findViewById(R.id.download_progressBar);
		synchronized (HttpDoRequest.class) { // the five running fetches wait here
			click(R.id.download_book_tv);
			Thread.sleep(500);
			// The second tap stops the cache while five fetches are blocked; chapters not yet
			// started are dropped.
			click(R.id.download_book_tv);
		}
		assertEquals("全本缓存", text(R.id.download_book_tv).getText().toString());
		assertEquals(View.GONE, bar.getVisibility());
		TestSupport.waitUntil("the running fetches", () -> bar.getProgress() == 5, 10000);
		// The extra wait confirms that progress stays at 5 and no dropped chapter runs later.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, bar.getProgress());
	}

	@Test
	public void notDownloadHidesAndRefusesCache() throws Exception {
		// The not_download preference hides the cache button and makes a tap only toast.
		sp.saveStringValue("not_download", "notDownload");
		openLoaded(book(1001, NAME));
		assertEquals(View.GONE, act.findViewById(R.id.download_book_tv).getVisibility());
		click(R.id.download_book_tv);
		assertEquals("服务器错误，暂无法下载，请尝试直接在线阅读！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, act.findViewById(R.id.download_progressBar).getVisibility());
	}

	@Test
	public void addToShelfStoresBookWithFirstChapterAndChapters() throws Exception {
		openLoaded(book(1001, NAME));
		// Adds the book to the shelf at its first chapter, with a file path ending in
		// 1001100101.txt, and stores its three chapters in the background.
		click(R.id.to_comment_btn);
		Book b = new ProviderBooks(app).queryBook(1001, TestSupport.STORE1);
		assertEquals(NAME, b.name);
		assertEquals(100101, b.chapterID);
		assertTrue(b.filePath, b.filePath.endsWith("1001100101.txt"));
		TestSupport.waitUntil("the chapters stored", () -> new ProviderChapters(app).queryChapterList(1001, TestSupport.STORE1).size() == 3, 10000);
	}

	@Test
	public void moreCommentsOpensTheBooksComments() throws Exception {
		openLoaded(book(1001, NAME));
		click(R.id.more_comment_btn);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ActBookComment.class.getName(), i.getComponent().getClassName());
		assertEquals(1001, i.getIntExtra(MyConstants.BOOK_ARTICLE_ID, 0));
		// Type 2 is the same list type the comment tests use for one book's comments.
		assertEquals(2, i.getIntExtra(MyConstants.COMMENT_GET_ALL, 0));
	}

	@Test
	public void shareSendsNameWithSavedTextAndLink() throws Exception {
		sp.saveStringValue("share_desc", "好书共读。");
		sp.saveStringValue("share_url", "http://127.0.0.1:30700/share");
		openLoaded(book(1001, NAME));
		click(R.id.iv_title_right);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser carries the send intent; its text is the bracketed book name, then the saved
		// share text, then the saved link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("【青竹剑】好书共读。http://127.0.0.1:30700/share", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sourceStoreOpensHomeAndChangeSourceSearchesTheName() throws Exception {
		openLoaded(book(1001, NAME));
		// The source line opens ActHome; the change-source line searches for the book name.
		click(R.id.come_from_TV);
		assertEquals(ActHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(R.id.change_come_from_tv);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(ActSearch.class.getName(), i.getComponent().getClassName());
		assertEquals(NAME, i.getStringExtra("put_search_key"));
	}

	@Test
	public void webModeOffHandsBookToReader() throws Exception {
		sp.saveIntValue("PRE_KEY_enter_web_book", 0);
		login(true);
		// a book not on the shelf has nothing to hand over: its details stay
		open(book(1001, NAME));
		assertFalse(act.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		shelve(100103, 12);
		// Once the book is shelved, the screen finishes at once and hands the saved chapter to the
		// reader.
		open(book(1001, NAME));
		assertTrue(act.isFinishing());
		Intent i = waitStarted(ActReading.class);
		assertEquals(1001, i.getIntExtra("bookid", 0));
		assertEquals(100103, i.getIntExtra("chapter", 0));
	}

	@Test
	public void pauseWritesLatestDetailsIntoStoredBook() throws Exception {
		shelve(100101, 0);
		openLoaded(book(1001, NAME));
		// Pausing writes the intro and latest chapter fetched from the store into the shelved
		// book.
		controller.pause();
		Book b = new ProviderBooks(app).queryBook(1001, TestSupport.STORE1);
		assertTrue(b.intro, b.intro.startsWith("山中少年"));
		assertEquals("第三章 下山", b.last_chapter);
	}

	@Test
	public void scoreGateNeedsUserAndPointsOnlyWhenForced() throws Exception {
		openLoaded(book(1001, NAME));
		assertFalse(UiHelper.canEnterReading(act)); // no user yet
		login(false);
		sp.saveIntValue("force_share", 0);
		// A user without points can read while force_share is 0; with 4 the user also needs
		// points.
		assertTrue(UiHelper.canEnterReading(act));
		sp.saveIntValue("force_share", 4);
		assertFalse(UiHelper.canEnterReading(act));
		login(true);
		assertTrue(UiHelper.canEnterReading(act));
	}
}
