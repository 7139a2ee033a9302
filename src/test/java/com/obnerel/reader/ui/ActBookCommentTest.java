/*
 * Robolectric tests for ActBookComment against the local test server. Comments are posted directly
 * through NetDataUtil under a registered user, then the activity is opened with an id, a name and
 * a list type in the intent. The tests read the XListView through its adapter, whose first row is
 * a header and last row a footer. They cover posting, paging through the footer, filtering by
 * store, copying an author by long press, and opening a comment's book.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.bean.NewSendComment;
import com.obnerel.reader.bean.RNewCommentList;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.sybera.widget.xlistview.view.XListView;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ActBookCommentTest {
	private Application app;
	/** A book id of its own per test, so comments of other tests don't show. */
	private int bookId;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		HostUtil.setUrlHost(app, TestSupport.STORE1, "青竹书城");
		// Ids fall in 500000..899999, one per test, so one test's comments don't appear in
		// another's list.
		bookId = 500000 + new Random().nextInt(400000);
	}

	private ActBookComment open(String name, int id, int type) throws Exception {
		Intent intent = new Intent(app, ActBookComment.class);
		intent.putExtra(MyConstants.BOOK_ARTICLE_ID, id);
		intent.putExtra(MyConstants.BOOK_ARTICLE_NAME, name);
		intent.putExtra(MyConstants.COMMENT_GET_ALL, type);
		final ActBookComment act = Robolectric.buildActivity(ActBookComment.class, intent).setup().get();
		// Both arrive in the background: the list becomes visible once the first page has loaded.
		TestSupport.waitUntil("the first page and the user", () -> list(act).getVisibility() == View.VISIBLE
				&& LoginInfoUtilNew.getUserInfo(act) != null, 10000);
		return act;
	}

	private static XListView list(ActBookComment act) {
		return (XListView) act.findViewById(R.id.book_comment_listview);
	}

	/** The comment at a list position (the header row is position 0). */
	private static RNewCommentList.NewComment row(ActBookComment act, int position) {
		return (RNewCommentList.NewComment) list(act).getItemAtPosition(position);
	}

	/** Comments the list holds (header and footer left out). */
	private static int count(ActBookComment act) {
		// getCount includes the header and footer rows, hence the minus 2.
		return list(act).getCount() - 2;
	}

	private void post(String store, int id, String name, String text) {
		NewSendComment c = new NewSendComment();
		// Every post registers through NetDataUtil and takes the returned user id, which arrives
		// as a string and is parsed to an int.
		c.user_id = Integer.parseInt(NetDataUtil.newRegister(app).resultData.userId);
		c.bookStore = store;
		c.articleID = "" + id;
		c.book_name = name;
		c.comment_content = text;
		assertTrue(NetDataUtil.newPostComment(app, c).resultStatus);
	}

	/** Taps the footer and waits until it stops showing its progress. */
	private void loadMore(ActBookComment act) throws Exception {
		// Clears earlier toasts, so a check after loading sees only what this load showed.
		ShadowToast.reset();
		ListAdapter adapter = list(act).getAdapter();
		// The footer is the adapter's last item; clicking it requests the next page and shows its
		// progress bar until the page arrives.
		View footer = adapter.getView(adapter.getCount() - 1, null, list(act));
		footer.performClick();
		final View progress = footer.findViewById(com.sybera.R.id.xlistview_footer_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestSupport.waitUntil("the next page", () -> progress.getVisibility() != View.VISIBLE, 10000);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void postShowsTheCommentAtTheTopOfTheBooksList() throws Exception {
		final ActBookComment act = open("青竹剑", bookId, 2);
		assertEquals(0, count(act));
		// A fresh book id has no comments, so the first load shows an empty list and the
		// no-comment toast.
		assertEquals("暂无评论!", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) act.findViewById(R.id.content_reply_edit);
		edit.setText("好书，剑意十足");
		act.findViewById(R.id.content_reply_btn).performClick();
		TestSupport.waitUntil("the new comment", () -> count(act) == 1, 10000);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		// The input box is cleared after a successful post.
		assertEquals("", edit.getText().toString());
		View item = list(act).getAdapter().getView(1, null, list(act));
		assertEquals("【v1】", text(item, R.id.vip_level_tv));
		assertEquals(LoginInfoUtilNew.getUserInfo(act).userName, text(item, R.id.comment_author_TV));
		assertEquals("好书，剑意十足", text(item, R.id.comment_content_TV));
		assertEquals("出自:《青竹剑》", text(item, R.id.comefrom_TV));
		// The time is shown as year-month-day hour:minute, which the pattern checks.
		assertTrue(text(item, R.id.comment_time_TV).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// pull-refresh is off: the header row at position 0 takes no height
		TestSupport.waitUntil("the rows laid out", () -> list(act).getChildCount() == 3, 5000);
		assertEquals(0, list(act).getFirstVisiblePosition());
		assertEquals(0, list(act).getChildAt(0).getHeight());
	}

	@Test
	public void loadMoreAppendsPagesAndAsksAnEmptyPageAgain() throws Exception {
		// Eleven comments against the ten rows on the first page leave one comment for the second
		// page; row 1 holds the newest.
		for (int i = 0; i < 11; i++) {
			post(TestSupport.STORE1, bookId, "星海归途", "第" + i + "条");
		}
		ActBookComment act = open("星海归途", bookId, 2);
		assertEquals(10, count(act));
		assertEquals("第10条", row(act, 1).comment_content);
		loadMore(act);
		assertEquals(11, count(act));
		assertEquals("第0条", row(act, 11).comment_content);
		loadMore(act);
		// A load that returns nothing keeps the 11 rows and shows the no-comment toast.
		assertEquals(11, count(act));
		assertEquals("暂无评论!", ShadowToast.getTextOfLatestToast());
		// the empty page 2 is asked again: ten newer comments push the oldest onto it
		for (int i = 0; i < 10; i++) {
			post(TestSupport.STORE1, bookId, "星海归途", "新" + i);
		}
		loadMore(act);
		assertEquals(12, count(act));
		assertEquals("第0条", row(act, 12).comment_content);
	}

	@Test
	public void theBookListsKeepToTheirStoreAndTheAllListSpansStores() throws Exception {
		post(TestSupport.STORE1, bookId, "灯火长街", "甲");
		post(TestSupport.STORE1, bookId, "灯火长街", "乙");
		// The same id in the second store must not appear in the store-one lists.
		post(TestSupport.STORE2, bookId, "灯火长街", "别的书城");
		ActBookComment time = open("灯火长街", bookId, 2);
		assertEquals(2, count(time));
		// The newest comment comes first.
		assertEquals("乙", row(time, 1).comment_content);
		assertEquals(2, count(open("书评区", bookId, 1)));
		// the all list is shared with every test run against the server: look for ours among the newest
		ActBookComment all = open("综合讨论区", -1, 0);
		boolean found = false;
		for (int i = 1; i <= count(all); i++) {
			// Both the text and the article id must match, because other runs' comments share the
			// all list.
			found |= "别的书城".equals(row(all, i).comment_content) && ("" + bookId).equals(row(all, i).articleId);
		}
		assertTrue(found);
	}

	@Test
	public void postingRules() throws Exception {
		ActBookComment act = open("青竹剑", bookId, 2);
		View send = act.findViewById(R.id.content_reply_btn);
		// Sending with an empty box only toasts.
		send.performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.content_reply_edit)).setText("一");
		send.performClick();
		// The second tap arrives while the first post is still running, so it is refused with the
		// please-wait toast.
		send.performClick();
		assertEquals("正在提交评论，请稍候...", ShadowToast.getTextOfLatestToast());
		// With the saved login info removed, sending asks the user to log in.
		new SPDataUtil(act).saveObjectValue(MyConstants.PRE_KEY_new_loginInfo, null);
		send.performClick();
		assertEquals("请先 登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressCopiesTheAuthorAndTheBoxPastes() throws Exception {
		post(TestSupport.STORE1, bookId, "青竹剑", "抄我");
		ActBookComment act = open("青竹剑", bookId, 2);
		String name = row(act, 1).userName;
		// Calls the long-click listener directly for row 1; true means the press was consumed.
		assertTrue(list(act).getOnItemLongClickListener().onItemLongClick(list(act), null, 1, 1));
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is @, the level tag and the author's name.
		assertEquals("@【v1】" + name, clip.getText().toString());
		assertEquals("\"" + name + "\"已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) act.findViewById(R.id.content_reply_edit);
		// A long press on the box pastes the clipboard text into it.
		edit.performLongClick();
		assertEquals("@【v1】" + name, edit.getText().toString());
	}

	@Test
	public void tappingACommentOpensItsBookButNotTheForums() throws Exception {
		post(TestSupport.STORE2, bookId, "古城谜案", "推理不错");
		// Posted second, this comment is the newest and so sits at row 1; its book name is the
		// forum name.
		post(TestSupport.STORE2, bookId, "书荒求助区", "求书");
		HostUtil.setUrlHost(app, TestSupport.STORE2, "北辰书屋");
		ActBookComment act = open("古城谜案", bookId, 2);
		shadowOf(app).clearNextStartedActivities();
		list(act).performItemClick(null, 1, 1);
		// Tapping the forum-named comment starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		list(act).performItemClick(null, 2, 2);
		// Tapping the book's comment opens ActChapter and stores the book, with its store host, as
		// MyApplication's current book.
		assertEquals(ActChapter.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		BookWeb book = ((MyApplication) app).getCurrentBook();
		assertEquals(bookId, book.articleID);
		assertEquals("古城谜案", book.articlename);
		assertEquals(TestSupport.STORE2, book.bookStoreHost);
	}
}
