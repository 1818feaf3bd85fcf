/*
 * Pending image list page. initView gets both the "meng_id" and "jiong_id" extras and optionId,
 * then setView loads the list for one of the two ids.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SquareImgListView;

/**
 * 待审核图片列表页面
 *
 */
public class SquareImgListActivity extends BaseActivity{

	private SquareImgListView contentView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		contentView = new SquareImgListView();
		int optionId = intent.getIntExtra("optionId", 0);
		String id = intent.getStringExtra("jiong_id");
		String title = intent.getStringExtra("meng_id");
		contentView.initView(this, title, id, optionId);
		
		// When optionId is 1 the list is loaded by the "meng_id" value; otherwise it is loaded by
		// the "jiong_id" value.
		if(optionId == 1){
			id = title;
		}
		contentView.setView(id);
	}
}
