package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.PostsListActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.service.HomeService;
import com.torvivex.client.view.factory.SectionFrame;
import com.torvivex.client.view.factory.SectionFrameFactory;

/**
 * 论坛版块: the grouped board list of the forum tab (main_mid). A tapped board opens its
 * thread list.
 */
public class HomeView extends BaseView {

	/**
	 * 版块点击监听
	 */
	public interface ItemListener {
		void onClickItem(String url, String title);
	}

	private LinearLayout mFrameLayout;// 版块列表容器
	private SectionFrame mFrame;
	private CatAndForumList mData;// 已显示的版块数据
	private String mOldStyle;// 当前版块列表所用的风格
	private HomeService homeService;

	private ItemListener itemListener = new ItemListener() {
		@Override
		public void onClickItem(String url, String title) {
			Intent intent = new Intent(mContext, PostsListActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			mActivity.startActivity(intent);
			onGoTransition();
		}
	};

	public void initView(Activity activity, View plateView) {
		super.initView(activity);
		mFrameLayout = (LinearLayout) plateView.findViewById(R.id.main_mid_view);
		load_layout = (LinearLayout) plateView.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) plateView.findViewById(R.id.load_pb);
		load_tv = (TextView) plateView.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		plateView.findViewById(R.id.reload).setOnClickListener(this);
		homeService = new HomeService(mContext);
		// Remembers the style the first frame is built for, so switchTheme rebuilds only on a real
		// change.
		mOldStyle = mThemeResMgr.getThemeLoader().getCurStyleName();
		createFrame();
		// Registered after createFrame, so a theme switch always finds a frame to replace.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
	}

	public void setView() {
		homeService.initData(handler);
	}

	/**
	 * 按当前风格创建版块列表
	 */
	private void createFrame() {
		mFrame = SectionFrameFactory.createSectionFrame(mContext);
		mFrame.setItemClickListener(itemListener);
		// The old frame is removed first, so the container only ever holds one frame.
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(mFrame.getInstance(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A rebuilt frame gets the data already shown, so a theme change needs no reload.
		if (mData != null) {
			mFrame.addData(mData);
		}
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		// Another style may need another frame type, so the list is rebuilt with the same data.
		String style = mThemeResMgr.getThemeLoader().getCurStyleName();
		// A null style keeps the current frame.
		if (style != null && !style.equals(mOldStyle)) {
			mOldStyle = style;
			createFrame();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.load_layout) {// 加载失败，重新加载
			setView();
		} else if (v.getId() == R.id.reload) {// 刷新: 从网络更新版块
			homeService.updateCache(handler);
		}
	}

	/**
	 * Bound to the Looper of the thread that creates the view, so every message is handled on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载中
				// The spinner only replaces an empty list; during a refresh, the shown list stays
				// visible.
				if (mData == null) {
					showLoadingView();
				}
				break;
			case 4:// 版块数据(缓存或网络)
				dismissLoadingView();
				// Both a cached and a network answer may arrive; each becomes mData and is passed
				// to addData.
				mData = (CatAndForumList) msg.obj;
				mFrame.addData(mData);
				break;
			case 2:// 无网络或无数据; 已显示的缓存保留
				// Without data an error view is shown; otherwise the cached list stays with no
				// message.
				if (mData == null) {
					loadingErrorView(R.string.no_net);
				}
				break;
			case 5:// 服务器提示
			case 4102:// 未登录
			case 4103:// 无权限
				if (mData == null) {
					// With nothing shown, the server text fills the error view; otherwise it
					// appears as a toast and the list stays.
					loadingErrorView((String) msg.obj);
				} else {
					showToastShort((String) msg.obj);
				}
				break;
			case 4104:// 无版块
				if (mData == null) {
					loadingEmptyView();
				}
				break;
			case 3:// 结束: 未收到任何结果时提示失败
				// Last message of a load. With no data and the progress bar still visible, no
				// other message has ended the load, so the generic failure view is shown.
				if (mData == null && load_pb.getVisibility() == View.VISIBLE) {
					loadingErrorView();
				}
				break;
			}
		}
	};
}
