/*
 * Stand-in for the forum's back-end (JSON over HTTP; the product's server can't be had here): a small
 * forum server on loopback. It answers the paths of the torvivex_config bundle (the last part of
 * each path is its bundle key) from a ForumStore, and serves the pictures the answers point at as
 * plain one-colour PNGs. The address comes from the bundle's basePath.
 */
package com.torvivex.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ForumServer {

	private static ForumServer running;
	static final Object SENT = new Object();

	public final ForumStore store = new ForumStore();
	private final HttpServer server;
	/** The server's own address, e.g. http://127.0.0.1:18434/ */
	final String root;
	/** The forum's web site, the bundle's "url" */
	final String web;

	private ForumServer() throws IOException {
		ResourceBundle bundle = ResourceBundle.getBundle("torvivex_config");
		URI base = URI.create(bundle.getString("basePath"));
		root = base.getScheme() + "://" + base.getHost() + ":" + base.getPort() + "/";
		web = bundle.getString("url");
		try {
			server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		} catch (java.net.BindException e) {
			throw new IOException(root + " is in use (another build's back-end?): build with -Dbackend.port=<a free port>", e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		System.getProperties().put(ForumServer.class.getName(), server);
	}

	/** Starts the server once per process (a fresh store each time after stop()). */
	public static synchronized ForumServer start() throws IOException {
		if (running == null) {
			running = new ForumServer();
		}
		return running;
	}

	/** Stops the running server, also one that another class loader (another test sandbox) started. */
	public static synchronized void stop() {
		Object other = System.getProperties().remove(ForumServer.class.getName());
		if (other instanceof HttpServer) {
			((HttpServer) other).stop(0);
		}
		running = null;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("forum back-end on " + running.root);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith("/pic/upload_")) {
				send(ex, 200, "image/jpeg", store.uploads.get(path.substring(12)));
				return;
			} else if (path.startsWith("/pic/")) {
				send(ex, 200, "image/png", picture(path.substring(5)));
				return;
			}
			if (WebPages.serve(this, path, p, ex)) {
				return;
			}
			String key = path.substring(path.lastIndexOf('/') + 1);
			Object answer = answer(key, p, ex);
			if (answer == SENT) {
				return;
			} else if (answer == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The answer of one back-end path, or null when the path is unknown. */
	Object answer(String key, Map<String, String> p, HttpExchange ex) throws IOException {
		String cookie = p.getOrDefault("cookie", "");
		ForumStore.User me = store.session(cookie);
		switch (key) {
		case "startUpPath":
			JsonObject start = new JsonObject();
			start.add("cdn", ok(obj("cdn", "")));
			start.add("cover", cover());
			start.add("push_ad", ads("2"));
			start.add("ad", ads("1"));
			start.add("version", version(p.get("versionCode")));
			start.add("tail", ok(new Gson().toJsonTree(store.data.tail)));
			return start;
		case "coverPath":
			return cover();
		case "getHome":
			return obj("status", "0", "data", obj("name", store.data.plazaName, "home", store.data.home).toString());
		case "adPath":
			return ads(p.get("type"));
		case "adcountPath":
			ForumStore.Ad ad = store.ad(p.get("adid"));
			if (ad != null) {
				synchronized (store) {
					ad.clicks++;
				}
			}
			return obj("status", ad == null ? "1" : "0");
		case "forumindexPath":
			return forumIndex(cookie);
		case "newThreadPath":
			return news("new", cookie);
		case "hotThreadPath":
			return news("hot", cookie);
		case "newReplyPath":
			return news("reply", cookie);
		case "myMessagePath":
			return messages(me);
		case "seccodePath":
			return seccode(cookie);
		case "seccode":
			send(ex, 200, "image/png", picture("seccode" + store.captchas.get(p.get("hash"))));
			return SENT;
		case "loginPath":
			return login(p);
		case "qqLoginPath":
			return qqLogin(cookie);
		case "userinfo":
			return userInfo(me, p.get("url"));
		case "forumDisplayPath":
			return forumDisplay(query(p.get("url")), cookie);
		case "savePlatePath":
			return savePlate(query(p.get("url")), me, cookie);
		case "threadDisplayPath":
			return threadDisplay(query(p.get("url")), me, cookie);
		case "favoritePath":
			return favorite(query(p.get("url")), me, cookie);
		case "dofavoritePath":
			return doFavorite(query(p.get("url")), me, cookie);
		case "newthreadforminfo":
			return postForm(query(p.get("url")), me);
		case "replyinfoPath":
			return replyForm(query(p.get("url")), me, cookie);
		case "commentPath":
			return comment(query(p.get("url")), me, p, cookie);
		case "uploadPicPath":
			return upload(ex, p);
		case "tailPath":
			return ok(new Gson().toJsonTree(store.data.tail));
		case "uploadLogPath":
			synchronized (store) {
				store.logs.add(p.getOrDefault("logName", ""));
			}
			return "true";
		default:
			// the other areas' paths, each in its own class
			Object other = PersonalAnswers.answer(this, key, p, me, cookie);
			if (other == null) {
				other = CommunityAnswers.answer(this, key, p, me, cookie);
			}
			if (other == null) {
				other = ServiceAnswers.answer(this, key, p, ex);
			}
			return other;
		}
	}

	// ---- answers ----

	/** One page of a board's threads (or of one category), with its sub-boards and categories. */
	JsonObject forumDisplay(Map<String, String> q, String cookie) {
		ForumStore.Forum f = store.forum(q.get("fid"));
		if (f == null) {
			return obj("status", "1", "msg", "指定的版块不存在");
		}
		List<ForumStore.Thread> all = store.threadsOf(f.fid, q.get("typeid"));
		int size = store.data.pageSize, pages = pages(all.size(), size), page = page(q.get("page"), pages);
		JsonArray list = new JsonArray();
		for (ForumStore.Thread t : pageOf(all, page, size)) {
			list.add(postsBean(t));
		}
		JsonArray subs = new JsonArray();
		for (ForumStore.Forum sub : f.subs) {
			subs.add(board(sub, dayStart()));
		}
		JsonArray types = new JsonArray();
		for (ForumStore.Type t : f.types) {
			if (types.size() == 0) {
				// the first entry is the whole board (the app skips it)
				types.add(obj("title", "全部", "nums", String.valueOf(store.threadsOf(f.fid, null).size()), "urls", forumUrl(f.fid)));
			}
			types.add(obj("title", t.name, "nums", String.valueOf(store.threadsOf(f.fid, t.typeid).size()),
					"urls", forumUrl(f.fid) + "&typeid=" + t.typeid));
		}
		String self = forumUrl(f.fid) + (q.containsKey("typeid") ? "&typeid=" + q.get("typeid") : "");
		JsonObject data = obj("loginsign", "1", "favoriteUrl", web + "home.php?mod=spacecp&ac=favorite&type=forum&id=" + f.fid,
				"forumlist", list, "subforumlist", subs, "threadtypes", types,
				"postdatainfo", web + "forum.php?mod=post&action=newthread&fid=" + f.fid, "pageinfo", pageInfo(self, page, pages));
		return obj("status", "0", "cookie", cookie, "data", data);
	}

	/** Saves a board to the user's favourite boards, once. */
	JsonObject savePlate(Map<String, String> q, ForumStore.User me, String cookie) {
		String fail = null;
		if (me == null) {
			fail = "请先登录";
		} else if (store.forum(q.get("id")) == null) {
			fail = "指定的版块不存在";
		} else {
			synchronized (store) {
				fail = store.savedForums(me.uid).add(q.get("id")) ? null : "抱歉，您已收藏，请勿重复收藏";
			}
		}
		return obj("status", "0", "cookie", cookie, "data", fail == null ? obj("success", "1", "message", "版块收藏成功")
				: obj("success", "0", "message", fail));
	}

	/** A board as the board lists show it, with its posts of today. */
	JsonObject board(ForumStore.Forum f, long today) {
		return obj("title", f.title, "urls", forumUrl(f.fid), "todayposts", String.valueOf(store.todayPosts(f.fid, today)),
				"imgurl", pic("forum" + f.fid));
	}

	/** How many pages n items fill, size to a page (at least one). */
	static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	/** The asked page (the first when none is asked), kept within the pages there are. */
	static int page(String asked, int pages) {
		return Math.min(pages, Math.max(1, Integer.parseInt(asked == null ? "1" : asked)));
	}

	/** The items of one page. */
	static <T> List<T> pageOf(List<T> all, int page, int size) {
		return all.subList((page - 1) * size, Math.min(all.size(), page * size));
	}

	JsonObject pageInfo(String url, int page, int pages) {
		return obj("hasNext", page < pages ? "1" : "0", "nextPageUrl", page < pages ? url + "&page=" + (page + 1) : "",
				"totalPage", String.valueOf(pages), "currentPageNum", String.valueOf(page), "swipeUrl", url + "&page=");
	}

	/** One page of a thread's posts (or of its author's only), each split into text and picture parts. */
	JsonObject threadDisplay(Map<String, String> q, ForumStore.User me, String cookie) {
		ForumStore.Thread t = store.thread(q.get("tid"));
		if (t == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "2", "message", "指定的主题不存在或已被删除"));
		}
		List<ForumStore.Post> posts = new java.util.ArrayList<ForumStore.Post>();
		synchronized (store) {
			if (q.get("page") == null) {
				t.views++;
			}
			for (ForumStore.Post post : t.posts) {
				if (q.get("authorid") == null || store.user(post.author).uid.equals(q.get("authorid"))) {
					posts.add(post);
				}
			}
		}
		int size = store.data.pageSize, pages = pages(posts.size(), size), page = page(q.get("page"), pages);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(posts.size(), page * size); i++) {
			ForumStore.Post post = posts.get(i);
			ForumStore.User u = store.user(post.author);
			JsonArray message = new JsonArray(), block = new JsonArray();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[quote\\](.*?)\\[/quote\\]", java.util.regex.Pattern.DOTALL).matcher(post.message);
			String text = post.message;
			if (m.find()) {
				parts(block, m.group(1), new java.util.ArrayList<String>());
				text = text.replace(m.group(), "");
			}
			parts(message, text, post.pics);
			list.add(obj("author", post.author, "avatarUrl", pic("avatar" + u.uid), "userSpaceUrl", spaceUrl(u),
					"title", t.subject, "urls", threadUrl(t.tid), "dateline", time(post.dateline),
					"replyUrl", web + "forum.php?mod=post&action=reply&tid=" + t.tid + (i == 0 ? "" : "&repquote=" + post.pid),
					"nofollowUrl", threadUrl(t.tid) + (q.containsKey("authorid") ? "" : "&authorid=" + u.uid), "floor", (i + 1) + "#", "block", block, "message", message));
		}
		ForumStore.Forum f = store.forum(t.fid);
		JsonArray paths = new JsonArray();
		paths.add(obj("text", "首页", "urls", web));
		paths.add(obj("text", f.title, "urls", forumUrl(f.fid)));
		String self = threadUrl(t.tid) + (q.containsKey("authorid") ? "&authorid=" + q.get("authorid") : "");
		JsonObject data = obj("loginsign", "1", "favoriteUrl", web + "home.php?mod=spacecp&ac=favorite&type=thread&id=" + t.tid,
				"threadpaths", paths, "title", t.subject, "forummsginfo", list, "pageinfo", pageInfo(self, page, pages));
		return obj("status", "0", "cookie", cookie, "data", data);
	}

	/** Text and [img] parts of a message, then the post's own pictures. */
	void parts(JsonArray out, String text, List<String> pics) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[img\\](.*?)\\[/img\\]").matcher(text);
		int at = 0;
		while (m.find()) {
			textPart(out, text.substring(at, m.start()));
			// a bare name is one of this server's pictures
			out.add(picPart(m.group(1).contains("://") ? m.group(1) : root + "pic/" + m.group(1) + (m.group(1).endsWith(".gif") ? "" : ".png")));
			at = m.end();
		}
		textPart(out, text.substring(at));
		for (String name : pics) {
			out.add(picPart(pic(name)));
		}
	}

	/** A text part, its [size], [color] and [url] markup rendered to HTML as the forum does. */
	void textPart(JsonArray out, String text) {
		if (!text.trim().isEmpty()) {
			JsonObject part = obj("msg", text.trim().replace("\n", "<br/>")
					.replaceAll("\\[size=([^\\]]*)\\]", "<font size=\"$1\">").replaceAll("\\[color=([^\\]]*)\\]", "<font color=\"$1\">")
					.replaceAll("\\[url=([^\\]]*)\\]", "<a href=\"$1\">").replace("[/size]", "</font>").replace("[/color]", "</font>").replace("[/url]", "</a>"));
			part.addProperty("msgType", 0);
			part.addProperty("imgType", 0);
			out.add(part);
		}
	}

	JsonObject picPart(String url) {
		JsonObject part = obj("msg", url);
		part.addProperty("msgType", 1);
		part.addProperty("imgType", 1);
		return part;
	}

	/** The favourite form of a thread, or its status when the user has it already. */
	JsonObject favorite(Map<String, String> q, ForumStore.User me, String cookie) {
		if (me == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "0"));
		}
		boolean has;
		synchronized (store) {
			has = store.favourites(me.uid).contains(q.get("id"));
		}
		return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "1",
				"favorStatus", obj("status", has ? "1" : "0", "message", has ? "抱歉，您已收藏，请勿重复收藏" : ""),
				"formdata", obj("favoritesubmit", "true", "formhash", Long.toHexString(System.nanoTime()),
						"actionUrl", web + "home.php?mod=spacecp&ac=favorite&type=thread&id=" + q.get("id") + "&spaceuid=0",
						"referer", threadUrl(q.get("id")))));
	}

	JsonObject doFavorite(Map<String, String> q, ForumStore.User me, String cookie) {
		if (me == null || store.thread(q.get("id")) == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("success", "0", "failMsg", me == null ? "请先登录" : "指定的主题不存在"));
		}
		synchronized (store) {
			store.favourites(me.uid).add(q.get("id"));
		}
		return obj("status", "0", "cookie", cookie, "data", obj("success", "1", "failMsg", ""));
	}

	/** The new-thread form of a board. */
	JsonObject postForm(Map<String, String> q, ForumStore.User me) {
		if (me == null) {
			return obj("status", "0", "data", obj("loginsign", "0", "message", "您需要先登录才能继续本操作"));
		}
		ForumStore.Forum f = store.forum(q.get("fid"));
		JsonArray types = new JsonArray();
		types.add(obj("typeName", "选择主题分类", "typeId", "0"));
		for (ForumStore.Type t : f.types) {
			types.add(obj("typeName", t.name, "typeId", t.typeid));
		}
		JsonObject info = form();
		info.add("themetype", types);
		info.addProperty("postUrl", web + "forum.php?mod=post&action=newthread&fid=" + f.fid + "&topicsubmit=yes");
		return obj("status", "0", "data", obj("loginsign", "1", "postdatainfo", info));
	}

	/** The reply form of a thread, quoting one floor when the url names it. */
	JsonObject replyForm(Map<String, String> q, ForumStore.User me, String cookie) {
		if (me == null) {
			return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "0", "message", "您需要先登录才能继续本操作"));
		}
		ForumStore.Thread t = store.thread(q.get("tid"));
		JsonObject info = form();
		info.addProperty("loginsign", "1");
		info.addProperty("postUrl", web + "forum.php?mod=post&action=reply&tid=" + t.tid + "&replysubmit=yes");
		String quote = "";
		synchronized (store) {
			for (ForumStore.Post post : t.posts) {
				if (post.pid.equals(q.get("repquote"))) {
					quote = "[quote]" + post.author + ": " + post.message.replaceAll("(?s)\\[quote\\].*?\\[/quote\\]", "").trim() + "[/quote]\n";
					info.addProperty("reppid", post.pid);
					info.addProperty("noticeauthor", post.author);
				}
			}
		}
		info.addProperty("noticetrimstr", quote);
		info.addProperty("noticeauthormsg", quote);
		info.addProperty("reppost", q.getOrDefault("repquote", ""));
		return obj("status", "0", "cookie", cookie, "data", info);
	}

	/** The fields of a post form, with a captcha (its code kept by hash) when the forum asks for one. */
	JsonObject form() {
		String sechash = "none", imgurl = "";
		if (store.data.captcha) {
			sechash = Long.toHexString(System.nanoTime());
			synchronized (store) {
				store.captchas.put(sechash, String.valueOf(1000 + new java.util.Random().nextInt(9000)));
			}
			imgurl = root + "forum/seccode?hash=" + sechash;
		}
		return obj("webcharset", "utf-8", "sechash", sechash, "imgurl", imgurl, "formhash", Long.toHexString(System.nanoTime()),
				"posttime", String.valueOf(System.currentTimeMillis() / 1000), "usesig", "1", "wysiwyg", "0");
	}

	/** Stores a new thread or a reply, after the login and captcha checks. */
	JsonObject comment(Map<String, String> q, ForumStore.User me, Map<String, String> p, String cookie) {
		String fail = null, sechash = p.getOrDefault("sechash", "none");
		if (me == null) {
			fail = "您需要先登录才能继续本操作";
		} else if (!"none".equals(sechash) && !String.valueOf(store.captchas.get(sechash)).equals(p.get("seccodeverify"))) {
			fail = "验证码填写错误";
		} else if (p.getOrDefault("message", "").trim().isEmpty()) {
			fail = "您没有输入内容";
		}
		if (fail != null) {
			return obj("status", "0", "cookie", cookie, "data", obj("success", "0", "failMsg", fail));
		}
		ForumStore.Post post = new ForumStore.Post();
		post.author = me.username;
		// a reply to one floor starts with the quote of that floor, as its form gave it
		post.message = (p.get("reppid") == null || p.get("reppid").isEmpty() ? "" : p.getOrDefault("noticetrimstr", "")) + p.get("message");
		post.dateline = System.currentTimeMillis() / 1000;
		synchronized (store) {
			ForumStore.Thread t;
			if ("newthread".equals(q.get("action"))) {
				t = new ForumStore.Thread();
				t.tid = String.valueOf(store.data.threads.size() + 1);
				t.fid = q.get("fid");
				t.subject = p.get("subject");
				t.author = me.username;
				t.dateline = post.dateline;
				String typeid = p.get("typeid");
				t.typeid = typeid == null || "0".equals(typeid) ? null : typeid;
				store.data.threads.add(t);
			} else {
				t = store.thread(q.get("tid"));
			}
			post.pid = t.tid + "0" + (t.posts.size() + 1);
			t.posts.add(post);
		}
		return obj("status", "0", "cookie", cookie, "data", obj("success", "1", "failMsg", ""));
	}

	/** A picture arrives in chunks (Content-Range); 201 takes one, 200 ends with the picture's address. */
	Object upload(HttpExchange ex, Map<String, String> p) throws IOException {
		String name = ex.getRequestHeaders().getFirst("Session-ID");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
		if (name == null || !m.find()) {
			send(ex, 400, "text/plain", new byte[0]);
			return SENT;
		}
		byte[] chunk = p.get("_body").getBytes(StandardCharsets.ISO_8859_1);
		long from = Long.parseLong(m.group(1)), total = Long.parseLong(m.group(3));
		byte[] all;
		synchronized (store) {
			byte[] have = store.uploads.getOrDefault(name, new byte[0]);
			all = java.util.Arrays.copyOf(have, (int) Math.max(have.length, from + chunk.length));
			System.arraycopy(chunk, 0, all, (int) from, chunk.length);
			store.uploads.put(name, all);
		}
		if (all.length < total) {
			send(ex, 201, "text/plain", new byte[0]);
			return SENT;
		}
		JsonArray list = new JsonArray();
		list.add(obj("imgUrl", root + "pic/upload_" + name));
		return obj("status", "0", "data", list);
	}

	/** The login form: a new form hash, and a captcha (its code kept by hash) when the forum asks for one. */
	JsonObject seccode(String cookie) {
		JsonObject form = form();
		String sechash = form.get("sechash").getAsString(), imgurl = form.get("imgurl").getAsString();
		JsonArray questions = new Gson().toJsonTree(store.data.questions).getAsJsonArray();
		return obj("status", "0", "cookie", cookie, "data", obj("formhash", Long.toHexString(System.nanoTime()),
				"referer", web, "sechash", sechash, "loginurl", web + "member.php?mod=logging&action=login",
				"imgurl", imgurl, "webcharset", "utf-8", "questions", questions,
				"qqloginUrl", root + "qq/authorize?redirect=" + web + "connect.php",
				"qqloginCondition", "connect.php,state=", "mobileRegisterUrl", web + "member.php?mod=register"));
	}

	/** Checks the captcha, the user, the password and the security answer; the right ones get a session cookie. */
	JsonObject login(Map<String, String> p) {
		String error = null;
		ForumStore.User u = store.user(p.getOrDefault("username", ""));
		String sechash = p.getOrDefault("sechash", "none");
		if (!"none".equals(sechash) && !String.valueOf(store.captchas.get(sechash)).equals(p.get("seccodeverify"))) {
			error = "验证码填写错误";
		} else if (u == null || !u.password.equals(p.get("password"))) {
			error = "登录失败，用户名或密码错误";
		} else if (u.question != null && (!u.question.equals(p.get("questionid")) || !u.answer.equals(p.get("answer")))) {
			error = "安全提问回答错误";
		}
		if (error != null) {
			return obj("status", "0", "cookie", p.get("cookie"), "data", obj("success", "0", "messageText", error));
		}
		return obj("status", "0", "cookie", store.login(u), "data", obj("success", "1", "messageText", "欢迎您回来",
				"nick", u.username, "uid", u.uid, "usergroup", u.group, "webcharset", "utf-8", "userSpaceUrl", spaceUrl(u)));
	}

	/** A QQ sign-in is bound when the sign-in page left a cookie naming a user of this forum. */
	JsonObject qqLogin(String cookie) {
		ForumStore.User u = null;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("qquser=(\\w+)").matcher(cookie);
		if (m.find()) {
			u = store.user(m.group(1));
		}
		return obj("status", "0", "data", obj("bindSign", u == null ? "1" : "0", "bindsignIndex", u == null ? "1" : "0",
				"userSpaceUrl", u == null ? "" : spaceUrl(u)));
	}

	JsonObject userInfo(ForumStore.User me, String url) {
		if (me == null) {
			return obj("status", "0", "data", obj("loginsign", "0", "message", "请先登录后再查看"));
		}
		ForumStore.User u = url == null ? null : store.user(url.substring(url.lastIndexOf('=') + 1));
		if (u == null) {
			return obj("status", "0", "data", obj("loginsign", "2", "message", "该用户不存在"));
		}
		int threads = 0;
		synchronized (store) {
			for (ForumStore.Thread t : store.data.threads) {
				threads += t.author.equals(u.username) ? 1 : 0;
			}
		}
		JsonObject user = obj("avtUrl", pic("avatar" + u.uid), "userName", u.username, "friendNum", "0",
				"threadNum", String.valueOf(threads), "groupName", u.group, "registerTm", "2025-01-01",
				"onlineTm", "10", "lastVisitTm", time(System.currentTimeMillis() / 1000), "lastPostTm", "",
				"integral", u.credits, "prestige", "0", "highPraise", "0", "devote", "0", "money", u.credits);
		return obj("status", "0", "data", obj("loginsign", "1", "userinfo", user));
	}

	JsonObject cover() throws IOException {
		if (store.data.cover == null) {
			return obj("status", "1");
		}
		JsonArray list = new JsonArray();
		list.add(obj("imgUrl", pic(store.data.cover), "imgLength", String.valueOf(picture(store.data.cover + ".png").length)));
		return obj("status", "0", "data", list);
	}

	JsonObject ads(String place) {
		JsonArray list = new JsonArray();
		for (ForumStore.Ad a : store.data.ads) {
			if (a.place.equals(place == null ? "1" : place)) {
				list.add(obj("adID", a.adID, "adTitle", a.adTitle, "adType", a.adType, "webUrl", threadUrl(a.tid),
						"imgUrl", pic(a.imgUrl), "beginTime", "", "endTime", ""));
			}
		}
		return obj("status", "0", "isscroll", list.size() > 1 ? "1" : "0", "data", list);
	}

	JsonObject version(String clientCode) throws IOException {
		JsonObject v = new Gson().toJsonTree(store.data.version).getAsJsonObject();
		boolean newer = clientCode != null && Integer.parseInt(store.data.version.get("versionCode")) > Integer.parseInt(clientCode);
		v.addProperty("neekUpdate", String.valueOf(newer));
		v.addProperty("updateUrl", root + "apk/" + store.data.version.get("fileName"));
		v.addProperty("fileSize", String.valueOf(ServiceAnswers.apk(this).length));
		return ok(v);
	}

	JsonObject forumIndex(String cookie) {
		long today = dayStart();
		JsonArray groups = new JsonArray();
		for (ForumStore.Group g : store.data.groups) {
			JsonArray children = new JsonArray();
			for (ForumStore.Forum f : g.forums) {
				children.add(board(f, today));
			}
			groups.add(obj("title", g.title, "childrens", children));
		}
		return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "1", "forumlist", groups));
	}

	JsonObject news(String kind, String cookie) {
		JsonArray list = new JsonArray();
		for (ForumStore.Thread t : store.news(kind, 20)) {
			list.add(postsBean(t));
		}
		return obj("status", "0", "cookie", cookie, "data", obj("loginsign", "1", "forumlist", list));
	}

	/** Replies others made to the user's threads. */
	JsonObject messages(ForumStore.User me) {
		if (me == null) {
			return obj("status", "0", "data", obj("loginsign", "0", "message", "请先登录"));
		}
		JsonArray list = new JsonArray();
		synchronized (store) {
			for (ForumStore.Thread t : store.data.threads) {
				if (!t.author.equals(me.username)) {
					continue;
				}
				for (ForumStore.Post post : t.posts) {
					if (!post.author.equals(me.username)) {
						ForumStore.User from = store.user(post.author);
						list.add(obj("url", threadUrl(t.tid), "title", t.subject, "posttime", time(post.dateline),
								"userName", post.author, "userSpaceUrl", spaceUrl(from), "avtUrl", pic("avatar" + from.uid)));
					}
				}
			}
		}
		return obj("status", "0", "data", obj("loginsign", "1", "myMessageBean", list));
	}

	JsonObject postsBean(ForumStore.Thread t) {
		boolean pics = false;
		for (ForumStore.Post post : t.posts) {
			pics |= !post.pics.isEmpty();
		}
		return obj("urls", threadUrl(t.tid), "title", t.subject, "author", t.author, "dateline", time(t.dateline),
				"views", String.valueOf(t.views), "replies", String.valueOf(t.posts.size() - 1),
				"lastposter", t.lastposter(), "lastpost", time(t.lastpost()), "attachment", pics ? "0" : "1",
				"topFlag", t.top == null ? "0" : t.top);
	}

	// ---- helpers ----

	String forumUrl(String fid) {
		return web + "forum.php?mod=forumdisplay&fid=" + fid;
	}

	String threadUrl(String tid) {
		return web + "forum.php?mod=viewthread&tid=" + tid;
	}

	String spaceUrl(ForumStore.User u) {
		return web + "home.php?mod=space&uid=" + u.uid;
	}

	String pic(String name) {
		return root + "pic/" + name + ".png";
	}

	static String time(long seconds) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
	}

	static long dayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** A JSON object from key, value pairs (values: String, JsonElement or number). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof com.google.gson.JsonElement) {
				o.add((String) kv[i], (com.google.gson.JsonElement) v);
			} else {
				o.addProperty((String) kv[i], v == null ? null : v.toString());
			}
		}
		return o;
	}

	static JsonObject ok(com.google.gson.JsonElement data) {
		return obj("status", "0", "data", data);
	}

	/** A plain picture: one colour that the name picks. */
	static byte[] picture(String file) throws IOException {
		String name = file.replace(".png", "");
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
		g.fillRect(0, 0, 160, 120);
		if (name.startsWith("seccode")) {
			// a captcha shows its code
			g.setColor(Color.BLACK);
			g.setFont(g.getFont().deriveFont(40f));
			g.drawString(name.substring(7), 20, 75);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The query of an address the app sends as its "url" parameter. */
	static Map<String, String> query(String url) {
		Map<String, String> q = new HashMap<String, String>();
		if (url != null && url.indexOf('?') >= 0) {
			parse(q, url.substring(url.indexOf('?') + 1).replace("&amp;", "&"));
		}
		return q;
	}

	/** Query and form parameters (UTF-8); a multipart body keeps only its text parts' names. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		parse(p, ex.getRequestURI().getRawQuery());
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(p, new String(body, StandardCharsets.UTF_8));
		} else if (type != null && type.startsWith("multipart/")) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n([^\\r]*)").matcher(text);
			while (m.find()) {
				p.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		p.put("_body", new String(body, StandardCharsets.ISO_8859_1));
		return p;
	}

	private static void parse(Map<String, String> p, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			p.merge(k, v, (a, b) -> a + "," + b);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
