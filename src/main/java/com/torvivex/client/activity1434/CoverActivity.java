/*
 * Shows a cover screen built entirely by a CoverView tied to this activity.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.CoverView;

public class CoverActivity extends BaseTagActivity{
	
	private CoverView coverView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		coverView = new CoverView();
		coverView.initView(this);
		coverView.setView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the view's resources and drops the reference before asking the runtime for a
		// collection.
		coverView.myGc();
		coverView = null;
		System.gc();
	}
}
