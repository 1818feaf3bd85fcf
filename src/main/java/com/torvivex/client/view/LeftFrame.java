/*
 * Base class for the slide-out left menu panel: a ViewGroup that sizes every child to its own full
 * size and stacks them at the origin. Subclasses build the content in initView, assign the avatar,
 * login, sign-in and message-count views, and fill mMenuItemList. The shared setters check each
 * view for null before touching it, so they are harmless until a subclass has assigned those
 * views.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.theme.ThemeResManager;

import java.util.ArrayList;

public abstract class LeftFrame extends ViewGroup {

	protected ImageView mLeftUserIcon;
	protected TextView mUseLogin;
	public abstract void initView();
	protected TextView mUseSign;
	protected TextView mMsgCount;

	protected View.OnClickListener onClickListener = null;
	protected Context mContext = null;
	protected ArrayList<View> mMenuItemList = new ArrayList<View>();

    /** 皮肤管理器 */
    public ThemeResManager mThemeResMgr = null;

	public LeftFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * Passes defStyle 0. Like the three-argument constructor, it leaves mThemeResMgr null.
	 */
	public LeftFrame(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftFrame(Context context) {
		super(context);
		mContext = context;
        // Only this constructor looks up the theme manager.
        mThemeResMgr = ThemeResManager.getInstance(mContext);
	}

	/**
	 * 设置左侧每个item的监听
	 */
	public void setViewsOnClickListener(OnClickListener... listenters){};
	
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// The listener is only stored here, not attached to this view; subclasses read the
		// protected field.
		this.onClickListener = onClickListener;
	}

	/**
	 * Every child is stacked over the whole panel, in the panel's own coordinates.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);

			// Sizes are relative to the panel: for l=0, t=50, r=480, b=850 each child gets (0, 0,
			// 480, 800).
			v.layout(0, 0, r - l, b - t);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(widthSpecSize, heightSpecSize);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);

			// Each child gets the parent's own specs, so under exact specs it measures to the
			// panel's full size.
			v.measure(widthMeasureSpec, heightMeasureSpec);

		}
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	public ArrayList<View> getItemView(){
		return mMenuItemList;
	}
	/**
	 * 设置登录字符
	 * 
	 */
	public void setLoginTextView(boolean flag) {
		if(mUseLogin!=null){
		if (flag) {
			// true shows the login label and false shows the logout label.
			mUseLogin.setText(R.string.login);
		} else {
			mUseLogin.setText(R.string.login_out);
		}
		}
	}
	
	public void setMsgCountVisibility(int visibility){
		if(mMsgCount!=null){
			mMsgCount.setVisibility(visibility);
		}
	}

	/**
	 * 签到字符
	 * 
	 */
	public void setSignInfo(boolean flag) {
		if(mUseSign!=null){
			if (flag) {
				// true means signed in already, so the signed label is shown; false shows the
				// sign-in prompt.
				mUseSign.setText(R.string.use_signed);
			} else {
				mUseSign.setText(R.string.use_sign);
			}
		}
	}
	
	public abstract void setUserIcon(Bitmap bitmap);
	/**
	 * 个人登录信息
	 * 
	 */
	public TextView getUserLogin(){
		return mUseLogin;
	}
	/**
	 * 个人签到信息
	 * 
	 */
	public TextView getUserSign(){
		return mUseSign;
	}
	public ImageView getLeftUserIcon(){
		return mLeftUserIcon;
		
	}
	
	public abstract void switchTheme();
}
