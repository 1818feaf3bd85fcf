/*
 * Walks through a QQ login from the login screen without a real browser. open() waits for the form
 * and taps the QQ entry, and signIn() starts QqLoginActivity from the recorded intent and plays
 * the web view's part itself. browse() fetches each address with HttpURLConnection and carries
 * cookies through Android's CookieManager. signIn() then calls the page client's callbacks with
 * the address that leads back to the forum. Each test hands the QQ screen's result back to the
 * login screen by hand and compares the bound and the unbound outcome.
 */
package com.torvivex.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.QqLoginActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.util.SharedPreUtil;

/** QQ login from the login screen: the sign-in page, then the forum says bound or not bound. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
	}

	@Test
	public void boundLogsIn() throws Exception {
		LoginActivity login = open();
		// peek leaves the recorded intent in place for signIn to take. The same intent is needed
		// later to hand the result back to the login screen.
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		QqLoginActivity qq = signIn(login, "alice");
		TestSupport.waitFor(qq::isFinishing);
		assertEquals(ctx.getString(R.string.welcome_home), ShadowToast.getTextOfLatestToast());
		// A bound account returns a result that finishes the login screen.
		shadowOf(login).receiveResult(request, shadowOf(qq).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals("1", SharedPreUtil.getLoginInfo(ctx).getSuccess());
		// alice's QQ account is bound to the forum user with uid=1, whose space address is stored.
		assertTrue(SharedPreUtil.getLoginInfo(ctx).getUserSpaceUrl().endsWith("uid=1"));
		assertTrue(SharedPreUtil.getCookie(ctx).contains("auth="));
	}

	/** A QQ account the forum does not know: the code's message, and the login screen stays for a password login. */
	@Test
	public void notBoundStaysOnLogin() throws Exception {
		LoginActivity login = open();
		Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
		QqLoginActivity qq = signIn(login, "stranger");
		TestSupport.waitFor(qq::isFinishing);
		// An unbound account shows the client's own no-binding message, not one from the back-end.
		assertEquals(ctx.getString(R.string.no_binding), ShadowToast.getTextOfLatestToast());
		shadowOf(login).receiveResult(request, shadowOf(qq).getResultCode(), null);
		// The login screen stays open, with no cookie and no success flag stored.
		assertFalse(login.isFinishing());
		assertEquals("", SharedPreUtil.getCookie(ctx));
		assertFalse("1".equals(SharedPreUtil.getLoginInfo(ctx).getSuccess()));
	}

	private static LoginActivity open() {
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		TestSupport.waitFor(() -> login.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);
		// The QQ entry is tapped only after the form has arrived.
		login.findViewById(R.id.qq_login).performClick();
		return login;
	}

	/** Opens the QQ screen the login screen asked for; the user signs in on its page, which goes back to the forum. */
	private static QqLoginActivity signIn(LoginActivity login, String qqUser) throws Exception {
		// getNextStartedActivityForResult consumes the intent that the login screen started for a
		// result.
		QqLoginActivity qq = TestSupport.start(QqLoginActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
		WebView web = qq.findViewById(R.id.web_login);
		// Under Robolectric the web view loads nothing, so the last loaded address is simply what
		// QqLoginActivity asked for.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.contains("/qq/authorize?redirect="));
		// the page's form: the QQ name, sent with its redirect
		assertTrue(browse(page).body.contains("name=\"qquser\""));
		// Submitting the QQ name answers with a redirect, whose Location header is kept because
		// redirects are not followed.
		String back = browse(page + "&qquser=" + qqUser).location;
		String redirect = Uri.parse(page).getQueryParameter("redirect");
		// The redirect must lead back to the address given in the page's redirect parameter, with
		// a state parameter attached.
		assertTrue(back.startsWith(redirect + "?state="));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Starting a page at the forum's return address hides the web view.
		client.onPageStarted(web, back, null);
		assertEquals(View.GONE, web.getVisibility());
		// The return address is requested between the two callbacks, in the order a web view loads
		// a page, so any cookies it sets are already stored when onPageFinished runs.
		browse(back);
		client.onPageFinished(web, back);
		return qq;
	}

	private static class Answer {
		/**
		 * location is null when there is no redirect, and body is empty unless the status is 200.
		 */
		String body, location;
	}

	/** What the web view does with one address: sends its cookies, keeps the ones set, does not follow redirects. */
	private static Answer browse(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Without this the connection would follow the redirect itself, and the Location header
		// the test checks would be lost.
		c.setInstanceFollowRedirects(false);
		// getCookie gives null when nothing is stored for the address, and in that case no Cookie
		// header is sent.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		// Reading the header fields sends the request. The status line's key is null, and
		// equalsIgnoreCase returns false for it.
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
				for (String set : h.getValue()) {
					CookieManager.getInstance().setCookie(url, set);
				}
			}
		}
		Answer a = new Answer();
		a.location = c.getHeaderField("Location");
		// Only a 200 response has its body read; any other status gives "".
		a.body = c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
		return a;
	}
}
