/*
 * Part of the stub server (see StubServer): the control server's paths. /discuz/... (config,
 * default store, notices and stores, update info, price list, canBuy, get_not_read, scores,
 * invite codes, phone binding), /user/... (register by uuid, modifyName) and /comment/...
 * (comments, ding, replies), plus the notice pages (/notice/<file>) and images (/img/<file>) of
 * the data folder. Users and comments are kept in memory while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.BadRequest;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class ControlSite {

	/** rules.json: the numbers the server's rules use. */
	static class Rules {
		int firstUserId = 10001;
		int inviteScoreParent = 10;
		int inviteScoreChild = 5;
		int levelStep = 100;
		int commentPageSize = 10;
		int guessPageSize = 5;
		int defaultPageSize = 20;
	}

	static class User {
		int userId;
		String uuid;
		String userName;
		boolean nameChanged;
		long phoneNum;
		String password;
		int parentUserId;
		int buy_times;
		int score;
		long share_time;
		long create_time;
		long update_time;
	}

	static class Comment {
		int id;
		int userId;
		String userName;
		int level;
		String bookStore;
		String bookStoreName;
		String book_name;
		String articleId;
		String content;
		int ding;
		long create_time;
		long update_time;
		/** Replies (postCommentOfComment), oldest first; their book fields are the parent's. */
		List<Comment> replies = new ArrayList<Comment>();
	}

	private final BookStores mStores;
	private final Rules mRules;
	private final JsonObject mConfig;
	private final JsonObject mNotices;
	private final JsonArray mPrices;
	private final JsonObject mCanBuy;
	private final JsonObject mUpdate;

	private final Map<Integer, User> mUsers = new LinkedHashMap<Integer, User>();
	private final List<Comment> mComments = new ArrayList<Comment>();
	private int mNextCommentId = 1;

	ControlSite(StubServer server, BookStores stores) {
		mStores = stores;
		mRules = server.readJson("rules.json", Rules.class);
		mConfig = server.readJson("config.json", JsonObject.class);
		mNotices = server.readJson("notices.json", JsonObject.class);
		mPrices = server.readJson("prices.json", JsonArray.class);
		mCanBuy = server.readJson("canbuy.json", JsonObject.class);
		mUpdate = server.readJson("update.json", JsonObject.class);
	}

	synchronized Reply handle(Request req) throws IOException {
		String p = req.path;
		if (p.startsWith("/notice/")) {
			return mStores.file("notice/" + p.substring("/notice/".length()), "text/html; charset=utf-8", p);
		}
		if (p.startsWith("/img/")) {
			return mStores.file("img/" + p.substring("/img/".length()), "image/png", p);
		}
		Object body;
		if ("/discuz/config.action".equals(p)) {
			body = StubServer.ok(mConfig);
		} else if ("/discuz/get_default_url.action".equals(p)) {
			body = StubServer.ok(mStores.webSite(mStores.stores().get(0)));
		} else if ("/discuz/newGetWebSites.action".equals(p)) {
			body = noticesAndWebSites();
		} else if ("/discuz/getAdRecommend.action".equals(p)) {
			body = StubServer.ok(null);
		} else if ("/discuz/getUpdateInfo.action".equals(p)) {
			body = updateInfo(req.needInt("versionCode"));
		} else if ("/discuz/priceList".equals(p)) {
			body = StubServer.ok(mPrices);
		} else if ("/discuz/canBuy".equals(p)) {
			user(req, "userId");
			body = StubServer.ok(mCanBuy);
		} else if ("/discuz/get_not_read".equals(p)) {
			body = notRead(req);
		} else if ("/user/register".equals(p)) {
			body = StubServer.ok(json(register(req.need("uuid"))));
		} else if ("/user/modifyName".equals(p)) {
			body = modifyName(user(req, "user_id"), req.need("name"));
		} else if ("/discuz/share2WXaddScore".equals(p)) {
			body = shareScore(user(req, "userId"), req.needInt("score"));
		} else if ("/discuz/nativeScore".equals(p)) {
			body = nativeScore(user(req, "userId"), req.needInt("readTimes"));
		} else if ("/discuz/inputParentCode".equals(p)) {
			body = inputParentCode(user(req, "myUserId"), req.needInt("parentId"));
		} else if ("/discuz/getChilds".equals(p)) {
			body = childs(req.needInt("parentId"));
		} else if ("/discuz/phoneNumLoggin".equals(p)) {
			body = bindPhone(user(req, "userId"), req.needLong("phoneNum"), req.need("password"));
		} else if ("/discuz/unbindPhoneNum".equals(p)) {
			body = phoneLogin(req.needLong("phoneNum"), req.need("password"));
		} else if ("/comment/postComment".equals(p)) {
			body = postComment(req);
		} else if ("/comment/ding".equals(p)) {
			Comment c = comment(req.needInt("commentID"));
			c.ding++;
			c.update_time = System.currentTimeMillis();
			body = StubServer.ok(null);
		} else if ("/comment/postCommentOfComment".equals(p)) {
			body = postReply(comment(req.needInt("commentID")), user(req, "user_id"), req.need("cc_content"));
		} else if ("/comment/getTimeList".equals(p)) {
			body = commentPage(bookComments(req), false, req.needInt("page"));
		} else if ("/comment/getDingList".equals(p)) {
			body = commentPage(bookComments(req), true, req.needInt("page"));
		} else if ("/comment/getAllCommentList".equals(p)) {
			body = commentPage(new ArrayList<Comment>(mComments), false, req.needInt("page"));
		} else if ("/comment/getCommentOfCommentList".equals(p)) {
			Comment c = comment(req.needInt("commentID"));
			List<Object> list = new ArrayList<Object>();
			for (Comment r : c.replies) {
				list.add(json(r));
			}
			body = StubServer.ok(commentList(c.replies.size(), list));
		} else {
			return Reply.notFound(p);
		}
		return Reply.json(body);
	}

	// ---------------------------------------------------------------- notices, update, copyright

	private Map<String, Object> noticesAndWebSites() {
		List<Object> sites = new ArrayList<Object>();
		for (BookStores.Store s : mStores.stores()) {
			sites.add(mStores.webSite(s));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("noticeList", mNotices.get("notices"));
		data.put("webSiteList", sites);
		Map<String, Object> body = StubServer.ok(data);
		body.put("discover_name", mNotices.get("discover_name").getAsString());
		return body;
	}

	private Map<String, Object> updateInfo(int sentVersionCode) {
		JsonObject data = mUpdate.deepCopy();
		data.addProperty("isUpdate", data.get("versionCode").getAsInt() > sentVersionCode ? "Y" : "N");
		return StubServer.ok(data);
	}

	/** readable 0 with the book's jump_url for the book the data marks, else readable 1. */
	private Map<String, Object> notRead(Request req) {
		int articleId = req.needInt("article_id");
		String bookName = req.opt("bookName");
		BookStores.Book found = null;
		BookStores.Store store = mStores.storeOf(req.opt("web_site"));
		if (store != null) {
			found = store.book(articleId);
		} else if (bookName != null) {
			for (BookStores.Store s : mStores.stores()) {
				for (BookStores.Book b : s.books) {
					if (bookName.equals(b.articlename) && b.readable <= 0) {
						found = b;
					}
				}
			}
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (found != null && found.readable <= 0) {
			data.put("readable", 0);
			data.put("jump_url", found.jump_url);
		} else {
			data.put("readable", 1);
			data.put("jump_url", "");
		}
		return StubServer.ok(data);
	}

	// ---------------------------------------------------------------- users and scores

	private User register(String uuid) {
		for (User u : mUsers.values()) {
			if (uuid.equals(u.uuid)) {
				return u;
			}
		}
		User u = new User();
		u.userId = mRules.firstUserId + mUsers.size();
		u.uuid = uuid;
		u.userName = "书友" + u.userId;
		u.create_time = System.currentTimeMillis();
		u.update_time = u.create_time;
		mUsers.put(u.userId, u);
		return u;
	}

	/** The user named by a numeric id parameter; an unknown one is refused. */
	private User user(Request req, String param) {
		User u = mUsers.get(req.needInt(param));
		if (u == null) {
			throw new BadRequest("用户不存在: " + req.need(param));
		}
		return u;
	}

	private int level(User u) {
		return 1 + Math.max(0, u.score) / mRules.levelStep;
	}

	/** A LoginInfoNew (keys of RLoginInfoNew.LoginInfoNew; the password is not sent). */
	private Map<String, Object> json(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userId", String.valueOf(u.userId));
		m.put("userName", u.userName);
		m.put("phoneNum", u.phoneNum);
		m.put("parentUserId", u.parentUserId);
		m.put("buy_times", u.buy_times);
		m.put("score", u.score);
		m.put("share_time", u.share_time);
		m.put("level", level(u));
		m.put("create_time", String.valueOf(u.create_time));
		m.put("update_time", String.valueOf(u.update_time));
		return m;
	}

	private Map<String, Object> modifyName(User u, String name) {
		if (u.nameChanged) {
			return StubServer.fail("1004", "昵称只能修改一次");
		}
		u.userName = name;
		u.nameChanged = true;
		u.update_time = System.currentTimeMillis();
		return StubServer.ok(null);
	}

	private Map<String, Object> shareScore(User u, int score) {
		long now = System.currentTimeMillis();
		if (u.share_time > 0 && day(u.share_time).equals(day(now))) {
			return StubServer.fail("1002", "今日已分享");
		}
		if (score <= 0) {
			throw new BadRequest("参数不正确: score=" + score);
		}
		u.score += score;
		u.share_time = now;
		u.update_time = now;
		return StubServer.ok(null);
	}

	private static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private Map<String, Object> nativeScore(User u, int readTimes) {
		if (readTimes < 0) {
			throw new BadRequest("参数不正确: readTimes=" + readTimes);
		}
		u.score -= readTimes;
		u.update_time = System.currentTimeMillis();
		return StubServer.ok(null);
	}

	private Map<String, Object> inputParentCode(User u, int parentId) {
		if (u.parentUserId > 0) {
			return StubServer.fail("1003", "已经填写过邀请码");
		}
		if (parentId == u.userId) {
			return StubServer.fail("1004", "不能填写自己的邀请码");
		}
		User parent = mUsers.get(parentId);
		if (parent == null) {
			return StubServer.fail("1004", "邀请码不存在");
		}
		long now = System.currentTimeMillis();
		u.parentUserId = parentId;
		u.score += mRules.inviteScoreChild;
		u.update_time = now;
		parent.score += mRules.inviteScoreParent;
		parent.update_time = now;
		return StubServer.ok(null);
	}

	private Map<String, Object> childs(int parentId) {
		List<Object> list = new ArrayList<Object>();
		for (User u : mUsers.values()) {
			if (u.parentUserId == parentId) {
				list.add(json(u));
			}
		}
		return StubServer.ok(list);
	}

	/** phoneNumLoggin: binds the phone and the (MD5) password to the user. */
	private Map<String, Object> bindPhone(User u, long phone, String password) {
		if (phone <= 1) {
			throw new BadRequest("手机号不正确: " + phone);
		}
		for (User other : mUsers.values()) {
			if (other != u && other.phoneNum == phone) {
				return StubServer.fail("1004", "该手机号已绑定其他账号");
			}
		}
		u.phoneNum = phone;
		u.password = password;
		u.update_time = System.currentTimeMillis();
		return StubServer.ok(json(u));
	}

	/** unbindPhoneNum, the app's login: the account bound to the phone when the password matches. */
	private Map<String, Object> phoneLogin(long phone, String password) {
		for (User u : mUsers.values()) {
			if (u.phoneNum == phone && phone > 1) {
				if (u.password != null && u.password.equalsIgnoreCase(password)) {
					return StubServer.ok(json(u));
				}
				return StubServer.fail("1004", "密码错误");
			}
		}
		return StubServer.fail("1004", "该手机号未绑定账号");
	}

	// ---------------------------------------------------------------- comments

	private static String storeKey(String bookStore) {
		String s = bookStore.trim();
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	private Map<String, Object> postComment(Request req) {
		User u = user(req, "user_id");
		Comment c = new Comment();
		c.userId = u.userId;
		c.userName = u.userName;
		c.level = level(u);
		c.bookStore = storeKey(req.need("bookStore"));
		c.bookStoreName = req.opt("bookStoreName");
		c.articleId = req.need("articleID");
		c.book_name = req.need("book_name");
		c.content = req.need("comment_content");
		c.create_time = System.currentTimeMillis();
		c.update_time = c.create_time;
		c.id = mNextCommentId++;
		mComments.add(c);
		return StubServer.ok(null);
	}

	private Map<String, Object> postReply(Comment parent, User u, String content) {
		Comment r = new Comment();
		r.id = mNextCommentId++;
		r.userId = u.userId;
		r.userName = u.userName;
		r.level = level(u);
		r.bookStore = parent.bookStore;
		r.bookStoreName = parent.bookStoreName;
		r.articleId = parent.articleId;
		r.book_name = parent.book_name;
		r.content = content;
		r.create_time = System.currentTimeMillis();
		r.update_time = r.create_time;
		parent.replies.add(r);
		parent.update_time = r.create_time;
		return StubServer.ok(null);
	}

	private Comment comment(int id) {
		for (Comment c : mComments) {
			if (c.id == id) {
				return c;
			}
		}
		throw new BadRequest("评论不存在: " + id);
	}

	private List<Comment> bookComments(Request req) {
		String store = storeKey(req.need("bookStore"));
		String articleId = req.need("articleID");
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : mComments) {
			if (c.bookStore.equals(store) && c.articleId.equals(articleId)) {
				list.add(c);
			}
		}
		return list;
	}

	/** One page (from 0) of the comments, newest first, or most ding first (then newest). */
	private Map<String, Object> commentPage(List<Comment> list, final boolean byDing, int page) {
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				if (byDing && a.ding != b.ding) {
					return b.ding - a.ding;
				}
				return b.id - a.id;
			}
		});
		List<Object> items = new ArrayList<Object>();
		for (Comment c : BookStores.page(list, page, mRules.commentPageSize)) {
			items.add(json(c));
		}
		return StubServer.ok(commentList(list.size(), items));
	}

	private static Map<String, Object> commentList(int count, List<Object> items) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("count", count);
		data.put("list", items);
		return data;
	}

	/** A NewComment (keys of RNewCommentList.NewComment) plus its commentID. */
	private static Map<String, Object> json(Comment c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("commentID", c.id);
		m.put("userId", c.userId);
		m.put("userName", c.userName);
		m.put("bookStore", c.bookStore);
		m.put("bookStoreName", c.bookStoreName);
		m.put("book_name", c.book_name);
		m.put("articleId", c.articleId);
		m.put("comment_content", c.content);
		m.put("level", c.level);
		m.put("ding", c.ding);
		m.put("commentOfCommentNum", c.replies.size());
		m.put("create_time", String.valueOf(c.create_time));
		m.put("update_time", String.valueOf(c.update_time));
		return m;
	}
}
