/*
 * Shows a location screen built by a LocationView; onDestroy tears that view down before the base
 * class's destroy runs.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.LocationView;

/**
 * 定位
 */
public class LocationActivity extends BaseActivity{

	private LocationView locationView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		locationView = new LocationView();
		locationView.initView(this);
		
	}

	@Override
	protected void onDestroy() {
		locationView.destroyView();
		super.onDestroy();
	}

}
