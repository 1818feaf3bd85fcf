/*
 * Displays a notice by reading its address from the "urls" extra, building and initialising a
 * NoticeInfoView, then asking it to fetch and show that notice; activity results go to the view.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.NoticeInfoView;

/**
 * 公告信息Activity
 * */
public class NoticeActivity extends BaseActivity {
	
	private NoticeInfoView noticeView = null;
	
	/**
	 * activity create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// getStringExtra gives null when the extra is absent, and that null is passed on to
		// getNoticeInfo as is.
		String url = i.getStringExtra("urls");
		//new view
		noticeView = new NoticeInfoView();
		
		//init view
		noticeView.initView(this);
		
		noticeView.getNoticeInfo(url);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		noticeView.onViewResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
