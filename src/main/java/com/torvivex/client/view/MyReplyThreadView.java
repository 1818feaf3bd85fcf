/*
 * Fills a host container with the threads the user has recently replied to and opens a thread when
 * a row is tapped. initView swaps in the shared post-list layout, hides the title edit box, and
 * wires the back button, load area, login link and list clicks. setView asks MyReplyThreadService
 * for data, and its numbered messages reach mHandler to show loading, error, the login link or the
 * filled list. myGc drops the list and adapter references.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.service.MyReplyThreadService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 最新回复的帖子
 *
 */
public class MyReplyThreadView extends BaseView implements AdapterView.OnItemClickListener{
	private CustomListView mListView;
    private MyPostThreadListAdapter adapter;
    
	public void initView(Context context, LinearLayout mainView) {
		super.initView(context);
		// Clears mainView before adding, so the host shows only this layout.
		mainView.removeAllViews();
        // Reuses the my_post_thread_view layout, but reads the list inside it as a CustomListView.
        View myReplyThreadView = LayoutInflater.from(context).inflate( R.layout.my_post_thread_view, null);
        mainView.addView(myReplyThreadView);
		
        title_edit = (EditText) mActivity.findViewById(R.id.title_edit);
        // This screen hides the title edit box and leaves the title blank; unlike the post view,
        // it does not register for theme switching.
        title_edit.setVisibility(View.GONE);
        
        leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
        leftBtn.setImageResource(R.drawable.back);
        leftBtn.setOnClickListener(this);
        
        title = (TextView) mActivity.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText( "");
        
        rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);
        
        load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
        
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		
        mListView = (CustomListView) myReplyThreadView.findViewById(R.id.myinfo_list);
        mListView.onLoadCancle();
        mListView.setOnItemClickListener(this);        
        
	}
	/**
	 * 发起服务
	 */
	public void setView() {
		// Each call builds a new service that reports to mHandler; retrying from the load layout
		// calls this again.
		MyReplyThreadService myReplyService = new MyReplyThreadService(mContext);
		myReplyService.initData(mHandler);
	}
	
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == load_layout) {
			setView();
		} 
		else if (view == login_hint) {
			// This class has no onViewResult that reloads after login.
			goLogin(Global.MYREPLY_REQUEST_CODE);
		}
	}

	/**
	 * 数据处理线程
	 */
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Handles codes 1, 2, 4 and 5; any other code is ignored.
			switch (msg.what) {

			case 1:// 正在加载
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:// 数据获取成功
				// Unlike the post view, an empty result still gets an adapter, so zero rows show
				// an empty list rather than the empty view.
				dismissLoadingView();
				List<PostsBean> data = (List<PostsBean>) msg.obj;
				adapter = new MyPostThreadListAdapter(mContext, data);
				mListView.setAdapter(adapter);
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
		// Position 0 is the header row, so the index is position - 1; the post title is the
		// detail screen's title.
		PostsBean pb = adapter.getItem(position-1);
		SharedPreUtil.saveReferer(mContext,pb.getUrls());
        Intent intent = new Intent(mContext,ThreadDetailActivity.class);  
        intent.putExtra("urls", pb.getUrls());
		intent.putExtra("plateName", pb.getTitle());
        mContext.startActivity(intent);  
		onGoTransition();
	}
	
	/**
	 * Clearing the references lets them be collected; System.gc is only a request to the VM.
	 */
	public void myGc(){
		adapter = null;
		mListView = null;
		System.gc();
	}
	
}
