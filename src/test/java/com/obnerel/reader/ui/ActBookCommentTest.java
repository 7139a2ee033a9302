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
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.NewSendComment;
import com.obnerel.reader.bean.RLoginInfoNew;
import com.obnerel.reader.bean.RNewCommentList;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.util.HostUtil;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.obnerel.reader.util.MyConstants;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.bean.BookWeb;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.commonsurport.http.HttpDoRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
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
		bookId = 500000 + new Random().nextInt(400000);
	}

	private ActBookComment open(String name, int id, int type) throws Exception {
		Intent intent = new Intent(app, ActBookComment.class);
		intent.putExtra(MyConstants.BOOK_ARTICLE_ID, id);
		intent.putExtra(MyConstants.BOOK_ARTICLE_NAME, name);
		intent.putExtra(MyConstants.COMMENT_GET_ALL, type);
		final ActBookComment act = Robolectric.buildActivity(ActBookComment.class, intent).setup().get();
		TestSupport.waitUntil("the first page and the user", () -> list(act).getVisibility() == View.VISIBLE
				&& LoginInfoUtilNew.getUserInfo(act) != null, 10000);
		return act;
	}

	private static XListView list(ActBookComment act) {
		return (XListView) act.findViewById(R.id.book_comment_listview);
	}

	private static RNewCommentList.NewComment row(ActBookComment act, int position) {
		return (RNewCommentList.NewComment) list(act).getItemAtPosition(position);
	}

	/** Comments the list holds (header and footer left out). */
	private static int count(ActBookComment act) {
		return list(act).getCount() - 2;
	}

	private void post(String store, int id, String name, String text) {
		RLoginInfoNew r = NetDataUtil.newRegister(app);
		NewSendComment c = new NewSendComment();
		c.user_id = Integer.parseInt(r.resultData.userId);
		c.bookStore = store;
		c.bookStoreName = "青竹书城";
		c.articleID = "" + id;
		c.book_name = name;
		c.comment_content = text;
		assertTrue(NetDataUtil.newPostComment(app, c).resultStatus);
	}

	/** Taps the footer and waits until it stops showing its progress. */
	private void loadMore(ActBookComment act) throws Exception {
		ShadowToast.reset();
		ListAdapter adapter = list(act).getAdapter();
		final View footer = adapter.getView(adapter.getCount() - 1, null, list(act));
		footer.performClick();
		final View progress = footer.findViewById(com.sybera.R.id.xlistview_footer_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestSupport.waitUntil("the next page", () -> progress.getVisibility() != View.VISIBLE, 10000);
	}

	@Test
	public void postShowsTheCommentAtTheTopOfTheBooksList() throws Exception {
		final ActBookComment act = open("青竹剑", bookId, 2);
		assertEquals(0, count(act));
		assertEquals("暂无评论!", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) act.findViewById(R.id.content_reply_edit);
		edit.setText("好书，剑意十足");
		act.findViewById(R.id.content_reply_btn).performClick();
		TestSupport.waitUntil("the new comment", () -> count(act) == 1, 10000);
		assertEquals("", edit.getText().toString());
		View item = list(act).getAdapter().getView(1, null, list(act));
		RLoginInfoNew.LoginInfoNew user = LoginInfoUtilNew.getUserInfo(act);
		assertEquals("【v1】", ((TextView) item.findViewById(R.id.vip_level_tv)).getText().toString());
		assertEquals(user.userName, ((TextView) item.findViewById(R.id.comment_author_TV)).getText().toString());
		assertEquals("好书，剑意十足", ((TextView) item.findViewById(R.id.comment_content_TV)).getText().toString());
		assertEquals("出自:《青竹剑》", ((TextView) item.findViewById(R.id.comefrom_TV)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.comment_time_TV)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void loadMoreAppendsPagesAndAsksAnEmptyPageAgain() throws Exception {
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
	public void theThreeListsAskTheirOwnOrder() throws Exception {
		post(TestSupport.STORE1, bookId, "灯火长街", "甲");
		post(TestSupport.STORE1, bookId, "灯火长街", "乙");
		post(TestSupport.STORE2, bookId, "灯火长街", "别的书城");
		// a ding for the older "甲" (its id from the server's raw answer)
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bookStore", TestSupport.STORE1);
		params.put("articleID", "" + bookId);
		params.put("page", "0");
		JsonObject page = JsonParser.parseString(HttpDoRequest.getInstance(app)
				.doGetRequest(NetWorkSetting.COMMENT_TIME_LIST, params)).getAsJsonObject();
		int jia = page.getAsJsonObject("resultData").getAsJsonArray("list").get(1).getAsJsonObject().get("commentID").getAsInt();
		assertTrue(NetDataUtil.newDing(app, jia).resultStatus);
		ActBookComment time = open("灯火长街", bookId, 2);
		assertEquals(2, count(time));
		assertEquals("乙", row(time, 1).comment_content);
		ActBookComment ding = open("书评区", bookId, 1);
		assertEquals("甲", row(ding, 1).comment_content);
		assertEquals(1, row(ding, 1).ding);
		ActBookComment all = open("综合讨论区", -1, 0);
		assertEquals("别的书城", row(all, 1).comment_content);
	}

	@Test
	public void postingRules() throws Exception {
		ActBookComment act = open("青竹剑", bookId, 2);
		EditText edit = (EditText) act.findViewById(R.id.content_reply_edit);
		act.findViewById(R.id.content_reply_btn).performClick();
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		edit.setText("一");
		act.findViewById(R.id.content_reply_btn).performClick();
		act.findViewById(R.id.content_reply_btn).performClick();
		assertEquals("正在提交评论，请稍候...", ShadowToast.getTextOfLatestToast());
		new SPDataUtil(act).saveObjectValue(MyConstants.PRE_KEY_new_loginInfo, null);
		act.findViewById(R.id.content_reply_btn).performClick();
		assertEquals("请先 登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressCopiesTheAuthorAndTheBoxPastes() throws Exception {
		post(TestSupport.STORE1, bookId, "青竹剑", "抄我");
		ActBookComment act = open("青竹剑", bookId, 2);
		RNewCommentList.NewComment c = row(act, 1);
		assertTrue(list(act).getOnItemLongClickListener().onItemLongClick(list(act), null, 1, 1));
		ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("@【v1】" + c.userName, clip.getText().toString());
		assertEquals("\"" + c.userName + "\"已复制到粘贴板", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) act.findViewById(R.id.content_reply_edit);
		edit.performLongClick();
		assertEquals("@【v1】" + c.userName, edit.getText().toString());
	}

	@Test
	public void tappingACommentOpensItsBookButNotTheForums() throws Exception {
		post(TestSupport.STORE2, 2002, "古城谜案", "推理不错");
		post(TestSupport.STORE1, -1, "书荒求助区", "求书");
		ActBookComment act = open("综合讨论区", -1, 0);
		shadowOf(app).clearNextStartedActivities();
		list(act).performItemClick(null, 1, 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		list(act).performItemClick(null, 2, 2);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActChapter.class.getName(), started.getComponent().getClassName());
		BookWeb book = ((MyApplication) app).getCurrentBook();
		assertEquals(2002, book.articleID);
		assertEquals("古城谜案", book.articlename);
		assertEquals(TestSupport.STORE2, HostUtil.getUrlHost(app).web_site);
	}
}
