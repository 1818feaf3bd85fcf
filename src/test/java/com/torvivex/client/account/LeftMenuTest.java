/*
 * Drives the main screen's left menu through a full login and logout. Each test first prepares the
 * back-end and opens the app database in setUp, and tearDown closes the database afterwards. The
 * test taps the menu's login entry and starts LoginActivity itself from the intent that the main
 * screen asked a result for. It logs in, passes the result back by hand, then checks the entry's
 * label, the stored avatar address, and that logout empties the stored login and cookie.
 */
package com.torvivex.client.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.client.TestSupport;
import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.SharedPreUtil;

/** Login and logout from the main screen's left menu. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuTest {

	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		TestSupport.backEnd();
		AppConfig.getInstance().openDB(ctx);
	}

	@After
	public void tearDown() {
		AppConfig.getInstance().closeDB();
	}

	@Test
	public void loginThenLogout() {
		MainActivity main = TestSupport.start(MainActivity.class, new Intent());
		// the user swipes to the left menu
		((ViewPager) main.findViewById(R.id.fling_view)).setCurrentItem(0);
		// The page change is given time to finish before the menu's label is read.
		TestSupport.settle(300);
		TextView useLogin = main.findViewById(R.id.use_login);
		assertEquals(ctx.getString(R.string.login), useLogin.getText().toString());

		useLogin.performClick();
		// Robolectric records the activity that was started for a result instead of launching it,
		// so the test starts LoginActivity from that recorded intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		LoginActivity login = TestSupport.start(LoginActivity.class, request.intent);
		// The fields are filled only once the security-question row is visible, which shows that
		// the login form has arrived.
		TestSupport.waitFor(() -> login.findViewById(R.id.security_question_layout).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.edit_username)).setText("alice");
		((EditText) login.findViewById(R.id.edit_password)).setText("alice123");
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(login::isFinishing);
		// Robolectric passes no results between activities, so the login screen's result code is
		// handed back to the main screen here; that result is what turns the label into logout.
		shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
		// the menu offers logout, and the profile behind it brings the avatar
		assertEquals(ctx.getString(R.string.login_out), useLogin.getText().toString());
		// The avatar address is stored after the profile has been fetched, so it is waited for
		// rather than asserted at once.
		TestSupport.waitFor(() -> SharedPreUtil.getSetUpInfo(ctx, "userImgUrl").endsWith("avatar1.png"));

		useLogin.performClick();
		// Logout asks for confirmation in a popup window, and its OK button is found in the latest
		// popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(ctx.getString(R.string.login), useLogin.getText().toString());
		// A cleared login leaves empty strings rather than nulls, so the assertions compare with
		// "".
		assertEquals("", SharedPreUtil.getLoginInfo(ctx).getSuccess());
		assertEquals("", SharedPreUtil.getLoginInfo(ctx).getPassword());
		assertEquals("", SharedPreUtil.getCookie(ctx));
	}
}
