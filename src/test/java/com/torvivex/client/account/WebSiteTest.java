/*
 * Checks that the login screen opens the forum's web site and its web registration page once the
 * login form has arrived, and that it refuses the registration link before then. Each activity it
 * opens is taken with TestSupport.next, and its web view's last loaded address is read through
 * loaded(). The site's address is also fetched directly, to see that the back-end serves its page.
 */
package com.torvivex.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.TorvivexWebActivity;
import com.torvivex.client.activity1434.TorvivexWebRegisterActivity;
import com.torvivex.client.config.TorvivexConfig;

/** The forum's web site and web registration, both opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
	}

	@Test
	public void webSiteAndRegister() throws Exception {
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		TestSupport.waitFor(() -> login.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);

		login.findViewById(R.id.web_template).performClick();
		// TestSupport.next gives the activity that the login screen started, and its class shows
		// which screen the tap opened.
		Activity site = TestSupport.next(login);
		assertEquals(TorvivexWebActivity.class, site.getClass());
		String url = loaded(site);
		assertEquals(TorvivexConfig.getWebUrl(), url);
		// The page is fetched directly, since the web view loads nothing under Robolectric.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("灌水乐园"));

		login.findViewById(R.id.torvivex_web_register).performClick();
		Activity register = TestSupport.next(login);
		assertEquals(TorvivexWebRegisterActivity.class, register.getClass());
		// The register address is the web address followed by member.php?mod=register.
		assertEquals(TorvivexConfig.getWebUrl() + "member.php?mod=register", loaded(register));
	}

	/** Before the login form has arrived there is no register address: the code's message. */
	@Test
	public void registerWithoutForm() {
		// With the server stopped, the form never arrives; settle gives the failed fetch time to
		// finish before the tap.
		ForumServer.stop();
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		TestSupport.settle(500);
		login.findViewById(R.id.torvivex_web_register).performClick();
		assertEquals(login.getString(R.string.get_data_before), ShadowToast.getTextOfLatestToast());
		// Besides the toast, no activity may have been started.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	private static String loaded(Activity a) {
		// Both web screens keep their page in the view with id torvivex_web.
		return shadowOf((WebView) a.findViewById(R.id.torvivex_web)).getLastLoadedUrl();
	}
}
