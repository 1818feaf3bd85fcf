/*
 * Shows the 我的足迹 list in the shared main layout. MyTrackThreadView is built into main_view by
 * initView, drawn by setView, and released with myGc after the activity is destroyed.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.view.MyTrackThreadView;

/**
 * 我的足迹Activity
 */
public class MyTrackActivity extends BaseActivity {

	private MyTrackThreadView myTrackThreadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		myTrackThreadView = new MyTrackThreadView();
		myTrackThreadView.initView(this, mainView);
		myTrackThreadView.setView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myTrackThreadView.myGc();
	}
}
