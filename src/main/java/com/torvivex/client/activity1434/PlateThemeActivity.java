/*
 * Lists a board's thread types by parsing the "plateTheme" extra as a JSON array, turning each
 * element after the first into a ThreadType and passing the list with the title to a
 * PlateThemeView.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.view.PlateThemeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 版块主题分类Activity
 * */
public class PlateThemeActivity extends BaseActivity {
	
	private PlateThemeView plateThemeView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		String str = bundle.getString("plateTheme");
		String plateName = getIntent().getStringExtra("title");

		List<ThreadType> mData = new ArrayList<ThreadType>();
		try {
			// An array of 4 elements yields 3 types; on a JSON error the list keeps whatever was
			// parsed so far, possibly nothing.
			JSONArray jsonArray = new JSONArray(str);
			// 跳过第一项
			for (int i = 1; i < jsonArray.length(); i++) {
				ThreadType child = JsonUtil.parseJson2Object(jsonArray.get(i).toString(),
						ThreadType.class);
				mData.add(child);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		plateThemeView = new PlateThemeView();
		plateThemeView.initView(this, plateName, mData);
		
	}

}
