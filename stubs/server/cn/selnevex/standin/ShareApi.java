/*
 * Stand-in for the app's backend, which can't be had: the stand-in server's endpoints for banners,
 * shares (feeds, detail, publish, delete, report, history), comments, praise and stamps, topics
 * and topic comments, follows of users and topics, and the plain web pages behind share links,
 * banners and events.
 */
package cn.selnevex.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.selnevex.standin.Model.Article;
import cn.selnevex.standin.Model.Banner;
import cn.selnevex.standin.Model.Comment;
import cn.selnevex.standin.Model.Follow;
import cn.selnevex.standin.Model.Label;
import cn.selnevex.standin.Model.Notice;
import cn.selnevex.standin.Model.Topic;
import cn.selnevex.standin.Model.TopicComment;
import cn.selnevex.standin.Model.User;
import cn.selnevex.standin.Model.Vote;
import cn.selnevex.standin.StandInServer.Req;
import cn.selnevex.standin.StandInServer.Route;

final class ShareApi extends Api {

	ShareApi(Model m) { super(m); }

	@Override
	void register(Map<String, Route> r) {
		r.put("/share/getBannerList", this::banners);
		// shares
		r.put("/share/getShareArticleList_18", q -> ok(obj("article", shares(q, a -> true))));
		r.put("/share/forFirstLabels_18", q -> { int first = num(q.get("firstLabelId"));
			return ok(obj("article", shares(q, a -> m.label(a.funId).parent == first),
					"secondFunLabels", labels(m.children(first)))); });
		r.put("/share/getFunShareArticleList_18", q -> { Label l = m.label(q.get("fun_id"));
			int fun = l == null ? -1 : l.id;
			return ok(obj("article", shares(q, a -> a.funId == fun),
					"secondFunLabels", labels(l == null ? List.of() : m.children(l.parent)))); });
		r.put("/share/getShareArticleDetail", this::detail);
		r.put("/share/addShareArticle", this::addShare);
		r.put("/share/deleteShareArticle", this::deleteShare);
		r.put("/share/reportArticle", q -> { m.reports.add(Map.of("u_id", q.need().id, "article_id", q.get("a_id"))); return ok(); });
		r.put("/share/myRecord_18", q -> { User me = q.need(); String fun = q.get("funId");
			return ok(obj("share", shares(q, a -> a.userId.equals(me.id) && (fun.equals("N") || String.valueOf(a.funId).equals(fun))))); });
		r.put("/share/othersHome_18", q -> { User u = user(q.get("to_u_id")); return ok(shares(q, a -> a.userId.equals(u.id))); });
		// comments, praise, stamps
		r.put("/share/getCommentList", this::comments);
		r.put("/share/addComment", this::addComment);
		r.put("/share/delComment", this::delComment);
		r.put("/share/priaseOrStamp", this::praiseOrStamp);
		// topics
		r.put("/share/getTopicArticleList_18", q -> { String fun = q.get("fun_id"), uid = q.get("u_id");
			return ok(topics(q, t -> (fun.isEmpty() || String.valueOf(t.funId).equals(fun)) && (uid.isEmpty() || t.userId.equals(uid)))); });
		r.put("/share/getShareTopicDetail", this::topicDetail);
		r.put("/share/getTopicCommentList_18", this::topicComments);
		r.put("/share/addTopic", this::addTopic);
		r.put("/share/addTopicComment", this::addTopicComment);
		r.put("/share/delTopicComment", this::delTopicComment);
		r.put("/share/deleteShareTopic", this::deleteTopic);
		r.put("/share/reportTopic", q -> { m.reports.add(Map.of("u_id", q.need().id, "topic_id", q.get("topic_id"))); return ok(); });
		r.put("/share/attentionTopic", this::followTopic);
		r.put("/share/getMyTopicList", this::myTopics);
		// follows
		r.put("/share/addAttention", this::follow);
		r.put("/share/delAttention", q -> { User me = q.need();
			m.follows.removeIf(f -> f.from.equals(me.id) && f.to.equals(q.get("touser_id")));
			return ok(); });
		r.put("/share/getAttentionPeople_18", q -> follows(q, true));
		r.put("/share/getFollowMe_18", q -> follows(q, false));
	}

	private JsonObject banners(Req q) {
		List<JsonObject> out = new ArrayList<>();
		for (Banner b : m.banners)
			out.add(obj("id", String.valueOf(b.id), "banner_title", b.title, "images_path", m.url(b.imageKey),
					"html_path", m.base + "/web/banner.html?id=" + b.id, "fun_second_id", String.valueOf(b.funId),
					"create_time", Model.time(b.time)));
		return ok(obj("Banner", arr(out)));
	}

	// ---- shares ----

	private Article article(String id) {
		Article a = m.article(id);
		if (a == null) throw fail("failed");
		return a;
	}

	/** A share with every key the feeds, the history lists and the detail page read. */
	private JsonObject share(Article a, User viewer) {
		User u = m.users.get(a.userId);
		Label l = m.label(a.funId);
		Vote v = viewer == null ? null : m.vote(viewer.id, a.id);
		List<JsonObject> comment = new ArrayList<>(), nicks = new ArrayList<>();
		for (Comment c : m.comments)
			if (c.articleId == a.id)
				comment.add(obj("id", String.valueOf(c.id), "user_name", m.users.get(c.userId).nick, "context", c.text,
						"create_user_id", c.userId));
		for (Vote x : m.votes) if (x.articleId == a.id && !x.stamp) nicks.add(obj("nickName", m.users.get(x.userId).nick));
		return obj("id", String.valueOf(a.id), "user_id", u.id, "userName", u.nick, "userAcatar", m.avatar(u),
				"name", l.name, "secondFunID", String.valueOf(l.id), "context", a.text, "create_time", Model.time(a.time),
				"images", urls(a.images), "browse_number", a.viewers.size(), "praise_number", m.count(a.id, false),
				"stamp_number", m.count(a.id, true), "comment_number", m.commentCount(a.id),
				"isPraise", v != null && !v.stamp, "isStamp", v != null && v.stamp, "comment", arr(comment),
				"praiseNick", arr(nicks));
	}

	/** One page of the shares that pass the filter, newest first. */
	private JsonArray shares(Req q, Predicate<Article> filter) {
		User viewer = q.me();
		List<Article> all = new ArrayList<>();
		for (int i = m.articles.size() - 1; i >= 0; i--) if (filter.test(m.articles.get(i))) all.add(m.articles.get(i));
		List<JsonObject> out = new ArrayList<>();
		for (Article a : page(all, x -> x.id, q.get("lastId"))) out.add(share(a, viewer));
		return arr(out);
	}

	private JsonArray voters(Article a, boolean stamp) {
		List<JsonObject> out = new ArrayList<>();
		for (Vote v : m.votes)
			if (v.articleId == a.id && v.stamp == stamp) {
				User u = m.users.get(v.userId);
				out.add(obj("user_id", u.id, "user_name", u.nick, "user_avatar", m.avatar(u), "create_time", Model.time(v.time)));
			}
		return arr(out);
	}

	/** The detail of a share; the browse count is the number of people who opened it. */
	private JsonObject detail(Req q) {
		User viewer = q.me();
		Article a = article(q.get("a_id"));
		if (viewer != null) a.viewers.add(viewer.id);
		JsonObject o = share(a, viewer);
		o.add("praiselist", voters(a, false));
		o.add("stamplist", voters(a, true));
		return ok(arr(List.of(o)));
	}

	private Label secondLabel(String id) {
		Label l = m.label(id);
		if (l == null || l.parent == 0) throw fail("failed");
		return l;
	}

	private JsonObject addShare(Req q) {
		User me = q.need();
		Article a = new Article();
		a.funId = secondLabel(q.get("fun_id")).id;
		a.id = m.nextId();
		a.userId = me.id;
		a.text = q.get("context");
		a.activityId = q.get("activity_id");
		a.images = Model.keys(q.get("img_name"), q.get("image_path"));
		a.time = System.currentTimeMillis();
		m.articles.add(a);
		return ok(obj("id", String.valueOf(a.id)));
	}

	private JsonObject deleteShare(Req q) {
		User me = q.need();
		Article a = article(q.get("shareArticleId"));
		if (!a.userId.equals(me.id)) throw fail("failed");
		m.articles.remove(a);
		m.votes.removeIf(v -> v.articleId == a.id);
		m.comments.removeIf(c -> c.articleId == a.id);
		m.notices.removeIf(n -> n.articleId == a.id);
		return ok();
	}

	// ---- comments, praise, stamps ----

	private JsonObject comment(Comment c) {
		User u = m.users.get(c.userId), r = m.users.get(c.reviewUserId);
		return obj("id", String.valueOf(c.id), "create_user_id", u.id, "userName", u.nick, "userAvatar", m.avatar(u),
				"context", c.text, "create_date", Model.time(c.time), "type", c.type, "review_id", c.reviewId,
				"review_user_id", c.reviewUserId, "review_userName", r == null ? "" : r.nick,
				"img_url", c.image == null ? "#" : m.url(c.image));
	}

	/** Comments of a share, oldest first, 20 a page (page is 1-based). */
	private JsonObject comments(Req q) {
		Article a = article(q.get("a_id"));
		List<JsonObject> all = new ArrayList<>();
		for (Comment c : m.comments) if (c.articleId == a.id) all.add(comment(c));
		int from = Math.max(0, (num(q.get("page")) - 1) * PAGE);
		return ok(arr(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))));
	}

	private void notify(String to, User actor, Article a, String type, int commentId) {
		if (to == null || to.equals(actor.id) || !m.users.containsKey(to)) return;
		Notice n = new Notice();
		n.id = m.nextId();
		n.to = to;
		n.actorId = actor.id;
		n.articleId = a.id;
		n.commentId = commentId;
		n.type = type;
		n.time = System.currentTimeMillis();
		m.notices.add(n);
	}

	/** A comment ("1") or a reply ("2"); the share's author and the one replied to are notified. */
	private JsonObject addComment(Req q) {
		User me = q.need();
		Article a = article(q.get("article_id"));
		Comment c = new Comment();
		c.id = m.nextId();
		c.articleId = a.id;
		c.userId = me.id;
		c.text = q.get("context");
		c.type = q.get("type").equals("2") ? "2" : "1";
		c.reviewId = c.type.equals("2") ? q.get("review_id") : "0";
		c.reviewUserId = c.type.equals("2") ? q.get("review_user_id") : "0";
		List<String> img = Model.keys(q.get("img_name"), q.get("image_path"));
		c.image = img.isEmpty() ? null : img.get(0);
		c.time = System.currentTimeMillis();
		m.comments.add(c);
		notify(a.userId, me, a, "c", c.id);
		if (!c.reviewUserId.equals(a.userId)) notify(c.reviewUserId, me, a, "c", c.id);
		return ok(obj("id", String.valueOf(c.id)));
	}

	private JsonObject delComment(Req q) {
		User me = q.need();
		int id = num(q.get("a_id"));
		if (!m.comments.removeIf(c -> c.id == id && c.userId.equals(me.id))) throw fail("failed");
		m.notices.removeIf(n -> n.commentId == id);
		return ok();
	}

	/**
	 * Toggles the praise ("0") or stamp ("1") of the caller from the server's own state; praise and
	 * stamp exclude each other, and a new praise notifies the share's author.
	 */
	private JsonObject praiseOrStamp(Req q) {
		User me = q.need();
		Article a = article(q.get("a_id"));
		boolean stamp = q.get("priaseOrStamp").equals("1");
		Vote v = m.vote(me.id, a.id);
		m.notices.removeIf(n -> n.articleId == a.id && n.actorId.equals(me.id) && n.type.equals("p"));
		if (v != null) m.votes.remove(v);
		if (v == null || v.stamp != stamp) {
			Vote nv = new Vote();
			nv.articleId = a.id;
			nv.userId = me.id;
			nv.stamp = stamp;
			nv.time = System.currentTimeMillis();
			m.votes.add(nv);
			if (!stamp) notify(a.userId, me, a, "p", 0);
		}
		Vote now = m.vote(me.id, a.id);
		return ok(obj("isPraise", now != null && !now.stamp, "isStamp", now != null && now.stamp,
				"praise_number", m.count(a.id, false), "stamp_number", m.count(a.id, true)));
	}

	// ---- topics ----

	private Topic topic(String id) {
		Topic t = m.topic(id);
		if (t == null) throw fail("failed");
		return t;
	}

	/** A topic as the lists read it (the detail page uses other keys for some of the same values). */
	private JsonObject topicItem(Topic t) {
		User u = m.users.get(t.userId);
		Label l = m.label(t.funId);
		return obj("id", String.valueOf(t.id), "user_id", u.id, "userName", u.nick, "userAcatar", m.avatar(u),
				"content", t.text, "fun_id", String.valueOf(l.id), "fun_name", l.name, "images", urls(t.images),
				"browse_number", t.browse, "join_number", m.topicJoins(t.id), "follow_number", t.followers.size(),
				"topic_create_time", Model.time(t.time), "time", Model.time(t.time));
	}

	private JsonArray topics(Req q, Predicate<Topic> filter) {
		List<Topic> all = new ArrayList<>();
		for (int i = m.topics.size() - 1; i >= 0; i--) if (filter.test(m.topics.get(i))) all.add(m.topics.get(i));
		List<JsonObject> out = new ArrayList<>();
		for (Topic t : page(all, x -> x.id, q.get("lastId"))) out.add(topicItem(t));
		return arr(out);
	}

	/** The detail of a topic; every opening counts as one more view. */
	private JsonObject topicDetail(Req q) {
		User viewer = q.me();
		Topic t = topic(q.get("topicId"));
		t.browse++;
		User u = m.users.get(t.userId);
		return ok(arr(List.of(obj("id", String.valueOf(t.id), "user_id", u.id, "userName", u.nick,
				"userAcatar", m.avatar(u), "topic", t.text, "images", urls(t.images),
				"isAttention", viewer != null && t.followers.contains(viewer.id), "browse_number", t.browse,
				"follow_number", String.valueOf(t.followers.size()), "participate_num", String.valueOf(m.topicJoins(t.id)),
				"funId", String.valueOf(t.funId), "fun_name", m.label(t.funId).name, "create_time", Model.time(t.time)))));
	}

	/** Comments of a topic, newest first, by cursor. */
	private JsonObject topicComments(Req q) {
		Topic t = topic(q.get("topicId"));
		List<TopicComment> all = new ArrayList<>();
		for (int i = m.topicComments.size() - 1; i >= 0; i--)
			if (m.topicComments.get(i).topicId == t.id) all.add(m.topicComments.get(i));
		List<JsonObject> out = new ArrayList<>();
		for (TopicComment c : page(all, x -> x.id, q.get("lastId"))) {
			User u = m.users.get(c.userId), r = m.users.get(c.reviewUserId);
			out.add(obj("id", String.valueOf(c.id), "create_date", Model.time(c.time), "userAvatar", m.avatar(u),
					"userName", u.nick, "context", c.text, "type", c.type, "review_id", c.reviewId,
					"review_user_id", c.reviewUserId, "review_userName", r == null ? "" : r.nick,
					"review_userAvatar", r == null ? "" : m.avatar(r), "create_user_id", u.id, "img_url", urls(c.images)));
		}
		return ok(arr(out));
	}

	private JsonObject addTopic(Req q) {
		User me = q.need();
		Topic t = new Topic();
		t.funId = secondLabel(q.get("fun_id")).id;
		t.id = m.nextId();
		t.userId = me.id;
		t.text = q.get("context");
		t.images = Model.keys(q.get("img_name"), q.get("image_path"));
		t.time = System.currentTimeMillis();
		m.topics.add(t);
		return ok(obj("id", String.valueOf(t.id)));
	}

	private JsonObject addTopicComment(Req q) {
		User me = q.need();
		Topic t = topic(q.get("topic_id"));
		TopicComment c = new TopicComment();
		c.id = m.nextId();
		c.topicId = t.id;
		c.userId = me.id;
		c.text = q.get("context");
		c.type = q.get("type").equals("2") ? "2" : "1";
		c.reviewId = c.type.equals("2") ? q.get("review_id") : "0";
		c.reviewUserId = c.type.equals("2") ? q.get("review_user_id") : "0";
		c.images = Model.keys(q.get("img_name"), q.get("image_path"));
		c.time = System.currentTimeMillis();
		m.topicComments.add(c);
		return ok(obj("id", String.valueOf(c.id)));
	}

	private JsonObject delTopicComment(Req q) {
		User me = q.need();
		int id = num(q.get("topicCommentId"));
		if (!m.topicComments.removeIf(c -> c.id == id && c.userId.equals(me.id))) throw fail("failed");
		return ok();
	}

	/** Deletes the caller's own topic; a refusal always says "failed" (the app looks for that word). */
	private JsonObject deleteTopic(Req q) {
		User me = q.me();
		Topic t = m.topic(q.get("shareTopicId"));
		if (me == null || t == null || !t.userId.equals(me.id)) throw fail("failed");
		m.topics.remove(t);
		m.topicComments.removeIf(c -> c.topicId == t.id);
		return ok();
	}

	/** Follows or unfollows a topic: isAttention is the wanted state. */
	private JsonObject followTopic(Req q) {
		User me = q.need();
		Topic t = topic(q.get("topicId"));
		if (Boolean.parseBoolean(q.get("isAttention"))) t.followers.add(me.id);
		else t.followers.remove(me.id);
		return ok(obj("isAttention", t.followers.contains(me.id), "follow_number", t.followers.size()));
	}

	/** Topics the caller published or follows, newest first, leaving out the ids already shown. */
	private JsonObject myTopics(Req q) {
		User me = q.need();
		List<String> shown = Arrays.asList(q.get("ids").split(","));
		List<JsonObject> out = new ArrayList<>();
		for (int i = m.topics.size() - 1; i >= 0 && out.size() < PAGE; i--) {
			Topic t = m.topics.get(i);
			if ((t.userId.equals(me.id) || t.followers.contains(me.id)) && !shown.contains(String.valueOf(t.id)))
				out.add(topicItem(t));
		}
		return ok(arr(out));
	}

	// ---- follows ----

	private JsonObject follow(Req q) {
		User me = q.need(), to = user(q.get("touser_id"));
		if (to == me) throw fail("failed");
		if (m.follow(me.id, to.id) == null) {
			Follow f = new Follow();
			f.id = m.nextId();
			f.from = me.id;
			f.to = to.id;
			f.time = System.currentTimeMillis();
			m.follows.add(f);
		}
		return ok();
	}

	/** People the caller follows (mine = true) or the caller's followers, newest follow first. */
	private JsonObject follows(Req q, boolean mine) {
		User me = q.need();
		List<Follow> all = new ArrayList<>();
		for (int i = m.follows.size() - 1; i >= 0; i--) {
			Follow f = m.follows.get(i);
			if ((mine ? f.from : f.to).equals(me.id)) all.add(f);
		}
		List<JsonObject> out = new ArrayList<>();
		for (Follow f : page(all, x -> x.id, q.get("lastId"))) {
			User u = m.users.get(mine ? f.to : f.from);
			out.add(obj("id", String.valueOf(f.id), "u_id", u.id, "u_nickName", u.nick, "u_avatar", m.avatar(u),
					"article_num", String.valueOf(m.articleCount(u.id)), "praise_num", String.valueOf(m.praiseCount(u.id)),
					"comment_num", String.valueOf(m.commentsReceived(u.id)), "userFunLabels", labelsOf(u.firstLabels),
					"id_sum", Model.idSum(me.id, u.id)));
		}
		return ok(obj("result", arr(out)));
	}

	// ---- web pages behind share links, banners and events ----

	/** A plain page for share.html, topic.html, banner.html or active.html with ?id=, or null. */
	String page(String name, String id) {
		String title, text;
		List<String> images = new ArrayList<>();
		if (name.equals("share.html") && m.article(id) != null) {
			Article a = m.article(id);
			title = m.users.get(a.userId).nick;
			text = a.text;
			images = a.images;
		} else if (name.equals("topic.html") && m.topic(id) != null) {
			Topic t = m.topic(id);
			title = m.users.get(t.userId).nick;
			text = t.text;
			images = t.images;
		} else if (name.equals("banner.html") && num(id) >= 1 && num(id) <= m.banners.size()) {
			Banner b = m.banners.get(num(id) - 1);
			return "<html><head><meta charset=\"UTF-8\"><title>" + esc(b.title) + "</title></head><body>" + b.html
					+ "<img src=\"" + m.url(b.imageKey) + "\"></body></html>";
		} else if (name.equals("active.html") && num(id) >= 1 && num(id) <= m.events.size()) {
			title = m.events.get(num(id) - 1);
			text = "";
		} else {
			return null;
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(esc(title))
				.append("</title></head><body><h1>").append(esc(title)).append("</h1><p>").append(esc(text)).append("</p>");
		for (String k : images) sb.append("<img src=\"").append(m.url(k)).append("\">");
		return sb.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
