/*
 * Shows the new-feature guide page: initView sets the layout, titles the bar, wires the back
 * button and applies the theme. onClick lets BaseView handle the click first and then sends the
 * back button to onBackPressed.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;

/**
 * 新功能介绍
 */
public class NewFuctionGuideView extends BaseView {

	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.new_fuction_guide_activity);
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.new_feature_guide);

		switchTheme();
	}

	@Override
	public void onClick(View v) {
		// BaseView sees every click first; the switch here only adds the back action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}
}
