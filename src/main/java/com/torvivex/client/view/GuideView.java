package com.torvivex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;

import java.util.ArrayList;

/**
 * 首次访问引导页: four swipeable pages; the last one leads to the main screen.
 */
public class GuideView extends BaseView {

	/**
	 * Page order. The last layout must contain guide_view_4, because the click listener is looked
	 * up on the last page.
	 */
	private static final int[] PAGES = { R.layout.torvivex_lib_guide_1,
			R.layout.torvivex_lib_guide_2, R.layout.torvivex_lib_guide_3,
			R.layout.torvivex_lib_guide_4 };
	private ViewPager guidePager;
	private ArrayList<View> pageViews = new ArrayList<View>();
	private boolean isGone = false;// 已进入主界面

	public GuideView(Context context) {
		super.initView(context);
	}

	public void setView() {
		mActivity.setContentView(R.layout.torvivex_lib_guide);
		guidePager = (ViewPager) mActivity.findViewById(R.id.guide_pager);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int layout : PAGES) {
			// Inflated without a parent; the pager attaches each page itself.
			pageViews.add(inflater.inflate(layout, null));
		}
		// 最后一页: 点击进入主界面
		pageViews.get(PAGES.length - 1).findViewById(R.id.guide_view_4)
				.setOnClickListener(this);
		guidePager.setAdapter(new Torvivex_lib_GuidePagerAdapter(pageViews));
	}

	@Override
	public void onClick(View v) {
		// isGone makes repeated taps open the main screen only once.
		if (v.getId() == R.id.guide_view_4 && !isGone) {
			isGone = true;
			onStartActivity(mContext, MainActivity.class);
		}
	}

	public void myGc() {
		if (guidePager != null) {
			// The adapter is detached before the page list is emptied, so the pager never reads an
			// emptied list.
			guidePager.setAdapter(null);
		}
		pageViews.clear();
	}
}
