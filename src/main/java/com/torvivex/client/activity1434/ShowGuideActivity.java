/*
 * Shows the new-feature guide by creating NewFuctionGuideView and calling its initView with this
 * activity.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.NewFuctionGuideView;

public class ShowGuideActivity extends BaseActivity {

	NewFuctionGuideView guideView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView = new NewFuctionGuideView();
		guideView.initView(this);
	}
}
