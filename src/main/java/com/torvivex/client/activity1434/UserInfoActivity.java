/*
 * Shows a user's info screen. It passes the "userSpaceUrl" extra to a UserInfoView that builds the
 * layout for this activity, and it hands activity results to that view before the base class sees
 * them.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.UserInfoView;

public class UserInfoActivity extends BaseActivity {

	private UserInfoView viewInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent =  getIntent();
		String userSpaceUrl = intent.getStringExtra("userSpaceUrl");
		viewInstance = new UserInfoView();
		viewInstance.initView(this, userSpaceUrl);
		viewInstance.setView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewInstance.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
