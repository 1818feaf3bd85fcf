/*
 * Shows the user's replies in the shared main layout: MyReplyThreadView is built with this
 * activity and the main_view container, then drawn by setView.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.view.MyReplyThreadView;

/**
 * 我的回复Activity
 */
public class MyReplyActivity extends BaseActivity {

	private MyReplyThreadView myReplyThreadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		myReplyThreadView = new MyReplyThreadView();
		myReplyThreadView.initView(this, mainView);
		myReplyThreadView.setView();
	}
}
