/*
 * Stand-in back-end (see ForumServer): the app services' paths: skins and styles, push, and the
 * self-update package.
 */
package com.torvivex.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

class ServiceAnswers {

	/** The answer of one path of this area, or null when the path is not one of them. */
	static Object answer(ForumServer s, String key, Map<String, String> p, HttpExchange ex) throws IOException {
		switch (key) {
		case "push":
		case "torvivexPush":
			return push(s, key);
		default:
			byte[] file = null;
			if (ex.getRequestURI().getPath().startsWith("/apk/") && key.equals(s.store.data.version.get("fileName"))) {
				file = apk(s);
			} else if (key.endsWith("_android.zip")) {
				file = pack(s.store, s.store.data.skins, key.substring(0, key.length() - 12));
			} else if (key.endsWith("_style.zip")) {
				file = pack(s.store, s.store.data.styles, key.substring(0, key.length() - 10));
			}
			if (file == null) {
				return null;
			}
			ForumServer.send(ex, 200, "application/octet-stream", file);
			return ForumServer.SENT;
		}
	}

	/** The newest item of a push channel: a thread ("1") or the forum's web site. */
	static JsonObject push(ForumServer s, String channel) {
		ForumStore.Push last = null;
		synchronized (s.store) {
			for (ForumStore.Push push : s.store.data.pushes) {
				last = channel.equals(push.channel) ? push : last;
			}
		}
		if (last == null) {
			return ForumServer.obj("status", "0");
		}
		return ForumServer.ok(ForumServer.obj("remark", last.remark, "pushType", last.pushType, "title", last.title,
				"url", last.tid == null ? s.web : s.threadUrl(last.tid)));
	}

	/** A skin or style zip built from the store: <name>/config.xml, colors.xml, the images and the other files. */
	static byte[] pack(ForumStore store, java.util.List<ForumStore.Theme> themes, String name) throws IOException {
		ForumStore.Theme theme = null;
		synchronized (store) {
			for (ForumStore.Theme t : themes) {
				theme = t.name.equals(name) ? t : theme;
			}
		}
		if (theme == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			put(zip, name + "/config.xml", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<theme name=\"" + name + "\" version=\"1\"/>\n")
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder colors = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
			for (Map.Entry<String, String> c : theme.colors.entrySet()) {
				colors.append("\t<color name=\"").append(c.getKey()).append("\">").append(c.getValue()).append("</color>\n");
			}
			put(zip, name + "/colors.xml", colors.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
			for (String image : theme.images) {
				put(zip, name + "/" + image + ".png", ForumServer.picture(name + "_" + image));
			}
			for (Map.Entry<String, String> f : theme.files.entrySet()) {
				put(zip, name + "/" + f.getKey(), f.getValue().getBytes(StandardCharsets.UTF_8));
			}
			if (theme.plugin) {
				// the style's left-frame plugin: a jar whose classes this host can't load
				ByteArrayOutputStream jar = new ByteArrayOutputStream();
				try (ZipOutputStream j = new ZipOutputStream(jar)) {
					put(j, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes(StandardCharsets.UTF_8));
				}
				put(zip, name + "/leftframe.jar", jar.toByteArray());
			}
		}
		return bytes.toByteArray();
	}

	/** The new version's package: a zip (as an APK is) of about 48 KB, the same bytes each time. */
	static byte[] apk(ForumServer s) throws IOException {
		byte[] dex = new byte[48 * 1024];
		new Random(Long.parseLong(s.store.data.version.get("versionCode"))).nextBytes(dex);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			put(zip, "AndroidManifest.xml", ("versionCode=" + s.store.data.version.get("versionCode")).getBytes(StandardCharsets.UTF_8));
			put(zip, "classes.dex", dex);
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}
}
