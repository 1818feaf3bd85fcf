/*
 * Shows forum categories as an expandable list, with groups as category headers and children as
 * sub-forums. The list view is built in the constructor, but it gets an adapter only when addData
 * receives data, which also expands every group. A child click marks that row, restores the
 * previously marked row, and hands the row's "urls" and "title" values to itemClickListener.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.MyExpandableListAdapter;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.view.factory.SectionFrame;

import java.util.List;
import java.util.Map;

public class DefaultSectionFrame extends SectionFrame{

	private LayoutInflater mInflater = null;
	private ExpandableListView exList = null;
	private MyExpandableListAdapter adapter = null;
	private List<Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childs = null;
	/**
	 * The row last marked as selected; the next child click restores its selector background.
	 */
	private RelativeLayout oldView;
	
	public DefaultSectionFrame(Context context) {
		super(context);
		mInflater = LayoutInflater.from(mContext);
		initView();
	}

	@Override
	public View getInstance() {
		// Returns the list itself, so touch and scroll listeners attach directly to it.
		return exList;
	}

	private void initView() {
		exList = (ExpandableListView) mInflater.inflate(
				R.layout.my_exp_list_view, null);
		exList.setOnChildClickListener(onChildClickListener);
		exList.setFocusable(false);
	}

	/**
	 * 初始显示列表数据
	 */
	private void initData() {
		// Groups show their "g" value; children show "title" and "todayposts", bound to the two
		// view ids in that order.
		adapter = new MyExpandableListAdapter(mContext, groups,
				R.layout.group, new String[] { "g" }, new int[] { R.id.groupto },
				childs, R.layout.child, new String[] { "title",
						"todayposts" }, new int[] { R.id.childname ,R.id.todayposts}, exList);
		exList.setAdapter(adapter);
		// Every group opens at once, so all sub-forums are visible after loading.
		for (int i = 0; i < groups.size(); i++) {
			exList.expandGroup(i);
		}
	}
	
	@Override
	public void addData(CatAndForumList data) {
		// Null data leaves the previous groups and adapter in place.
		if(data != null){
			groups = data.getGroup();
			childs = data.getChilds();
			initData();
			System.gc();
		}
	}

	@Override
	public void setItemClickListener(HomeView.ItemListener listener) {
		mListener = listener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		exList.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		getInstance().setOnTouchListener(onTouchListener);
	}
	
	// 子节点的点击事件
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (oldView == null) {
				// Child rows must be RelativeLayout views for this cast.
				oldView = (RelativeLayout) v;
				oldView.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
			} else {
				oldView.setBackgroundResource(R.drawable.child_list_item_selector);
				v.setBackgroundColor(mContext.getResources().getColor(R.color.child_press_true));
				oldView = (RelativeLayout) v;
			}
			
			adapter.setChildColor(groupPosition, childPosition);

			
			// Reads the clicked child's map by group and child position from the same lists that
			// were given to the adapter.
			String urls = childs.get(groupPosition).get(childPosition)
					.get("urls");
			String title = childs.get(groupPosition).get(childPosition)
					.get("title");
			// 前往子板块
			itemClickListener(urls, title);
			// Returning true marks the click as handled.
			return true;
		}
	};

}
