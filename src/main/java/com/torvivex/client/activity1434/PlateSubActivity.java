/*
 * Opens a board's sub-board list: two JSON array strings from the extras are turned element by
 * element into ThreadType and HomeChildren objects with JsonUtil, and both lists go with the title
 * to a PlateSubView.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.view.PlateSubView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 版块列表Activity
 * */
public class PlateSubActivity extends BaseActivity {

	private PlateSubView plateSubView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String str = bundle.getString("plateSub");
		String themelist = bundle.getString("themelist");
		String plateName = getIntent().getStringExtra("title");

		List<HomeChildren> mData = new ArrayList<HomeChildren>();
		List<ThreadType> types = new ArrayList<ThreadType>();
		// Both arrays share one try block and the theme array is parsed first, so if it fails the
		// sub-board loop is skipped too and the view gets only what was added so far, possibly two
		// empty lists.
		try {
			JSONArray jsonArrayTheme = new JSONArray(themelist);
			for (int i = 0; i < jsonArrayTheme.length(); i++) {
				ThreadType type = JsonUtil.parseJson2Object(jsonArrayTheme
						.get(i).toString(), ThreadType.class);
				types.add(type);
			}

			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				HomeChildren child = JsonUtil.parseJson2Object(jsonArray.get(i)
						.toString(), HomeChildren.class);
				mData.add(child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		plateSubView = new PlateSubView();
		plateSubView.initView(this, plateName, mData, types);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		plateSubView.onViewResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

}
