/*
 * Search results screen: initView swaps the container's content for the search layout and turns
 * the activity's title bar into a back button, a search button and an input field. setView creates
 * the SearchService and fetches search info (code 4 stores it, 5 clears it), which goes with every
 * query, so it must run before any search. A search starts from the search button or the load
 * layout and fills the list on code 7. Pull-to-refresh reruns the query and replaces the list;
 * load-more follows the page's next URL and appends. myGc removes the theme listener.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.SearchInfoDataBean;
import com.torvivex.client.bean.SearchResultBean;
import com.torvivex.client.service.SearchService;
import com.torvivex.client.theme.ThemeResManager;

import java.util.List;

/**
 * 搜索结果视图
 */
public class SearchView extends BaseView {
	private CustomListView searchlistView; 
	private SearchInfoDataBean data = null;
	private SearchResultBean searchData = null;
	private MyPostThreadListAdapter listAdapter;
	private SearchService serviceInstance;
	
	public void initView(Context context, LinearLayout mainView){
		super.initView(context);
		// Old content is removed so that repeated initView calls do not stack layouts.
		mainView.removeAllViews();
		View searchView = LayoutInflater.from(context).inflate(R.layout.search_view, null);
		mainView.addView(searchView);
		
		// The title bar views come from the activity, not from the inflated layout.
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
		rightBtn.setBackgroundResource(R.drawable.deals_list_search_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.GONE);
		
		title_edit = (EditText) mActivity.findViewById(R.id.title_edit);
		title_edit.setVisibility(View.VISIBLE);
		
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		
		searchlistView = (CustomListView) mActivity.findViewById(R.id.custom_listview);
		searchlistView.setonRefreshListener(refreshListener);
		searchlistView.setonLoadListener(loadListener);
		
		titleBar = mActivity.findViewById(R.id.title_bar);
		// Registration paired with removal in myGc.
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	public void setView() {
		
		serviceInstance = new SearchService(mContext);
		serviceInstance.getData(handler);
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 1 loading, 2 and 8 error view, 4 and 5 set or clear the search info, 7 results.
			switch(msg.what){
				case 1:
					showLoadingView();
				break;
				case 2:
					loadingErrorView();
				break;
				case 4:
					// Kept and passed to every later search; stays null after code 5.
					data = (SearchInfoDataBean) msg.obj;
				break;
				case 5:
					data = null;
				break;
				case 7:
					searchData = (SearchResultBean) msg.obj;
					List<PostsBean> listData = searchData.getData().getForumlist();
					//判断是否有数据
					if(listData != null && listData.size() > 0){
						dismissLoadingView();
						// A new search always builds a new adapter and replaces the list content.
						listAdapter = new MyPostThreadListAdapter(mContext,listData);
						searchlistView.setAdapter(listAdapter);
					}else{
						// An empty or missing list is turned into code 8, which shows the error
						// view.
						handler.sendEmptyMessage(8);
					}
				break;
				case 8:
					loadingErrorView();
				break;
			}
		}
	};
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// BaseView's handling runs first; the load layout and the search button both run a search.
		super.onClick(v);
		switch(v.getId()){
			case R.id.load_layout:
				searchData();
			break;
			case R.id.btn_right:
				searchData();
			break;
		}
	}
	
	/**
	 * 搜索内容
	 */
	private void searchData(){
		//判断是否输入了内容
		if("".equals(title_edit.getText().toString().trim())){
			// Empty or whitespace-only input only shows a toast and sends nothing.
			showToastShort(R.string.search_no_input);
		}else{
			serviceInstance.searchData(handler, data, title_edit.getText().toString().trim(), null);
		}
	}
	
	
	/**
	 * 刷新控件的回调
	 */
	private CustomListView.OnRefreshListener refreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Same query and info as the last search; the null last argument is where load-more
			// passes the next page URL.
			serviceInstance.searchData(refreshHandler, data, title_edit.getText().toString().trim(), null);
		}
	};
	/**
	 * 刷新控件
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 2:
					searchlistView.onRefreshComplete();
				break;
				case 7:
					searchData = (SearchResultBean) msg.obj;
					// Reuses the adapter when a search already made one; otherwise builds it.
					if(listAdapter == null){
						listAdapter = new MyPostThreadListAdapter(mContext,searchData.getData().getForumlist());
						searchlistView.setAdapter(listAdapter);
					}else{
						listAdapter.notifyList(searchData.getData().getForumlist());
					}
					searchlistView.onRefreshComplete();
				break;
				case 8:
					searchlistView.onRefreshComplete();
				break;
			}
		}
	};
	
	/**
	 * 加载控件的回调
	 */
	private com.torvivex.client.view.CustomListView.OnLoadListener loadListener = new com.torvivex.client.view.CustomListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// Relies on searchData from an earlier search or refresh; "1" in hasNext means another
			// page exists.
			PageInfo pageinfo = searchData.getData().getPageinfo();
			if(pageinfo != null && "1".equals(pageinfo.getHasNext())){
				serviceInstance.searchData(loadHandler, data, title_edit.getText().toString().trim(), pageinfo.getNextPageUrl());
			}else{
				searchlistView.onLoadOver();
			}
		}
	};
	
	/**
	 * 加载控件
	 */
	private Handler loadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 2:
					searchlistView.onLoadError();
				break;
				case 7:
					SearchResultBean sData = (SearchResultBean) msg.obj;
					if(searchData != null){
						// Appends the new page and stores its page info, so the next onLoad
						// follows the newer next URL.
						searchData.getData().getForumlist().addAll(sData.getData().getForumlist());
						searchData.getData().setPageinfo(sData.getData().getPageinfo());
						listAdapter.notifyList(searchData.getData().getForumlist());
					}else{
						searchData = sData;
						listAdapter = new MyPostThreadListAdapter(mContext,searchData.getData().getForumlist());
						searchlistView.setAdapter(listAdapter);
					}
					searchlistView.onLoadComplete();
				break;
				case 8:
					searchlistView.onLoadError();
				break;
			}
		}
	};
	
	/**
	 * 断开观察者
	 */
	public void myGc(){
		// Undoes the theme listener registration from initView.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
