package com.torvivex.client.activity1434;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Base of the app's screens: the title bar's back button, toasts, a progress dialog and the
 * page transitions, with the same bodies as BaseView.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected ImageView leftBtn;
	private ProgressDialog pd = null;

	@Override
	public void onClick(View v) {
		// Only the left title button is handled here; subclasses handle their own ids.
		if (v.getId() == R.id.btn_left) {
			// By default this finishes the screen, so the transition below applies to that exit.
			onBackPressed();
			onBackTransition();
		}
	}

	/**
	 * Each call makes a new dialog and replaces pd, so dismissProgress closes only the latest one.
	 */
	protected void showProgress() {
		pd = new ProgressDialog(this);
		// Only outside touches are blocked; the Back key can still cancel the dialog.
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.dialog_tv));
		pd.show();
	}

	protected void dismissProgress() {
		// Does nothing when showProgress was never called, and errors from dismiss are dropped.
		try {
			if (null != pd)
				pd.dismiss();
		} catch (Exception e) {}
	}

	//提示
	protected void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
	//提示
	protected void showToastLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	//提示
	protected void showToastShort(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	//切换页面右侧切入
	protected void onGoTransition() {
		// overridePendingTransition affects only the startActivity or finish just before it, so
		// call it right after.
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}
	//切换页面左侧切入
	protected void onBackTransition() {
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}
}
