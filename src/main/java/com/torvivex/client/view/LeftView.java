/*
 * Runs the left menu of the main screen: it builds a LeftFrame through a factory, places it in a
 * host ViewGroup, and wires nine click listeners into it. Login, sign-in and avatar state are read
 * from SharedPreUtil each time the frame is built or the login state changes. Theme switches
 * either reskin the current frame or, when the style name changes, rebuild it from scratch. Logout
 * goes through a confirmation popup whose buttons call back into onClick.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity1434.LoginActivity;
import com.torvivex.client.activity1434.MyFavActivity;
import com.torvivex.client.activity1434.MyMsgActivity;
import com.torvivex.client.activity1434.MyPostActivity;
import com.torvivex.client.activity1434.MyTrackActivity;
import com.torvivex.client.activity1434.PersonalInfoActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SetActivity;
import com.torvivex.client.activity1434.SignActivity;
import com.torvivex.client.activity1434.SkinActivity;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.config.Global;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;
import com.torvivex.client.view.factory.LeftFrameFactory;

import java.util.List;

/**
 * 左侧属性
 */
public class LeftView extends BaseView {
	LeftFrame mLeftFrame = null;
	ViewGroup mParent = null;
	View.OnClickListener mOnClickListener = null;
	/** item */
	private List<View> mLeftViewItem = null;
	/**
	 * Kept here so that a frame rebuilt after a theme change shows the same message-count
	 * visibility.
	 */
	int mMsgAlertViewState = View.GONE;
	/** 上一个主题 */
	String mOldTheme = null;

	protected View.OnClickListener UserInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(PersonalInfoActivity.class);
		}
	};

	protected View.OnClickListener SingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a stored success value of "1" counts as logged in; other users get a toast
			// instead of the sign-in screen.
			if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
				Intent intent = new Intent(mContext, SignActivity.class);
				mContext.startActivity(intent);
				onGoTransition();
			} else {
				showToastShort(R.string.login_tip);
			}
		}
	};
	protected View.OnClickListener LoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
				// A logged-in user is asked to confirm logout rather than being taken to the login
				// screen.
				openLoginDialog(R.string.sure_to_quit);
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				((Activity) mContext).startActivityForResult(intent, Global.FROM_MAIN_LEFT_TO_LOGIN);
				onGoTransition();
			}
		}
	};

	protected View.OnClickListener PostListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MyPostActivity.class);
		}
	};

	protected View.OnClickListener MySaveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MyFavActivity.class);

		}
	};
	protected View.OnClickListener MyMsgListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MyMsgActivity.class);
		}
	};
	protected View.OnClickListener MyTrackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(MyTrackActivity.class);
		}
	};
	protected View.OnClickListener MySettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(SetActivity.class);
		}
	};
	protected View.OnClickListener SwitchThemeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(SkinActivity.class);
		}
	};

	public LeftView(Context context) {
		super.initView(context);
	}

	public void initView(ViewGroup view, View.OnClickListener listener) {
		// Listener and parent must be stored before setContentView, which uses both.
		mOnClickListener = listener;
		mParent = view;
		setContentView();
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		// The current style is recorded before switchTheme runs, so the first call takes the
		// reskin branch instead of rebuilding the frame it just built.
		mOldTheme = mThemeResMgr.getThemeLoader().getCurStyleName();
		switchTheme();
	}

	public void setLoginTextView(boolean flag) {
		mLeftFrame.setLoginTextView(flag);
	}

	public void setUserIcon(Bitmap bitmap) {
		mLeftFrame.setUserIcon(bitmap);
	}

	public void setSignInfo(boolean flag) {
		mLeftFrame.setSignInfo(flag);
	}

	private void setContentView() {
		// A new frame is created on every call, so any state it shows has to be reapplied by the
		// steps below.
		mLeftFrame = LeftFrameFactory.createCenterFrame(mContext);
		mLeftFrame.setOnClickListener(mOnClickListener);
		// 初始化
		mLeftFrame.initView();
		// Clears the host first, so a rebuild replaces the old frame instead of stacking a second
		// one.
		mParent.removeAllViews();
		mParent.addView(mLeftFrame, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Read only after the frame's initView has run.
		mLeftViewItem = mLeftFrame.getItemView();
		setListener();
		initLoginInfo();
		setUserImg();
		setMsgCount(mMsgAlertViewState);
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		// If the style name changed, the whole frame is rebuilt and the new name is remembered;
		// otherwise the existing frame just reloads its resources.
		if (!mThemeResMgr.getThemeLoader().getCurStyleName().equals(mOldTheme)) {
			setContentView();
			mOldTheme = mThemeResMgr.getThemeLoader().getCurStyleName();
		} else {
			mLeftFrame.switchTheme();
		}
		if (mLeftViewItem != null) {
			for (View v : mLeftViewItem) {
				// Runs in both branches, so every menu item gets the current theme's block
				// selector as its background.
				v.setBackgroundDrawable(mThemeResMgr
						.getDrawable(mContext, "left_block_selector"));
			}
		}
	}

	/**
	 * 处理主界面左侧设置监听
	 */

	public void setListener() {
		if (mLeftFrame != null) {
			// Listeners are passed by position, and the frame's override must read them in this
			// order: user info, sign-in, login, posts, favourites, messages, track, skin,
			// settings.
			mLeftFrame.setViewsOnClickListener(UserInfoListener, SingListener,
					LoginListener, PostListener, MySaveListener, MyMsgListener,
					MyTrackListener, SwitchThemeListener, MySettingListener);
		}
	}

	/**
	 * 初始化登录信息
	 * 
	 */
	public void initLoginInfo() {
		if (mLeftFrame != null) {
			if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
				// false makes the button offer logout, because the user is already logged in.
				setLoginTextView(false);
				String time = SharedPreUtil.getSetUpInfo(mContext,
						SharedPreUtil.getLoginInfo(mContext).getUid());
				// The sign-in time is stored per user id; it counts as signed only if it is
				// non-empty and TimeUtil reports it as today, otherwise the prompt shows.
				if (!"".equals(time)) {
					boolean flag = TimeUtil.isToday(time);
					setSignInfo(flag);
				} else {
					setSignInfo(false);
				}
			} else {
				setLoginTextView(true);
				setSignInfo(false);
			}
		}
	}
	public void setMsgCount(int visibility) {
		// Stored even when no frame exists yet, so setContentView can apply it later.
		mMsgAlertViewState = visibility;
		if (mLeftFrame != null) {
			mLeftFrame.setMsgCountVisibility(mMsgAlertViewState);
		}
	}
	private void startActivity(@SuppressWarnings("rawtypes") Class clazz) {
		Intent intent = new Intent(mContext, clazz);
		// Launches through BaseView's mActivity, not mContext, then plays the forward transition.
		mActivity.startActivity(intent);
		onGoTransition();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_layout:
			popDialog.dismiss();
			break;
		case R.id.dialog_button_ok:

			popDialog.dismiss();
			// The && short-circuits: login info is cleared only if clearing the cookie returned
			// true, and the labels refresh only if both calls did.
			if (SharedPreUtil.clearCookie(mContext)
					&& SharedPreUtil.clearLoginInfo(mContext)) {
				initLoginInfo();
			}
			// Runs whatever the clear calls returned, so the avatar matches the stored login
			// state.
			setUserImg();
			break;
		case R.id.dialog_button_cancle:
			popDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * id is a string resource shown as the dialog message.
	 */
	private void openLoginDialog(int id) {
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.btn2_dialog_layout, null);
		// 根据id得到j对象
		LinearLayout dialogLayout = (LinearLayout) root
				.findViewById(R.id.dialog_layout);
		// 设置监听
		dialogLayout.setOnClickListener(this);
		TextView ok = (TextView) root.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.ok);
		TextView quit = (TextView) root.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView) root.findViewById(R.id.dialog_content);
		TextView title = (TextView) root.findViewById(R.id.dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);
		// Full-screen and focusable, so the popup covers the menu while it is open.
		popDialog = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation(mLeftFrame, Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

	public void setUserImg() {
		Bitmap headPic = ((BitmapDrawable) (mContext.getResources()
				.getDrawable(R.drawable.default_user_icon))).getBitmap();
		if ("1".equals(SharedPreUtil.getLoginInfo(mContext).getSuccess())) {
			// The default icon goes up first so that an old avatar is not left while the stored
			// one loads.
			setUserIcon(headPic);
			SharedPreUtil.getSetUpInfo(mContext, "userImgUrl");
			String imgStr = SharedPreUtil.getSetUpInfo(mContext,
					"userImgUrl");
			if (!"".equals(imgStr)) {
				AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
				asyncLoader.initImageLoader(mContext);
				Bitmap headPicBitmap = asyncLoader.imageLoader(imgStr, imgStr,
						TorvivexBitmapFactory.CompressType.TYPE_0, null, 0, 0, 0, false,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(Object tag,
									String imageUri, Bitmap loadedImage) {
								setUserIcon(loadedImage);
							}
						});
				// A bitmap returned at once is shown immediately; otherwise onLoadingComplete sets
				// the icon when loading ends.
				if (headPicBitmap != null) {
					setUserIcon(headPicBitmap);
				}

			}
		} else {
			// Logged-out users always see the default icon.
			setUserIcon(headPic);
		}
	}
}
