/*
 * Stand-in back-end (see ForumServer): the community centre's paths: pictures, jokes, star
 * fortunes, articles and local deals.
 */
package com.torvivex.backend;

import java.util.Map;

class CommunityAnswers {

	/** The answer of one path of this area, or null when the path is not one of them. */
	static Object answer(ForumServer s, String key, Map<String, String> p, ForumStore.User me, String cookie) {
		switch (key) {
		default:
			return null;
		}
	}
}
