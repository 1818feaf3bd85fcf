/*
 * Stand-in for the forum's back-end store (the product's server can't be had here): boards, users,
 * threads with their posts, the cover and the ads, seeded from stubs/forum_data.json and changed by
 * the requests that ForumServer answers.
 */
package com.torvivex.backend;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

public class ForumStore {

	public static class User {
		String uid, username, password, group, credits, posts, question, answer;
	}

	public static class Forum {
		public String fid, title;
		public List<Forum> subs = new ArrayList<Forum>();
		public List<Type> types = new ArrayList<Type>();
	}

	public static class Type {
		String typeid, name;
	}

	public static class Group {
		public String title;
		public List<Forum> forums;
	}

	public static class Post {
		String pid, author, message;
		long dateline;
		List<String> pics = new ArrayList<String>();
	}

	public static class Thread {
		String tid, fid, typeid, subject, author, top;
		long dateline;
		int views;
		List<Post> posts = new ArrayList<Post>();

		long lastpost() {
			return posts.isEmpty() ? dateline : posts.get(posts.size() - 1).dateline;
		}

		String lastposter() {
			return posts.isEmpty() ? author : posts.get(posts.size() - 1).author;
		}
	}

	public static class Ad {
		String adID, adTitle, adType, tid, imgUrl, place;
		int clicks;
	}

	/** A site notice (announcement). */
	public static class Notice {
		String id, title, author, message;
		long dateline;
	}

	/** One day's sign-in of a user: its mood and words (none with the punch card). */
	public static class SignIn {
		String day, mood, words;
	}

	/** A skin or style pack: its colours, its images (plain pictures), other files as text, and a plugin jar when set. */
	public static class Theme {
		String name;
		boolean plugin;
		Map<String, String> colors = new HashMap<String, String>();
		List<String> images = new ArrayList<String>();
		Map<String, String> files = new HashMap<String, String>();
	}

	/** A pushed item of one channel: "push" (the forum's) or "torvivexPush" (the app's own). */
	public static class Push {
		public String channel, remark, pushType, title, tid;
	}

	public static class Data {
		public String plazaName, home, cover;
		public int pageSize;
		public boolean captcha;
		public Map<String, String> version, tail;
		public List<User> users;
		public List<Map<String, String>> questions;
		public List<Group> groups;
		public List<Thread> threads;
		public List<Ad> ads;
		public List<Notice> notices;
		public String signPlugin;
		public List<Map<String, String>> signMoods;
		public List<String> signReplies;
		public List<Theme> skins, styles;
		public List<Push> pushes;
		/** The community centre: deals, jokes, star fortunes, articles, pictures. */
		CommunityAnswers.Community community;
	}

	/** The store's data; tests may change it (under the store's lock) to set up a case. */
	public final Data data;
	/** session cookie value -> uid */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** the names of the log files the app uploaded */
	public final List<String> logs = new ArrayList<String>();
	/** captcha hash -> the code its picture stands for */
	public final Map<String, String> captchas = new HashMap<String, String>();
	/** uploaded picture name -> its bytes so far */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** uid -> favourite thread ids */
	final Map<String, java.util.Set<String>> favourites = new HashMap<String, java.util.Set<String>>();
	/** uid -> the ids of the boards the user saved */
	final Map<String, java.util.Set<String>> savedForums = new HashMap<String, java.util.Set<String>>();
	/** uid -> the notice ids the user has opened */
	final Map<String, java.util.Set<String>> noticesRead = new HashMap<String, java.util.Set<String>>();
	/** uid -> the user's sign-ins, oldest first */
	final Map<String, List<SignIn>> signIns = new HashMap<String, List<SignIn>>();
	/** The sign-in plugin the forum runs: "dsu_paulsign" (mood and words) or "ljdaka" (punch card). */
	public String signPlugin;

	public ForumStore() {
		data = new Gson().fromJson(new InputStreamReader(
				ForumStore.class.getResourceAsStream("/forum_data.json"), StandardCharsets.UTF_8), Data.class);
		for (Thread t : data.threads) {
			for (int i = 0; i < t.posts.size(); i++) {
				t.posts.get(i).pid = t.tid + "0" + (i + 1);
			}
		}
		signPlugin = data.signPlugin;
	}

	synchronized List<Forum> allForums() {
		List<Forum> all = new ArrayList<Forum>();
		for (Group g : data.groups) {
			for (Forum f : g.forums) {
				all.add(f);
				all.addAll(f.subs);
			}
		}
		return all;
	}

	synchronized Forum forum(String fid) {
		for (Forum f : allForums()) {
			if (f.fid.equals(fid)) {
				return f;
			}
		}
		return null;
	}

	synchronized Thread thread(String tid) {
		for (Thread t : data.threads) {
			if (t.tid.equals(tid)) {
				return t;
			}
		}
		return null;
	}

	/** Threads of a board (and of its sub-boards when asked), top threads first, then newest reply first. */
	synchronized List<Thread> threadsOf(String fid, String typeid) {
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : data.threads) {
			if (t.fid.equals(fid) && (typeid == null || typeid.equals(t.typeid))) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparing((Thread t) -> t.top == null ? 0 : 1).reversed()
				.thenComparing(Comparator.comparingLong(Thread::lastpost).reversed()));
		return list;
	}

	/** The news lists: "new" by post time, "hot" by views, "reply" by last reply. */
	synchronized List<Thread> news(String kind, int limit) {
		List<Thread> list = new ArrayList<Thread>(data.threads);
		if ("hot".equals(kind)) {
			list.sort(Comparator.comparingInt((Thread t) -> t.views).reversed());
		} else if ("reply".equals(kind)) {
			list.removeIf(t -> t.posts.size() < 2);
			list.sort(Comparator.comparingLong(Thread::lastpost).reversed());
		} else {
			list.sort(Comparator.comparingLong((Thread t) -> t.dateline).reversed());
		}
		return list.subList(0, Math.min(limit, list.size()));
	}

	/** Posts made today (server time) in a board. */
	synchronized int todayPosts(String fid, long dayStart) {
		int n = 0;
		for (Thread t : data.threads) {
			if (t.fid.equals(fid)) {
				for (Post p : t.posts) {
					if (p.dateline >= dayStart) {
						n++;
					}
				}
			}
		}
		return n;
	}

	synchronized User user(String name) {
		for (User u : data.users) {
			if (u.username.equals(name) || u.uid.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The user a cookie belongs to, or null when it is no live session. */
	synchronized User session(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String uid = sessions.get(part.trim());
			if (uid != null) {
				return user(uid);
			}
		}
		return null;
	}

	synchronized String login(User u) {
		String cookie = "auth=" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, u.uid);
		return cookie;
	}

	synchronized java.util.Set<String> favourites(String uid) {
		return favourites.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<String>());
	}

	synchronized java.util.Set<String> savedForums(String uid) {
		return savedForums.computeIfAbsent(uid, k -> new java.util.LinkedHashSet<String>());
	}

	synchronized List<SignIn> signIns(String uid) {
		return signIns.computeIfAbsent(uid, k -> new ArrayList<SignIn>());
	}

	synchronized Notice notice(String id) {
		for (Notice n : data.notices) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	synchronized Ad ad(String id) {
		for (Ad a : data.ads) {
			if (a.adID.equals(id)) {
				return a;
			}
		}
		return null;
	}
}
