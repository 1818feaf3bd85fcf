/*
 * Image review detail page. It passes the "id" extra and the "optionId" extra (default 0) to
 * SquareImgDetailView, then builds the screen with setView.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SquareImgDetailView;

/**
 * 广场图片审核
 */
public class SquareImgDetailActivity extends BaseActivity {

		private SquareImgDetailView contentView = null;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Intent intent = this.getIntent();
			
			contentView = new SquareImgDetailView();
			contentView.initView(this, intent.getStringExtra("id"), intent.getIntExtra("optionId", 0));
			contentView.setView();
		}
}
