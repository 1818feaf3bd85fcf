/*
 * Shows the user's own message screen by handing all layout and logic to a MyMsgInfoView, which is
 * created, initialised with this activity and told to show its message view; activity results are
 * routed back to it.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.MyMsgInfoView;

/**
 * 我的信息Activity
 * */
public class MyMsgActivity extends BaseActivity {
	
	private MyMsgInfoView viewInstance = null;
	
	/**
	 * activity create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//new view
		viewInstance = new MyMsgInfoView();
		
		//init view
		viewInstance.initView(this);
		
		//visible set
		viewInstance.setMsgView();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		viewInstance.onViewResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
