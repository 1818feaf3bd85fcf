/*
 * Edits a picture through a PicEditView, choosing the start-up path from the "action" extra: take
 * a photo, open an existing one, or edit a given picture with its description. Saved state wins
 * over the action, and the view also gets activity results, state saving and the back key.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.view.PicEditView;

/**
 * 编辑图片
 * */
public class PicEditActivity extends BaseActivity {

	private PicEditView picEditView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		picEditView = new PicEditView();
		picEditView.getView(this);
		Intent i = getIntent();
		String action = i.getStringExtra("action");
		
		// On recreation the view restores itself from the bundle and the action is ignored, so
		// takePic or openPho is not started a second time.
		if(savedInstanceState != null){
			picEditView.onRestoreInstanceState(savedInstanceState);
		}else if("takePic".equals(action)){
			String picFilePath = i.getStringExtra("picFilePath");
			String picTmpFilePath = i.getStringExtra("picTmpFilePath");
			picEditView.initView(picFilePath,picTmpFilePath);
			picEditView.takePic();
		}else if("openPho".equals(action)){
			String picFilePath = i.getStringExtra("picFilePath");
			picEditView.initView(picFilePath, null);
			picEditView.openPho();
		}else if("editPho".equals(action)){
			// An action matching none of the three strings leaves the view only set up by getView.
			picEditView.initView(i.getStringExtra("picPath"));
			picEditView.setImgDesc(i.getStringExtra("imgDesc"));
			picEditView.setView();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		picEditView.onViewResult(requestCode, resultCode, data);
	}	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		picEditView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and given to the view, so leaving the screen is up to
			// onBack.
			picEditView.onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
