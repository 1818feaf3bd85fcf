/*
 * Shows a user's profile: the avatar, the name, and forum counters and times. setView starts
 * PersonalInfoService, which reports back through handler codes. Code 1 shows loading, 4 carries a
 * UserBean that setData puts into the views, and 2 and 7 are errors, with 7 showing the text in
 * msg.obj. Codes 5 and 6 show the login link, and 4100 refreshes the data without changing the
 * loading state. Tapping the error line reloads, and a successful login comes back through
 * onViewResult to reload.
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
import com.torvivex.client.service.PersonalInfoService;

public class PersonalInfoView extends BaseView {
	private LinearLayout personalInfo;
	private ImageView user_pic;
	private TextView user_name;
	private TextView lately_issue;// 最近发表
	private TextView user_group;// 用户组
	private TextView good_reputation;// 好评度
	private TextView register_time;// 注册时间
	private TextView online_time;// 在线时间
	private TextView last_time;// 上次访问
	private TextView subject;// 主题
	private TextView integral;// 粉币
	private TextView prestige;// 声望
	private TextView gf;// 好友
	private TextView contribution;// 贡献度
	private TextView money;// 金钱
	/**
	 * Replaced on every setView call, so each load or retry runs on a new service.
	 */
	private PersonalInfoService serviceInstance;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				dismissLoadingView();
				// Code 4 expects a UserBean in msg.obj; another type fails the cast.
				UserBean userData = (UserBean) msg.obj;
				setData(userData);
				break;
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			// Like 2, but the error line's text is replaced by the string in msg.obj.
			case 7:
				String errout = (String) msg.obj;
				loadingErrorView();
				load_tv.setText(errout);
				break;
			// An error state that shows the message from msg.obj together with the login link,
			// which onClick turns into a login request.
			case 6:
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				login_hint.setVisibility(View.VISIBLE);
				break;
			// Hides the loading view and offers login without showing an error.
			case 5:
				dismissLoadingView();
				login_hint.setVisibility(View.VISIBLE);
				break;
			// Updates the fields from a fresh UserBean but leaves the loading and error views as
			// they are.
			case 4100:
				UserBean refreshUserData = (UserBean) msg.obj;
				setData(refreshUserData);
				break;
			}
		}
	};

	@Override
	public void initView(Context c) {
		super.initView(c);
		mActivity.setContentView(R.layout.personal_info);
		personalInfo = (LinearLayout) mActivity
				.findViewById(R.id.personal_info);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		user_pic = (ImageView) mActivity
				.findViewById(R.id.user_pic);
		user_name = (TextView) mActivity
				.findViewById(R.id.user_name);
		gf = (TextView) mActivity
				.findViewById(R.id.gf);
		subject = (TextView) mActivity
				.findViewById(R.id.subject);
		user_group = (TextView) mActivity
				.findViewById(R.id.user_group);
		register_time = (TextView) mActivity
				.findViewById(R.id.register_time);
		online_time = (TextView) mActivity
				.findViewById(R.id.online_time);
		last_time = (TextView) mActivity
				.findViewById(R.id.last_time);
		lately_issue = (TextView) mActivity
				.findViewById(R.id.lately_issue);
		integral = (TextView) mActivity
				.findViewById(R.id.integral);
		prestige = (TextView) mActivity
				.findViewById(R.id.prestige);
		good_reputation = (TextView) mActivity
				.findViewById(R.id.good_reputation);
		contribution = (TextView) mActivity
				.findViewById(R.id.contribution);
		money = (TextView) mActivity
				.findViewById(R.id.money);

		leftBtn.setOnClickListener(this);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		// Hidden at start; only codes 5 and 6 show it.
		login_hint.setVisibility(View.GONE);
		title.setText(R.string.personal_info);
		// Registers this view with the theme loader so it hears about later theme switches, then
		// applies the current theme once.
		mThemeResMgr.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();

	}

	public void setView() {
		// initData is given the handler, so every result of this load arrives in handleMessage.
		serviceInstance = new PersonalInfoService();
		serviceInstance.initData(handler, mContext);
	}

	public void setData(UserBean userData) {
		// 获取头像
		final BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
		AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
		asyncLoader.initImageLoader(mContext);
		// The bean is the tag and its avatar URL the source. A non-null return is shown at once
		// below, and a later result is shown by the listener, both through the same fade-in
		// displayer created with 500.
		Bitmap headPicBitmap = asyncLoader.imageLoader(userData, userData.getAvtUrl(),
				TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, false,
				new SimpleImageLoadingListener() {

					public void onLoadingComplete(Object tag, String imgUrl,
							Bitmap loadedImage) {
						displayer.display(loadedImage, user_pic);
					}

				});
		if (headPicBitmap != null) {
			displayer.display(headPicBitmap, user_pic);
		}
		// The text fields are filled in the same call as the avatar request, so on a 4100 refresh
		// they change at once while the avatar may fade in later through the listener.
		user_name.setText(userData.getUserName());
		gf.setText(userData.getFriendNum());
		subject.setText(userData.getThreadNum());
		user_group.setText(userData.getGroupName());
		register_time.setText(userData.getRegisterTm());
		online_time.setText(userData.getOnlineTm());
		last_time.setText(userData.getLastVisitTm());
		lately_issue.setText(userData.getLastPostTm());
		integral.setText(userData.getIntegral());
		prestige.setText(userData.getPrestige());
		good_reputation.setText(userData.getHighPraise());
		contribution.setText(userData.getDevote());
		money.setText(userData.getMoney());
		
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// The request code must match the one passed to goLogin below.
		if (resultCode == Activity.RESULT_OK) {
			// 登录成功后重新加载
			if (requestCode == Global.PERSONAL_INFO_REQUEST_CODE) {
				login_hint.setVisibility(View.GONE);
				// Makes sure the profile panel is visible before the reload fills it again.
				personalInfo.setVisibility(View.VISIBLE);
				// Reloads through a new service, the same way a retry tap does.
				setView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 加载
		case R.id.load_layout:
			// A tap on the error line repeats the whole load.
			setView();
			break;
		case R.id.login_hint:
			// Opens login; on success, onViewResult hides the link and reloads the profile.
			goLogin(Global.PERSONAL_INFO_REQUEST_CODE);
			break;
		}

	}

	public void SetDayAndNight() {
	}

}
