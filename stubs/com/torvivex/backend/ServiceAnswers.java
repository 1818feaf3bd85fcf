/*
 * Stand-in back-end (see ForumServer): the app services' paths: skins and styles, push, and the
 * self-update package.
 */
package com.torvivex.backend;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class ServiceAnswers {

	/** The answer of one path of this area, or null when the path is not one of them. */
	static Object answer(ForumServer s, String key, Map<String, String> p, HttpExchange ex) throws IOException {
		switch (key) {
		default:
			return null;
		}
	}
}
