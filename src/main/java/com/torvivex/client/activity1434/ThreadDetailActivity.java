/*
 * Thread detail page driven by ThreadDetailView. It gets the "urls" and "action" extras and a
 * plate name, which falls back to "详情" when missing or empty. Results and destroy cleanup are
 * forwarded to the view, and the back key depends on action.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.view.ThreadDetailView;

/**
 * 话题，新消息及投票页面
 */
public class ThreadDetailActivity extends BaseActivity {
    private ThreadDetailView threadDetail;
    private String action;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_detail_view);
        Intent i = getIntent();
        String urls = i.getStringExtra("urls");
        String plateName = i.getStringExtra("plateName");
        action = i.getStringExtra("action");
        // A null or empty plate name is replaced so the view always receives a title.
        if (plateName ==null || plateName.length() == 0) {
        	plateName = "详情";
        }
        threadDetail = new ThreadDetailView();
        threadDetail.initView(this, urls, action, plateName);
        threadDetail.setView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	threadDetail.onViewResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
    	// The view's cleanup runs after the superclass's onDestroy.
    	super.onDestroy();
    	threadDetail.myGc();
    	System.gc();
    }
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean result = false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // When action is "push", back starts MainActivity before finishing and consumes the
		    // key. The user then lands on the main screen instead of whatever lay beneath.
		    if ("push".equals(action)) {
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
				onBackTransition();
				result = true;
			}else {
				finish();
				// In every other case the page finishes and the superclass still handles the back
				// key.
				result = super.onKeyDown(keyCode, event);
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		 return result;
	  }
	 @Override
	 protected void onResume() {
		 super.onResume();
	 }
}
