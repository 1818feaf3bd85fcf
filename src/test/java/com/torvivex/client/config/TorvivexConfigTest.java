/*
 * A single test checks that TorvivexConfig.getUrlPath prefixes a path key's bundle value with the
 * CDN path stored in shared preferences. It uses the base path instead when no CDN is stored or
 * when the stored value is the string "null".
 */
package com.torvivex.client.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.torvivex.client.manager.SharedPreManager;

@RunWith(RobolectricTestRunner.class)
public class TorvivexConfigTest {

	/** The CDN that the start-up service stores is the prefix of every forum path; "null" falls back. */
	@Test
	public void urlPathTakesStoredCdnElseBasePath() {
		// Before anything is stored the base path is the prefix. Storing a CDN makes that CDN the
		// prefix, and storing "null" gives the base path again, the same result as no stored
		// value.
		Context ctx = RuntimeEnvironment.getApplication();
		String key = TorvivexConfig.getBundle().getString("forumDisplayPath");
		assertEquals(TorvivexConfig.getBasePath() + key, TorvivexConfig.getUrlPath(ctx, "forumDisplayPath"));
		SharedPreManager.setData(ctx, Global.CDN_PATH_XML, SharedPreManager.CDN_PATH, "http://cdn.test/");
		assertEquals("http://cdn.test/" + key, TorvivexConfig.getUrlPath(ctx, "forumDisplayPath"));
		SharedPreManager.setData(ctx, Global.CDN_PATH_XML, SharedPreManager.CDN_PATH, "null");
		assertEquals(TorvivexConfig.getBasePath() + key, TorvivexConfig.getUrlPath(ctx, "forumDisplayPath"));
	}
}
