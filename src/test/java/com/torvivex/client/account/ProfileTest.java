/*
 * Checks the own-profile screen and another user's profile screen against the test back-end, with
 * the app database opened before each test and closed after it. ownProfile sees the logged-out
 * hint first, then the name, group, money and thread count after TestSupport.login. It then stops
 * the server and sees the same profile again beside the load error. otherUsersProfile opens
 * UserInfoActivity with a space address in its extra, both logged out and logged in, and for a
 * user that does not exist. Expected thread counts come from threads(), which counts entries in
 * the seed file.
 */
package com.torvivex.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.PersonalInfoActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.UserInfoActivity;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.SharedPreUtil;

/** The own profile (with its cache) and another user's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		// the start opens the cache database
		AppConfig.getInstance().openDB(ctx);
	}

	@After
	public void tearDown() {
		AppConfig.getInstance().closeDB();
	}

	@Test
	public void ownProfile() {
		Activity a = TestSupport.start(PersonalInfoActivity.class, new Intent());
		// With nobody logged in, the own profile shows its login hint.
		TestSupport.waitFor(() -> a.findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);

		TestSupport.login("alice", "alice123");
		Activity b = TestSupport.start(PersonalInfoActivity.class, new Intent());
		TestSupport.waitFor(() -> text(b, R.id.user_name).equals("alice"));
		// The thread count on screen must match the number of threads in the seed data written by
		// this user.
		assertEquals(threads("alice"), text(b, R.id.subject));
		assertEquals("管理员", text(b, R.id.user_group));
		assertEquals("120", text(b, R.id.money));
		assertTrue(SharedPreUtil.getSetUpInfo(ctx, "userImgUrl").endsWith("avatar1.png"));

		// shown from the cache first: with the back-end gone the last profile still shows
		ForumServer.stop();
		// The back-end is stopped, so the fetch fails and the load error is awaited. The name and
		// thread count that still show can only come from the previous visit stored in the cache
		// database.
		Activity c = TestSupport.start(PersonalInfoActivity.class, new Intent());
		TestSupport.waitFor(() -> text(c, R.id.load_tv).equals(ctx.getString(R.string.load_error_tv)));
		assertEquals("alice", text(c, R.id.user_name));
		assertEquals(threads("alice"), text(c, R.id.subject));
	}

	/** From an avatar: the user's profile when logged in, the back-end's message otherwise. */
	@Test
	public void otherUsersProfile() {
		// uid=2 is the user the later assertion expects to be shown as bob.
		String bob = TorvivexConfig.getWebUrl() + "home.php?mod=space&uid=2";
		Activity a = open(bob);
		TestSupport.waitFor(() -> a.findViewById(R.id.login_hint).getVisibility() == View.VISIBLE);
		// Logged out, the screen shows the hint together with the back-end's message in the load
		// line.
		assertEquals("请先登录后再查看", text(a, R.id.load_tv));

		TestSupport.login("alice", "alice123");
		Activity b = open(bob);
		TestSupport.waitFor(() -> text(b, R.id.user_name).equals("bob"));
		assertEquals(threads("bob"), text(b, R.id.subject));
		assertEquals("会员", text(b, R.id.user_group));

		// uid=99 is not in the seed, so the back-end's message appears and the login hint stays
		// hidden, since logging in would not help.
		Activity c = open(TorvivexConfig.getWebUrl() + "home.php?mod=space&uid=99");
		TestSupport.waitFor(() -> text(c, R.id.load_tv).equals("该用户不存在"));
		assertEquals(View.GONE, c.findViewById(R.id.login_hint).getVisibility());
	}

	private Activity open(String userSpaceUrl) {
		// The profile to show is passed as the "userSpaceUrl" extra on an explicit intent for
		// UserInfoActivity.
		return TestSupport.start(UserInfoActivity.class, new Intent(ctx, UserInfoActivity.class).putExtra("userSpaceUrl", userSpaceUrl));
	}

	/** The user's threads in the seeded store. */
	private static String threads(String user) {
		int n = 0;
		// The seed file is read from the test classpath on every call, so the count always follows
		// its current contents.
		JsonObject data = JsonParser.parseReader(new InputStreamReader(
				ProfileTest.class.getResourceAsStream("/forum_data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement t : data.getAsJsonArray("threads")) {
			// Only threads whose author field equals the name exactly are counted, so a user with
			// no threads gives "0".
			n += user.equals(t.getAsJsonObject().get("author").getAsString()) ? 1 : 0;
		}
		// The count is returned as a string because it is compared with a TextView's text.
		return String.valueOf(n);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
