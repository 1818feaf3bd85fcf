/*
 * Shows a plate's thread types as tappable items in an AutoBrLayout and returns the tapped type's
 * title and url to the caller. setView gives each item view its list index as its id, and onClick
 * reads that id back to find the type.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.ThreadType;

import java.util.List;

public class PlateThemeView extends BaseView {
	private List<ThreadType> mData = null;
	private AutoBrLayout layout = null;
	private LayoutInflater inflater = null;

	public void initView(Context context, String plateName,
			List<ThreadType> mData) {
		super.initView(context);
		mActivity.setContentView(R.layout.plate_theme_activity);
		this.mData = mData;
		inflater = LayoutInflater.from(context);
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setText(plateName);
		layout = (AutoBrLayout)mActivity.findViewById(R.id.autobr_linearlayout);
		switchTheme();
		setView(mData);
	}
	
	public void setView(List<ThreadType> mData){
		if (mData != null && !"".equals(mData.toString())
				&& !"null".equals(mData.toString())) {
			// Item views are appended without clearing the layout, so each call adds a full set.
			for(int i=0; i<mData.size(); i++){
				View view = inflater.inflate(R.layout.plate_theme_item, null);
				// Example: the third type gets id 2, and a tap on it reads mData.get(2).
				view.setId(i);
				TextView title = (TextView)view.findViewById(R.id.plate_theme_title);
				title.setText(mData.get(i).getTitle());
				TextView nums = (TextView)view.findViewById(R.id.plate_theme_todaypost);
				nums.setText(mData.get(i).getNums());
				view.setOnClickListener(this);
				layout.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// btn_left is checked first so the back button's id is never used as a list index.
		if(v.getId() == R.id.btn_left){
			super.onClick(v);
		}else{
			int id = v.getId();
			Intent intent = new Intent();
			intent.putExtra("title", mData.get(id).getTitle());
			intent.putExtra("url", mData.get(id).getUrls());
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			onBackPressed();
		}
	}
}
