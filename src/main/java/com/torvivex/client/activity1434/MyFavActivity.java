/*
 * Shows the user's favourite threads inside the shared main layout, with MyFavThreadView doing the
 * work. onCreate builds it into main_view with initView and then draws it with setView. Results
 * from screens it started go to its onViewResult, and onDestroy releases it with myGc.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.view.MyFavThreadView;

/**
 * 我的收藏Activity
 */
public class MyFavActivity extends BaseActivity {

	private MyFavThreadView myFavThreadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		myFavThreadView = new MyFavThreadView();
		myFavThreadView.initView(this, mainView);
		myFavThreadView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 312: back from login, the view reloads the list.
		myFavThreadView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myFavThreadView.myGc();
	}
}
