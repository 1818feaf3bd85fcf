/*
 * Lists the sub-plates of one forum plate and returns the picked entry's title and url to the
 * caller through setResult. Tapping the title opens a popup with two choices: return with tolist
 * set, or open PlateThemeActivity with the plate's thread types. An OK reply from
 * PlateThemeActivity is then passed straight back to this screen's caller. initView must run
 * first, since it binds the views and stores the data, types and name that the click handlers
 * read.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.PlateThemeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.PlateSubListAdapter;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.config.Global;

import java.util.List;

public class PlateSubView extends BaseView implements AdapterView.OnItemClickListener {

	private ListView list = null;
	private List<HomeChildren> mData = null;
	private LayoutInflater inflater;
	private TextView title_image;
	/**
	 * Created anew on each title tap; both of its buttons dismiss it before acting.
	 */
	private PopupWindow plateSubWin = null;
	private List<ThreadType> types;
	private String plateName;
	
	public void initView(Context context, String plateName,
			List<HomeChildren> mData,List<ThreadType> types) {
		super.initView(context);
		mActivity.setContentView(R.layout.plate_sub_activity);
		this.mData = mData;
		this.types = types;
		this.plateName = plateName;
		inflater = LayoutInflater.from(context);
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title_image = (TextView)mActivity.findViewById(R.id.title_image);
		title_image.setVisibility(View.VISIBLE);
		title_image.setText(plateName);
		title_image.setOnClickListener(this);
		list = (ListView) mActivity.findViewById(R.id.plate_sub_list);
		list.setOnItemClickListener(this);
		switchTheme();
		setView(mData);
	}

	public void setView(List<HomeChildren> mData) {
		// No adapter is set when the list is null or its string form is empty or "null", and the
		// list view then stays empty.
		if (mData != null && !"".equals(mData.toString())
				&& !"null".equals(mData.toString())) {
			PlateSubListAdapter adapter = new PlateSubListAdapter(mContext,
					mData);
			list.setAdapter(adapter);
		}
	}

	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes this.mData, which matches the rows when setView was given the same
		// list, as initView does.
		intent.putExtra("title", mData.get(position).getTitle());
		intent.putExtra("url", mData.get(position).getUrls());
		mActivity.setResult(Activity.RESULT_OK, intent);
		mActivity.finish();
		onBackTransition();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.plate_sub_forum_list:
			// These two ids get this listener only in openPlateWin, so plateSubWin is already set
			// whenever they fire.
			plateSubWin.dismiss();
			Intent intent = new Intent();
			intent.putExtra("tolist", true);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			onBackPressed();
			break;
		case R.id.plate_sub_theme_list:
			plateSubWin.dismiss();
			Intent plateThemeIntent = new Intent(mContext,
					PlateThemeActivity.class);
			Bundle themeBundle = new Bundle();
			// With fewer than two types a toast is shown instead; the types travel as the list's
			// toString text under plateTheme.
			if (types.size() > 1) {
				String themeStr = types.toString();
				plateThemeIntent.putExtra("title", plateName);
				themeBundle.putString("plateTheme", themeStr);
				plateThemeIntent.putExtras(themeBundle);
				mActivity.startActivityForResult(plateThemeIntent, Global.GET_PLATESUB_REQUEST_CODE);
				onGoTransition();
			}else{
				showToastShort(R.string.no_plate_theme);
			}
			break;
		case R.id.title_image:
			openPlateWin();
			break;
		}
	}

	/**
	 * 打开弹窗
	 */
	private void openPlateWin() {
		View view = inflater.inflate(R.layout.plate_sub_inside_pop_window,
				null);
		view.findViewById(R.id.plate_sub_forum_list).setOnClickListener(this);
		view.findViewById(R.id.plate_sub_theme_list).setOnClickListener(this);
		// Full width, content height and focusable, placed at the top centre of the window and
		// moved down by popup_padding_top.
		plateSubWin = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		plateSubWin.setBackgroundDrawable(new BitmapDrawable());
		plateSubWin.showAtLocation((View) mActivity.findViewById(R.id.title_bar),
				Gravity.TOP | Gravity.CENTER, 0, (int) mContext.getResources().getDimension(R.dimen.popup_padding_top));
		plateSubWin.update();
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Only an OK reply to GET_PLATESUB_REQUEST_CODE is forwarded, and its data becomes this
		// screen's result unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode == Global.GET_PLATESUB_REQUEST_CODE){
			mActivity.setResult(Activity.RESULT_OK, data);
			mActivity.finish();
			onBackPressed();
		}
	}
	
	

}
