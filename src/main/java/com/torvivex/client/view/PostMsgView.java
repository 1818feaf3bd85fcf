/*
 * Runs the new-post screen. initView builds the form hidden, setView asks PostMsgService to fetch
 * the post prerequisites from dataInfoUrl, and loadHandler shows the form and calls initData once
 * they arrive as a PostDetailDataInfo. That object decides whether the captcha row and section
 * picker appear, and sendData checks input against it. sendData then hands subject, message,
 * captcha, section tag, pictures and the location label to the service. A location client fills
 * the address label unless the saved setting turns location off, and state survives recreation by
 * rebuilding from the saved prerequisites instead of loading again.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity1434.LocationActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThemeType;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.PostMsgService;
import com.torvivex.client.service.VcodeService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.xunfei.XunFeiSpeeker;

import java.util.List;

/*****************************************************************************
* Description: 发帖视图
******************************************************************************/
public class PostMsgView extends PostBaseView {
	/**
	 * Taken from the shared PostMsgService instance in setView or restoreView; sendData calls it,
	 * so one of those must have run first.
	 */
	private PostMsgService serviceInstance; // 发帖服务
	
	private View msg_layout;// 主页面布局
	/**
	 * Null until loadHandler case 4 or onRestoreInstanceState sets it; initData, restoreData,
	 * openThemeWin and sendData read it without a null check, so they only work after that.
	 */
	private PostDetailDataInfo postdatainfo;// 存储发帖必要条件
	private String dataInfoUrl;// 用于生成发帖必要条件的链接地址
	private TextView send;// 发送按钮
	private ThemeListAdapter themeAdapter;// 版块选择
	/**
	 * A new popup is built on each openThemeWin; picking an item dismisses it.
	 */
	private PopupWindow themeWin;// 版块选择浮动框
	private LinearLayout vcode_layout;// 验证码的布局
	
	private TextView theme_type;// 版块选择按钮
	//用于百度地图
	private Location mylocation = null;
	/**
	 * Created with the object so it already exists when initView hands it to the location client.
	 */
	private MyLocationListener myLocListener = new MyLocationListener();
	private TextView mlocation; // 位置
	/**
	 * True when the setting is off or the location screen returned "delete"; sendData then posts
	 * an empty location.
	 */
	private boolean deleteLoc; // 是否不发送位置
	/**
	 * Bound to the message field, so recognised speech goes into the post body.
	 */
	private XunFeiSpeeker speeker;

	// 初始化视图
	public void initView(Context context, String url) {
		super.initView(context);
		/*用于自定义位置时连接百度地图*/
		String locationSet = SharedPreUtil.getSetUpInfo(mContext, "location");
		// An unset preference counts as "yes", so location is on by default.
		if("".equals(locationSet) || "yes".equals(locationSet)){
			deleteLoc = false;
			//开启定位服务
			mylocation = new Location(mContext,myLocListener);
			mylocation.startLocation();
		}
		else{
			//关闭定位服务
			deleteLoc = true;
		}
		mActivity.setContentView(R.layout.post_msg);
		dataInfoUrl = url;
		title = (TextView) mActivity.findViewById(R.id.title_text);//获得头部的题目
		title.setText(R.string.post_msg_title);//下面是对各个项目进行设置
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		send = (TextView) mActivity.findViewById(R.id.send);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		send.setBackgroundResource(R.drawable.finish_button_selector);
		send.setText(R.string.send);
		leftBtn.setOnClickListener(this);
		send.setOnClickListener(this);
        /*语音输入*/
        ImageView mic = (ImageView) mActivity.findViewById(R.id.post_msg_mic);
        mic.setOnClickListener(this);
        //显示位置
        mlocation = (TextView) mActivity.findViewById(R.id.post_mylocation);
        // An empty address shows the prompt text until a fix or a chosen address arrives.
        showAddress("");
        mlocation.setOnClickListener(this);
		titleBar = mActivity.findViewById(R.id.title_bar);
		vcode_layout = (LinearLayout) mActivity.findViewById(R.id.vcode_layout);// 验证码的布局
		vcode = (ImageView) mActivity.findViewById(R.id.vcode);//验证码
		vcode.setOnClickListener(this);
		theme_type = (TextView) mActivity.findViewById(R.id.theme_type);//版块选择
		progressbar_vcode = (ProgressBar) mActivity.findViewById(R.id.progressbar_vcode);
		edit_vcode = (EditText) mActivity.findViewById(R.id.edit_vcode);//写验证码
		subject = (EditText) mActivity.findViewById(R.id.subject);
		message = (EditText) mActivity.findViewById(R.id.message);
		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		// The hint shows as an underlined link; setFlags replaces every other paint flag.
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		// The login hint, the form and the picture and face buttons start hidden; loadHandler or
		// restoreView reveals the form.
		login_hint.setVisibility(View.GONE);
		msg_layout = mActivity.findViewById(R.id.msg_layout);
		msg_layout.setVisibility(View.GONE);
		add_picture = (ImageView) mActivity.findViewById(R.id.add_picture);
		add_picture.setVisibility(View.GONE);
		add_picture.setOnClickListener(this);
		add_face = (ImageView) mActivity.findViewById(R.id.add_face);
		add_face.setVisibility(View.GONE);
		add_face.setOnClickListener(this);
		add_pic_gv = (NoScrollGridView) mActivity
				.findViewById(R.id.add_pic_gv);
        speeker = new XunFeiSpeeker(context, message);

		// Registers for theme changes, then applies the current theme once so the first draw
		// already matches it.
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	@Override
	public void switchTheme() {
		super.switchTheme();
		// The send button text follows the theme's title colour instead of a fixed one.
		send.setTextColor(mThemeResMgr.getColor(
				mContext, "titlebar_title_text"));
	}
    
	/**
	 * 页面初始化
	 */
	@Override
	public void setView() {
		// loadHandler receives the load progress and result codes; this also reruns on retry and
		// after a successful login.
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
		serviceInstance.initData(loadHandler, dataInfoUrl);
		super.setView();
	}	
	
	/**
	 * 恢复页面
	 */
	public void restoreView() {
		// Unlike setView, nothing is fetched; it depends on postdatainfo having been restored just
		// before.
		serviceInstance = PostMsgService.getInstance();
		serviceInstance.initService(mContext);
		msg_layout.setVisibility(View.VISIBLE);
		restoreData();
	}		
	
	
	/**
	 * 数据初始化
	 */
	@Override
	public void initData() {
		// Any sechash other than "none", null included, shows the captcha row and loads its image.
		if (!"none".equals(postdatainfo.getSechash())) {
			getVcode();
		}
		// The first section is preselected and its id kept as the tag, which sendData reads back
		// as typeid.
		if (postdatainfo.getThemetype() != null
				&& postdatainfo.getThemetype().size() > 0) {
			theme_type.setVisibility(View.VISIBLE);
			theme_type.setOnClickListener(this);
			theme_type.setText(postdatainfo.getThemetype().get(0).getTypeName());
			theme_type.setTag(postdatainfo.getThemetype().get(0).getTypeId());
		}
		super.initData();
	}

	/**
	 * 数据恢复
	 */
	private void restoreData() {
		// 是否有验证码
		if (!"none".equals(postdatainfo.getSechash())) {
			getVcode();
		}
        // Same captcha and section setup as initData, but without super.initData.
        if (postdatainfo.getThemetype() != null && postdatainfo.getThemetype().size() > 0) {
            theme_type.setVisibility(View.VISIBLE);
            theme_type.setOnClickListener(this);
            theme_type.setText(postdatainfo.getThemetype().get(0).getTypeName());
            theme_type.setTag(postdatainfo.getThemetype().get(0).getTypeId());
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The prerequisites travel in the bundle, so PostDetailDataInfo must stay Serializable.
		outState.putSerializable("postdatainfo", postdatainfo);
		outState.putString("dataInfoUrl", dataInfoUrl);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// postdatainfo must be restored before restoreView, because restoreData reads its sechash
		// and theme types; the saved dataInfoUrl is not read back here. Saved before they came
		// (the form still hidden, nothing entered), the prerequisites are loaded again.
		postdatainfo = (PostDetailDataInfo) savedInstanceState.getSerializable("postdatainfo");
		if (postdatainfo == null) {
			setView();
			return;
		}
		restoreView();
		super.onRestoreInstanceState(savedInstanceState);
	}

	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored here.
			switch (msg.what) {
			case 1:// 页面数据加载中
				showLoadingView();
				break;
			case 2:// 页面数据加载失败
				loadingErrorView();
				break;
			case 4:// 发帖初次加载成功
				dismissLoadingView();
				// The form is shown before initData so the captcha row and section button it
				// reveals are visible.
				msg_layout.setVisibility(View.VISIBLE);
				postdatainfo = (PostDetailDataInfo) msg.obj;// 发帖的必要条件
				initData();// 数据初始化
				break;
			// The server text goes into the error view and the login link appears; tapping it
			// leads to goLogin.
			case 6: {// 出错，并提示重新登录
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				login_hint.setVisibility(View.VISIBLE);
				break;
			}
			case 7: {// 出错，显示提示信息
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				break;
			}
			}
		}
	};

	@Override
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// This is the request code goLogin uses from the login hint; a successful login
		// reruns setView so the post prerequisites are fetched again from dataInfoUrl.
		if (resultCode == Activity.RESULT_OK && requestCode == Global.POST_THREAD_REQUEST_CODE) {// 登录超时，重新登录
			login_hint.setVisibility(View.GONE);
			setView();
		}
		else if(resultCode == Activity.RESULT_OK && requestCode == Global.LOCATION_REQUEST_CODE){// 位置选择返回
			// Both extras come from the location screen; when "delete" is true
			// the label goes back to the prompt and the location is left out of the post, while an
			// empty address keeps the current label.
			String adress = data.getStringExtra("adress");
			deleteLoc = data.getBooleanExtra("delete", false);
			if(deleteLoc)
				showAddress("");
			else if(!"".equals(adress))
				showAddress(adress);
		}
		super.onViewResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:// 登录超时，重新登录
			// The result comes back through onViewResult under the same request code.
			goLogin(Global.POST_THREAD_REQUEST_CODE);
			break;
		case R.id.load_layout:// 页面加载失败，重新加载
			// Tapping the failed-load area retries the whole prerequisite fetch.
			setView();
			break;
		case R.id.vcode:// 验证码图片
			getVcode();// 重新获取验证码
			break;
		case R.id.theme_type:// 版块选择按钮
			openThemeWin();// 打开版块选择浮动框
			break;
        case R.id.post_msg_mic:
            /*语音输入点击监听*/
            speeker.openSpeekerDialog(mActivity.findViewById(R.id.post_msg_view));
            break;
        case R.id.post_mylocation:
            Intent locIntent = new Intent(mContext,LocationActivity.class);
            mActivity.startActivityForResult(locIntent, Global.LOCATION_REQUEST_CODE);
            // Only the transition is run here; the chosen address is read in onViewResult.
            onGoTransition();
            break;
		case R.id.send:// 发送按钮
			sendData();// 发送
			break;
		}
	}

	/**
	 * 打开版块选择浮动框
	 */
	private void openThemeWin() {
		// The popup is as wide as theme_type and sits just below it: if theme_type is at (40, 300)
		// in the window and 50 high, the popup's top-left is (40, 350).
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.sub_forum_pop_win, null);
		ListView sub_forum_list = (ListView) view
				.findViewById(R.id.sub_forum_list);
		themeAdapter = new ThemeListAdapter(postdatainfo.getThemetype());
		sub_forum_list.setAdapter(themeAdapter);
		// position indexes the same list the adapter shows, so the label and tag stay in step.
		sub_forum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				themeWin.dismiss();
				PostThemeType themeType = postdatainfo.getThemetype().get(position);
				theme_type.setText(themeType.getTypeName());
				theme_type.setTag(themeType.getTypeId());
			}

		});
		// Focusable, so it takes key and touch input; the background drawable set next lets
		// touches outside or the back key close it.
		themeWin = new PopupWindow(view,theme_type.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		themeWin.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		theme_type.getLocationInWindow(location);
		themeWin.showAtLocation((View) mActivity.findViewById(R.id.post_msg_view), Gravity.LEFT | Gravity.TOP, location[0], location[1] + theme_type.getHeight());
		themeWin.update();
	}

	/**
	 * 发送数据
	 */
	@Override
	public void sendData() {
		// A second tap while posting sends what=1 to mHandler instead of posting again.
		if (isSending) {
			mHandler.sendEmptyMessage(1);
			return;
		}
		// Checks run in order: subject, message, captcha, section; the first failure shows a toast
		// and stops.
		if ("".equals(subject.getText().toString())) {
			showToastLong(R.string.subject_hint);
			return;
		}
		if ("".equals(message.getText().toString())) {
			showToastLong(R.string.message_hint);
			return;
		}
		String vcode = null;
		if (!"none".equals(postdatainfo.getSechash())) {
			vcode = edit_vcode.getText().toString();
			if ("".equals(vcode)) {
				showToastLong(R.string.no_vcode);
				return;
			}
		}
		String typeid = null;
		if (postdatainfo.getThemetype() != null && postdatainfo.getThemetype().size() > 0) {
			// Tag "0" is refused only when more than one section exists: with ids [0, 5] and "0"
			// still selected a toast asks for a choice, while with the single id [0] typeid "0" is
			// sent.
			typeid = String.valueOf(theme_type.getTag());
			if ("0".equals(typeid) && postdatainfo.getThemetype().size() > 1) {
				showToastLong(R.string.choose_theme);
				return;
			}
		}
		// postThread is filled only after every check passes, so a rejected send leaves it
		// unchanged.
		postThread.setSubject(subject.getText().toString());
		postThread.setMessage(message.getText().toString());
		postThread.setVcode(vcode);
		postThread.setTypeid(typeid);
		isSending = true;
		/*发布*/
		// No location either while the label still shows its prompt (no address yet).
		if(deleteLoc || mContext.getString(R.string.please_input_location).equals(mlocation.getText().toString()))
			serviceInstance.postMsg(mHandler, postThread,postdatainfo, this,picListData,"");
		else
			serviceInstance.postMsg(mHandler, postThread,postdatainfo,this,picListData, mlocation.getText());
		
	}

	/**
	 * 获取验证码
	 */
	private void getVcode() {
		// The old image hides and a spinner shows; the result goes to mHandler, not loadHandler,
		// built from postdatainfo's image URL and the web URL.
		vcode_layout.setVisibility(View.VISIBLE);
		vcode.setVisibility(View.GONE);
		progressbar_vcode.setVisibility(View.VISIBLE);
		VcodeService vService = new VcodeService(mContext);
		vService.getVcodeImageData(mHandler, postdatainfo.getImgurl(),TorvivexConfig.getWebUrl());// 加载验证码图片
	}
	
	/**
	 * 
	 * @param address：存放用户输入的地址/百度地图定位所得的地址
	 */
	private void showAddress(CharSequence address){
		// Null or empty falls back to the prompt text, which sendData treats as no location.
		if(address != null && !"".equals(address))
			mlocation.setText(address);
		else
			mlocation.setText(R.string.please_input_location);
		// The underline is set again after each text change, and setFlags clears any other paint
		// flags.
		mlocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	
	
	/**
	 * Receives fixes from the location client started in initView and writes the address into the
	 * label.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address (reverse geocoding failed) leaves the prompt.
			if (location != null && location.getAddrStr() != null) {
				String adress = location.getAddrStr();
				// The "null" text in the address string is removed and the remaining text is
				// trimmed.
				if(adress.contains("null")){
					adress = adress.replace("null", "").trim();
				}
				else
					adress = adress.trim();
				showAddress(adress);
				
			}
		}

		/**
		 * Points of interest are not used; only plain fixes update the label.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	
	/**
	 * 版块选择的适配器
	 *
	 */
	private class ThemeListAdapter extends BaseAdapter {
		/**
		 * Caches the row's TextView on the row so recycled rows skip the cast from a fresh lookup.
		 */
		public final class ViewHolder {
			public TextView tv;
		}

		private List<PostThemeType> mData;

		public ThemeListAdapter(List<PostThemeType> list) {
			mData = list;
		}

		@Override
		public int getCount() {
			// A null section list shows an empty list instead of failing.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData != null ? mData.get(position) : new Object();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are created and styled once, then reused with only the text replaced.
			if (convertView == null) {
				ViewHolder viewholder = new ViewHolder();
				convertView = new TextView(mContext);
				viewholder.tv = (TextView) convertView;
				viewholder.tv.setPadding(15, 15, 15, 15);
				viewholder.tv.setTextSize(20);
				viewholder.tv.setTextColor(Color.BLACK);
				convertView.setTag(viewholder);
			}
			TextView tv = ((ViewHolder) convertView.getTag()).tv;
			// The list calls this only for positions below getCount, so the index is in range.
			PostThemeType theme = mData.get(position);
			tv.setText(theme.getTypeName());
			return convertView;
		}

	}
	
	/**
	 * Stops speech input but keeps the helper, unlike onMyGc, which destroys it.
	 */
	public void stopXF() {
		if(speeker != null){
			speeker.stopXF();
		}
	}

	@Override
	public void onMyGc() {
		// The speech helper is destroyed after the base cleanup; stopXF only stops it, so it can
		// still be used afterwards. The locator is stopped with the screen.
		super.onMyGc();
		if(speeker != null){
			speeker.destroy();
		}
		if(mylocation != null){
			mylocation.stopLocation();
		}
	}
}
