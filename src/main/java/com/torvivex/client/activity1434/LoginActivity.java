/*
 * Shows a login form, asks VcodeService on start whether a verification code and a security
 * question are needed, and submits the credentials through LoginService. Every service reply
 * arrives on mHandler, whose message codes set the shared flags getVcode, hasVcode and
 * needQuestions, store authData and the qq login fields, and show or hide the vcode and question
 * rows. login() reads those flags to decide which extra inputs must be filled before sending. A
 * successful login, or RESULT_OK from QqLoginActivity under request 101, closes the screen with
 * RESULT_OK. switchTheme applies themed colors and drawables and stays registered as a theme
 * listener until onDestroy.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.bean.AuthData;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.SQuestion;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.VcodeService;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.util.SharedPreUtil;

import java.util.List;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements ThemeSwitchListener {
	
	
	private EditText edit_username, edit_password;
	
	private EditText edit_vcode;
	
	private ImageView vcode;
	
	private ProgressBar progressbar_vcode;
	
	/**
	 * Set by handler codes 4 and 4100 and cleared by codes 5 and 7; login() checks the vcode and
	 * answer inputs only while it is true, and it is passed on to LoginService.login.
	 */
	private boolean getVcode = false;
	
	/**
	 * True only after handler code 4 delivered 0; together with getVcode it makes the vcode field
	 * mandatory.
	 */
	private boolean hasVcode = false;
	
	private TextView security_question;
	
	/**
	 * Set by handler code 16 and cleared by code 17; login() reads the security answer only while
	 * it and getVcode are both true.
	 */
	private boolean needQuestions = false;
	
	/**
	 * Stays null until handler code 16; with a null list the popup adapter reports zero rows.
	 */
	private List<SQuestion> questions = null;
	
	private EditText question_answer;
	
	/**
	 * Recreated on each openSubForumWin call; the row click listener dismisses whichever instance
	 * was created last.
	 */
	private PopupWindow subForumWin;
	
	private LinearLayout security_question_layout;
	
	private TextView login_hint;
	
	private RelativeLayout vcode_layout;
	
	private Button login;
	
	/**
	 * Filled by handler codes 4100 and 4101; the register click refuses to continue while it is
	 * null, and refreshVcodeImage reads its image url and referer.
	 */
	private AuthData authData = null;
	
	/**
	 * This field and qqLoginCondition must both be non-empty before a qq_login click opens
	 * QqLoginActivity directly; otherwise getQQLoginUrl fetches them first.
	 */
	private String qqLoginUrl;
	
	private String qqLoginCondition ;
	
    private View mMainView = null;
	
	private ThemeResManager mThemeResMgr = null;
	
	TextView mTitleText = null;
	
	View mTitleBar = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Stores the web url as the referer in shared preferences before any service request below
		// is started.
		SharedPreUtil.saveReferer(this.getApplicationContext(), TorvivexConfig.getWebUrl());
		
		mMainView = findViewById(R.id.main_view);
		
		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);

		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		ImageView qq=(ImageView)findViewById(R.id.qq_login);
		qq.setOnClickListener(this);
		
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.login);
		leftBtn.setOnClickListener(this);
		mTitleBar = findViewById(R.id.title_bar);
		
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_vcode = (EditText) findViewById(R.id.edit_vcode);
		vcode = (ImageView) findViewById(R.id.vcode);
		vcode.setOnClickListener(this);
		progressbar_vcode = (ProgressBar) findViewById(R.id.progressbar_vcode);
		security_question = (TextView) findViewById(R.id.security_question);
		question_answer = (EditText) findViewById(R.id.question_answer);
		security_question_layout = (LinearLayout) findViewById(R.id.security_question_layout);
		security_question.setOnClickListener(this);
		
		findViewById(R.id.web_template).setOnClickListener(this);
		findViewById(R.id.torvivex_web_register).setOnClickListener(this);
		
		login_hint = (TextView) findViewById(R.id.login_hint);
		vcode_layout = (RelativeLayout) findViewById(R.id.vcode_layout);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		// Starts the vcode lookup at once so the flags are known before the user taps login; the
		// result comes back through mHandler.
		getVcodeData();
		
		LoginData data = SharedPreUtil.getLoginInfo(this);
		edit_username.setText(data.getUsername());
		edit_password.setText(data.getPassword());
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		// Registers for theme switches (removed again in onDestroy), then applies the current
		// theme once.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		this.switchTheme();
	}
	
	/**
	 * 处理QQ登录返回，关闭activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 101, the QqLoginActivity launch, closes this screen and
		// passes RESULT_OK on to the caller; every other result goes to the base class.
		if(resultCode == RESULT_OK && requestCode == 101){
			
			setResult(RESULT_OK);
			this.finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void getVcodeData(){
		
		// The image stays hidden and the spinner visible until handler code 6 swaps them back with
		// the loaded bitmap.
		vcode.setVisibility(View.GONE);
        progressbar_vcode.setVisibility(View.VISIBLE);
        
		VcodeService vcodeService = new VcodeService(this);
		vcodeService.getData(mHandler);
	}
	
	private void refreshVcodeImage(){
		
		vcode.setVisibility(View.GONE);
        progressbar_vcode.setVisibility(View.VISIBLE);
        
		VcodeService vcodeService = new VcodeService(this);
		// Reuses the image url and referer saved from the handler's 4100 reply instead of
		// repeating the full lookup.
		vcodeService.getVcodeImageData(mHandler, this.authData.getImgurl(), this.authData.getReferer());
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity sees the click first, then this switch dispatches by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.security_question:
			
			openSubForumWin();
			
			break;
			
		case R.id.vcode:
			
			refreshVcodeImage();
			
			break;
		case R.id.login:
			
			login();
			
			break;
		case R.id.qq_login:
			// With the url or condition missing, a fetch starts instead, and the handler's 4101
			// branch opens QqLoginActivity itself once they arrive.
			if("".equals(this.qqLoginUrl)||this.qqLoginUrl==null||"".equals(this.qqLoginCondition)||this.qqLoginCondition==null){
				this.getQQLoginUrl();
			}else{
				Intent intent = new Intent(this,QqLoginActivity.class);
				intent.putExtra("qqLoginUrl",this.qqLoginUrl);
				intent.putExtra("qqLoginCondition",this.qqLoginCondition);
				this.startActivityForResult(intent, 101);
				onGoTransition();
			}
			break;
		case R.id.web_template:
			Intent intent = new Intent(this, TorvivexWebActivity.class);
			startActivity(intent);
			onGoTransition();
			break;
		case R.id.torvivex_web_register:
			// authData arrives asynchronously, so until a reply has stored it the user is only
			// told to wait.
			if(authData==null){
				this.showToastShort(R.string.get_data_before);
				break;
			}
			String mobileRegisterUrl = authData.getMobileRegisterUrl();
			// An empty url and the literal string "null" both count as no register url.
			if(mobileRegisterUrl!=null&&!"null".equals(mobileRegisterUrl)&&!"".equals(mobileRegisterUrl)){
				Intent intent2 = new Intent(this, TorvivexWebRegisterActivity.class);
				intent2.putExtra("mobileRegisterUrl", mobileRegisterUrl);
				startActivity(intent2);
				onGoTransition();
			}else{
				this.showToastShort(R.string.register_unable);
			}
			
			break;
		default:
			break;
		}
	}
	//获取qq登录地址
	public void getQQLoginUrl(){
		LoginService loginService = new LoginService(this);
		loginService.qqLogin(mHandler);
	}
	
	private void login(){
		// Checks run in order: username, password, then the vcode (only when getVcode and
		// hasVcode) and the answer (only when getVcode and needQuestions); the first failure is
		// written to login_hint and nothing is sent.
		String username = edit_username.getText().toString();
		String password = edit_password.getText().toString();
		
		if("".equals(username)){
			login_hint.setText(R.string.no_username);
		}else if("".equals(password)){
			login_hint.setText(R.string.no_password);
		}else{
			// vcode stays null and oType stays "0" when those inputs are not required.
			String vcode = null;
			if(getVcode&&hasVcode){
				vcode = edit_vcode.getText().toString();
				if("".equals(vcode)){
					login_hint.setText(R.string.no_vcode);
					return;
				}
			}
			String answer = "";
			String oType = "0";
			if(getVcode&&needQuestions){
				answer = question_answer.getText().toString();
				// The tag holds the typeId set by handler code 16 or by a popup pick; an answer is
				// required unless the tag is null, empty or "0", so typeId "3" with a blank answer
				// shows no_answer.
				oType = (String) security_question.getTag();
				if(oType!=null&&!"".equals(oType)&&!"0".equals(oType)){
					if("".equals(answer)){
						login_hint.setText(R.string.no_answer);
						return;
					}
				}
			}
			
			LoginService loginService = new LoginService(this);
			loginService.login(mHandler, username, password, vcode, getVcode, oType, answer);
		}
		
	}
	
	/**
	 * Builds a dropdown of the security questions as wide as the question label; picking a row
	 * copies its name and typeId onto security_question, the same way handler code 16 sets the
	 * first entry.
	 */
	private void openSubForumWin(){
		View view = LayoutInflater.from(this).inflate(R.layout.questions_pop_win, null);
		ListView sub_forum_list = (ListView) view.findViewById(R.id.question_list);
		
		SubForumListAdapter subAdapter = new SubForumListAdapter(questions);
		sub_forum_list.setAdapter(subAdapter);
		
		sub_forum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				subForumWin.dismiss();
				SQuestion question = questions.get(position);
				security_question.setText(question.getTypeName());
				security_question.setTag(question.getTypeId());
			}
		});
		
		int p_w = security_question.getWidth(); 
		subForumWin = new PopupWindow(view, p_w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable lets the focusable popup close on outside touches and the back
		// key.
		subForumWin.setBackgroundDrawable(new BitmapDrawable());
		
		int[] location = new int[2];   
        // The popup is anchored at the window position of the answer field, so it opens over that
        // field.
        question_answer.getLocationInWindow(location);   
        int x = location[0];   
        int y = location[1];   

        subForumWin.showAtLocation((View) findViewById(R.id.security_question_layout), Gravity.TOP|Gravity.LEFT, x, y);
        subForumWin.update();
	}
	
	/**
	 * Adapter over the question list: getCount gives 0 for a null list, and rows reuse convertView
	 * through a ViewHolder holding the single TextView.
	 */
	private class SubForumListAdapter extends BaseAdapter{
		
		private List<SQuestion> mData;
		
		public SubForumListAdapter(List<SQuestion> list){
			mData = list;
		}
		
		
		@Override
		public int getCount() {
			return mData!=null?mData.size():0;
		}

		@Override
		public Object getItem(int position) {
			return mData!=null?mData.get(position):new Object();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(LoginActivity.this).inflate(
						R.layout.questions_item, null);
				viewholder.tv = (TextView) convertView.findViewById(R.id.question);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			SQuestion question = mData.get(position);
			viewholder.tv.setText(question.getTypeName());
			
			return convertView;
		}
		
		public final class ViewHolder {
			public TextView tv;
		}
	}
	
	
	/**
	 * Receives replies from VcodeService and LoginService on the main thread and updates the flags
	 * and views that login() and onClick read.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// Codes 1 to 3 only show or hide the shared progress indicator.
				case 1:
					showProgress();
					break;
				case 2:
					dismissProgress();
					break;
				case 3:
					dismissProgress();
					break;
				case 4:
					// 验证码信息已获取，0 表示需要验证码
					getVcode = true;
					// Any value other than 0 clears hasVcode and hides both the input and the
					// image row.
					int isVcode = (Integer) msg.obj;
					if(isVcode==0){
						hasVcode = true;
						edit_vcode.setVisibility(View.VISIBLE);
						vcode_layout.setVisibility(View.VISIBLE);
					}else{
						hasVcode = false;
						edit_vcode.setVisibility(View.GONE);
						vcode_layout.setVisibility(View.GONE);
					}
					break;
				case 5:
					getVcode = false;
					break;
				case 6:
					
					// Swaps the spinner shown by getVcodeData or refreshVcodeImage for the loaded
					// image.
					progressbar_vcode.setVisibility(View.GONE);
					vcode.setVisibility(View.VISIBLE);
					
					Bitmap bitmap = (Bitmap) msg.obj;
					vcode.setImageBitmap(bitmap);
					break;
				case 7:
					// Clearing getVcode makes the next login attempt skip the vcode and question
					// checks.
					getVcode = false;
					login_hint.setText(R.string.login_fail);
					break;
				case 8:
					
					String messageText = (String) msg.obj;
					login_hint.setText(messageText);
					break;
				case 9:
					// Success hands RESULT_OK to the caller, matching the qq login path in
					// onActivityResult.
					showToastShort(R.string.welcome_home);
					setResult(RESULT_OK);
					finish();
					onBackTransition();
					break;
				case 16:
					// 需要安全提问
					needQuestions = true;
					security_question_layout.setVisibility(View.VISIBLE);
					questions = (List<SQuestion>) msg.obj;
					// The first question is preselected, so its typeId becomes the default tag
					// read by login(); the list must hold at least one entry here.
					security_question.setText(questions.get(0).getTypeName());
					security_question.setTag(questions.get(0).getTypeId());
					break;
				case 17:
					needQuestions = false;
					security_question_layout.setVisibility(View.GONE);
					break;
				case 4100:
					getVcode = true;
					// Keeps authData for the register click and vcode refresh, and caches the qq
					// login fields so a later qq_login click can open QqLoginActivity without
					// another request.
					authData = (AuthData) msg.obj;
					qqLoginUrl = authData.getQqloginUrl();
					qqLoginCondition = authData.getQqloginCondition();
					
				break;
				case 4101:
					// 获取到qq登录地址后直接打开qq登录
					dismissProgress();
					authData = (AuthData) msg.obj;
					qqLoginUrl = authData.getQqloginUrl();
					qqLoginCondition = authData.getQqloginCondition();
					// If either value is still empty nothing opens, and the next click fetches
					// again.
					if(!"".equals(qqLoginUrl)&&qqLoginUrl!=null&&!"".equals(qqLoginCondition)&&qqLoginCondition!=null){
						Intent intent = new Intent(LoginActivity.this,QqLoginActivity.class);
						intent.putExtra("qqLoginUrl",LoginActivity.this.qqLoginUrl);
						intent.putExtra("qqLoginCondition",LoginActivity.this.qqLoginCondition);
						LoginActivity.this.startActivityForResult(intent, 101);
					}

				break;
				case 4102:
					dismissProgress();
					showToastLong(R.string.qq_login_error);
					break;
			}
		}
	};


	@Override
	public void switchTheme() {
		// Loads the background, title colors and button drawable by name from ThemeResManager;
		// called once from onCreate and again on every theme switch.
		Drawable bg = mThemeResMgr.getDrawable(this, "bg");
		mMainView.setBackgroundDrawable(bg);
		
		int titleColor = mThemeResMgr.getColor(this, "titlebar_title_text");
		mTitleText.setTextColor(titleColor);
		
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "barbut_selector"));
		
		login.setBackgroundDrawable(mThemeResMgr.getDrawable(this, "set_quitprogress"));
		
		int titleBarColor = mThemeResMgr.getColor(this, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
}
