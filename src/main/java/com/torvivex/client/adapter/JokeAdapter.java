/*
 * Shows a list of jokes, one inflated joke_list_item row per JokeDetailBean, with rows recycled
 * through a ViewHolder. The title and source lines are hidden together with their dividers when
 * their text is null, empty or the literal "null". The content is HTML rendered to plain text.
 * notifyList swaps in a new list and refreshes or invalidates the list view.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.JokeDetailBean;

import java.util.List;

public class JokeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<JokeDetailBean> data = null;

	public JokeAdapter(Context context, List<JokeDetailBean> list) {
		inflater = LayoutInflater.from(context);
		data = list;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item shares id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.joke_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.joke_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.joke_item_content);
			viewHolder.source = (TextView) convertView.findViewById(R.id.joke_item_source);
			viewHolder.dividerBT = convertView.findViewById(R.id.joke_divider_below_title);
			viewHolder.dividerBC = convertView.findViewById(R.id.joke_divider_below_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Positions stay below getCount, which is 0 for a null list, so data is non-null here.
		JokeDetailBean joke = data.get(position);
		String title = joke.getTitle();
		String source = joke.getSourceFrom();

		// The text "null" counts as missing, the same as null or empty.
		if (title == null || "".equals(title) || "null".equals(title)) {
			// Visibility is set in both branches because rows are recycled: a title hidden for one
			// joke would otherwise stay hidden for the next.
			viewHolder.title.setVisibility(View.GONE);
			viewHolder.dividerBT.setVisibility(View.GONE);
		} else {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.dividerBT.setVisibility(View.VISIBLE);
			viewHolder.title.setText(title);
		}

		// fromHtml followed by toString drops markup and styling and keeps the plain text; for
		// example, "<b>Hi</b>" shows as "Hi".
		viewHolder.content.setText(Html.fromHtml(joke.getContent()).toString());
		// The source line follows the same missing-text rule and recycling reason as the title.
		if (source == null || "".equals(source) || "null".equals(source)) {
			viewHolder.dividerBC.setVisibility(View.GONE);
			viewHolder.source.setVisibility(View.GONE);
		} else {
			viewHolder.dividerBC.setVisibility(View.VISIBLE);
			viewHolder.source.setVisibility(View.VISIBLE);
			viewHolder.source.setText(source);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView source;
		public View dividerBT;
		public View dividerBC;
	}

	public void notifyList(List<JokeDetailBean> jokeListBean) {
		data = jokeListBean;
		// A null list is no data at all: the list is told so, and shows no rows until the next
		// notify.
		if (data != null) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

}
