/*
 * Hosts the user's own posts by inflating the main layout, then building a MyPostThreadView inside
 * its main_view container and letting that view fill and drive it, with activity results passed
 * back to the view.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.torvivex.client.view.MyPostThreadView;

/**
 * 我的帖子Activity
 * */
public class MyPostActivity extends BaseActivity implements View.OnClickListener {

	private MyPostThreadView myPostForumView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The container comes from the layout set just above; looking it up before setContentView
		// would return null.
		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);

		// new view
		myPostForumView = new MyPostThreadView();

		// init view
		myPostForumView.initView(this, mainView);

		// set view
		myPostForumView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		myPostForumView.onViewResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
}
