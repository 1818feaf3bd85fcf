/*
 * Opens a news detail page by passing the intent's "id" and "title" extras to RSSDetailView and
 * letting its setView build the screen.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.RSSDetailView;

/**
 * 新闻详情页面
 *
 */
public class RSSDetailActivity extends BaseActivity{
	
	private RSSDetailView detailView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		detailView = new RSSDetailView(this,i.getStringExtra("id"),i.getStringExtra("title"));
		detailView.setView();
	}
}
