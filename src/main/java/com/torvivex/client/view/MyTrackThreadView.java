/*
 * Fills a host container with the user's tracked threads and opens a thread when a row is tapped.
 * initView swaps in the list layout and wires the title bar, load area and list clicks. setView
 * asks MyTrackService for data, and its numbered messages reach mHandler. This screen has no login
 * link, and it treats code 6 as the empty case.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.service.MyTrackService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 我的跟踪
 *
 */
public class MyTrackThreadView extends BaseView implements AdapterView.OnItemClickListener {
	private ListView mListView;
    private MyPostThreadListAdapter adapter;
    
	public void initView(Context context, LinearLayout mainView) {
		super.initView(context);
		// Clears mainView so that only this layout remains in the host.
		mainView.removeAllViews();
        View myTrackThreadView = LayoutInflater.from(context).inflate( R.layout.list, null);
        mainView.addView(myTrackThreadView);
        // The list is found inside the inflated layout, while the title widgets come from the
        // activity.
        mListView = (ListView) myTrackThreadView.findViewById(R.id.mytrack_list);
        titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);        
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText( R.string.use_track );
        
        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		
		mListView.setOnItemClickListener(this);
		// 注册订阅主题更换事件
		mThemeResMgr.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	@Override
	public void switchTheme(){
		super.switchTheme();
	}
	
	/**
	 * 发起服务
	 */
	public void setView() {
		MyTrackService myTrackThreadService = new MyTrackService(mContext);
		myTrackThreadService.initData(mHandler);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	        
			// Position indexes the adapter directly, so tapping position 0 opens item 0; the post
			// and reply views subtract one instead.
			PostsBean pb = adapter.getItem(position);
			SharedPreUtil.saveReferer(mContext,pb.getUrls());
	        Intent intent = new Intent(mContext,ThreadDetailActivity.class);
	        intent.putExtra("urls", pb.getUrls());
	        intent.putExtra("plateName",
					mContext.getResources().getString(R.string.use_track));
	        mContext.startActivity(intent);
	        onGoTransition();
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == load_layout) {
			setView();
		}
        
	}
	/**
	 * 数据处理线程
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Handles codes 1, 2, 4 and 6, where 6 means there are no tracked threads.
			switch (msg.what) {

			case 1:// 正在加载
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:// 数据获取成功
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				// A null list is ignored, and neither the adapter nor the loading view changes.
				if(data != null) {
					dismissLoadingView();
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				}
				break;
			case 6:
				dismissLoadingView();
				showToastShort(R.string.mytrack_nothing);//没有任何跟踪的帖子哦
				loadingEmptyView();
				break;
			}
		}
	};
	
	/**
	 * Clears both references so they can be collected; System.gc only requests a collection.
	 */
	public void myGc(){
		adapter = null;
		mListView = null;
		System.gc();
	}
	
}
