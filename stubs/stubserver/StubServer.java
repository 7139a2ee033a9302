/*
 * Stand-in for the servers the app talks to, which can't be had here: the control server
 * (BiQuUpdateInfoGetter.HOST_NEW: /discuz/..., /user/..., /comment/...) and the book-store sites
 * (NetWorkSetting.URL_HOST and each WebSite.web_site: /detail.php, /zhangjie.php, ...). Two stores
 * are served under http://127.0.0.1:<port>/site1 and /site2.
 *
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 (default port 30700).
 * Its data are plain files in a data folder (stubs/stubserver/data, or the system property
 * stub.data.dir); users and comments live in memory while it runs.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer [-Dstub.port=PORT]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	public static final int DEFAULT_PORT = 30700;

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final String mHost;
	private final File mDataDir;
	private final ControlSite mControl;
	private final BookStores mStores;

	private StubServer(int port, File dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mHost = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mStores = new BookStores(this);
		mControl = new ControlSite(this, mStores);
		mExecutor = Executors.newFixedThreadPool(8);
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the default data folder. */
	public static StubServer start(int port) throws IOException {
		return start(port, findDataDir());
	}

	public static StubServer start(int port, File dataDir) throws IOException {
		StubServer server = new StubServer(port, dataDir);
		server.mServer.start();
		return server;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the value for -Dreader.control.host. */
	public String getHost() {
		return mHost;
	}

	/** The base URL of a store, e.g. "http://127.0.0.1:30700/site1". */
	public String getStoreUrl(String storeId) {
		return mHost + "/" + storeId;
	}

	public File getDataDir() {
		return mDataDir;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("stub.port", DEFAULT_PORT);
		if (args.length > 0) {
			port = Integer.parseInt(args[0].trim());
		}
		StubServer server = start(port);
		System.out.println("StubServer listening on " + server.getHost()
				+ " (stores " + server.getStoreUrl("site1") + ", " + server.getStoreUrl("site2") + ")");
		System.out.println("data: " + server.getDataDir().getAbsolutePath());
		System.out.println("control host setting: -Dreader.control.host=" + server.getHost());
		// Serves until the process is stopped (Ctrl-C).
		final StubServer running = server;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				running.stop();
			}
		});
		synchronized (StubServer.class) {
			try {
				while (true) {
					StubServer.class.wait();
				}
			} catch (InterruptedException e) {
				running.stop();
			}
		}
	}

	/**
	 * stub.data.dir when set; else stubs/stubserver/data below the working directory; else the
	 * same folder found by walking up from where the classes were loaded (target/classes).
	 */
	static File findDataDir() {
		String prop = System.getProperty("stub.data.dir");
		if (prop != null && prop.trim().length() > 0) {
			return new File(prop.trim()).getAbsoluteFile();
		}
		File dir = new File("stubs/stubserver/data").getAbsoluteFile();
		if (dir.isDirectory()) {
			return dir;
		}
		try {
			File f = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; f != null; f = f.getParentFile()) {
				File d = new File(f, "stubs/stubserver/data");
				if (d.isDirectory()) {
					return d;
				}
			}
		} catch (Exception e) {
			// falls through to the working-directory path
		}
		return dir;
	}

	// ---------------------------------------------------------------- data files

	String readText(String relPath) {
		try {
			return new String(Files.readAllBytes(new File(mDataDir, relPath).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stub data file missing: " + new File(mDataDir, relPath), e);
		}
	}

	/** A data file's JSON with every "${host}" replaced by this server's address. */
	<T> T readJson(String relPath, Class<T> type) {
		return GSON.fromJson(readText(relPath).replace("${host}", mHost), type);
	}

	// ---------------------------------------------------------------- requests

	/** A request's path and its parameters: the query, then a form or JSON body. */
	static class Request {
		final String method;
		final String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		String opt(String name) {
			return params.get(name);
		}

		String need(String name) {
			String value = params.get(name);
			if (value == null || value.trim().length() == 0) {
				throw new BadRequest("缺少参数: " + name);
			}
			return value.trim();
		}

		long needLong(String name) {
			String value = need(name);
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				throw new BadRequest("参数不正确: " + name + "=" + value);
			}
		}

		int needInt(String name) {
			long value = needLong(name);
			if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
				throw new BadRequest("参数不正确: " + name + "=" + value);
			}
			return (int) value;
		}

		int optInt(String name, int def) {
			String value = params.get(name);
			if (value == null || value.trim().length() == 0) {
				return def;
			}
			return needInt(name);
		}
	}

	/** A missing or malformed parameter: answered with resultStatus false and code 1004. */
	static class BadRequest extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadRequest(String message) {
			super(message);
		}
	}

	/** What a handler answers: JSON (an object for Gson) or raw bytes with a content type. */
	static class Reply {
		int status = 200;
		Object json;
		byte[] bytes;
		String contentType;

		static Reply json(Object body) {
			Reply r = new Reply();
			r.json = body;
			return r;
		}

		static Reply bytes(byte[] bytes, String contentType) {
			Reply r = new Reply();
			r.bytes = bytes;
			r.contentType = contentType;
			return r;
		}

		static Reply notFound(String path) {
			Reply r = json(fail("1004", "未知路径: " + path));
			r.status = 404;
			return r;
		}
	}

	/** The R* envelope of a success: {resultStatus:true, errorCode:"0", errorMessage:"", resultData}. */
	static Map<String, Object> ok(Object resultData) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resultStatus", Boolean.TRUE);
		m.put("errorCode", "0");
		m.put("errorMessage", "");
		if (resultData != null) {
			m.put("resultData", resultData);
		}
		return m;
	}

	static Map<String, Object> fail(String errorCode, String errorMessage) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resultStatus", Boolean.FALSE);
		m.put("errorCode", errorCode);
		m.put("errorMessage", errorMessage);
		return m;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request req = parse(exchange);
			if (req.path.startsWith("/discuz/") || req.path.startsWith("/user/") || req.path.startsWith("/comment/")
					|| req.path.startsWith("/notice/") || req.path.startsWith("/img/")) {
				reply = mControl.handle(req);
			} else {
				reply = mStores.handle(req);
			}
		} catch (BadRequest e) {
			reply = Reply.json(fail("1004", e.getMessage()));
		} catch (Exception e) {
			reply = Reply.json(fail("1005", "系统错误: " + e));
		}
		byte[] body;
		String type;
		if (reply.bytes != null) {
			body = reply.bytes;
			type = reply.contentType;
		} else {
			body = GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(reply.status, -1);
		} else {
			exchange.sendResponseHeaders(reply.status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		path = decode(path);
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Request req = new Request(exchange.getRequestMethod(), path);
		parseForm(exchange.getRequestURI().getRawQuery(), req.params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buf.write(chunk, 0, n);
		}
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			JsonObject obj;
			try {
				obj = JsonParser.parseString(body).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new BadRequest("请求内容不是有效的JSON");
			}
			for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
				JsonElement v = e.getValue();
				if (v != null && !v.isJsonNull()) {
					req.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
				}
			}
		} else if (body.length() > 0) {
			parseForm(body, req.params);
		}
		return req;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
