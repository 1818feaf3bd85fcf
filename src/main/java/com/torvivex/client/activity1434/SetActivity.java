/*
 * Hosts the settings screen in the shared main layout through SetUpView. On destroy it first
 * removes that view from the theme loader's switch listeners, so theme changes stop reaching a
 * closed screen, then releases it with myGc.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.view.SetUpView;

/**
 * 设置Activity
 */
public class SetActivity extends BaseActivity {

	private SetUpView setUpView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LinearLayout mainView = (LinearLayout) findViewById(R.id.main_view);
		setUpView = new SetUpView();
		setUpView.initView(this, mainView);
		setUpView.setView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SetUpView registers itself as a theme listener and never removes itself.
		ThemeResManager.getInstance(this).getThemeLoader().removeThemeSwitchListener(setUpView);
		setUpView.myGc();
	}
}
