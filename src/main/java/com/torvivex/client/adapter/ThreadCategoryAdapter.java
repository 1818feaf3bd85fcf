/*
 * Lists thread categories from strings of the form "id<TAB>name" and shows only the name, with its
 * HTML markup rendered. A recycled LinearLayout is reused when one is passed in, and a new one is
 * inflated otherwise.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;

public class ThreadCategoryAdapter extends BaseAdapter {

	private String[] items;

	private Context mContext;

	public ThreadCategoryAdapter(Context context, String[] data) {
		mContext = context;
		items = data;
	}

	@Override
	public int getCount() {
		// A null data array throws here, since no null check is made.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.thread_category_adapter_layout, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		TextView txtView = (TextView) layout.findViewById(R.id.txt_view);
		// 每项格式为 "id\t名称"，显示名称部分
		txtView.setText(Html.fromHtml(items[position].split("\t")[1]));
		return layout;
	}

}
