/*
 * Shows one RSS item's detail page. The constructor builds the views from the item id and title,
 * setView asks RSSService for the item, and on code 4 the handler renders its HTML into the
 * WebView and reveals the source link. Links inside the page are handed to CommonUtil, while
 * downloads and the source link open through ACTION_VIEW intents; tapping load_layout retries the
 * fetch.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.RSSDetailBean;
import com.torvivex.client.service.RSSService;
import com.torvivex.client.util.CommonUtil;

public class RSSDetailView extends BaseView {

	private WebView webView = null;
	private TextView source = null;
	private String id = null;
	private String tt = null;

	private RSSService rssService = null;

	/**
	 * The source link stays hidden until detail data arrives, because its url is only stored as
	 * its tag in setData.
	 */
	public RSSDetailView(Context c, String id, String tt) {
		super.initView(c);
		this.id = id;
		this.tt = tt;
		mActivity.setContentView(R.layout.rss_detail);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(tt);
		source = (TextView) mActivity.findViewById(R.id.source);
		source.setVisibility(View.GONE);
		source.setOnClickListener(this);
		webView = (WebView) mActivity.findViewById(R.id.web_view);
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	/**
	 * A new RSSService is made on each call, which also serves as the retry path from load_layout.
	 */
	public void setView() {
		rssService = new RSSService(mContext);
		rssService.getDetailData(handler, id);
	}

	/**
	 * Codes: 1 shows loading, 2 the error view, 4 the loaded detail; any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				dismissLoadingView();
				setData((RSSDetailBean) msg.obj);
				source.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	private void setData(RSSDetailBean detail) {
		// The tag carries the source url to onClick.
		source.setTag(detail.getSourceurl());
		// The content is wrapped in a small HTML page whose style caps images at 100% width, so
		// wide pictures scale to the WebView.
		String stye = "<style>img {max-width:100%;}</style>";
		String html = "<html><head>" + stye + "</head>"
				+ "<body sytle=\"background:transparent;\">"
				+ detail.getContent() + "</body></html>";
		System.out.println("html content = " + html);
		// Empty base and history urls are passed, with UTF-8 text.
		webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

		webView.setWebViewClient(new WebViewClient() {
			// 点击网页中的链接时交由 CommonUtil 处理
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CommonUtil.overrideUrlLoadType(mActivity, url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the url is handed to another app
				// through ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The base class handles its shared clicks first, then the cases below.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.load_layout:
			setView();
			break;
		case R.id.source:
			// A missing tag or a url no app can open throws here; the error is only printed and
			// the tap does nothing.
			try {
				String url = (String) source.getTag();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}
}
