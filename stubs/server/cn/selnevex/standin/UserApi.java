/*
 * Stand-in for the app's backend, which can't be had: the stand-in server's endpoints for sign-up
 * and sign-in (SMS codes, passwords, tokens, third-party login), labels, the user's profile,
 * interests and albums, notifications, private messages, feedback, version info and logs.
 */
package cn.selnevex.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

import cn.selnevex.standin.Model.Article;
import cn.selnevex.standin.Model.Label;
import cn.selnevex.standin.Model.Message;
import cn.selnevex.standin.Model.Notice;
import cn.selnevex.standin.Model.User;
import cn.selnevex.standin.StandInServer.Req;
import cn.selnevex.standin.StandInServer.Route;

final class UserApi extends Api {

	private static final long CODE_LIFE = 10 * 60 * 1000L;
	private final SecureRandom random = new SecureRandom();

	UserApi(Model m) { super(m); }

	@Override
	void register(Map<String, Route> r) {
		// sign-up / sign-in
		r.put("/user/sendVerificationCode/", this::sendCode);
		r.put("/user/sendVerificationCode_18/", this::sendCode);
		r.put("/user/registerUser_18", this::registerUser);
		r.put("/user/login_18", this::loginByCode);
		r.put("/user/login", this::login);
		r.put("/user/loginThird15", this::loginThird);
		r.put("/user/resetPassword", this::resetPassword);
		r.put("/user/isValidToken/", q -> code(m.byToken(q.tail) != null ? "OK" : "ERR_USER_NOT_LOGIN"));
		r.put("/user/setUserInfo", this::setUserInfo);
		r.put("/user/updateUserStatus", q -> { q.need().status = "A"; return ok(); });
		r.put("/share/init", this::init);
		r.put("/user/loginLog", q -> { m.loginLogs.add(q.p); return ok(); });
		// labels
		r.put("/user/getFun12", this::fun12);
		r.put("/user/querySecondFunLabels", this::allSecond);
		r.put("/user/getUserFunLabels", q -> { User u = q.need();
			return ok(arr(List.of(obj("u_fun_label_ids", Model.ids(u.secLabels), "u_fun_image_ids", Model.ids(u.firstLabels))))); });
		r.put("/user/setUserSecondFunLabels", q -> { User u = q.need();
			u.secLabels = labelIds(q.get("strAyy"), false);
			u.status = "A"; // the last step of sign-up
			return ok(); });
		r.put("/user/setUserImageFunLabels", q -> { q.need().firstLabels = labelIds(q.get("strAyy"), true); return ok(); });
		r.put("/funlables/first/getall", q -> ok(labels(m.children(0))));
		r.put("/funlables/getFirstFunLabels", this::firstOf);
		// profile
		r.put("/share/getUseInfo", this::useInfo);
		r.put("/share/getUseInfo12", this::othersInfo);
		r.put("/user/getAbsentInfo", this::absentInfo);
		r.put("/user/updateNickName", q -> { q.need().nick = q.get("name"); return ok(); });
		r.put("/user/updateGender", q -> { User u = q.need();
			if (!q.get("gender").matches("[12]")) throw fail("failed");
			u.gender = q.get("gender");
			return ok(); });
		r.put("/user/updateTimeId", q -> { q.need().age = q.get("time"); return ok(); });
		r.put("/user/updateAddress", q -> { User u = q.need();
			u.province = q.get("province_id");
			u.city = q.get("city_id");
			return ok(); });
		r.put("/user/getMyInterests", q -> interests(q.get("userID"), "myIntetrests"));
		r.put("/user/allInterests", q -> interests(q.get("userID"), "allIntetrests"));
		r.put("/user/getMyPhotos", this::photos);
		r.put("/user/getMorePhotos", this::morePhotos);
		// notifications and private messages
		r.put("/user/getCommentAndPraise_18", this::notices);
		r.put("/user/readComment", q -> readNotices(q, false));
		r.put("/user/getUnreadPraise", q -> readNotices(q, true));
		r.put("/user/getSmsList", this::conversations);
		r.put("/user/getSms", this::conversation);
		r.put("/sms/sendMessage", this::sendMessage);
		r.put("/user/cleanUnreadSms", q -> { User me = q.need(); markRead(me, partner(me, q.get("id_sum"))); return ok(); });
		// misc
		r.put("/user/insertFeedback", q -> { User u = q.need();
			m.feedback.add(row("u_id", u.id, "content", q.get("content"), "phone", q.get("phone")));
			return ok(); });
		r.put("/user/getVersionInfo", q -> ok(obj("version", String.valueOf(m.versionCode),
				"down_url", m.url("download/selnevex.apk"))));
		r.put("/share/addError", q -> { m.errorLogs.add(q.p); return ok(); });
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> out = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) out.put(kv[i], kv[i + 1]);
		return out;
	}

	// ---- sign-up / sign-in ----

	private JsonObject sendCode(Req q) {
		String phone = q.tail;
		if (!phone.matches("\\d{11}")) throw fail("B0201");
		String code = String.format("%04d", random.nextInt(10000)), id = UUID.randomUUID().toString().replace("-", "");
		m.codes.values().removeIf(c -> c.phone.equals(phone)); // only the latest code counts
		Model.Code c = new Model.Code();
		c.phone = phone;
		c.code = code;
		c.expires = System.currentTimeMillis() + CODE_LIFE;
		m.codes.put(id, c);
		m.lastCodes.put(phone, code);
		// No text message is sent here: the code is only printed to the console and kept in
		// lastCodes, where StandInServer.lastCode reads it back.
		System.out.println("[stand-in SMS] to " + phone + ": verification code " + code);
		JsonObject o = code("OK");
		o.addProperty("data", id);
		return o;
	}

	private void checkCode(String phone, String code, String codeId) {
		Model.Code c = m.codes.get(codeId);
		if (c == null || c.expires < System.currentTimeMillis()) throw fail("B0202");
		if (!c.phone.equals(phone) || !c.code.equals(code)) throw fail("B0200");
	}

	private JsonObject registerUser(Req q) {
		String phone = q.get("u_name");
		checkCode(phone, q.get("u_num"), q.get("u_secCode"));
		if (m.byPhone(phone) != null) throw fail("ERR_USER_EXISTS");
		User u = m.newUser(null);
		u.phone = phone;
		u.areaCode = q.get("area_code");
		return code("OK");
	}

	private JsonObject loginBody(User u) {
		return ok(obj("uStatus", u.status, "u_name", u.phone, "access_token", m.issueToken(u), "userId", u.id,
				"detail", obj("u_id", u.id, "u_nickName", u.nick, "u_fun_label_ids", Model.ids(u.secLabels))));
	}

	private JsonObject loginByCode(Req q) {
		String phone = q.get("u_name");
		checkCode(phone, q.get("u_num"), q.get("u_secCode"));
		User u = m.byPhone(phone);
		if (u == null) throw fail("B0101");
		return loginBody(u);
	}

	private JsonObject login(Req q) {
		User u = m.byPhone(q.get("u_name"));
		if (u == null) throw fail("B0101");
		if (u.password == null || !u.password.equals(q.get("u_pwd"))) throw fail("B0100");
		return loginBody(u);
	}

	private JsonObject loginThird(Req q) {
		String key = q.get("type") + ":" + q.get("u_id");
		User u = null;
		for (User x : m.users.values()) if (key.equals(x.thirdKey)) u = x;
		if (u == null) {
			u = m.newUser(null);
			u.thirdKey = key;
			u.nick = q.get("nickName");
			u.thirdAvatar = q.get("avatarURL");
			u.status = "A";
		}
		return ok(obj("u_token", m.issueToken(u), "u_id", u.id, "nickName", u.nick));
	}

	private JsonObject resetPassword(Req q) {
		String phone = q.get("phone");
		checkCode(phone, q.get("securityCode"), q.get("securityCodeId"));
		User u = m.byPhone(phone);
		if (u == null) throw fail("B0101");
		if (!q.get("newPassword").matches("\\w{6,16}")) throw fail("ERR_PASSWORD_OR_USER_NAME_FORMAT_INVALID");
		u.password = q.get("newPassword");
		return code("OK");
	}

	private JsonObject setUserInfo(Req q) {
		User u = q.need();
		u.nick = q.get("nickName");
		u.age = q.get("ageLabel");
		u.gender = q.get("gender");
		u.province = q.get("provinceId");
		u.city = q.get("cityId");
		return ok();
	}

	/** Share addresses and the OSS settings: the OSS endpoint is this server. */
	private JsonObject init(Req q) {
		q.need();
		String web = m.base + "/web/";
		// The access key and secret are fixed strings and the endpoint is this server itself, so
		// the OSS SDK's uploads go to this server's in-memory object store rather than to Aliyun
		// OSS.
		return ok(obj("shareActivitUrl", web + "active.html?id=", "shareUrl", web + "share.html?id=",
				"shareTopicUrl", web + "topic.html?id=", "bucketName", Model.BUCKET, "endpoint", m.base,
				"accessKeyId", "stand-in-key", "accessKeySecret", "stand-in-secret"));
	}

	// ---- labels ----

	/** First-level labels with their children, compact and with "id" before "name" (the app cuts ids out of the text). */
	private JsonObject fun12(Req q) {
		List<JsonObject> out = new ArrayList<>();
		for (Label l : m.children(0)) out.add(obj("id", l.id, "name", l.name, "secondFun", labels(m.children(l.id))));
		return ok(arr(out));
	}

	private JsonObject allSecond(Req q) {
		List<JsonObject> out = new ArrayList<>();
		for (Label l : m.labels) if (l.parent > 0) out.add(obj("id", l.id, "name", l.name, "parent_id", l.parent));
		return ok(arr(out));
	}

	private JsonObject firstOf(Req q) {
		Label l = m.label(q.get("secondFunLabelId"));
		if (l == null || l.parent == 0) throw fail("failed");
		Label first = m.label(l.parent);
		return ok(obj("firstFunLabel", obj("id", first.id, "name", first.name), "secondFunLabels", labels(m.children(first.id))));
	}

	// ---- profile ----

	private JsonObject useInfo(Req q) {
		User u = q.need();
		return ok(obj("u_id", u.id, "u_avatar", m.avatar(u), "u_nickName", u.nick,
				"praise_num", String.valueOf(m.praiseCount(u.id)), "fans_num", String.valueOf(m.fansCount(u.id)),
				"article_num", String.valueOf(m.articleCount(u.id)), "userFunLabels", labelsOf(u.firstLabels),
				"userSecLabels", labelsOf(u.secLabels), "gender", u.gender, "ageLabel", u.age,
				"provinceId", u.province, "cityId", u.city));
	}

	private JsonObject othersInfo(Req q) {
		User me = q.need(), u = user(q.get("to_u_id"));
		return ok(obj("id", u.id, "u_nickName", u.nick, "u_avatar", m.avatar(u), "article_num", m.articleCount(u.id),
				"praise_num", String.valueOf(m.praiseCount(u.id)), "fans_num", String.valueOf(m.fansCount(u.id)),
				"idsum", Model.idSum(me.id, u.id), "isAttention", m.follow(me.id, u.id) != null,
				"userFunLabels", labelsOf(u.firstLabels)));
	}

	private JsonObject absentInfo(Req q) {
		User u = q.need();
		boolean[] has = { !u.firstLabels.isEmpty(), !u.secLabels.isEmpty(), !u.gender.isEmpty(),
				!u.province.isEmpty(), !u.city.isEmpty(), !u.age.isEmpty() };
		int missing = 0;
		for (boolean b : has) if (!b) missing++;
		return ok(obj("number", String.valueOf(missing), "image", has[0], "funLabel", has[1], "gender", has[2],
				"province", has[3], "city", has[4], "time", has[5]));
	}

	/** Labels the user shared in (most shares first) with counts; chosen labels without shares are "new". */
	private JsonObject interests(String userId, String key) {
		User u = user(userId);
		Map<Integer, int[]> stats = new LinkedHashMap<>(); // label -> shares, praises
		for (Article a : m.articles)
			if (a.userId.equals(u.id)) {
				int[] s = stats.computeIfAbsent(a.funId, k -> new int[2]);
				s[0]++;
				s[1] += m.count(a.id, false);
			}
		List<Integer> order = new ArrayList<>(stats.keySet());
		order.sort((x, y) -> stats.get(y)[0] != stats.get(x)[0] ? stats.get(y)[0] - stats.get(x)[0] : x - y);
		List<JsonObject> mine = new ArrayList<>(), fresh = new ArrayList<>();
		for (Integer id : order) {
			int fans = 0;
			for (User x : m.users.values()) if (x.secLabels.contains(id)) fans++;
			mine.add(obj("fun_id", String.valueOf(id), "fun_name", m.label(id).name, "fans_num", fans,
					"share_num", stats.get(id)[0], "praise_number", stats.get(id)[1]));
		}
		for (Integer id : u.secLabels)
			if (!stats.containsKey(id)) fresh.add(obj("id", String.valueOf(id), "name", m.label(id).name));
		return ok(obj(key, arr(mine), "newInterests", arr(fresh)));
	}

	/** The user's pictures grouped by label, newest share first. */
	private JsonObject photos(Req q) {
		User u = user(q.get("userID"));
		Map<Integer, List<JsonObject>> groups = new LinkedHashMap<>();
		for (int i = m.articles.size() - 1; i >= 0; i--) {
			Article a = m.articles.get(i);
			if (a.userId.equals(u.id))
				for (String img : a.images)
					groups.computeIfAbsent(a.funId, k -> new ArrayList<>()).add(obj("img_path", m.url(img),
							"context", a.text, "shareID", String.valueOf(a.id), "funName", m.label(a.funId).name));
		}
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<Integer, List<JsonObject>> g : groups.entrySet())
			out.add(obj("shareImgNum", g.getValue().size(), "funName", m.label(g.getKey()).name,
					"funID", String.valueOf(g.getKey()), "imgList", arr(g.getValue().subList(0, Math.min(8, g.getValue().size())))));
		return ok(arr(out));
	}

	private JsonObject morePhotos(Req q) {
		User u = user(q.get("userID"));
		int fun = num(q.get("funID"));
		List<JsonObject> out = new ArrayList<>();
		for (int i = m.articles.size() - 1; i >= 0; i--) {
			Article a = m.articles.get(i);
			if (a.userId.equals(u.id) && a.funId == fun)
				for (String img : a.images)
					out.add(obj("img_path", m.url(img), "context", a.text, "shareID", a.id, "funName", m.label(a.funId).name));
		}
		return ok(arr(out));
	}

	// ---- notifications ----

	/** A notification as the app reads it: the actor's avatar URL goes in create_user_id. */
	private JsonObject notice(Notice n) {
		Article a = null;
		for (Article x : m.articles) if (x.id == n.articleId) a = x;
		User actor = m.users.get(n.actorId);
		return obj("id", n.id, "article_id", String.valueOf(n.articleId), "article_create_user_id", a.userId,
				"create_user_id", m.avatar(actor), "u_nickName", actor.nick,
				"img_path", a.images.isEmpty() ? "" : m.url(a.images.get(0)), "type", n.type,
				"read_status", n.read ? "1" : "0", "create_date", Model.time(n.time));
	}

	private JsonObject notices(Req q) {
		User me = q.need();
		List<Notice> read = new ArrayList<>();
		List<JsonObject> unread = new ArrayList<>();
		for (int i = m.notices.size() - 1; i >= 0; i--) {
			Notice n = m.notices.get(i);
			if (!n.to.equals(me.id)) continue;
			if (n.read) read.add(n);
			else unread.add(notice(n));
		}
		List<JsonObject> page = new ArrayList<>();
		for (Notice n : page(read, x -> x.id, q.get("lastId"))) page.add(notice(n));
		if (num(q.get("lastId")) != -1) return ok(arr(page));
		return ok(arr(List.of(obj("notReadList", arr(unread), "ReadList", arr(page)))));
	}

	private JsonObject readNotices(Req q, boolean praise) {
		User me = q.need();
		int article = num(q.get("article_id"));
		for (Notice n : m.notices)
			if (n.to.equals(me.id) && n.articleId == article && n.type.equals("p") == praise) n.read = true;
		return ok();
	}

	// ---- private messages ----

	/** The other user of a conversation key that holds me. */
	private User partner(User me, String idSum) {
		String[] ids = idSum.split(",");
		if (ids.length != 2 || !(ids[0].equals(me.id) || ids[1].equals(me.id))) throw fail("failed");
		return user(ids[0].equals(me.id) ? ids[1] : ids[0]);
	}

	private boolean between(Message x, User a, User b) {
		return x.from.equals(a.id) && x.to.equals(b.id) || x.from.equals(b.id) && x.to.equals(a.id);
	}

	private void markRead(User me, User other) {
		for (Message x : m.messages) if (x.to.equals(me.id) && x.from.equals(other.id)) x.read = true;
	}

	private JsonObject conversations(Req q) {
		User me = q.need();
		Map<String, Message> latest = new LinkedHashMap<>(); // partner -> newest message, newest first
		Map<String, Integer> unread = new HashMap<>();
		for (int i = m.messages.size() - 1; i >= 0; i--) {
			Message x = m.messages.get(i);
			if (!x.from.equals(me.id) && !x.to.equals(me.id)) continue;
			String other = x.from.equals(me.id) ? x.to : x.from;
			latest.putIfAbsent(other, x);
			if (x.to.equals(me.id) && !x.read) unread.merge(other, 1, Integer::sum);
		}
		List<JsonObject> out = new ArrayList<>();
		for (Map.Entry<String, Message> e : latest.entrySet()) {
			Message x = e.getValue();
			User from = m.users.get(x.from), to = m.users.get(x.to);
			out.add(obj("sms_id", String.valueOf(x.id), "u_id", from.id, "u_nickname", from.nick, "u_icon", m.avatar(from),
					"to_u_id", to.id, "to_u_nickname", to.nick, "to_u_icon", m.avatar(to), "content", x.text,
					"create_time", String.valueOf(x.time), "unread_sum", String.valueOf(unread.getOrDefault(e.getKey(), 0)),
					"id_sum", Model.idSum(from.id, to.id)));
		}
		return ok(arr(out));
	}

	/** Messages of one conversation, newest first: the latest 20 for usePage "1", all for "0". */
	private JsonObject conversation(Req q) {
		User me = q.need(), other = partner(me, q.get("id_sum"));
		boolean latest = q.get("usePage").equals("1");
		List<JsonObject> out = new ArrayList<>();
		for (int i = m.messages.size() - 1; i >= 0 && !(latest && out.size() == PAGE); i--) {
			Message x = m.messages.get(i);
			if (between(x, me, other)) out.add(message(x));
		}
		markRead(me, other);
		return ok(arr(out));
	}

	private JsonObject message(Message x) {
		User from = m.users.get(x.from);
		return obj("sms_id", String.valueOf(x.id), "u_id", from.id, "u_icon", m.avatar(from), "content", x.text,
				"create_time", String.valueOf(x.time), "id_sum", Model.idSum(x.from, x.to));
	}

	private JsonObject sendMessage(Req q) {
		User me = q.need(), to = user(q.get("toUserId"));
		Message x = new Message();
		x.id = m.nextId();
		x.from = me.id;
		x.to = to.id;
		x.text = q.get("messageContent");
		x.time = System.currentTimeMillis();
		x.read = to == me;
		m.messages.add(x);
		return ok(message(x));
	}
}
