package com.torvivex.client.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers. Beans are bound by field name (Gson): the JSON key equals the Java field name.
 */
public class JsonUtil {

	/**
	 * Gson keeps no per-call state, so one shared static instance serves every call.
	 */
	private static final Gson gson = new Gson();

	/** Parses json into cls; a null class or malformed JSON gives null. */
	public static <T> T parseJson2Object(String json, Class<T> cls) {
		if (cls == null) {
			return null;
		}
		try {
			// Null or empty json gives null from Gson itself rather than an exception.
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** iFlytek IAT result {"ws":[{"cw":[{"w":..}]}]}: the first candidate word of each slot. */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// A missing key or an empty cw array ends the parse; the words read so far are
				// still returned.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
