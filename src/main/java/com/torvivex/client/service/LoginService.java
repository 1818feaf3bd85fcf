/*
 * Drives the two-step forum login and the QQ login lookup. Each runs as a callback registered on
 * an AsyncTaskWithHandler and started with execute(0), so every outcome reaches the caller only as
 * a Handler message code. With getVcode false, the first step posts to the seccode endpoint,
 * stores the returned cookie and AuthData through SharedPreUtil, and tells the UI whether a
 * question list and a verification image are needed. With getVcode true, the second step reads
 * that stored AuthData back and posts it with the credentials, so it depends on a successful first
 * step. qqLogin repeats the first request but only reports whether a QQ login URL came back.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AuthCode;
import com.torvivex.client.bean.AuthData;
import com.torvivex.client.bean.LoginBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class LoginService {
	/**
	 * Shared by config lookups, preference storage and each task this service creates.
	 */
	private Context mContext;
	public LoginService(Context c){
		this.mContext = c;
	}
	/**
	 * @param getVcode true表示验证码接口已经调用，直接提交登录；false则先取验证码数据
	 */
	public void login(final Handler handler,final String username,final String password,
			final String vcode,final boolean getVcode,final String questionid,final String answer) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				if(!getVcode){
					// The configured path template is filled with the web type as argument {0} and
					// the site URL as argument {1}.
					String vocdeUrl = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "seccodePath"),TorvivexConfig.getWebType(),TorvivexConfig.getWebUrl());
					HashMap<String,String> postParams = new HashMap<String,String>();
					postParams.put("url", TorvivexConfig.getWebUrl());
					postParams.put("cookie", SharedPreUtil.getCookie(mContext));
					AuthCode authCode = (AuthCode) DataService.postData(vocdeUrl,AuthCode.class, postParams);
					// Only status "0" with a non-null data block counts as success; anything else,
					// a null reply included, ends in message 7.
					if(authCode!=null&&"0".equals(authCode.getStatus())&&authCode.getData()!=null){
						// Cookie and AuthData are stored before any message is sent, because the
						// getVcode true step reads both back.
						SharedPreUtil.saveCookie(mContext, authCode.getCookie());
						SharedPreUtil.saveAuthCode(mContext, authCode.getData());
						Message d_msg = handler.obtainMessage();
						d_msg.what=4100;
						d_msg.obj=authCode.getData();
						handler.sendMessage(d_msg);
						Message q_msg = handler.obtainMessage();
						// A list counts only with more than one entry: one question gives what 17
						// with no payload, while two questions give what 16 carrying the list.
						if(authCode.getData().getQuestions()!=null
								&&authCode.getData().getQuestions().size()>1){
							q_msg.what=16;
							q_msg.obj = authCode.getData().getQuestions();
						}else{
							q_msg.what=17;
						}
						handler.sendMessage(q_msg);
						Message v_msg = handler.obtainMessage();
						v_msg.what=4;
						// A sechash of "none" reports obj 1 and loads no image; any other value
						// reports obj 0 and has VcodeService fetch image data from imgurl with the
						// given referer.
						if("none".equals(authCode.getData().getSechash())){
							v_msg.obj=1;
						}else{
							v_msg.obj=0;
							VcodeService vService = new VcodeService(mContext);
							vService.getVcodeImageData(handler, authCode.getData().getImgurl(), authCode.getData().getReferer());
						}
						handler.sendMessage(v_msg);
					}else{
						handler.sendEmptyMessage(7);
					}
				}else{
					// formhash, sechash, loginurl and webcharset all come from this stored
					// AuthData, so this branch depends on an earlier successful call with getVcode
					// false.
					AuthData authData = SharedPreUtil.getAuthCode(mContext);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("cookie", SharedPreUtil.getCookie(mContext));
					hm.put("password", password);
					hm.put("username", username);
					hm.put("formhash", authData.getFormhash());
					hm.put("sechash", authData.getSechash());
					hm.put("seccodeverify", vcode);
					hm.put("questionid", questionid);
					hm.put("answer", answer);
					hm.put("loginurl", authData.getLoginurl());
					hm.put("webcharset", authData.getWebcharset());
					// Here argument {1} is the app's version code, not the site URL.
					String url = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "loginPath"), TorvivexConfig.getWebType(),AppInfoUtil.getVersionCode(mContext));
					LoginBean loginBean = (LoginBean) DataService.postData(url,LoginBean.class, hm);
					// With status "0" the returned cookie is saved even when the server refuses
					// the login; a null reply or any other status sends 7.
					if(loginBean!=null&&"0".equals(loginBean.getStatus())){
						SharedPreUtil.saveCookie(mContext, loginBean.getCookie());
						// A success flag of "1" stores the data block as login info, with the
						// entered username and password added, and sends 9; any other value sends
						// 8 with the server's message text.
						if("1".equals(loginBean.getData().getSuccess())){
							loginBean.getData().setUsername(username);
							loginBean.getData().setPassword(password);
							SharedPreUtil.saveLoginInfo(mContext, loginBean.getData());
							handler.sendEmptyMessage(9);
						}else{
							Message msg = handler.obtainMessage();
							msg.what=8;
							msg.obj=loginBean.getData().getMessageText();
							handler.sendMessage(msg);
						}
					}else{
						handler.sendEmptyMessage(7);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	
	/**
	 * Same seccode request as the first login step. It succeeds only when the QQ login URL is
	 * non-null, not the literal string "null" and not empty; then it stores the cookie and
	 * AuthData and sends 4101 with the data, and otherwise sends 4102.
	 */
	public void qqLogin(final Handler handler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String vocdeUrl = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "seccodePath"),
						TorvivexConfig.getWebType(),TorvivexConfig.getWebUrl());
				HashMap<String,String> postParams = new HashMap<String,String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				AuthCode authCode = (AuthCode) DataService.postData(vocdeUrl,AuthCode.class, postParams);
				if(authCode!=null&&"0".equals(authCode.getStatus())&&authCode.getData()!=null
					&&authCode.getData().getQqloginUrl()!=null&&!"null".equals(authCode.getData().getQqloginUrl())
					&&!"".equals(authCode.getData().getQqloginUrl())){
					SharedPreUtil.saveCookie(mContext, authCode.getCookie());
					SharedPreUtil.saveAuthCode(mContext, authCode.getData());
					Message d_msg = handler.obtainMessage();
					d_msg.what=4101;
					d_msg.obj=authCode.getData();
					handler.sendMessage(d_msg);
				}else{
					handler.sendEmptyMessage(4102);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
}
