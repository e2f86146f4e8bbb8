/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that serves
 * the app's API under /web (data kept in memory, made by the requests), takes the picture uploads
 * the Aliyun OSS SDK sends (PUT of an object key) and serves the stored pictures back by URL, as
 * it does the update package it makes.
 * Start it with StandInServer.start(port) (0 = a free port) or from the command line.
 */
package cn.selnevex.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

	/** One endpoint: reads the request, answers a JSON object. */
	interface Route {
		JsonElement handle(Req q);
	}

	/** Ends a handler with the answer {"code": code}. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code) {
			super(code, null, false, false);
			this.code = code;
		}
	}

	/** The parameters of one API call (query, form or JSON body) and who sends it. */
	static final class Req {
		final Model m;
		final Map<String, String> p;
		final String tail;

		Req(Model m, Map<String, String> p, String tail) {
			this.m = m;
			this.p = p;
			this.tail = tail;
		}

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		/** The user of the userToken parameter, or null. */
		Model.User me() { return m.byToken(p.get("userToken")); }

		Model.User need() {
			Model.User u = me();
			if (u == null) throw new Fail("ERR_USER_NOT_LOGIN");
			return u;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Model model = new Model();
	private final Map<String, Route> routes = new HashMap<>();
	private final ShareApi shares;
	private final HttpServer http;
	private final ExecutorService pool;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		model.base = "http://127.0.0.1:" + port();
		new UserApi(model).register(routes);
		shares = new ShareApi(model);
		shares.register(routes);
	}

	/** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
	public static StandInServer start(int port) {
		try {
			StandInServer s = new StandInServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	/** The address the app's requests go to: "http://127.0.0.1:PORT/web". */
	public String baseUrl() { return "http://127.0.0.1:" + port() + "/web"; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code "sent" to a phone (as printed on the console), or null. */
	public String lastCode(String phone) {
		synchronized (model) {
			return model.lastCodes.get(phone);
		}
	}

	/** Copies of what the app posted to /user/loginLog, or (errors) to /share/addError. */
	public List<Map<String, String>> logs(boolean errors) {
		synchronized (model) {
			return new ArrayList<>(errors ? model.errorLogs : model.loginLogs);
		}
	}

	/** Copies of the reports of shares and topics the app sent (who, and which share or topic). */
	public List<Map<String, String>> reports() {
		synchronized (model) {
			return new ArrayList<>(model.reports);
		}
	}

	/** Sets the version code /user/getVersionInfo offers (an app with a lower code is offered an update). */
	public void setVersion(int versionCode) {
		synchronized (model) {
			model.versionCode = versionCode;
		}
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083);
		System.out.println("Stand-in server listening on " + s.baseUrl());
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = path(ex.getRequestURI());
			String method = ex.getRequestMethod();
			if (path.startsWith("/web/")) {
				if (path.endsWith(".html")) page(ex, path.substring(5));
				else api(ex, path.substring(4));
			} else if (method.equals("PUT")) {
				putObject(ex, path);
			} else {
				getObject(ex, path, method.equals("HEAD"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The request path; "//key" (which URI reads as an authority) is kept whole. */
	private static String path(URI uri) {
		String raw = uri.getScheme() == null && uri.getRawAuthority() != null
				? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
		return decode(raw == null ? "" : raw, false);
	}

	private void api(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.contains("json") && body.length > 0) {
			JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet())
				p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1), p);
		}
		Route route = routes.get(path);
		String tail = "";
		if (route == null) {
			for (Map.Entry<String, Route> e : routes.entrySet())
				if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
					route = e.getValue();
					tail = path.substring(e.getKey().length());
				}
		}
		JsonElement out;
		int status = 200;
		if (route == null) {
			status = 404;
			out = Api.code("failed");
		} else {
			synchronized (model) {
				try {
					out = route.handle(new Req(model, p, tail));
				} catch (Fail f) {
					out = Api.code(f.code);
				}
			}
		}
		send(ex, status, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private void page(HttpExchange ex, String name) throws IOException {
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		String html;
		synchronized (model) {
			html = shares.page(name, String.valueOf(p.get("id")));
		}
		if (html == null) send(ex, 404, "text/plain;charset=UTF-8", new byte[0]);
		else send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** An OSS upload: the path is the object key (maybe after a "/" or the bucket name). */
	private void putObject(HttpExchange ex, String path) throws IOException {
		byte[] data = ex.getRequestBody().readAllBytes();
		String key = key(path);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		synchronized (model) {
			model.objects.put(key, data);
			model.objectTypes.put(key, type == null || !type.startsWith("image/") ? sniff(data) : type);
		}
		ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
		ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
		ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
		ex.sendResponseHeaders(200, -1);
	}

	/** A stored picture (or the update package); an OSS style suffix such as "@!small" is ignored. */
	private void getObject(HttpExchange ex, String path, boolean head) throws IOException {
		String key = key(path);
		int style = key.indexOf("@!");
		if (style >= 0) key = key.substring(0, style);
		byte[] data;
		String type;
		synchronized (model) {
			data = model.objects.get(key);
			type = model.objectTypes.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain;charset=UTF-8", new byte[0]);
		} else if (head) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, -1);
		} else {
			send(ex, 200, type, data);
		}
	}

	private static String key(String path) {
		String key = path.replaceFirst("^/+", "");
		return key.startsWith(Model.BUCKET + "/") ? key.substring(Model.BUCKET.length() + 1) : key;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- decoding and checksums ----

	/** Reads url-encoded pairs (UTF-8, percent-encoded or raw) into the map. */
	static void form(String raw, Map<String, String> out) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			out.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
		}
	}

	/** Percent-decodes at byte level; text read as ISO-8859-1 chars that hold raw UTF-8 bytes comes out right. */
	static String decode(String s, boolean plusIsSpace) {
		boolean bytes = true;
		for (int i = 0; i < s.length(); i++) if (s.charAt(i) > 0xff) bytes = false;
		byte[] in = s.getBytes(bytes ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			int b = in[i];
			if (b == '+' && plusIsSpace) {
				out.write(' ');
			} else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
			} else {
				out.write(b);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
	static long crc64(byte[] data) {
		long crc = -1L;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
		}
		return ~crc;
	}

	private static String sniff(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
		if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
		if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B') return "image/webp";
		return "application/octet-stream";
	}

}
