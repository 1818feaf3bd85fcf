/*
 * Builds the settings screen inside the given container and takes over the shared title bar so
 * that it shows a back button and the settings title. Three checkboxes keep their state in
 * SharedPreUtil as the strings "true" or "false", and the seek bar shows the stored text size.
 * initView must run first because it assigns every widget field. setView then loads the saved
 * values into those widgets. Taps go through onClick: cache clearing reports its progress through
 * clearHandler, and quitting first asks for confirmation in a full-screen popup.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.AboutActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ShowGuideActivity;
import com.torvivex.client.listener.MySeekBarChangeListerner;
import com.torvivex.client.service.SetUpService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

public class SetUpView extends BaseView implements CompoundButton.OnCheckedChangeListener {

	private CheckBox img_on_off, update_on_off, push_on_off;
	private TextView clear_cache, new_guide, about_us;
	private SeekBar setWordSize;
	private Button quitProgress;

	/**
	 * Empties mainView before inflating, so calling this again replaces the settings layout
	 * instead of stacking a second copy. The theme listener is registered and switchTheme is
	 * called only at the end, because switchTheme sets quitProgress's background and that field is
	 * assigned above.
	 */
	public void initView(Context context, LinearLayout mainView) {
		super.initView(context);
		mainView.removeAllViews();
		View setUpView = LayoutInflater.from(context).inflate(R.layout.set_up, null);
		mainView.addView(setUpView);
		RelativeLayout showPicture = (RelativeLayout) setUpView.findViewById(R.id.show_picture);
		setWordSize = (SeekBar) setUpView.findViewById(R.id.set_word_size);
		RelativeLayout autoFresh = (RelativeLayout) setUpView.findViewById(R.id.auto_fresh);
		showPicture.setOnClickListener(this);
		autoFresh.setOnClickListener(this);

		// titlebar
		titleBar = mActivity.findViewById(R.id.title_bar);
		title_edit = (EditText) mActivity.findViewById(R.id.title_edit);
		title_edit.setVisibility(View.GONE);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(mContext.getResources().getString(R.string.menu_5));
		rightBtn = (ImageView) mActivity.findViewById(R.id.btn_right);
		rightBtn .setVisibility(View.GONE);

		quitProgress = (Button) mActivity.findViewById(R.id.quit_progress);
		quitProgress.setOnClickListener(this);
		img_on_off = (CheckBox) mActivity.findViewById(R.id.img_on_off);
		update_on_off = (CheckBox) mActivity.findViewById(R.id.update_on_off);
		push_on_off = (CheckBox) mActivity.findViewById(R.id.push_on_off);
		img_on_off.setOnCheckedChangeListener(this);
		update_on_off.setOnCheckedChangeListener(this);
		push_on_off.setOnCheckedChangeListener(this);
		clear_cache = (TextView) mActivity.findViewById(R.id.clear_cache);
		new_guide = (TextView) mActivity.findViewById(R.id.new_guide);
		about_us = (TextView) mActivity.findViewById(R.id.about_us);
		leftBtn.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		new_guide.setOnClickListener(this);
		about_us.setOnClickListener(this);
		setWordSize.setOnSeekBarChangeListener(new MySeekBarChangeListerner(mContext));
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);// 注册主题切换监听器
		switchTheme();// 启动加载对应主题的资源
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		quitProgress.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "set_quitprogress"));
	}

	/**
	 * Needs initView to have run, since initSetUpInfo writes into the checkbox and seek bar fields
	 * that initView assigns.
	 */
	public void setView() {
		initSetUpInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_layout:
			popDialog.dismiss();
			break;
		case R.id.dialog_button_ok:
			CommonUtil.exitOS(mContext);
			popDialog.dismiss();
			break;
		case R.id.dialog_button_cancle:
			popDialog.dismiss();
			break;
		case R.id.show_picture:
			// Tapping the whole row flips its checkbox. The change then reaches onCheckedChanged,
			// which persists it, so a row tap and a direct box tap are saved the same way.
			img_on_off.setChecked(img_on_off.isChecked() ? false : true);
			break;
		case R.id.auto_fresh:
			update_on_off.setChecked(update_on_off.isChecked() ? false : true);
			break;
		case R.id.clear_cache:
			// A new SetUpService is created on each tap; its progress comes back to clearHandler.
			SetUpService setUpService = new SetUpService(mContext);
			setUpService.clearCache(clearHandler);
			break;
		case R.id.new_guide:
			Intent showGuide = new Intent(mActivity, ShowGuideActivity.class);
			mActivity.startActivity(showGuide);
			onGoTransition();
			break;
		case R.id.about_us:
			Intent aboutUs = new Intent(mActivity, AboutActivity.class);
			mActivity.startActivity(aboutUs);
			onGoTransition();
			break;
		case R.id.quit_progress:
			openExitDialog(R.string.is_exit);
			break;
		}
	}

	/**
	 * 读取保存的设置信息
	 */
	private void initSetUpInfo() {
		// A key with no stored value, or any value other than "true"/"false", leaves the checkbox
		// in its layout default. The listeners are already attached, so a setChecked that changes
		// the state also fires onCheckedChanged, which writes the same value back.
		String onOrOff = SharedPreUtil.getSetUpInfo(mContext, "img_on_off");
		if ("true".equals(onOrOff)) {
			img_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			img_on_off.setChecked(false);
		}
		onOrOff = SharedPreUtil.getSetUpInfo(mContext, "update_on_off");
		if ("true".equals(onOrOff)) {
			update_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			update_on_off.setChecked(false);
		}
		onOrOff = SharedPreUtil.getSetUpInfo(mContext, "push_on_off");
		if ("true".equals(onOrOff)) {
			push_on_off.setChecked(true);
		} else if ("false".equals(onOrOff)) {
			push_on_off.setChecked(false);
		}

		// Maps the stored size code to a seek bar position: "h" gives 94 and "l" gives 6. Anything
		// else, including no stored value, falls back to the middle position 50.
		String textSize = SharedPreUtil.getDetailTxContentSize(mContext);
		if ("h".equals(textSize)) {
			setWordSize.setProgress(94);
		} else if ("l".equals(textSize)) {
			setWordSize.setProgress(6);
		} else {
			setWordSize.setProgress(50);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox saves under a key equal to its id name, the same key initSetUpInfo reads
		// back. For example, unchecking push_on_off stores "false" under "push_on_off".
		switch (buttonView.getId()) {
		case R.id.img_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "img_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "img_on_off", "false");
			}
			break;
		case R.id.update_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "update_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "update_on_off", "false");
			}
			break;
		case R.id.push_on_off:
			if (isChecked) {
				SharedPreUtil.saveSetUpInfo(mContext, "push_on_off", "true");
			} else {
				SharedPreUtil.saveSetUpInfo(mContext, "push_on_off", "false");
			}
			break;
		}
	}

	/**
	 * 清除缓存进度处理
	 */
	private Handler clearHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 shows the progress view before setting its clearing message. what 2 (clearing
			// finished) and what 3 both just dismiss it. Any other code is ignored.
			switch (msg.what) {
			case 1: {
				showProgress();
				pd.setMessage(mContext.getString(R.string.clearing));
				break;
			}
			/* 清除缓存完成后 */
			case 2: {
				dismissProgress();
				break;
			}
			case 3: {
				dismissProgress();
				break;
			}
			}
		}
	};


	/**
	 * Only requests a garbage collection through System.gc; the runtime may ignore the request.
	 */
	public void myGc() {
		System.gc();
	}

	/**
	 * 退出提示弹框
	 * 
	 * @param id
	 */
	@SuppressWarnings("deprecation")
	private void openExitDialog(int id) {
		// id is the string resource used as the body text. The popup is stored in popDialog, so
		// onClick can dismiss it on OK, on Cancel, or on a tap on dialog_layout. OK also calls
		// CommonUtil.exitOS before dismissing.
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn2_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view.findViewById(R.id.dialog_layout);
		dialogTip.setOnClickListener(this);
		TextView ok = (TextView) view.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.ok);
		TextView quit = (TextView) view.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView) view.findViewById(R.id.dialog_content);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);
		// The popup covers the screen; a tap on dialog_layout outside the buttons closes it.
		popDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Giving the PopupWindow a background drawable lets it handle back presses and outside
		// touches on platform versions where it otherwise would not.
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

}
