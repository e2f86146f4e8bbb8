/*
 * Stand-in for the app's backend, which can't be had: the in-memory data model of the stand-in
 * server (users, tokens, codes, labels, shares, comments, praises/stamps, topics, follows,
 * notifications, private messages, stored pictures, logs). Everything here is made by requests,
 * except the seed: the visitor account, the official account, the labels, the banners, the events
 * and the update package.
 */
package cn.selnevex.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Model {

	/** Id of the official account the message screens show with the app icon. */
	static final String OFFICIAL_ID = "q1606241412";
	static final String VISITOR_PHONE = "88888888888", VISITOR_PWD = "1234567";
	static final String BUCKET = "selnevex";

	static final class User {
		String id, phone = "", areaCode = "", password, nick = "", status = "N";
		String gender = "", age = "", province = "", city = "", thirdKey, thirdAvatar;
		List<Integer> secLabels = new ArrayList<>(), firstLabels = new ArrayList<>();
	}

	static final class Label {
		final int id, parent;
		final String name;
		Label(int id, String name, int parent) { this.id = id; this.name = name; this.parent = parent; }
	}

	static final class Code {
		String phone, code;
		long expires;
	}

	static final class Article {
		int id, funId;
		String userId, text, activityId;
		List<String> images = new ArrayList<>();
		long time;
		Set<String> viewers = new HashSet<>();
	}

	/** A praise (stamp == false) or stamp of one user on one article. */
	static final class Vote {
		int articleId;
		String userId;
		boolean stamp;
		long time;
	}

	static final class Comment {
		int id, articleId;
		String userId, text, type, reviewId, reviewUserId, image;
		long time;
	}

	static final class Topic {
		int id, funId, browse;
		String userId, text;
		List<String> images = new ArrayList<>();
		long time;
		Set<String> followers = new HashSet<>();
	}

	static final class TopicComment {
		int id, topicId;
		String userId, text, type, reviewId, reviewUserId;
		List<String> images = new ArrayList<>();
		long time;
	}

	static final class Follow {
		int id;
		String from, to;
		long time;
	}

	/** A comment or praise notification; type "p" = praise, "c" = comment. */
	static final class Notice {
		int id, articleId, commentId;
		String to, actorId, type;
		boolean read;
		long time;
	}

	static final class Message {
		int id;
		String from, to, text;
		boolean read;
		long time;
	}

	static final class Banner {
		int id, funId;
		String title, imageKey, html;
		long time;
	}

	String base = "http://127.0.0.1:0";
	int versionCode = 1;
	private int seq = 100;
	private long userSeq = 1700000000L;

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, Code> codes = new HashMap<>();
	final Map<String, String> lastCodes = new HashMap<>();
	final List<Label> labels = new ArrayList<>();
	final List<Article> articles = new ArrayList<>();
	final List<Vote> votes = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Topic> topics = new ArrayList<>();
	final List<TopicComment> topicComments = new ArrayList<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<Banner> banners = new ArrayList<>();
	/** The events' titles; event n's page is active.html?id=n. */
	final List<String> events = List.of("读书周", "城市夜跑", "周末露营");
	final List<Map<String, String>> reports = new ArrayList<>(), feedback = new ArrayList<>(),
			loginLogs = new ArrayList<>(), errorLogs = new ArrayList<>();
	final Map<String, byte[]> objects = new HashMap<>();
	final Map<String, String> objectTypes = new HashMap<>();

	Model() {
		String[][] tree = {
				{ "文艺范", "读书", "电影", "音乐" }, { "爱运动", "跑步", "篮球", "瑜伽" },
				{ "宅着", "动漫", "游戏", "追剧" }, { "数码控", "手机", "电脑", "相机" },
				{ "爱时尚", "穿搭", "美妆", "发型" }, { "爱旅行", "自驾", "徒步", "露营" },
				{ "爱手工", "编织", "木工", "折纸" }, { "会生活", "烘焙", "养花", "宠物" } };
		for (int i = 0; i < tree.length; i++) {
			labels.add(new Label(i + 1, tree[i][0], 0));
			for (int j = 1; j < tree[i].length; j++)
				labels.add(new Label((i + 1) * 10 + j, tree[i][j], i + 1));
		}
		User official = newUser(OFFICIAL_ID);
		official.nick = "官方号";
		official.status = "A";
		User visitor = newUser(null);
		visitor.phone = VISITOR_PHONE;
		visitor.password = VISITOR_PWD;
		visitor.nick = "游客";
		visitor.status = "A";
		String[][] b = { { "读书周", "11" }, { "一起跑步", "21" }, { "出发去旅行", "61" } };
		int[] colours = { 0xd9534f, 0x5cb85c, 0x337ab7 };
		for (int i = 0; i < b.length; i++) {
			Banner banner = new Banner();
			banner.id = i + 1;
			banner.title = b[i][0];
			banner.funId = Integer.parseInt(b[i][1]);
			banner.imageKey = "banner/" + banner.id + ".png";
			banner.html = "<h1>" + banner.title + "</h1>";
			banner.time = System.currentTimeMillis();
			objects.put(banner.imageKey, png(320, 120, colours[i]));
			objectTypes.put(banner.imageKey, "image/png");
			banners.add(banner);
		}
		objects.put("download/selnevex.apk", apk());
		objectTypes.put("download/selnevex.apk", "application/vnd.android.package-archive");
	}

	/** The update /user/getVersionInfo offers: a small zip (as an APK is), not signed like the app. */
	static byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"cn.selnevex\"/>".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A plain picture of one colour (the banners' art). */
	static byte[] png(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	int nextId() { return ++seq; }

	User newUser(String id) {
		User u = new User();
		u.id = id != null ? id : "q" + (++userSeq);
		users.put(u.id, u);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.phone.length() > 0 && u.phone.equals(phone)) return u;
		return null;
	}

	String issueToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		return t;
	}

	User byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	// ---- labels ----

	Label label(int id) {
		for (Label l : labels) if (l.id == id) return l;
		return null;
	}

	Label label(String id) {
		try {
			return label(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	List<Label> children(int parent) {
		List<Label> out = new ArrayList<>();
		for (Label l : labels) if (l.parent == parent) out.add(l);
		return out;
	}

	// ---- urls, names, counters ----

	String url(String key) { return base + "/" + key; }

	/** The avatar URL of a user: the uploaded picture, else a third-party one, else the fixed key. */
	String avatar(User u) {
		String key = "user_avatar/" + u.id;
		if (!objects.containsKey(key) && u.thirdAvatar != null && u.thirdAvatar.length() > 0) return u.thirdAvatar;
		return url(key);
	}

	static String time(long ms) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
				.format(Instant.ofEpochMilli(ms));
	}

	/** Conversation key of two users: both ids, smaller first, comma between. */
	static String idSum(String a, String b) {
		return a.compareTo(b) <= 0 ? a + "," + b : b + "," + a;
	}

	Article article(String id) {
		for (Article a : articles) if (String.valueOf(a.id).equals(id)) return a;
		return null;
	}

	Topic topic(String id) {
		for (Topic t : topics) if (String.valueOf(t.id).equals(id)) return t;
		return null;
	}

	Vote vote(String userId, int articleId) {
		for (Vote v : votes) if (v.articleId == articleId && v.userId.equals(userId)) return v;
		return null;
	}

	int count(int articleId, boolean stamp) {
		int n = 0;
		for (Vote v : votes) if (v.articleId == articleId && v.stamp == stamp) n++;
		return n;
	}

	int commentCount(int articleId) {
		int n = 0;
		for (Comment c : comments) if (c.articleId == articleId) n++;
		return n;
	}

	int articleCount(String userId) {
		int n = 0;
		for (Article a : articles) if (a.userId.equals(userId)) n++;
		return n;
	}

	/** Praises received on the user's shares. */
	int praiseCount(String userId) {
		int n = 0;
		for (Article a : articles) if (a.userId.equals(userId)) n += count(a.id, false);
		return n;
	}

	int fansCount(String userId) {
		int n = 0;
		for (Follow f : follows) if (f.to.equals(userId)) n++;
		return n;
	}

	/** Comments received on the user's shares. */
	int commentsReceived(String userId) {
		int n = 0;
		for (Article a : articles) if (a.userId.equals(userId)) n += commentCount(a.id);
		return n;
	}

	Follow follow(String from, String to) {
		for (Follow f : follows) if (f.from.equals(from) && f.to.equals(to)) return f;
		return null;
	}

	int topicJoins(int topicId) {
		int n = 0;
		for (TopicComment c : topicComments) if (c.topicId == topicId) n++;
		return n;
	}

	/** Turns the app's comma lists of OSS names and dirs into object keys; "#" or "" means none. */
	static List<String> keys(String names, String dirs) {
		List<String> out = new ArrayList<>();
		if (names == null || names.trim().isEmpty() || names.trim().equals("#")) return out;
		String[] n = names.split(","), d = dirs == null ? new String[0] : dirs.split(",");
		for (int i = 0; i < n.length; i++) {
			String name = n[i].trim(), dir = i < d.length ? d[i].trim() : "";
			if (name.isEmpty() || name.equals("#")) continue;
			if (dir.equals("#")) dir = "";
			out.add(dir + name);
		}
		return out;
	}

	static String ids(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer i : ids) sb.append(sb.length() > 0 ? "," : "").append(i);
		return sb.toString();
	}
}
