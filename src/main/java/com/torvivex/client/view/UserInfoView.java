/*
 * Builds the user-profile screen. initView sets the activity's layout, binds the title bar,
 * profile fields and loading/error views, registers for theme switches and applies the current
 * theme. setView then starts a UserInfoService request, whose progress and result arrive at
 * handler. The handler toggles the loading and error views or fills the fields through setData.
 * initView must come first, since setView reads userSpaceUrl and the handler touches views bound
 * there. Tapping the error layout retries the request. The login hint starts a login with
 * USER_INFO_REQUEST_CODE, and onViewResult refetches once that returns RESULT_OK.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.UserInfoService;
import com.torvivex.client.theme.ThemeResManager;

/**
 * 网友信息界面
 */
public class UserInfoView extends BaseView {

	//用户头像
	private ImageView user_pic;
	//用户名字
	private TextView user_name;
	//管理问政好友
	private TextView gf;
	//查看贴子
	private TextView subject;
	//用户组
	private TextView user_group;
	//注册日期
	private TextView register_time;
	//在线时间
	private TextView online_time;
	//上次访问
	private TextView last_time;
	//最近发帖日期
	private TextView lately_issue;
	//主持指数
	private TextView integral;
	//声望
	private TextView prestige;
	//好评率
	private TextView good_reputation;
	//贡献
	private TextView contribution;
	//现金
	private TextView money;
	//用户URL地址
	private String userSpaceUrl;
	
	/**
	 * Replaced by a fresh instance on every setView call, so it holds only the latest request's
	 * service.
	 */
	private UserInfoService serviceInstance;
	
	public void initView(Context c,String userSpaceUrl) {
		super.initView(c);
		
		// The layout must be set before the findViewById calls below, which search the activity's
		// current content view.
		mActivity.setContentView(R.layout.user_info);
		this.userSpaceUrl = userSpaceUrl;
		title = (TextView) mActivity.findViewById(R.id.title_text);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setVisibility(View.VISIBLE);
		
		
		
		user_pic = (ImageView) mActivity.findViewById(R.id.user_pic);
		user_name = (TextView) mActivity.findViewById(R.id.user_name);
		gf = (TextView) mActivity.findViewById(R.id.gf);
		subject = (TextView) mActivity.findViewById(R.id.subject);
		user_group = (TextView) mActivity.findViewById(R.id.user_group);
		register_time = (TextView) mActivity.findViewById(R.id.register_time);
		online_time = (TextView) mActivity.findViewById(R.id.online_time);
		last_time = (TextView) mActivity.findViewById(R.id.last_time);
		lately_issue = (TextView) mActivity.findViewById(R.id.lately_issue);
		integral = (TextView) mActivity.findViewById(R.id.integral);
		prestige = (TextView) mActivity.findViewById(R.id.prestige);
		good_reputation = (TextView) mActivity.findViewById(R.id.good_reputation);
		contribution = (TextView) mActivity.findViewById(R.id.contribution);
		money = (TextView) mActivity.findViewById(R.id.money);
		
		leftBtn.setOnClickListener(this);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity
				.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		// The hint is underlined through its paint flags and kept hidden until the handler
		// receives code 6.
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		title.setText(R.string.user_info);
		titleBar = mActivity.findViewById(R.id.title_bar);
		
		// This registers the view for later theme changes, and the switchTheme call right after
		// applies the current theme at once.
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);		
		
		switchTheme();
	}
	
	/**
	 * 初始化网络请求
	 */
	public void setView(){
		
		serviceInstance = new UserInfoService();
		serviceInstance.getData(handler, mContext, userSpaceUrl);
	}
	
	
	/**
	 * Code 1 shows the loading view. Code 4 carries a UserBean in obj. Codes 2, 6 and 7 show the
	 * error view, and 6 and 7 also put the String from obj into load_tv. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: //网络加载
				showLoadingView();
				break;
			case 4: //加载成功
				dismissLoadingView();
				
				UserBean userData = (UserBean) msg.obj;
				setData(userData);				
				break;
			case 2: //加载失败

				loadingErrorView();
				break;
			case 6: //请登录
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				// Set after loadingErrorView, so this text replaces anything that call writes to
				// load_tv.
				load_tv.setText(hintMsg);
				// The login hint is revealed only for this case. onViewResult hides it again after
				// a successful login.
				login_hint.setVisibility(View.VISIBLE);
				break;
			case 7:
				loadingErrorView();
				String errorMsg = (String) msg.obj;
				load_tv.setText(errorMsg);
				break;
			}
		};
	};
	
	public void setData(UserBean userData){
		
		BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
		AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
		// The loader is initialised on every setData call, before imageLoader is used.
		asyncLoader.initImageLoader(mContext); // 初始化
		// imageLoader returns a bitmap when one is already available; otherwise the listener shows
		// the image when loading completes. Both paths use the same displayer on user_pic.
		Bitmap headPicBitmap = asyncLoader.imageLoader(userData, userData.getAvtUrl(),
				TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, false, new SimpleImageLoadingListener() { // 图片加载完毕
					@Override
					public void onLoadingComplete(Object tag, String imageUri, Bitmap loadedImage) {
						displayer.display(loadedImage,user_pic);
					}
				});
		if (headPicBitmap != null) { // 若已取得图片，则直接显示
			displayer.display(headPicBitmap,user_pic);
		}
		
		//用户名字
		user_name.setText(userData.getUserName());
		//管理好友帖数
		gf.setText(userData.getFriendNum());
		//查看贴子数
		subject.setText(userData.getThreadNum());
		//用户组
		user_group.setText(userData.getGroupName());
		//注册日期
		register_time.setText(userData.getRegisterTm());
		//在线时间
		online_time.setText(userData.getOnlineTm());
		//上次访问日期
		last_time.setText(userData.getLastVisitTm());
		//最近发帖日期
		lately_issue.setText(userData.getLastPostTm());
		//主持指数
		integral.setText(userData.getIntegral());
		//声望
		prestige.setText(userData.getPrestige());
		//好评率
		good_reputation.setText(userData.getHighPraise());
		//贡献率
		contribution.setText(userData.getDevote());
		//现金
		money.setText(userData.getMoney());
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK for USER_INFO_REQUEST_CODE acts here. It hides the login hint and
		// repeats the request.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Global.USER_INFO_REQUEST_CODE:
				login_hint.setVisibility(View.GONE);
				setView();
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:
			// This request code matches the one onViewResult checks, which ties the login result
			// back to this screen.
			goLogin(Global.USER_INFO_REQUEST_CODE);
			break;
		case R.id.load_layout:
			// Tapping the loading/error area retries the same request.
			setView();
			break;
		}

	}

}
