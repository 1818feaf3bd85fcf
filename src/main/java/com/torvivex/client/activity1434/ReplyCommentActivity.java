/*
 * Reply screen whose work is done by ReplyCommentView. The activity picks the title from the
 * "floor_info" extra, then either restores or builds the view. It forwards activity results, state
 * saving, the back key, stop and destroy to the view.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.ReplyCommentView;

/**
 * 回复评论
 */
public class ReplyCommentActivity extends BasePostThreadActivity {
	
	ReplyCommentView viewInstance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// getExtras is used directly, so starting this activity without extras fails at the
		// getString call.
		Bundle mBundle = intent.getExtras();
		String replyUrl = mBundle.getString("replyUrl");
		
		String floor_info = mBundle.getString("floor_info");
		String title = "";
		// "host", compared case-insensitively, selects the reply-to-host title. Any other value,
		// including null, gets the reply-to-comment title.
		if("host".equalsIgnoreCase(floor_info)){
			title = getString(R.string.reply_host_title);
		}else{
			title = getString(R.string.reply_comment_title);
		}
		
		viewInstance=new ReplyCommentView();
		viewInstance.initView(this, replyUrl, title);
		
		// On recreation the view restores its saved state instead of calling setView, so only one
		// of the two runs.
		if(savedInstanceState != null){
			System.out.println("ReplyCommentActivity------onCreate=>savedInstanceState != null");
			viewInstance.onRestoreInstanceState(savedInstanceState);
		}else{
			System.out.println("ReplyCommentActivity------onCreate=>savedInstanceState == null");
			viewInstance.setView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewInstance.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		viewInstance.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}	
	
	@Override
	protected void onDestroy() {
		// After onMyGc the field is cleared, so a later onKeyCodeBackDown returns false instead of
		// reaching a released view.
		if(viewInstance != null){
			viewInstance.onMyGc();
		}
		viewInstance = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyCodeBackDown() {
		return viewInstance != null ? viewInstance.onKeyCodeBackDown() : false;
	}

	@Override
	protected void onStop() {
		viewInstance.stopXF();
		super.onStop();
	}

}
