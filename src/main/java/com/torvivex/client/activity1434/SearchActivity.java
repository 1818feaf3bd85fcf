/*
 * Hosts the search screen: SearchView is built into the main_view container of the shared main
 * layout, drawn by setView, and released with myGc when the activity is destroyed.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.view.SearchView;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseActivity {

	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		searchView = new SearchView();
		searchView.initView(this, mainView);
		searchView.setView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchView.myGc();
	}
}
