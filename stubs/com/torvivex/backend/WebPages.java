/*
 * Stand-in back-end (see ForumServer): the forum's web site under the bundle's "url" (its pages,
 * registration) and the stand-in for the QQ sign-in page (a sign-in service, not rebuilt).
 */
package com.torvivex.backend;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class WebPages {

	/** Serves a page and returns true when the path is one of the site's. */
	static boolean serve(ForumServer s, String path, Map<String, String> p, HttpExchange ex) throws IOException {
		String site = URI.create(s.web).getPath();
		if (path.equals("/qq/authorize")) {
			qqSignIn(p, ex);
		} else if (path.equals(site) || path.equals(site + "forum.php")) {
			page(ex, "论坛", home(s.store));
		} else if (path.equals(site + "member.php") && "register".equals(p.get("mod"))) {
			page(ex, "注册", register(s.store, p, "POST".equals(ex.getRequestMethod())));
		} else if (path.equals(site + "connect.php")) {
			connect(s.store, ex);
		} else {
			return false;
		}
		return true;
	}

	/** The boards by group, each with its thread count. */
	static String home(ForumStore store) {
		StringBuilder b = new StringBuilder("<h1>论坛</h1>");
		for (ForumStore.Group g : store.data.groups) {
			b.append("<h2>").append(esc(g.title)).append("</h2><ul>");
			for (ForumStore.Forum f : g.forums) {
				b.append("<li>").append(esc(f.title)).append(" (").append(store.threadsOf(f.fid, null).size()).append(")</li>");
			}
			b.append("</ul>");
		}
		return b.append("<p><a href=\"member.php?mod=register\">注册</a></p>").toString();
	}

	/** The register form; a posted form adds the user to the store when the name is free. */
	static String register(ForumStore store, Map<String, String> p, boolean post) {
		String form = "<form method=\"post\" action=\"member.php?mod=register\">用户名 <input name=\"username\"/><br/>"
				+ "密码 <input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"注册\"/></form>";
		if (!post) {
			return form;
		}
		String name = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", "");
		synchronized (store) {
			if (name.isEmpty() || password.isEmpty()) {
				return "<p>请填写用户名和密码</p>" + form;
			} else if (store.user(name) != null) {
				return "<p>该用户名已被注册</p>" + form;
			}
			ForumStore.User u = new ForumStore.User();
			u.uid = String.valueOf(store.data.users.size() + 1);
			u.username = name;
			u.password = password;
			u.group = "会员";
			u.credits = "0";
			u.posts = "0";
			store.data.users.add(u);
		}
		return "<p>注册成功，欢迎您 " + esc(name) + "</p>";
	}

	/**
	 * The QQ sign-in stand-in: a form for the QQ user's name; the signed-in name goes to the site's
	 * domain as cookie qquser, and the browser goes back to the redirect address with a state.
	 */
	static void qqSignIn(Map<String, String> p, HttpExchange ex) throws IOException {
		String redirect = p.getOrDefault("redirect", ""), user = p.get("qquser");
		if (user == null || user.trim().isEmpty()) {
			page(ex, "QQ登录", "<form action=\"/qq/authorize\"><input type=\"hidden\" name=\"redirect\" value=\"" + esc(redirect)
					+ "\"/>QQ帐号 <input name=\"qquser\"/><input type=\"submit\" value=\"授权并登录\"/></form>");
			return;
		}
		// Unlike an OAuth 2.0 authorize endpoint, which sends the client's own state back
		// unchanged together with a code, this stub makes up a new state from the clock and sends
		// no code; the signed-in name travels only in the qquser cookie.
		String state = Long.toHexString(System.nanoTime());
		ex.getResponseHeaders().add("Set-Cookie", "qquser=" + URLEncoder.encode(user.trim(), StandardCharsets.UTF_8) + "; Path=/");
		ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "state=" + state);
		ForumServer.send(ex, 302, "text/html; charset=utf-8", new byte[0]);
	}

	/** The site's QQ callback: a QQ name bound to a forum user starts that user's session. */
	static void connect(ForumStore store, HttpExchange ex) throws IOException {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("qquser=(\\w+)")
				.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
		ForumStore.User u = m.find() ? store.user(m.group(1)) : null;
		if (u != null) {
			ex.getResponseHeaders().add("Set-Cookie", store.login(u) + "; Path=/");
		}
		page(ex, "QQ登录", u == null ? "<p>该QQ帐号尚未绑定论坛帐号</p>" : "<p>QQ帐号验证完成，欢迎您 " + esc(u.username) + "</p>");
	}

	static void page(HttpExchange ex, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body>" + body + "</body></html>";
		ForumServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
