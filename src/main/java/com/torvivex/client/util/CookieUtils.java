package com.torvivex.client.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cookie string helpers for merging Set-Cookie answers into the stored cookie.
 */
public class CookieUtils {

	/**
	 * The "name=value" part of a Set-Cookie value, with a leading separator so it can be appended
	 * straight onto an existing cookie string: "a=1; path=/" gives "; a=1".
	 */
	public static String subCookie(String setCookie) {
		if (setCookie == null) {
			return "";
		}
		// Only the text before the first ';' is the pair; attributes such as path or expires are
		// dropped. A blank pair gives "", so nothing is appended.
		int end = setCookie.indexOf(';');
		String nameValue = (end < 0 ? setCookie : setCookie.substring(0, end)).trim();
		return nameValue.length() == 0 ? "" : "; " + nameValue;
	}

	/** Keeps one value per cookie name (the later one wins): "a=1; b=2; a=3" gives "a=3; b=2". */
	public static String filterCookie(String cookie) {
		if (cookie == null) {
			return "";
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String part : cookie.split(";")) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			// A part without '=' is keyed by the whole part. LinkedHashMap.put on a known name
			// replaces the text but keeps its first position, which gives the order in the
			// example.
			String name = eq < 0 ? part : part.substring(0, eq).trim();
			map.put(name, part);
		}
		StringBuilder sb = new StringBuilder();
		for (String part : map.values()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
