/*
 * Shows an RSS list by handing the intent's "id" and "title" extras to RSSListView, which builds
 * the screen in setView.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TextUtil;
import com.torvivex.client.view.RSSListView;

public class RSSListActivity extends BaseActivity {
	private RSSListView rssView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String referer = i.getStringExtra("referer");
		// An empty or missing referer leaves the previously saved value untouched. A non-empty one
		// is stored before the list view is created.
		if (!TextUtil.isEmpty(referer)) {
			SharedPreUtil.saveReferer(RSSListActivity.this, referer);
		}
		
		rssView = new RSSListView(this,i.getStringExtra("id"),i.getStringExtra("title"));
		rssView.setView();
	}
}
