/*
 * Shows an about screen with the app's version name, a titled header and a back button, and
 * recolours its title bar whenever the theme changes. onCreate finds the views, then registers the
 * activity with the theme loader and calls switchTheme once so the current theme applies at once.
 * onDestroy unregisters it, so the registration lasts for the activity's lifetime.
 */
package com.torvivex.client.activity1434;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

public class AboutActivity extends BaseActivity implements ThemeSwitchListener {
	private ThemeResManager mThemeResMgr = null;
	
	TextView mTitleText = null;
	View mTitleBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		String version = null;
		PackageInfo packageInfo;
		String packageName = getPackageName();
		// versionName is read for the app's own package; if the lookup throws
		// NameNotFoundException, version stays null and is still passed to the version text.
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		mTitleBar = findViewById(R.id.include1);
		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.about_us);
		TextView appversion = (TextView) findViewById(R.id.app_version);
		appversion.setText(version);
		ImageView qrcode = (ImageView) findViewById(R.id.qrcode);
		TextView qrcodeDescribe = (TextView) findViewById(R.id.qrcode_describe);
		// back
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setOnClickListener(this);
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// Must follow the findViewById calls above, since switchTheme writes to mTitleText,
		// leftBtn and mTitleBar.
		switchTheme();
	}

	@Override
	public void switchTheme() {
		int titleColor = mThemeResMgr.getColor(this, "titlebar_title_text");
		mTitleText.setTextColor(titleColor);
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
		int titleBarColor = mThemeResMgr.getColor(this, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
