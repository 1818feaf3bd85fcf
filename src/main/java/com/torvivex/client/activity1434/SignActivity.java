/*
 * Sign-in screen built by SignView. onCreate initializes it and calls getInfo to load its data.
 * Results from activities it starts are passed to SignView.onViewResult before the superclass
 * handles them.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SignView;

public class SignActivity extends BaseActivity{

	private SignView signGridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signGridView = new SignView();
		signGridView.initView(this);
		signGridView.getInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		signGridView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
