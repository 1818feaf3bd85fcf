/*
 * Shows the signed-in user's replies and notices as two swipeable list pages inside one ViewPager,
 * with two tab labels above it. initView builds both pages and the title bar but starts no fetch
 * itself. setMsgView and setNoticeView each start a MyMessageService request, whose progress comes
 * back as numbered messages to msgHandler or noticeHandler; on success these fill the matching
 * list through showListView. Selecting a page, tapping a tab, retrying from the load layout or
 * returning from a successful login all lead to a new fetch. Tapping a row opens the thread or
 * notice screen for that row's URL.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.NoticeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.adapter.MyMsgListAdapter;
import com.torvivex.client.bean.MyMessageBean;
import com.torvivex.client.bean.MyMsgDataDetailBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.service.MyMessageService;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 * 
 */
public class MyMsgInfoView extends BaseView {
	// 我的回复 我的通知
	private ViewPager viewPager;
	// 我的回复View
	private View msgView;
	// 我的通知View
	private View noticeView;
	// 我的回复列表
	private ListView msgList;
	// 我的通知列表
	private ListView noticeList;
	// 服务类
	private MyMessageService serviceInstance = null;
	// 包含我的回复我的通知父容器
	private LinearLayout radioGroup = null;
	private TextView msgReply;
	private TextView msgNotice;
	private View msgChildOne;
	private View msgChildTwo;

	// 缓冲条
	private ProgressBar progressBar;

	@Override
	public void initView(Context context) {
		// Base setup comes first; every line below relies on mContext and mActivity being ready.
		super.initView(context);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The order in which views are added sets the page indexes that onPageSelected and the tab
		// clicks use: replies at 0, notices at 1.
		ArrayList<View> pagerViews = new ArrayList<View>();
		// Both pages inflate the same base_listview layout with no parent, so each page holds its
		// own list under the same base_list id.
		msgView = inflater.inflate(R.layout.base_listview, null);
		pagerViews.add(msgView);
		noticeView = inflater.inflate(R.layout.base_listview, null);
		pagerViews.add(noticeView);

		// Replaces the activity's whole content with the message layout, so every later
		// mActivity.findViewById searches that layout.
		mActivity.setContentView(R.layout.my_message_activity);
		viewPager = (ViewPager) mActivity.findViewById(R.id.my_msg_fling_view);// 滑动控件
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(
				pagerViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(new MsgPagerListener());

		radioGroup = (LinearLayout) mActivity
				.findViewById(R.id.my_msg_radiogroup);
		// Looked up inside each page root rather than the activity, because both pages carry the
		// same base_list id and an activity-wide search could not tell them apart.
		msgList = (ListView) msgView.findViewById(R.id.base_list);
		noticeList = (ListView) noticeView.findViewById(R.id.base_list);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) mActivity
				.findViewById(R.id.title_bar_progressBar);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.use_message);

		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setOnClickListener(this);

		msgReply = (TextView) mActivity.findViewById(R.id.my_msg_reply);
		msgNotice = (TextView) mActivity.findViewById(R.id.my_msg_notice);
		msgChildOne = mActivity.findViewById(R.id.my_msg_radio_child1);
		msgChildTwo = mActivity.findViewById(R.id.my_msg_radio_child2);
		msgReply.setOnClickListener(this);
		msgNotice.setOnClickListener(this);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		// Underlines the login hint like a link; setFlags also replaces any other paint flags set
		// before.
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);

		// 注册订阅主题更换事件
		mThemeResMgr.getInstance(mContext).getThemeLoader()
				.addThemeSwitchListener(this);
		switchTheme();
	}

	/**
	 * 设置我的回复
	 */
	public void setMsgView() {
		// Each call builds a new MyMessageService and hands it msgHandler, where the results for
		// the reply page arrive.
		serviceInstance = new MyMessageService(mContext);
		serviceInstance.getMsg(msgHandler);
	}

	/**
	 * 设置我的通知
	 */
	public void setNoticeView() {
		// Same pattern as setMsgView, but results go to noticeHandler and end up on page 1.
		serviceInstance = new MyMessageService(mContext);
		serviceInstance.getNotice(noticeHandler);

	}

	/**
	 * The request code must match the one passed to goLogin in onClick; only a successful login
	 * reloads, and it always reloads the reply page, even if the notice page is showing.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Global.PERSONAL_MSG_REQUEST_CODE) {
				login_hint.setVisibility(View.GONE);
				setMsgView();
			}
		}
	}

	/**
	 * 我的回复处理类
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with the no-argument constructor as a field, so it delivers on
			// the looper of the thread that created this view, and that thread has to be the UI
			// thread for these view updates. Codes 2, 3 and 6 all show the error view; 6 also
			// shows the failure text and the login link.
			switch (msg.what) {
			// 获取数据前
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			// 无网络
			case 2:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				break;
			// 数据异常(服务端异常)
			case 3:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				break;
			// 数据获取成功
			case 4:
				progressBar.setVisibility(View.GONE);
				// Code 4 carries a MyMsgDataDetailBean in msg.obj; radioId 0 sends it to the reply
				// list.
				MyMsgDataDetailBean data = (MyMsgDataDetailBean) msg.obj;
				showListView(data, 0);

				break;
			// 需要登录
			case 5:
				dismissLoadingView();
				progressBar.setVisibility(View.GONE);
				login_hint.setVisibility(View.VISIBLE);
				break;
			// 登录失败
			case 6:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				// Code 6 carries the failure text as a String, which is written into load_tv after
				// the error view is shown.
				String hint_loginFail = (String) msg.obj;
				load_tv.setText(hint_loginFail);
				login_hint.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 我的通知处理类
	 */
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Mirrors msgHandler, except that successful data goes to the notice list with radioId
			// 1.
			switch (msg.what) {
			// 获取数据前
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				break;
			// 无网络
			case 2:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				break;
			// 数据异常(服务端异常)
			case 3:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				break;
			// 数据获取成功
			case 4:
				progressBar.setVisibility(View.GONE);
				MyMsgDataDetailBean data = (MyMsgDataDetailBean) msg.obj;
				showListView(data, 1);
				break;
			// 需要登录
			case 5:
				progressBar.setVisibility(View.GONE);
				login_hint.setVisibility(View.VISIBLE);
				break;
			// 登录失败
			case 6:
				loadingErrorView();
				progressBar.setVisibility(View.GONE);
				String hint_loginFail = (String) msg.obj;
				load_tv.setText(hint_loginFail);
				login_hint.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 显示回复(0)或通知(1)列表
	 */
	public void showListView(MyMsgDataDetailBean data, int radioId) {
		// This is the only place in this class that makes the tab row visible, so it appears once
		// a list has loaded.
		radioGroup.setVisibility(View.VISIBLE);
		List<MyMessageBean> msgListData = data.getMyMessageBean();
		MyMsgListAdapter adapter = new MyMsgListAdapter(mContext, msgListData,
				radioId, msgList);
		// radioId picks the target: 0 fills msgList and 1 fills noticeList, while any other value
		// builds the adapter but attaches it nowhere. Each call replaces the previous adapter and
		// click listener, so a reload shows the new data.
		if (radioId == 0) {
			msgList.setAdapter(adapter);
			msgList.setOnItemClickListener(new MsgOnItemClick(msgListData,
					radioId));// 设置监听
		}
		if (radioId == 1) {
			noticeList.setAdapter(adapter);
			noticeList.setOnItemClickListener(new MsgOnItemClick(msgListData,
					radioId));// 设置监听
		}

	}

	/**
	 * 详细信息的监听器
	 */
	class MsgOnItemClick implements AdapterView.OnItemClickListener {
		/**
		 * The listener keeps the same list it was built with, so a click indexes the rows its
		 * adapter shows; position is used as the index unchanged.
		 */
		private List<MyMessageBean> msgList;
		private int radioId = -1;

		public MsgOnItemClick(List<MyMessageBean> msgList, int radioId) {
			this.msgList = msgList;
			this.radioId = radioId;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyMessageBean myMessageBean = msgList.get(position);
			Intent intent = new Intent();
			// Reply rows open the thread detail screen and notice rows open the notice screen;
			// both receive the row URL as urls and the message title as plateName.
			if (radioId == 0) {
				intent.setClass(mContext, ThreadDetailActivity.class);

			}
			if (radioId == 1) {
				intent.setClass(mContext, NoticeActivity.class);
			}
			// The row URL is saved as the referer before the detail screen starts.
			SharedPreUtil.saveReferer(mContext, myMessageBean.getUrl());
			intent.putExtra("urls", myMessageBean.getUrl());
			intent.putExtra("plateName",
					mContext.getResources().getString(R.string.use_message));

			mActivity.startActivity(intent);
			onGoTransition();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		// 登录成功后 重新加载数据
		case R.id.login_hint:
			goLogin(Global.PERSONAL_MSG_REQUEST_CODE);
			break;
		case R.id.load_layout:
			// Retrying from the load layout reloads the replies, whichever page is showing.
			setMsgView();
			break;
		case R.id.my_msg_reply:
			viewPager.setCurrentItem(0);
			break;
		case R.id.my_msg_notice:
			viewPager.setCurrentItem(1);
			break;

		}
	}

	/**
	 * viewpage监听类
	 */
	class MsgPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every selection refetches that page and moves the highlight: the chosen label gets
			// msg_word_true, the other gets msg_word_false, and only the chosen tab's child view
			// stays visible. A tab click calls setCurrentItem, which also lands here whenever the
			// page actually changes.
			switch (position) {
			case 0:
				setMsgView();
				msgChildOne.setVisibility(View.VISIBLE);
				msgChildTwo.setVisibility(View.GONE);

				msgReply.setTextColor(mContext.getResources().getColor(
						R.color.msg_word_true));
				msgNotice.setTextColor(mContext.getResources().getColor(
						R.color.msg_word_false));

				break;

			case 1:
				setNoticeView();

				msgChildOne.setVisibility(View.GONE);
				msgChildTwo.setVisibility(View.VISIBLE);

				msgReply.setTextColor(mContext.getResources().getColor(
						R.color.msg_word_false));
				msgNotice.setTextColor(mContext.getResources().getColor(
						R.color.msg_word_true));

				break;

			}
		}
	}

}
