/*
 * Feeds a list with a board's sub-boards, one row per HomeChildren in list order, showing its
 * title and today's post count. The list is kept by reference, so a caller that changes it must
 * call notifyDataSetChanged for the rows to follow. Rows are recycled through convertView.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.HomeChildren;

import java.util.List;

/**
 * Sub-boards of a board, in the given order: title and today's post count.
 */
public class PlateSubListAdapter extends BaseAdapter {

	private Context context;
	private List<HomeChildren> mData;

	public PlateSubListAdapter(Context context, List<HomeChildren> mData) {
		this.context = context;
		this.mData = mData;
	}

	public int getCount() {
		// An empty list shows no rows; a null list throws here.
		return mData.size();
	}

	public HomeChildren getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position, e.g. the third row has id 2.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no old row is offered; passing false leaves attaching the row to the
		// list itself.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.plate_sublist_item, parent, false);
		HomeChildren child = mData.get(position);
		((TextView) convertView.findViewById(R.id.today_posts_title)).setText(child.getTitle());
		((TextView) convertView.findViewById(R.id.today_posts_count)).setText(child.getTodayposts());
		return convertView;
	}
}
