/*
 * Lets the user reply to a comment: it loads reply metadata from replyUrl, shows the form, and
 * posts the message with an optional verification code and location. initView has to run before
 * setView, since it binds every widget that the handlers and sendData use. setView then asks
 * ReplyCommentService for the data through loadHandler, and a successful result triggers initData.
 * Location comes from a Baidu location listener or from LocationActivity results, and either one
 * updates the mlocation label. After a state restore, the saved ReplyInfoDataBean is reused
 * instead of fetching the data again.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity1434.LocationActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.ReplyInfoDataBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.ReplyCommentService;
import com.torvivex.client.service.VcodeService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

@SuppressWarnings("deprecation")
public class ReplyCommentView extends PostBaseView {
	private ReplyCommentService serviceInstance;
	private String replyUrl;// 回复评论URL
	private LinearLayout vcode_layout;// 验证码布局
	private TextView mlocation, send;
	private Location mylocation = null;
	private MyLocationListener myLocListener = new MyLocationListener();
	private XunFeiSpeeker speeker;
	private View comment_layout;
	/**
	 * When true, the location label's text is never posted, whatever it shows.
	 */
	private boolean deleteLoc;
	// 页面加载handler方法区
	private Handler loadHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Codes 2, 6 and 7 all show the error view: 6 and 7 also show the text carried in
			// msg.obj, and only 6 reveals the login hint.
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				dismissLoadingView();
				comment_layout.setVisibility(View.VISIBLE);
				replyInfoData = (ReplyInfoDataBean) msg.obj;
				initData();
				break;
			// The login hint shown here opens login, and a successful login reloads the page in
			// onViewResult.
			case 6:
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				login_hint.setVisibility(View.VISIBLE);
				break;
			case 7:
				loadingErrorView();
				String msgStr = (String) msg.obj;
				load_tv.setText(msgStr);
				break;
			}
		}
	};

	// 页面加载handler方法区
	public void initView(Context context, String replyUrl, String floor) {
		super.initView(context);
		mActivity.setContentView(R.layout.reply_comment);
		this.replyUrl = replyUrl;
		// 获得用户定位设置
		// 如果定位没有开启
		String openLocation = SharedPreUtil.getSetUpInfo(mContext, "location");
		// A missing setting (empty string) counts as enabled, so location is turned off only by a
		// stored value other than "yes".
		if (!"".equals(openLocation) && !"yes".equals(openLocation)) {
			deleteLoc = true;

		} else {
			deleteLoc = false;
			mylocation = new Location(mContext, myLocListener);
			mylocation.startLocation();

		}

		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(floor);
		title.setVisibility(View.VISIBLE);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		send = (TextView) mActivity.findViewById(R.id.send);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setVisibility(View.VISIBLE);
		send.setBackgroundResource(R.drawable.finish_button_selector);
		send.setText(R.string.send);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);
		send.setOnClickListener(this);
		ImageView mic = (ImageView) mActivity.findViewById(R.id.reply_msg_mic);
		mic.setOnClickListener(this);
		mlocation = (TextView) mActivity.findViewById(R.id.reply_mylocation);
		showAddress("");
		mlocation.setOnClickListener(this);
		vcode_layout = (LinearLayout) mActivity.findViewById(R.id.vcode_layout);

		vcode = (ImageView) mActivity.findViewById(R.id.vcode);
		vcode.setOnClickListener(this);

		progressbar_vcode = (ProgressBar) mActivity.findViewById(R.id.progressbar_vcode);
		edit_vcode = (EditText) mActivity.findViewById(R.id.edit_vcode);
		message = (EditText) mActivity.findViewById(R.id.reply_message);
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		login_hint.setVisibility(View.GONE);
		comment_layout = mActivity.findViewById(R.id.comment_layout);
		// The form stays hidden until loadHandler receives the reply data (what 4) or a restore
		// shows it.
		comment_layout.setVisibility(View.GONE);
		add_picture = (ImageView) mActivity.findViewById(R.id.add_picture);
		add_picture.setOnClickListener(this);
		add_picture.setVisibility(View.GONE);

		add_face = (ImageView) mActivity.findViewById(R.id.add_face);
		add_face.setVisibility(View.GONE);
		add_face.setOnClickListener(this);

		add_pic_gv = (NoScrollGridView) mActivity.findViewById(R.id.add_pic_gv);
		titleBar = mActivity.findViewById(R.id.title_bar);

		speeker = new XunFeiSpeeker(context, message);

		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		send.setTextColor(mThemeResMgr.getColor(mContext, "titlebar_title_text"));
	}

	@Override
	public void setView() {
		// A new load is started each time this runs, and it runs again on load_layout clicks,
		// after login and on a restore with no saved data.
		serviceInstance = ReplyCommentService.getInstance();
		serviceInstance.initService(mContext);
		serviceInstance.getData(loadHandler, replyUrl);
		super.setView();
	}

	public void restoreView() {
		// A restored view skips the network load and relies on the replyInfoData already read from
		// the bundle.
		serviceInstance = ReplyCommentService.getInstance();
		serviceInstance.initService(mContext);
		comment_layout.setVisibility(View.VISIBLE);
		// The captcha image is not kept in the saved state, so a new one is fetched when the form
		// needs it.
		restoreData();
	}

	@Override
	public void initData() {
		// A sechash of "none" means no verification code is asked for; any other value shows the
		// captcha area and loads its image.
		if (!"none".equals(replyInfoData.getSechash())) {
			getVcode();
		}
		super.initData();
	}

	private void restoreData() {
		if (!"none".equals(replyInfoData.getSechash())) {
			getVcode();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Putting the bean with putSerializable relies on ReplyInfoDataBean being Serializable; it
		// is null if the state is saved before the load finishes.
		outState.putSerializable("replyInfoData", replyInfoData);
		outState.putString("replyUrl", replyUrl);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		replyInfoData = (ReplyInfoDataBean) savedInstanceState.getSerializable("replyInfoData");
		// Saved before the reply data came (the form still hidden, nothing entered): it is
		// loaded again.
		if (replyInfoData == null) {
			setView();
			return;
		}
		restoreView();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// This is the request code passed to goLogin; after a successful login the page data is
		// loaded again.
		if (resultCode == Activity.RESULT_OK && requestCode == Global.REPLY_REQUEST_CODE) {
			login_hint.setVisibility(View.GONE);
			setView();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Global.LOCATION_REQUEST_CODE) {
			// With delete false and an empty address, the label keeps its current text, while a
			// null address falls through to showAddress and shows the prompt.
			String adress = data.getStringExtra("adress");
			deleteLoc = data.getBooleanExtra("delete", false);
			if (deleteLoc) {
				showAddress("");
			} else {
				if (!"".equals(adress)) {
					showAddress(adress);
				}
			}

		}

		super.onViewResult(requestCode, resultCode, data);
	}

	private void getVcode() {
		// The image is hidden and a spinner shown until the response reaches mHandler, which the
		// base class handles.
		vcode_layout.setVisibility(View.VISIBLE);
		vcode.setVisibility(View.GONE);
		progressbar_vcode.setVisibility(View.VISIBLE);
		VcodeService vService = new VcodeService(mContext);
		vService.getVcodeImageData(mHandler, replyInfoData.getImgurl(), TorvivexConfig.getWebUrl());
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, and then this switch handles the ids specific to
		// this view.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:
			goLogin(Global.REPLY_REQUEST_CODE);
			break;
		case R.id.load_layout:
			setView();
			break;
		case R.id.vcode:
			getVcode();
			break;
		case R.id.reply_msg_mic:
			speeker.openSpeekerDialog(mActivity.findViewById(R.id.input_frame));
			break;
		case R.id.reply_mylocation:
			Intent locIntent = new Intent(mContext, LocationActivity.class);
			mActivity.startActivityForResult(locIntent, Global.LOCATION_REQUEST_CODE);
			onGoTransition();
			break;
		case R.id.send:
			sendData();
			break;
		default:
			break;
		}
	}

	@Override
	public void sendData() {
		// A second send while one is in flight does not post again and only signals mHandler with
		// what 1.
		if (isSending) {
			mHandler.sendEmptyMessage(1);
		} else {
			if ("".equals(message.getText().toString())) {
				showToastLong(R.string.message_hint);
			} else {
				// This stays null when sechash is "none", so the code is only required and checked
				// for emptiness when a captcha was shown.
				String vcode = null;
				if (!"none".equals(replyInfoData.getSechash())) {
					vcode = edit_vcode.getText().toString();
					if ("".equals(vcode)) {
						showToastLong(R.string.no_vcode);
						return;
					}
				}

				postThread.setMessage(message.getText().toString());
				postThread.setVcode(vcode);
				postThread.setReplyUrl(replyUrl);
				// The flag is set before postMsg, so repeated taps during the post go to the
				// isSending branch.
				isSending = true;
				// When location is turned off or removed, or no address has come yet (the label
				// shows its prompt), an empty address is sent instead of the label text.
				if (deleteLoc || mContext.getString(R.string.please_input_location).equals(mlocation.getText().toString())) {
					serviceInstance.postMsg(mHandler, postThread, replyInfoData, this, picListData, "");
				} else {
					serviceInstance.postMsg(mHandler, postThread, replyInfoData, this, picListData, mlocation.getText());
				}

			}
		}
	}

	private void showAddress(CharSequence address) {
		// Both null and "" show the please_input_location prompt, and sendData checks for that
		// same string to tell that no address is set.
		if (address == null || "".equals(address)) {
			mlocation.setText(R.string.please_input_location);
		} else {
			mlocation.setText(address);
		}
		// The underline is set again on every update of the label.
		mlocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	public void stopXF() {
		if (speeker != null) {
			speeker.stopXF();
		}
	}

	/**
	 * 实现定位回调监听
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null && location.getAddrStr() != null) {
				String address = location.getAddrStr();
				// Every "null" piece inside the address string is removed, so "nullEast Road"
				// becomes "East Road" after the trim.
				if (address.contains("null")) {
					address = address.replace("null", "").trim();
				} else {
					address = address.trim();
				}
				showAddress(address);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	public void onMyGc() {
		super.onMyGc();
		// The speech helper is released here, and stopXF only stops it, so stopXF can run more
		// than once.
		if (speeker != null) {
			speeker.destroy();
		}
		// the locator stops with the screen
		if (mylocation != null) {
			mylocation.stopLocation();
		}
	}

}
