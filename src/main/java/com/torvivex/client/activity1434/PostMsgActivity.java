/*
 * Hosts the new-post screen: the "postdatainfo" extra is given to a PostMsgView, which is then
 * either restored from saved state or set up fresh. Activity results, state saving, stop, destroy
 * and the back key are all passed on to that view.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.PostMsgView;

/**
 * 发帖Activity
 * */
public class PostMsgActivity extends BasePostThreadActivity {
	/**
	 * 帖子发表相关
	 */
	PostMsgView postMsgView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取得帖子信息地址
		Intent i = getIntent();
		String infoUrl = i.getStringExtra("postdatainfo");
		postMsgView = new PostMsgView();
		postMsgView.initView(this, infoUrl);
		
		
		// Restoring replaces setView, so a recreated activity keeps what the view stored in
		// onSaveInstanceState instead of starting over.
		if (savedInstanceState != null) {
			System.out
					.println("PostMsgActivity------onCreate=>savedInstanceState != null");
			postMsgView.onRestoreInstanceState(savedInstanceState);
		} else {
			System.out
					.println("PostMsgActivity------onCreate=>savedInstanceState == null");
			postMsgView.setView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("PostMsgActivity------onActivityResult");
		postMsgView.onViewResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		postMsgView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * activity destroy
	 */
	@Override
	protected void onDestroy() {
		if(postMsgView != null){
			postMsgView.onMyGc();
		}
		// Clearing the field after onMyGc makes onKeyCodeBackDown see the view as gone and report
		// the key as handled.
		postMsgView = null;		
		System.gc();		
		super.onDestroy();
	}

	@Override
	protected boolean onKeyCodeBackDown() {
		return postMsgView != null ? postMsgView.onKeyCodeBackDown() : true;
	}
	
	@Override
	protected void onStop() {
		postMsgView.stopXF();
		super.onStop();
	}
	
}
