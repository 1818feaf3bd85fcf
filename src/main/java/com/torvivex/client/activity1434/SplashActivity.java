package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.view.SplashView;

/**
 * 闪屏: the launcher. Sets the app up, then the splash goes on to the guide, the cover or
 * the main screen.
 */
public class SplashActivity extends BaseTagActivity {

	/**
	 * Extends BaseTagActivity, so there are no title bar helpers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before the view: BaseView.initView reads the theme that initConfig sets up.
		AppConfig.getInstance().initConfig(this);
		// The view is not kept; nothing is released on destroy.
		new SplashView(this).setView();
	}
}
