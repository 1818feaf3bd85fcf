/*
 * Stand-in back-end (see ForumServer): the personal centre's paths: my threads, replies and
 * favourites, notices, daily sign-in and search.
 */
package com.torvivex.backend;

import static com.torvivex.backend.ForumServer.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class PersonalAnswers {

	static final String PAULSIGN = "dsu_paulsign", LJDAKA = "ljdaka";

	/** The answer of one path of this area, or null when the path is not one of them. */
	static Object answer(ForumServer s, String key, Map<String, String> p, ForumStore.User me, String cookie) {
		switch (key) {
		case "myPostThreadPath":
		case "myReplyThreadPath":
		case "myFavThreadPath":
			return myThreads(s, key, me, cookie);
		case "delfavoritePath":
			return delFavorite(s, p, me, cookie);
		case "noticePath":
			return notices(s, me);
		case "noticeDetailPath":
			return notice(s, ForumServer.query(p.get("url")).get("id"), me);
		case "getSignInfoPath":
			return signInfo(s, me, cookie);
		case "doSignInPath":
			return signIn(s, p, me, cookie);
		case "searchPath":
			return obj("status", "0", "cookie", cookie, "data", obj("url", s.web + "search.php?mod=forum",
					"webcharset", "utf-8", "formhash", Long.toHexString(System.nanoTime()), "searchsubmit", "yes"));
		case "getSearchResultPath":
			return search(s, p, cookie);
		default:
			return null;
		}
	}

	/** The user's threads, the threads the user replied to, or the user's favourites (newest first). */
	static JsonObject myThreads(ForumServer s, String key, ForumStore.User me, String cookie) {
		if (me == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "0", "message", "请先登录后才能继续浏览"));
		}
		List<ForumStore.Thread> list = new ArrayList<ForumStore.Thread>();
		synchronized (s.store) {
			if ("myFavThreadPath".equals(key)) {
				for (String tid : s.store.favourites(me.uid)) {
					list.add(0, s.store.thread(tid));
				}
			} else {
				for (ForumStore.Thread t : s.store.data.threads) {
					if ("myPostThreadPath".equals(key) ? t.author.equals(me.username) : lastReply(t, me) > 0) {
						list.add(t);
					}
				}
				list.sort(Comparator.comparingLong((ForumStore.Thread t) -> "myPostThreadPath".equals(key) ? t.dateline
						: lastReply(t, me)).reversed());
			}
		}
		JsonArray threads = new JsonArray();
		for (ForumStore.Thread t : list) {
			JsonObject bean = s.postsBean(t);
			if ("myFavThreadPath".equals(key)) {
				bean.addProperty("delPostUrl", s.web + "home.php?mod=spacecp&ac=favorite&op=delete&favid=" + t.tid);
				bean.addProperty("handleKey", "a_delete_" + t.tid);
				bean.addProperty("delValue", t.tid);
			}
			threads.add(bean);
		}
		return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "1", "threadlist", threads,
				"formhash", Long.toHexString(System.nanoTime()), "delPostUrl", s.web + "home.php?mod=spacecp&ac=favorite&op=delete&type=all"));
	}

	/** The time of the user's last reply (not the first post) in a thread, 0 when none. */
	static long lastReply(ForumStore.Thread t, ForumStore.User me) {
		long last = 0;
		for (int i = 1; i < t.posts.size(); i++) {
			if (t.posts.get(i).author.equals(me.username)) {
				last = t.posts.get(i).dateline;
			}
		}
		return last;
	}

	/** Deletes one favourite (favid in the url) or several (the mdbyfavorite[...] values). */
	static JsonObject delFavorite(ForumServer s, Map<String, String> p, ForumStore.User me, String cookie) {
		if (me == null) {
			return obj("status", "0", "cookie", cookie, "msg", "", "data", obj("success", "0", "message", "请先登录"));
		}
		List<String> ids = new ArrayList<String>();
		String one = ForumServer.query(p.get("url")).get("favid");
		if (one != null && "true".equals(p.get("deletesubmit"))) {
			ids.add(one);
		} else if ("true".equals(p.get("delfavorite"))) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getKey().startsWith("mdbyfavorite[")) {
					Collections.addAll(ids, e.getValue().split(","));
				}
			}
		}
		int n = 0;
		synchronized (s.store) {
			for (String id : ids) {
				n += s.store.favourites(me.uid).remove(id) ? 1 : 0;
			}
		}
		return obj("status", "0", "cookie", cookie, "msg", "", "data", n == 0 ? obj("success", "0", "message", "您没有选择要删除的收藏")
				: obj("success", "1", "message", "已删除 " + n + " 个收藏"));
	}

	/** The site's notices, newest first; myposttotals counts those the user has not opened ("" when none). */
	static JsonObject notices(ForumServer s, ForumStore.User me) {
		if (me == null) {
			return obj("status", "0", "data", obj("loginsign", "0", "message", "请先登录"));
		}
		JsonArray list = new JsonArray();
		int unread = 0;
		synchronized (s.store) {
			List<ForumStore.Notice> all = new ArrayList<ForumStore.Notice>(s.store.data.notices);
			all.sort(Comparator.comparingLong((ForumStore.Notice n) -> n.dateline).reversed());
			for (ForumStore.Notice n : all) {
				ForumStore.User from = s.store.user(n.author);
				list.add(obj("url", s.web + "forum.php?mod=announcement&id=" + n.id, "title", n.title, "posttime", ForumServer.time(n.dateline),
						"userName", n.author, "userSpaceUrl", s.spaceUrl(from), "avtUrl", s.pic("avatar" + from.uid)));
				unread += read(s, me).contains(n.id) ? 0 : 1;
			}
		}
		return obj("status", "0", "data", obj("loginsign", "1", "myMessageBean", list, "myposttotals", unread == 0 ? "" : String.valueOf(unread)));
	}

	static java.util.Set<String> read(ForumServer s, ForumStore.User me) {
		return s.store.noticesRead.computeIfAbsent(me.uid, k -> new java.util.HashSet<String>());
	}

	/** One notice; opening it marks it read. */
	static JsonObject notice(ForumServer s, String id, ForumStore.User me) {
		if (me == null) {
			return obj("status", "0", "data", obj("loginsign", "0", "message", "请先登录后再查看公告"));
		}
		ForumStore.Notice n = s.store.notice(id);
		if (n == null) {
			return obj("status", "0", "data", obj("loginsign", "2", "message", "公告不存在或已被删除"));
		}
		synchronized (s.store) {
			read(s, me).add(n.id);
		}
		return obj("status", "0", "data", obj("loginsign", "1", "title", n.title, "message", n.message, "userName", n.author,
				"posttime", ForumServer.time(n.dateline), "avtUrl", s.pic("avatar" + s.store.user(n.author).uid)));
	}

	/** The sign-in page: the plugin, the user's record, and (not signed today) the form. */
	static JsonObject signInfo(ForumServer s, ForumStore.User me, String cookie) {
		String plugin = s.store.signPlugin;
		if (me == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "0", "message", "请先登录"));
		} else if (!PAULSIGN.equals(plugin) && !LJDAKA.equals(plugin)) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "2", "message", "论坛没有开启签到功能"));
		}
		JsonArray lines = new JsonArray();
		boolean today;
		synchronized (s.store) {
			List<ForumStore.SignIn> all = s.store.signIns(me.uid);
			ForumStore.SignIn last = all.isEmpty() ? null : all.get(all.size() - 1);
			today = last != null && last.day.equals(day());
			lines.add(obj("qdmsg", today ? "您今天已经签到过了" : "您今天还没有签到"));
			lines.add(obj("qdmsg", "您累计已签到 " + all.size() + " 天"));
			if (last != null) {
				lines.add(obj("qdmsg", "上次签到：" + last.day + (last.words == null ? "" : " " + last.words)));
			}
		}
		JsonArray moods = new JsonArray(), replies = new JsonArray();
		for (Map<String, String> m : s.store.data.signMoods) {
			moods.add(obj("value", m.get("value"), "imgurl", s.pic(m.get("imgurl"))));
		}
		for (String r : s.store.data.signReplies) {
			replies.add(obj("fastreplyName", r));
		}
		JsonObject form = PAULSIGN.equals(plugin) ? obj("formhash", Long.toHexString(System.nanoTime()), "qdxq", moods, "fastReply", replies) : new JsonObject();
		return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "1", "message", "", "pluginid", plugin, "qdmsgt", lines,
				"hadsignin", today ? "1" : "0", "postUrl", s.web + "plugin.php?id=" + plugin + (PAULSIGN.equals(plugin) ? ":sign&operation=qiandao" : ":daka"),
				"webcharset", "utf-8", "postParam", form));
	}

	/** Signs the user in for today, once; the mood and words plugin also asks for a known mood and some words. */
	static JsonObject signIn(ForumServer s, Map<String, String> p, ForumStore.User me, String cookie) {
		String fail = null, plugin = String.valueOf(ForumServer.query(p.get("url")).get("id")).split(":")[0];
		String mood = p.get("qdxq"), words = p.getOrDefault("todaysay", "").trim();
		boolean known = false;
		for (Map<String, String> m : s.store.data.signMoods) {
			known |= m.get("value").equals(mood);
		}
		synchronized (s.store) {
			List<ForumStore.SignIn> mine = me == null ? null : s.store.signIns(me.uid);
			if (me == null) {
				fail = "请先登录";
			} else if (!plugin.equals(s.store.signPlugin)) {
				fail = "签到插件不存在";
			} else if (!mine.isEmpty() && mine.get(mine.size() - 1).day.equals(day())) {
				fail = "您今天已经签到过了或者签到时间还未开始";
			} else if (PAULSIGN.equals(plugin) && !known) {
				fail = "请选择您今天的心情";
			} else if (PAULSIGN.equals(plugin) && "1".equals(p.get("qdmode")) && words.length() < 3) {
				fail = "您今天想说的话太短了";
			} else {
				ForumStore.SignIn in = new ForumStore.SignIn();
				in.day = day();
				in.mood = PAULSIGN.equals(plugin) ? mood : null;
				in.words = PAULSIGN.equals(plugin) ? words : null;
				mine.add(in);
			}
		}
		return obj("status", "0", "cookie", cookie, "data", obj("success", fail == null ? "1" : "0", "messageText", fail == null ? "签到成功" : fail));
	}

	static String day() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	/** Threads whose subject holds the keyword, newest first, one page (page=N in the url). */
	static JsonObject search(ForumServer s, Map<String, String> p, String cookie) {
		Map<String, String> q = ForumServer.query(p.get("url"));
		String word = p.getOrDefault("srchtxt", q.getOrDefault("srchtxt", "")).trim().toLowerCase();
		List<ForumStore.Thread> found = new ArrayList<ForumStore.Thread>();
		synchronized (s.store) {
			for (ForumStore.Thread t : s.store.data.threads) {
				if (!word.isEmpty() && t.subject.toLowerCase().contains(word)) {
					found.add(t);
				}
			}
		}
		found.sort(Comparator.comparingLong((ForumStore.Thread t) -> t.dateline).reversed());
		int size = s.store.data.pageSize, pages = ForumServer.pages(found.size(), size), page = ForumServer.page(q.get("page"), pages);
		JsonArray list = new JsonArray();
		for (ForumStore.Thread t : ForumServer.pageOf(found, page, size)) {
			list.add(s.postsBean(t));
		}
		String self = s.web + "search.php?mod=forum&searchsubmit=yes&srchtxt=" + URLEncoder.encode(word, StandardCharsets.UTF_8);
		return obj("status", "0", "cookie", cookie, "data", obj("forumlist", list, "pageinfo", s.pageInfo(self, page, pages)));
	}
}
