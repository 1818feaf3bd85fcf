/*
 * Exercises LoginActivity against the test back-end in three flows: plain user name and password,
 * a user with a security question, and a forum that demands a captcha. Each test opens the screen
 * through open(), which waits for the form, then calls submit() again and again and reads each
 * outcome from the hint line through hint(). Refusals made by the client are asserted at once,
 * while back-end messages and the screen finishing arrive later and are awaited. Success is judged
 * by RESULT_OK, the welcome toast and what SharedPreUtil stored.
 */
package com.torvivex.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.backend.ForumServer;
import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.util.SharedPreUtil;

/** Login with user name and password, the security question and the captcha. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Kept so that the captcha test can change the seeded store and read the captcha codes it has
	 * issued.
	 */
	private ForumServer server;
	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		// backEnd() returns the server these tests talk to; it is stored for the captcha test.
		server = TestSupport.backEnd();
	}

	/** Empty fields are refused with the code's messages; a wrong password shows the back-end's; the right one logs in. */
	@Test
	public void refusesThenLogsIn() {
		LoginActivity login = open();
		// These first two refusals are asserted immediately, with no waiting, because no request
		// is made. An empty user name is reported even when a password is given, and an empty
		// password is reported once a name is present.
		submit(login, "", "x");
		assertEquals(ctx.getString(R.string.no_username), hint(login));
		submit(login, "alice", "");
		assertEquals(ctx.getString(R.string.no_password), hint(login));
		submit(login, "alice", "wrong");
		// The wrong-password message comes from the back-end, so its text is awaited, and the
		// screen must still be open afterwards.
		TestSupport.waitFor(() -> hint(login).equals("登录失败，用户名或密码错误"));
		assertFalse(login.isFinishing());

		submit(login, "alice", "alice123");
		TestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(ctx.getString(R.string.welcome_home), ShadowToast.getTextOfLatestToast());
		// A successful login is stored with success "1", the nick, and a cookie holding an auth
		// entry.
		assertEquals("1", SharedPreUtil.getLoginInfo(ctx).getSuccess());
		assertEquals("alice", SharedPreUtil.getLoginInfo(ctx).getNick());
		assertTrue(SharedPreUtil.getCookie(ctx).contains("auth="));
		// the next visit is prefilled from the stored login
		assertEquals("alice", ((EditText) open().findViewById(R.id.edit_username)).getText().toString());
	}

	/** A user with a security question must pick it and answer it. */
	@Test
	public void securityQuestion() {
		LoginActivity login = open();
		submit(login, "bob", "bob123");
		// bob has a security question, so submitting without choosing and answering it returns the
		// back-end's wrong-answer message.
		TestSupport.waitFor(() -> hint(login).equals("安全提问回答错误"));

		// Tapping the question row opens a popup list of the forum's questions.
		login.findViewById(R.id.security_question).performClick();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.question_list);
		// The shadow list has no child views until populateItems() creates them; without it
		// getChildAt(1) would be null.
		shadowOf(list).populateItems();
		// The item at position 1 is chosen, and its text becomes the label on the question row.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("最喜欢的颜色", ((TextView) login.findViewById(R.id.security_question)).getText().toString());
		submit(login, "bob", "bob123");
		// Once a question is chosen, an empty answer is refused locally before any request.
		assertEquals(ctx.getString(R.string.no_answer), hint(login));
		((EditText) login.findViewById(R.id.question_answer)).setText("blue");
		submit(login, "bob", "bob123");
		TestSupport.waitFor(login::isFinishing);
		assertEquals("bob", SharedPreUtil.getLoginInfo(ctx).getNick());
	}

	/** When the forum asks for a captcha: its picture shows, an empty or wrong code is refused, the right one logs in. */
	@Test
	public void captcha() throws Exception {
		// The store keeps its seed in a private field named data, and that object has a boolean
		// captcha field. Reflection sets it to true before the screen opens, so the form fetched
		// by open() asks for a captcha.
		java.lang.reflect.Field data = server.store.getClass().getDeclaredField("data");
		data.setAccessible(true);
		java.lang.reflect.Field on = data.getType().getDeclaredField("captcha");
		on.setAccessible(true);
		on.setBoolean(data.get(server.store), true);

		LoginActivity login = open();
		View image = login.findViewById(R.id.vcode);
		// The captcha picture is loaded asynchronously, so its visibility is awaited before the
		// code field is checked.
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, login.findViewById(R.id.edit_vcode).getVisibility());
		submit(login, "alice", "alice123");
		assertEquals(ctx.getString(R.string.no_vcode), hint(login));
		((EditText) login.findViewById(R.id.edit_vcode)).setText("0");
		submit(login, "alice", "alice123");
		// "0" is submitted as the code, and the back-end refuses it; the message is awaited
		// because it arrives with the response.
		TestSupport.waitFor(() -> hint(login).equals("验证码填写错误"));

		// a tap on the picture fetches it again
		image.performClick();
		// A tap on the picture shows the progress bar immediately while the picture is fetched
		// again.
		assertEquals(View.VISIBLE, login.findViewById(R.id.progressbar_vcode).getVisibility());
		TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
		// The server maps issued codes by sechash. Reading the client's stored sechash after the
		// second fetch gives the code for the picture now shown.
		String code = server.store.captchas.get(SharedPreUtil.getAuthCode(ctx).getSechash());
		((EditText) login.findViewById(R.id.edit_vcode)).setText(code);
		submit(login, "alice", "alice123");
		TestSupport.waitFor(login::isFinishing);
		assertEquals("1", SharedPreUtil.getLoginInfo(ctx).getSuccess());
	}

	/** The login screen once its form (with the forum's security questions) has arrived. */
	private static LoginActivity open() {
		// Every open starts a fresh LoginActivity with an empty intent and returns only after the
		// form has arrived.
		LoginActivity login = TestSupport.start(LoginActivity.class, new Intent());
		TestSupport.waitFor(() -> login.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);
		return login;
	}

	/**
	 * Both fields are overwritten on every call before login is tapped; the answer and captcha
	 * fields keep whatever was typed earlier.
	 */
	private static void submit(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	private static String hint(Activity login) {
		// The hint line carries both the client's refusals and the back-end's messages, so every
		// outcome is read from it.
		return ((TextView) login.findViewById(R.id.login_hint)).getText().toString();
	}
}
