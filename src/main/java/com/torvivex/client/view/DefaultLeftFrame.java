/*
 * Builds the side menu from the main_left layout, fills the inherited picture, sign-in, login and
 * unread-count fields, and routes every menu control to the shared onClickListener. The user
 * picture and the function icons are sized from the screen width, so the menu scales across
 * displays. mMenuItemList holds seven of the clickable views; the settings and skin buttons handle
 * clicks but are left out of it.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;

import java.util.ArrayList;

public class DefaultLeftFrame extends LeftFrame {

	View parent = null;
	private LinearLayout useName;

	public DefaultLeftFrame(Context context) {
		super(context);
	}

	/**
	 * The inflated layout fills this frame.
	 */
	@Override
	public void initView() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		parent = mLayoutInflater
				.inflate(R.layout.main_left, null);
		// The inflated menu fills the frame in both directions.
		addView(parent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		useName = (LinearLayout) parent.findViewById(R.id.use_name);

		// 头像
		mLeftUserIcon = (ImageView) parent.findViewById(R.id.left_user_picture);
		// 签到
		mUseSign = (TextView) parent.findViewById(R.id.use_sign);
		// 登录
		mUseLogin = (TextView) parent.findViewById(R.id.use_login);
		LinearLayout useTheme = (LinearLayout) parent
				.findViewById(R.id.use_theme_layout);// 主题
		LinearLayout useSave = (LinearLayout) parent
				.findViewById(R.id.use_save_layout);// 离线
		LinearLayout useMsg = (LinearLayout) parent
				.findViewById(R.id.use_message);// 私信
		mMsgCount = (TextView) parent.findViewById(R.id.msg_count);// 未读私信
		LinearLayout useTrack = (LinearLayout) parent
				.findViewById(R.id.use_track_layout);// 我的足迹
		ImageButton imgBtn = (ImageButton) parent.findViewById(R.id.myset);
		ImageButton skin = (ImageButton) parent.findViewById(R.id.skin_icon);

		// Style 0 gives the larger picture size; any other style gives the icon size.
		mLeftUserIcon.setLayoutParams(CacularWH(mContext, 0));
		ImageView themeImage = (ImageView) parent.findViewById(R.id.use_theme);
		// One params object is shared by the theme, offline and track icons, so all three get the
		// same size.
		LinearLayout.LayoutParams lp = CacularWH(mContext, 1);
		themeImage.setLayoutParams(lp);

		ImageView saveImageView = (ImageView) parent.findViewById(R.id.use_save);
		saveImageView.setLayoutParams(lp);

		ImageView trackImageView = (ImageView) parent.findViewById(R.id.use_track);	
		trackImageView.setLayoutParams(lp);


		ImageView msgImageview = (ImageView)parent.findViewById(R.id.msg_icon);
		// Resizes the params the icon already has, which keeps its RelativeLayout rules.
		msgImageview.setLayoutParams(CalularCounts(mContext, msgImageview));
		
		useName.setOnClickListener(onClickListener);
		mUseSign.setOnClickListener(onClickListener);
		mUseLogin.setOnClickListener(onClickListener);
		useTheme.setOnClickListener(onClickListener);
		useSave.setOnClickListener(onClickListener);
		useMsg.setOnClickListener(onClickListener);
		useTrack.setOnClickListener(onClickListener);
		imgBtn.setOnClickListener(onClickListener);
		skin.setOnClickListener(onClickListener);
		mMenuItemList = new ArrayList<View>();
		mMenuItemList.add(useName);
		mMenuItemList.add(mUseSign);
		mMenuItemList.add(mUseLogin);
		mMenuItemList.add(useTheme);
		mMenuItemList.add(useSave);
		mMenuItemList.add(useMsg);
		mMenuItemList.add(useTrack);
	}
	
	/**
	 * @Description: 根据分辨率计算长宽
	 * @param context
	 * @param style
	 */
	public LinearLayout.LayoutParams CacularWH(Context context, int style){
		WindowManager manager = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth(); // 获取屏幕宽度
		// Sizes scale from a reference width of 960 pixels. At width 960 the picture is 245 and
		// the icons are 140. At width 720 the multiplication comes first: 176400/960 gives 183 and
		// 100800/960 gives 105, and integer division drops the fraction.
		int userPicSize = 35 * 7 * width / 960;
		int fucPicSize = 35 * 4 * width / 960;
		LinearLayout.LayoutParams userLp = new LinearLayout.LayoutParams(userPicSize, userPicSize);
		LinearLayout.LayoutParams fucLp = new LinearLayout.LayoutParams(fucPicSize, fucPicSize);
		if (style == 0) {
			return userLp;
		}
		return fucLp;
	}
	
	/**
	 * @Description: 根据比例计算新消息提醒图标大小
	 * @param context
	 * @param imageView
	 * @return
	 */
	public RelativeLayout.LayoutParams CalularCounts(Context context, ImageView imageView){
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		int fucLayoutSize = 35 * 4 * width / 960; 
		// The icon's parent must be a RelativeLayout; the same params object is changed in place
		// and returned.
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		rp.height = fucLayoutSize;
		rp.width = fucLayoutSize;
		return rp;
	}

	@Override
	public void switchTheme() {

	}

	@Override
	public void setUserIcon(Bitmap icon) {
		// Sets the picture on the view found in initView, so initView must run first.
		mLeftUserIcon.setImageBitmap(icon);
	}

}
