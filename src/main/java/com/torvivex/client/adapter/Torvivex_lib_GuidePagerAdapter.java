/*
 * Supplies a ViewPager with prebuilt pages. The page at an index is the view at that index; it is
 * added to the container when the pager asks for it and removed when the pager lets it go. The
 * view itself serves as the page's key object.
 */
package com.torvivex.client.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter whose pages are the given views, in order.
 */
public class Torvivex_lib_GuidePagerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public Torvivex_lib_GuidePagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
