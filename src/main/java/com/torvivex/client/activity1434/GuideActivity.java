/*
 * Shows a guide screen through a GuideView and, on creation, asks AppConfig to clear stored APK
 * files; onDestroy releases the view and requests a collection.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.view.GuideView;

public class GuideActivity extends BaseTagActivity{
	
	GuideView guideView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		guideView = new GuideView(this);
		guideView.setView();
		
		AppConfig.getInstance().clearAPKFile();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		guideView.myGc();
		guideView = null;
		System.gc();
	}
}
