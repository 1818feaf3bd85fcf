/*
 * Shows the loading screen and, after two seconds, sends a first-time user to GuideActivity.
 * Otherwise it waits until the cover request has also answered, then opens CoverActivity or
 * MainActivity. The timer sets isTime, a reply on handler sets isReturn, and go() acts only once
 * both are set, in whichever order they arrive.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1434.CoverActivity;
import com.torvivex.client.activity1434.GuideActivity;
import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.CoverService;
import com.torvivex.client.service.GetHomeConfigService;
import com.torvivex.client.util.SharedPreUtil;

/**
 * 
 * @ClassName SplashView
 * @Description 闪屏
 */
public class SplashView extends BaseView {
	private boolean isTime = false;
	private boolean isReturn = false;
	private Byte[] lock = new Byte[0];
	private CoverService splashService;

	public SplashView(Context context) {
		super.initView(context);
		splashService = CoverService.getInstance();
	}

	public void setView() {
		mActivity.setContentView(R.layout.torvivex_lib_loading);
		// On a first visit no cover data is requested, so the guide path never waits on isReturn.
		final boolean first = SharedPreUtil.isFirstVisit(mContext);
		if (!first) {// 非第一次访问，才调去首页的广告数据
			splashService.getCoverData(handler, mContext);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isTime = true;
				onSplash(first);
			}
		}, 2000);
		// 启动首页配置服务
		GetHomeConfigService getHomeConfigService = new GetHomeConfigService(
				mContext.getApplicationContext());
		getHomeConfigService.requestData();
	}

	public void onSplash(boolean first) {
		if (!first) {
			go();
		} else {
			// Reading the height in the delayed callback rather than in setView gives layout time
			// to run, because getHeight returns 0 before the first layout pass.
			SharedPreManager.setData(mContext, "torvivex_app", "app_height",
					mActivity.findViewById(R.id.loading_view).getHeight());
			SharedPreUtil.setFirstVisit(mContext);
			onStartActivity(mContext, GuideActivity.class);
		}
	}

	private void go() {
		// Both flags are cleared before navigating, so a later call cannot open the activity
		// twice. A null cover from the service picks MainActivity.
		synchronized (lock) {
			if (isTime && isReturn) {
				isTime = false;
				isReturn = false;
				if (splashService.getCover() == null) {
					onStartActivity(mContext, MainActivity.class);
				} else {
					onStartActivity(mContext, CoverActivity.class);
				}
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 2 and 3 are treated alike: any reply, success or failure, counts as the cover
			// request having returned.
			case 2:
				isReturn = true;
				go();
				break;
			case 3:// 请求失败
				isReturn = true;
				go();
				break;
			}
		}
	};

}
