/*
 * Lists deals for the title and id passed in the launching intent, handing the list building to a
 * DealsListView that receives the inflated layout.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.DealsListView;

public class DealsListActivity extends BaseActivity {
	
	DealsListView mDealsListView = null;
	String mTitleStr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTitleStr = getIntent().getStringExtra("title");
		String id = getIntent().getStringExtra("id");
		
		// 设置privew
		View view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.deals_list_view, null);
		// 保存初始referer
		SharedPreUtil.saveReferer(this, "");
		// 设置view
		setContentView(view);
		
		mDealsListView = new DealsListView(this);
		// Runs after setContentView, so the view handed over is already the content view; title
		// and id are null if the intent lacked those extras.
		mDealsListView.initView(view, mTitleStr, id);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mDealsListView.myGc();
		mDealsListView = null;		
	}
	
}
