/*
 * Stand-in back-end (see ForumServer): the community centre's paths: pictures, jokes, star
 * fortunes, articles and local deals.
 */
package com.torvivex.backend;

import static com.torvivex.backend.ForumServer.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CommunityAnswers {

	/** Pictures in one page of the picture square. */
	static final int PIC_PAGE = 4;

	/** The community centre's part of the store (forum_data.json "community"). */
	static class Community {
		List<Plate> plates;
		List<Deal> deals;
		List<Joke> jokes;
		List<Map<String, String>> stars;
		List<Source> sources;
		List<Article> articles;
		/** picture kind ("jiong", "meng") -> the id the app asks its list by */
		Map<String, String> picKinds;
		List<Picture> pictures;
	}

	/** A group of deal categories, and one category (a child). */
	static class Plate {
		String id, name, image, desc;
		List<Plate> childs;
	}

	/** A local deal of a category; type "2" is a forum thread (tid). */
	static class Deal {
		String id, cat, type, tid, title, deputytitle, content, starttime, endtime, addr, phone, lat, lng, image;
		long dateline;
		int views;
	}

	static class Joke {
		String id, title, content, sourceFrom;
	}

	/** An article source and one of its articles. */
	static class Source {
		String id, name, sourceurl, image;
	}

	static class Article {
		String id, source, title, image, content, sourceurl;
		long publishtime;
	}

	static class Picture {
		String id, kind, title, content, image, sourceFrom;
		int digg, bury;
		List<Map<String, String>> comments;
	}

	/** The answer of one path of this area, or null when the path is not one of them. */
	static Object answer(ForumServer s, String key, Map<String, String> p, ForumStore.User me, String cookie) {
		Community c = s.store.data.community;
		synchronized (s.store) {
			switch (key) {
			case "plazaPath":
				return obj("plaze", plates(s, c), "feed", feed(s, c));
			case "plazaListPath":
				return deals(s, c, p.get("id"), null);
			case "plazaSearch":
				return deals(s, c, p.get("id"), p.getOrDefault("keyword", ""));
			case "plazaContent":
				return obj("data", content(c, p.get("id")));
			case "updateView":
				Deal d = deal(c, p.get("id"));
				if (d != null) {
					d.views++;
				}
				return obj("status", d == null ? "1" : "0");
			case "getJokeInfoPath":
				return jokes(c, p);
			case "getHoroscopePath":
				return stars(c);
			case "rssList":
				return articles(s, c, p.get("id"));
			case "rssDetail":
				Article a = article(c, p.get("id"));
				return a == null ? obj("data", "") : obj("data", obj("content", a.content, "sourceurl", a.sourceurl));
			case "getPicList":
				return pictures(s, c, p);
			case "getPicVeiw":
				return picture(s, c, p.get("id"));
			case "setDigBury":
				Picture pic = picture(c, p.get("id"));
				if (pic != null) {
					pic.digg += "digg".equals(p.get("type")) ? 1 : 0;
					pic.bury += "bury".equals(p.get("type")) ? 1 : 0;
				}
				return obj("status", pic == null ? "1" : "0");
			default:
				return null;
			}
		}
	}

	/** The deal categories in their groups. */
	static JsonArray plates(ForumServer s, Community c) {
		JsonArray groups = new JsonArray();
		for (Plate g : c.plates) {
			JsonArray childs = new JsonArray();
			for (Plate ch : g.childs) {
				childs.add(obj("id", ch.id, "parentid", g.id, "name", ch.name, "image", s.pic(ch.image), "desc", ch.desc));
			}
			groups.add(obj("id", g.id, "parentid", "0", "name", g.name, "childs", childs));
		}
		return groups;
	}

	/** The read tab's blocks: picture strip, joke of the day, star signs, article sources. */
	static JsonArray feed(ForumServer s, Community c) {
		JsonArray feed = new JsonArray();
		JsonObject mjtj = obj("mark", "mjtj");
		JsonArray kinds = new JsonArray();
		for (Map.Entry<String, String> k : c.picKinds.entrySet()) {
			kinds.add(obj("mark", k.getKey(), "id", k.getValue()));
			JsonArray prev = new JsonArray();
			for (Picture pic : c.pictures) {
				if (pic.kind.equals(k.getKey()) && prev.size() < 2) {
					prev.add(obj("imgUrl", s.pic(pic.image), "title", pic.title));
				}
			}
			mjtj.add(k.getKey(), prev);
		}
		mjtj.add("childs", kinds);
		feed.add(mjtj);
		if (!c.jokes.isEmpty()) {
			Joke j = c.jokes.get(0);
			feed.add(obj("mark", "mrbx", "id", j.id, "mrbx", obj("title", j.title, "content", j.content, "sourceFrom", j.sourceFrom)));
		}
		feed.add(obj("mark", "xzys"));
		JsonArray sources = new JsonArray();
		for (Source src : c.sources) {
			List<Article> list = articlesOf(c, src.id);
			sources.add(obj("id", src.id, "name", src.name, "sourceurl", src.sourceurl, "imageUrl", s.pic(src.image),
					"content", list.isEmpty() ? null : articleBean(s, list.get(0))));
		}
		feed.add(obj("mark", "weixin", "childs", sources));
		return feed;
	}

	/** A category's deals, or those whose title, address or text holds the keyword. */
	static JsonObject deals(ForumServer s, Community c, String cat, String keyword) {
		JsonArray list = new JsonArray();
		for (Deal d : c.deals) {
			if (d.cat.equals(cat) && (keyword == null || d.title.contains(keyword)
					|| String.valueOf(d.addr).contains(keyword) || String.valueOf(d.content).contains(keyword))) {
				list.add(obj("id", d.id, "title", d.title, "type", d.type, "url", "2".equals(d.type) ? s.threadUrl(d.tid) : "",
						"lat", d.lat, "lng", d.lng, "addr", d.addr, "views", String.valueOf(d.views),
						"image", d.image == null ? "0" : "1", "imageUrl", d.image == null ? "" : s.pic(d.image)));
			}
		}
		return obj("data", list);
	}

	static Object content(Community c, String id) {
		Deal d = deal(c, id);
		if (d == null) {
			return "";
		}
		return obj("title", d.title, "dateline", ForumServer.time(d.dateline), "deputytitle", d.deputytitle,
				"content", d.content, "starttime", d.starttime, "endtime", d.endtime, "addr", d.addr,
				"phone", d.phone, "lat", d.lat, "lng", d.lng);
	}

	/** One page of jokes ("limit" a page), the one asked for first. */
	static JsonObject jokes(Community c, Map<String, String> p) {
		List<Joke> all = new ArrayList<Joke>(c.jokes);
		Joke first = null;
		for (Joke j : all) {
			first = j.id.equals(p.get("id")) ? j : first;
		}
		if (first != null) {
			all.remove(first);
			all.add(0, first);
		}
		int limit = Integer.parseInt(p.getOrDefault("limit", "10")), page = Integer.parseInt(p.getOrDefault("p", "1"));
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * limit; i >= 0 && i < Math.min(all.size(), page * limit); i++) {
			Joke j = all.get(i);
			list.add(obj("title", j.title, "content", j.content, "sourceFrom", j.sourceFrom));
		}
		return obj("data", list);
	}

	/** Today's fortunes of the twelve signs, Aries first. */
	static JsonObject stars(Community c) {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JsonArray list = new JsonArray();
		int i = 1;
		for (Map<String, String> st : c.stars) {
			JsonObject o = new com.google.gson.Gson().toJsonTree(st).getAsJsonObject();
			o.addProperty("id", String.valueOf(i++));
			o.addProperty("day_of_info", today);
			o.addProperty("youxiao", today);
			list.add(o);
		}
		return obj("data", list);
	}

	/** A source's articles, newest first. */
	static JsonObject articles(ForumServer s, Community c, String source) {
		JsonArray list = new JsonArray();
		for (Article a : articlesOf(c, source)) {
			JsonObject o = articleBean(s, a);
			o.addProperty("sourceid", a.source);
			o.addProperty("imgurl", s.pic(a.image));
			o.addProperty("grabtime", ForumServer.time(a.publishtime));
			list.add(o);
		}
		return obj("data", list);
	}

	static List<Article> articlesOf(Community c, String source) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : c.articles) {
			if (a.source.equals(source)) {
				list.add(a);
			}
		}
		list.sort((a, b) -> Long.compare(b.publishtime, a.publishtime));
		return list;
	}

	static JsonObject articleBean(ForumServer s, Article a) {
		return obj("id", a.id, "title", a.title, "imgUrl", s.pic(a.image), "sourceurl", a.sourceurl,
				"publishtime", ForumServer.time(a.publishtime));
	}

	/** One page of the pictures of a kind (by its id). */
	static JsonObject pictures(ForumServer s, Community c, Map<String, String> p) {
		List<Picture> all = new ArrayList<Picture>();
		for (Picture pic : c.pictures) {
			if (String.valueOf(c.picKinds.get(pic.kind)).equals(p.get("id"))) {
				all.add(pic);
			}
		}
		int pages = ForumServer.pages(all.size(), PIC_PAGE), page = ForumServer.page(p.get("p"), pages);
		JsonArray list = new JsonArray();
		for (Picture pic : ForumServer.pageOf(all, page, PIC_PAGE)) {
			list.add(obj("id", pic.id, "imgUrl", s.pic(pic.image), "title", pic.title,
					"digg", String.valueOf(pic.digg), "bury", String.valueOf(pic.bury)));
		}
		return obj("data", list, "nowPage", String.valueOf(page), "totalPage", String.valueOf(pages));
	}

	/** A picture with its text, votes and comments. */
	static JsonObject picture(ForumServer s, Community c, String id) {
		Picture pic = picture(c, id);
		if (pic == null) {
			return obj("data", (String) null);
		}
		JsonArray comments = new JsonArray();
		for (Map<String, String> m : pic.comments == null ? new ArrayList<Map<String, String>>() : pic.comments) {
			ForumStore.User u = s.store.user(m.get("userName"));
			comments.add(obj("userName", m.get("userName"), "commentTime", m.get("commentTime"),
					"commentContent", m.get("commentContent"), "userAvatar", s.pic("avatar" + (u == null ? "0" : u.uid))));
		}
		return obj("data", obj("title", pic.title, "content", pic.content, "imgUrl", s.pic(pic.image),
				"sourceFrom", pic.sourceFrom, "digg", String.valueOf(pic.digg), "bury", String.valueOf(pic.bury),
				"commentList", comments));
	}

	static Deal deal(Community c, String id) {
		for (Deal d : c.deals) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	static Article article(Community c, String id) {
		for (Article a : c.articles) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	static Picture picture(Community c, String id) {
		for (Picture pic : c.pictures) {
			if (pic.id.equals(id)) {
				return pic;
			}
		}
		return null;
	}
}
