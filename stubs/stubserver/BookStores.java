/*
 * Part of the stub server (see StubServer): the book-store sites under /site1 and /site2, each
 * answering the store pages the app requests (indexlist, toplist, category, categorylist,
 * searchlist, hotsearchlist, detail, zhangjie, randomlist, userreg) from the store's data folder,
 * plus its cover images (/siteN/cover/<file>.png) and a plain page for a book read on the site
 * (/siteN/book.html?articleid=, the target of a not-readable book's jump_url).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.BadRequest;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class BookStores {

	/** One entry of stores.json. */
	static class StoreInfo {
		String id;
		String name;
		String brief;
	}

	static class Category {
		int categoryID;
		String caption;
		String shortName;
	}

	static class Chap {
		int chapterId;
		String chapterName;
		transient String text;
	}

	static class Book {
		int articleID;
		String articlename;
		String shortname;
		String author;
		String intro;
		long size;
		int sortid;
		String cover;
		int readable = 1;
		String jump_url;
		List<Chap> chapters = new ArrayList<Chap>();
	}

	/** A store's store.json, with its entry of stores.json. */
	static class Store {
		List<Category> categories = new ArrayList<Category>();
		List<String> hotWords = new ArrayList<String>();
		List<Integer> indexOrder = new ArrayList<Integer>();
		List<Integer> topOrder = new ArrayList<Integer>();
		List<Book> books = new ArrayList<Book>();
		transient StoreInfo info;
		/** Accounts made through userreg.php, by user name. */
		transient Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();

		Book book(int articleId) {
			for (Book b : books) {
				if (b.articleID == articleId) {
					return b;
				}
			}
			return null;
		}

		String caption(int sortid) {
			for (Category c : categories) {
				if (c.categoryID == sortid) {
					return c.caption;
				}
			}
			return "";
		}

		List<Book> ordered(List<Integer> ids) {
			List<Book> list = new ArrayList<Book>();
			for (Integer id : ids) {
				Book b = book(id.intValue());
				if (b != null) {
					list.add(b);
				}
			}
			return list;
		}
	}

	private final StubServer mServer;
	private final Map<String, Store> mStores = new LinkedHashMap<String, Store>();
	private final int mDefaultPageSize;
	private final int mGuessPageSize;

	BookStores(StubServer server) {
		mServer = server;
		ControlSite.Rules rules = server.readJson("rules.json", ControlSite.Rules.class);
		mDefaultPageSize = rules.defaultPageSize;
		mGuessPageSize = rules.guessPageSize;
		StoreInfo[] infos = server.readJson("stores.json", StoreInfo[].class);
		for (StoreInfo info : infos) {
			Store store = server.readJson(info.id + "/store.json", Store.class);
			store.info = info;
			store.users = new LinkedHashMap<String, Map<String, Object>>();
			for (Book b : store.books) {
				for (Chap c : b.chapters) {
					c.text = server.readText(info.id + "/text/" + c.chapterId + ".txt").trim();
				}
			}
			mStores.put(info.id, store);
		}
	}

	/** The stores in the order of stores.json. */
	List<Store> stores() {
		return new ArrayList<Store>(mStores.values());
	}

	/** {web_site, name, brief}: a WebSite as the app's beans read it. */
	Map<String, Object> webSite(Store store) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("web_site", mServer.getStoreUrl(store.info.id));
		m.put("name", store.info.name);
		m.put("brief", store.info.brief);
		return m;
	}

	/** The store whose base URL is webSite (its last path segment names the store), or null. */
	Store storeOf(String webSite) {
		if (webSite == null) {
			return null;
		}
		String s = webSite.trim();
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return mStores.get(s.substring(s.lastIndexOf('/') + 1));
	}

	Reply handle(Request req) throws IOException {
		String[] parts = req.path.substring(1).split("/", 2);
		Store store = mStores.get(parts[0]);
		if (store == null || parts.length < 2) {
			return Reply.notFound(req.path);
		}
		String page = parts[1];
		if (page.startsWith("cover/")) {
			return file(store.info.id + "/" + page, "image/png", req.path);
		}
		if ("book.html".equals(page)) {
			return bookPage(store, req);
		}
		if ("indexlist.php".equals(page)) {
			int p = req.needInt("page");
			int size = req.optInt("count", mDefaultPageSize);
			return books(store, page(store.ordered(store.indexOrder), p, size));
		}
		if ("toplist.php".equals(page)) {
			int p = req.needInt("page");
			int size = req.optInt("pagesize", mDefaultPageSize);
			return books(store, page(store.ordered(store.topOrder), p, size));
		}
		if ("category.php".equals(page)) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Category c : store.categories) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("categoryID", c.categoryID);
				m.put("caption", c.caption);
				m.put("shortName", c.shortName);
				list.add(m);
			}
			return Reply.json(StubServer.ok(list));
		}
		if ("categorylist.php".equals(page)) {
			int classpath = req.needInt("classpath");
			int p = req.needInt("page");
			int size = req.optInt("pagesize", mDefaultPageSize);
			List<Book> list = new ArrayList<Book>();
			for (Book b : store.books) {
				if (b.sortid == classpath) {
					list.add(b);
				}
			}
			return books(store, page(list, p, size));
		}
		if ("searchlist.php".equals(page)) {
			String key = req.need("key").toLowerCase();
			int p = req.optInt("page", 0);
			int size = req.optInt("pagesize", mDefaultPageSize);
			List<Book> list = new ArrayList<Book>();
			for (Book b : store.books) {
				if (b.articlename.toLowerCase().contains(key) || b.author.toLowerCase().contains(key)) {
					list.add(b);
				}
			}
			return books(store, page(list, p, size));
		}
		if ("hotsearchlist.php".equals(page)) {
			return Reply.json(StubServer.ok(store.hotWords));
		}
		if ("detail.php".equals(page)) {
			Book b = needBook(store, req);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("articleid", String.valueOf(b.articleID));
			m.put("articlename", b.articlename);
			m.put("author", b.author);
			m.put("intro", b.intro);
			m.put("size", b.size);
			List<Map<String, Object>> chapters = new ArrayList<Map<String, Object>>();
			for (Chap c : b.chapters) {
				Map<String, Object> cm = new LinkedHashMap<String, Object>();
				cm.put("chapterId", c.chapterId);
				cm.put("chapterName", c.chapterName);
				chapters.add(cm);
			}
			m.put("mChapterArr", chapters);
			return Reply.json(StubServer.ok(m));
		}
		if ("zhangjie.php".equals(page)) {
			// ContentJson is parsed from the top level: the text is "group".
			Book b = needBook(store, req);
			int chapterId = req.needInt("chapterid");
			for (Chap c : b.chapters) {
				if (c.chapterId == chapterId) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("resultStatus", Boolean.TRUE);
					m.put("group", c.text);
					return Reply.json(m);
				}
			}
			return Reply.json(StubServer.fail("1004", "章节不存在: " + chapterId));
		}
		if ("randomlist.php".equals(page)) {
			int articleId = req.needInt("articleid");
			int sortid = req.needInt("sortid");
			int p = req.optInt("page", 0);
			List<Book> list = new ArrayList<Book>();
			for (Book b : store.books) {
				if (b.sortid == sortid && b.articleID != articleId) {
					list.add(b);
				}
			}
			return books(store, page(list, p, mGuessPageSize));
		}
		if ("userreg.php".equals(page)) {
			return register(store, req);
		}
		return Reply.notFound(req.path);
	}

	private Reply register(Store store, Request req) {
		String name = req.need("username");
		String password = req.need("password");
		String email = req.need("email");
		synchronized (store.users) {
			if (store.users.containsKey(name)) {
				return Reply.json(StubServer.fail("1004", "用户名已存在"));
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("userid", store.users.size() + 1);
			user.put("username", name);
			user.put("email", email);
			Map<String, Object> stored = new LinkedHashMap<String, Object>(user);
			stored.put("password", password);
			store.users.put(name, stored);
			return Reply.json(StubServer.ok(user));
		}
	}

	private Book needBook(Store store, Request req) {
		int articleId = req.needInt("articleid");
		Book b = store.book(articleId);
		if (b == null) {
			throw new BadRequest("书籍不存在: " + articleId);
		}
		return b;
	}

	private Reply books(Store store, List<Book> books) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Book b : books) {
			list.add(bookWeb(store, b));
		}
		return Reply.json(StubServer.ok(list));
	}

	/** A BookWeb as the app's BookWeb.paraseJsonStr reads it. */
	Map<String, Object> bookWeb(Store store, Book b) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("articleID", b.articleID);
		m.put("articlename", b.articlename);
		m.put("shortname", b.shortname);
		m.put("author", b.author);
		m.put("intro", b.intro);
		m.put("size", b.size);
		m.put("sortid", b.sortid);
		m.put("caption", store.caption(b.sortid));
		m.put("lastchapter", b.chapters.isEmpty() ? "" : b.chapters.get(b.chapters.size() - 1).chapterName);
		m.put("picUrl", mServer.getStoreUrl(store.info.id) + "/cover/" + b.cover);
		return m;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		if (page < 0 || size <= 0) {
			throw new BadRequest("参数不正确: page=" + page + ", pagesize=" + size);
		}
		long from = (long) page * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	private Reply bookPage(Store store, Request req) {
		Book b = needBook(store, req);
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>").append(esc(b.articlename)).append("</title></head><body>");
		html.append("<h3>").append(esc(b.articlename)).append("</h3><p>").append(esc(b.author)).append("</p>");
		html.append("<p>").append(esc(b.intro)).append("</p>");
		for (Chap c : b.chapters) {
			html.append("<h4>").append(esc(c.chapterName)).append("</h4><p>")
					.append(esc(c.text).replace("\n", "<br/>")).append("</p>");
		}
		html.append("</body></html>");
		return Reply.bytes(html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A file of the data folder (no way out of it), or 404. */
	Reply file(String relPath, String contentType, String path) throws IOException {
		File f = new File(mServer.getDataDir(), relPath);
		if (relPath.contains("..") || !f.isFile()) {
			return Reply.notFound(path);
		}
		return Reply.bytes(Files.readAllBytes(f.toPath()), contentType);
	}

}
