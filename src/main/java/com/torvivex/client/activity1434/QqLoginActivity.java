/*
 * Hosts a WebView login flow. onCreate splits the "qqLoginCondition" extra into conditions, clears
 * cookies and loads the "qqLoginUrl" extra. Each page start is checked against those conditions; a
 * match sets isgetUrl and hides the WebView. The next page finish then reads the cookie for
 * TorvivexConfig.getWebUrl(), saves it and passes it to QqLoginService. The service's reply
 * reaches mHandler, which closes the activity.
 */
package com.torvivex.client.activity1434;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.service.QqLoginService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ登录页面
 */
public class QqLoginActivity extends BaseActivity implements View.OnClickListener{
	
	/*
	 * 页面WebView对象
	 */
	private WebView webLogin;
	
	/**
	 * load_layout, load_pb and load_tv together form the loading overlay that showLoadingView and
	 * closeLoadingView switch on and off as a group.
	 */
	private LinearLayout load_layout;
	private ProgressBar load_pb;
	private TextView load_tv;
	private String cookie;
	private CookieManager cookieM;
	
	/*
	 * QQ登录条件
	 */
	private List<String> conditions = new ArrayList<String>();
	
	/*
	 * 判断是否需要获取URL
	 */
	private  boolean isgetUrl = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String qqLoginUrl = getIntent().getStringExtra("qqLoginUrl");
		String qqLoginCondition = getIntent().getStringExtra("qqLoginCondition");
		// This must run before loadUrl so that conditions is filled when the first onPageStarted
		// fires. A missing extra leaves str null, and the indexOf call in trimQQLoginCondition
		// then throws a NullPointerException.
		trimQQLoginCondition(qqLoginCondition);
		setContentView(R.layout.qq_login_activity);
		cookieM = CookieManager.getInstance();
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		load_tv = (TextView) findViewById(R.id.load_tv);
		ImageView qqLeftBtn = (ImageView) findViewById(R.id.qq_btn_left);
		ImageView qqRightBtn = (ImageView) findViewById(R.id.qq_btn_right);
		qqRightBtn.setOnClickListener(this);
		qqLeftBtn.setOnClickListener(this);
		
		webLogin = (WebView) findViewById(R.id.web_login);
		WebSettings webSettings = webLogin.getSettings();
		// 支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webLogin.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webLogin.setHorizontalScrollBarEnabled(false);
		webLogin.getSettings().setSupportZoom(true);
		webLogin.getSettings().setBuiltInZoomControls(true);
		webLogin.setInitialScale(100);
		webLogin.setHorizontalScrollbarOverlay(true);
		webLogin.clearCache(true); // 不使用缓存，重新加载页面
		webLogin.setWebChromeClient(new WebChromeClient() {			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}			
		});
		
		webLogin.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoadingView();
				int getUrlnum = 0;
				int conditionSize = conditions.size();
				// Counts the conditions found in the URL. For example, conditions "code" and
				// "state" against a URL holding only "code" give 1 of 2, so there is no match. An
				// empty condition always counts, since indexOf("") returns 0.
				for (int i = 0; i < conditionSize; i++) {
					int indexcondition = url.indexOf(conditions.get(i));
					if(indexcondition != -1){
						getUrlnum ++;
					}
				}
				
				// The WebView is hidden so the target page is not shown while its cookie is read
				// and checked.
				if(getUrlnum == conditionSize){
					isgetUrl = true;
					webLogin.setVisibility(View.GONE);
				}
				
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The overlay is shown for every in-page navigation, and onPageFinished closes it
				// again.
				showLoadingView();
				return super.shouldOverrideUrlLoading(view, url+"&"+"oauth_style=mobile");
			}
	        
			@SuppressLint("ShowToast")
			@Override
			public void onPageFinished(WebView view, String url) {
				closeLoadingView();
				if(isgetUrl){
					String webUrl = TorvivexConfig.getWebUrl(); 
					cookie = cookieM.getCookie(webUrl);
					if (cookie != null) {
						SharedPreUtil.saveCookie(QqLoginActivity.this, cookie);
						isgetUrl = false;
						Log.i("WebUrl",url);
						// sendData starts the server check. The overlay is shown again and loading
						// is stopped because the outcome now comes through mHandler, which
						// finishes the activity. The return also skips the superclass call.
						sendData(cookie,webUrl);
						showLoadingView();
						webLogin.stopLoading();
						return;
					}
				}
				
				super.onPageFinished(view, url);
			}
		});
		
		// Cookies are cleared before the first load, so the cookie read after the match is one set
		// during this login.
		CookieManager.getInstance().removeAllCookie();
		// With a null or empty URL nothing is loaded, and only the overlay-free page and its two
		// buttons remain.
		if (!"".equals(qqLoginUrl) && qqLoginUrl != null) {
			webLogin.loadUrl(qqLoginUrl);
		}		
	}
	
	public void showLoadingView() {
		load_layout.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.VISIBLE);
		load_tv.setVisibility(View.VISIBLE);
		load_tv.setText(R.string.over_loading_wait);
	}
	
	public void closeLoadingView() {
		load_layout.setVisibility(View.GONE);
		load_pb.setVisibility(View.GONE);
		load_tv.setVisibility(View.GONE);
	}

	/**
	 * Handles the login result: 2 and 3 are failures that drop the saved cookie and close the page
	 * without a result, so the login screen stays; 4 is success and returns RESULT_OK.
	 */
	private Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
					Toast.makeText(QqLoginActivity.this, R.string.no_binding_webtype, Toast.LENGTH_LONG).show();
					SharedPreUtil.clearCookie(QqLoginActivity.this);
					closeLoadingView();
					QqLoginActivity.this.finish();
				break;
			case 3:
					Toast.makeText(QqLoginActivity.this, R.string.no_binding, Toast.LENGTH_LONG).show();
					SharedPreUtil.clearCookie(QqLoginActivity.this);
					closeLoadingView();
					QqLoginActivity.this.finish();
				break;
			case 4:
				Toast.makeText(QqLoginActivity.this, R.string.welcome_home, Toast.LENGTH_LONG).show();
				closeLoadingView();
				QqLoginActivity.this.setResult(RESULT_OK);
				QqLoginActivity.this.finish();
				break;
			}
		}
	};
	/**
	 * Splits on commas in order: "a,b,c" adds "a" and "b" inside the loop and "c" after it. A
	 * string with no comma gives a single entry, and "a," leaves a trailing empty entry that
	 * matches every URL.
	 */
	public void trimQQLoginCondition(String str){
		while (str.indexOf(",") != -1) {
			int index = str.indexOf(",");
			String condition = str.substring(0, index);
			conditions.add(condition);
			str = str.substring(index + 1);
		}
		conditions.add(str);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back stops loading and finishes without setting a result, so the caller receives
		// RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			webLogin.stopLoading();
			finish();
		}
		return super.onKeyDown(keyCode, event);  
	}
	
	private  void sendData(String cookie,String webUrl) {
		QqLoginService qqLoginService = new QqLoginService(getApplicationContext());
		qqLoginService.getLoginState(mHandler, cookie,webUrl);
	}
	@Override
	public void onClick(View v) {
		// The left button closes the page with no result. The right button returns RESULT_OK even
		// though no cookie has been checked.
		switch (v.getId()) {
		case R.id.qq_btn_left:
			finish();
			break;
		case R.id.qq_btn_right:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
