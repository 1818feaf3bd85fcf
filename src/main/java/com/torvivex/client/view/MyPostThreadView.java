/*
 * Fills a host container with the user's own posts and opens a post's thread when a row is tapped.
 * initView swaps in the layout and wires the title bar, load area, login link and list clicks.
 * setView then asks MyPostThreadService for data, and its numbered messages reach mHandler, which
 * shows loading, error, empty, login-needed or the filled list. After a login started from the
 * login link succeeds, onViewResult reloads the list, and myGc drops the list and adapter
 * references.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.service.MyPostThreadService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 我的帖子
 *
 */
public class MyPostThreadView extends BaseView implements AdapterView.OnItemClickListener {
	private MyInfoListView mListView;
    private MyPostThreadListAdapter adapter;
    
	public void initView(Context context, LinearLayout mainView) {
		super.initView(context);
		// Existing children of mainView are removed first, so only this screen's layout shows in
		// the host container.
		mainView.removeAllViews();
        View myPostThreadView = LayoutInflater.from(context).inflate( R.layout.my_post_thread_view, null);
        mainView.addView(myPostThreadView);
        
        // Title bar widgets are looked up on the activity, since they sit outside the layout
        // inflated here.
        titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);        
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText( mContext.getResources().getString(R.string.menu_1));
        rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);
        
        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
        
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		leftBtn.setOnClickListener(this);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		
        mListView = (MyInfoListView) myPostThreadView.findViewById(R.id.myinfo_list);
        mListView.setOnItemClickListener(this);        
        
		// 注册订阅主题更换事件
		mThemeResMgr.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
        
	}
	/**
	 * 发起服务
	 */
	public void setView() {
		// Every call builds a new service and hands it mHandler, so results arrive on the
		// handler's thread; retrying from the load layout and reloading after login both come
		// through here.
		MyPostThreadService myThreadService = new MyPostThreadService(mContext);
		myThreadService.initData(mHandler);
	}
	
	public void onViewResult(int requestCode, int resultCode, Intent data ){
	        
		if (resultCode == Activity.RESULT_OK) {
			// The request code must match the one passed to goLogin in onClick.
			if (requestCode == Global.MYPOST_REQUEST_CODE) {
				login_hint.setVisibility(View.GONE);
				setView();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == load_layout) {
			setView();
		} 
		else if (view == login_hint) {
			goLogin(Global.MYPOST_REQUEST_CODE);
		}
	}

	/**
	 * 数据处理线程
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only codes 1, 2, 4 and 5 are handled; any other code is ignored and leaves the
			// screen as it is.
			switch (msg.what) {

			case 1:// 正在加载
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:// 数据获取成功
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				// An empty result shows a toast and the empty view instead of an adapter; for
				// example, a result of 0 posts never reaches mListView.
				if (data.size() > 0) {
					dismissLoadingView();
					adapter = new MyPostThreadListAdapter(mContext, data);
					mListView.setAdapter(adapter);
				} else {
					dismissLoadingView();
					showToastShort(R.string.mypos_nothing);//没有任何回贴哦
					loadingEmptyView();
				}
				break;
			// 需要登录
			case 5:
				dismissLoadingView();
				login_hint.setVisibility(View.VISIBLE);
				break;
			
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position runs one ahead of the adapter, so one is subtracted: tapping position
		// 3 reads adapter item 2.
		PostsBean pb = adapter.getItem(position-1);
		SharedPreUtil.saveReferer(mContext,pb.getUrls());
        Intent intent = new Intent(mContext,ThreadDetailActivity.class);  
        intent.putExtra("urls", pb.getUrls());
		intent.putExtra("plateName",
				mContext.getResources().getString(R.string.menu_1));
        mContext.startActivity(intent);  
        onGoTransition();
	}
	
	/**
	 * Clearing both references lets them be collected; System.gc only asks the VM to run a
	 * collection.
	 */
	public void myGc(){
		adapter = null;
		mListView = null;
		System.gc();
	}

}
