/*
 * Shows nearby users' locations through a NearByMLView that is initialised when the activity is
 * created and torn down in onDestroy before the superclass runs.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.NearByMLView;

/**
 * 附近用户位置
 * 
 * */
public class NearByMLocActivity extends BaseActivity {
	
	//附近用户位置view
	private NearByMLView nearByMLView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		nearByMLView = new NearByMLView();
				
		nearByMLView.initView(this);
	}
	
	/**
	 * activity destroy
	 */
	@Override
	protected void onDestroy() {
		nearByMLView.destroyView();
		super.onDestroy();
	}


}
