/*
 * Shows a two-level list of convenience-service deals in an ExpandableListView supplied by the
 * caller. initView must run first to store the list view. showDealsList then binds the groups and
 * children from a PlazaService.DealsPlateList through a PlazaDealsAdapter.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.PlazaDealsAdapter;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.service.PlazaService;

import java.util.List;
import java.util.Map;

public class LifeView extends BaseView{
	/** 列表 */
	ExpandableListView mExpListView = null;
	View mLoadView = null;
    private int mContentWidth = 0;
    private float mDensity = 1;
    PlazaDealsAdapter mAdapter = null;
   
    boolean LOADING = false;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	private List<Map<String,String>> groups=null;
	private List<List<Map<String,String>>> childs=null;
	public void initView(Context context,ExpandableListView ListView) {
		super.initView(context);
		// showDealsList needs this view to be set.
		mExpListView = ListView;
	}
	/***
	 * 展示便民服务列表
	 * @param list
	 */
	public void showDealsList(PlazaService.DealsPlateList list) {
		 groups = list.getGroups();
	     childs = list.getChilds();

		// Group rows bind key "name" to the group title; child rows bind "name" and "desc" to the
		// item title and info views, in that order.
		mAdapter = new PlazaDealsAdapter(mActivity, groups, 
	    			R.layout.deals_plaza_group, 
	    			new String[] {"name"},
	    			new int[] {R.id.deals_plaza_group_title}, 
	    			childs, 
	    			R.layout.deals_list_item,
	    			new String[] { "name", "desc" },
	    			new int[] { R.id.deals_item_title, R.id.deals_item_info }, 
	    			mExpListView);
		
		mExpListView.setAdapter(mAdapter);
		mExpListView.setFocusable(false);
		/* 默认全部展开 */
		for (int i=0; i<groups.size(); i++)
		{ 
			// Expands each index from 0 to size minus 1, so every group starts open; an empty
			// group list expands none.
			mExpListView.expandGroup(i); 
		}
	}
}
