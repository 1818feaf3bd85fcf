/*
 * Shows the site's web page in a WebView under a themed title bar. onCreate clears all cookies,
 * sets up the WebView for JavaScript and zoom, attaches clients that show the progress bar while a
 * page loads and hide it when done, loads the address from TorvivexConfig, then registers with the
 * theme loader and applies the current theme. The back key moves back in the page history while
 * the left title button closes the activity, and the theme listener is removed again in onDestroy.
 */
package com.torvivex.client.activity1434;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.theme.ThemeResManager;

/**
 * 获取声明的页面地址等信息，嵌入webView
 * */
public class TorvivexWebActivity extends BaseActivity implements
		View.OnClickListener,ThemeSwitchListener {

	/** 后退主页按钮 */
	TextView webLeftBtn = null;
	/** 显示个人信息页面标题 */
	TextView mTitle = null;
	/** 加载gif进度栏 */
	private ProgressBar progressBar;

	private View mTitleBar =null;
	/** 主题资源管理 */
	private ThemeResManager mThemeResMgr = null;
	
	private WebView torvivexWeb; // 声明WebView对象

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torvivex_web_activity);

		// 清除所有cookie
		CookieManager cookieM=CookieManager.getInstance();
		// Cookies are removed before anything loads, so the page starts without cookies kept from
		// earlier pages in this app.
		cookieM.removeAllCookie();
		String webUrl = TorvivexConfig.getWebUrl();

		webLeftBtn = (TextView) findViewById(R.id.web_btn_left);
		webLeftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		webLeftBtn.setOnClickListener(this);
		mTitleBar = findViewById(R.id.title_bar);
		mTitle = (TextView) findViewById(R.id.web_name);
		progressBar = (ProgressBar) findViewById(R.id.web_title_bar_progressBar);
		progressBar.setVisibility(View.VISIBLE);

		torvivexWeb = (WebView) findViewById(R.id.torvivex_web);// 获取WebView对象，通过findViewById方法
		torvivexWeb.getSettings().setJavaScriptEnabled(true);// 设置属性，表示WebView支持JavaScript脚本
		// 设置滚动条风格
		torvivexWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// 设置水平不滚动
		torvivexWeb.setHorizontalScrollBarEnabled(false);
		// 设置支持缩放
		torvivexWeb.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		torvivexWeb.getSettings().setBuiltInZoomControls(true);
		torvivexWeb.setInitialScale(100);
		torvivexWeb.setHorizontalScrollbarOverlay(true);
		// Passing true also clears cached files on disk, so pages are fetched again rather than
		// shown from cache.
		torvivexWeb.clearCache(true);
		torvivexWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {// 该方法回调进度变化
				super.onProgressChanged(view, newProgress);
			}
		});
		torvivexWeb.setWebViewClient(new WebViewClient() { // 设置WebViewClient

					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);// 显示进度条
					}

					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning the superclass result lets the WebView load the link itself,
						// so the bar is shown here as that navigation begins.
						progressBar.setVisibility(View.VISIBLE);// 显示进度条

						return super.shouldOverrideUrlLoading(view, url);
					}

					public void onPageFinished(WebView view, String url) {
						progressBar.setVisibility(View.GONE);// 隐藏进度条
						super.onPageFinished(view, url);
						// 隐藏页面中的客户端下载链接及页脚部分内容
						view.loadUrl("javascript:var ha = document.body.querySelector('a[href=\"http://www.discuz.net/mobile.php?platform=android\"]'); ha.style.display ='none';var footer = document.body.querySelector('div[class=footer]');var cs=footer.childNodes;cs[3].style.display='none';cs[5].style.display='none';");
					}

				});
		// 加载页面
		torvivexWeb.loadUrl(webUrl);

		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		
		// Applies the current theme at start-up, replacing the left button background set above.
		switchTheme();
	}

	// 设置回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键时网页后退
			// Back is always consumed and only steps through the WebView's history; closing the
			// screen is done with the left title button.
			torvivexWeb.goBack();// 后退
			return true;
		}

		return super.onKeyDown(keyCode, event);// 默认处理
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 主页面
		case R.id.web_btn_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void switchTheme() {
		
		int titleColor = mThemeResMgr.getColor(this, "titlebar_title_text");
		webLeftBtn.setTextColor(titleColor);
		mTitle.setTextColor(titleColor);
		webLeftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
		
		int titleBarColor = mThemeResMgr.getColor(this, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the theme loader from calling switchTheme on this activity after it
		// is destroyed.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}

}
