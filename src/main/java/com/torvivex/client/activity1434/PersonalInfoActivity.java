/*
 * Shows the personal information screen by creating a PersonalInfoView, initialising it with this
 * activity and calling setView; any activity result is handed to the view before the superclass
 * handles it.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.PersonalInfoView;

/**
 * 个人信息Activity
 * */
public class PersonalInfoActivity extends BaseActivity {
	
	private PersonalInfoView viewInstance = null;
	
	/**
	 * activity create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//new view
		viewInstance = new PersonalInfoView();
		
		//init view
		viewInstance.initView(this);
		
		//visible set
		viewInstance.setView();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		viewInstance.onViewResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
