/*
 * Fetches the current sign-in state from the server and submits sign-ins. Each method runs its
 * request inside an AsyncTaskWithHandler callback started with execute(0), and reports results to
 * the caller only as Handler messages told apart by their what code. Every request sends the
 * stored cookie, and whenever the server answers status "0" the returned cookie replaces it, so
 * each call carries the session left by the one before. The getSignInfo reply decides which submit
 * call fits: plugin "dsu_paulsign" hands over a SignPostParamBean for postSignInfo, and "ljdaka"
 * hands over a URL for postLJSignInfo.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.bean.SignQdMsgListBean;
import com.torvivex.client.bean.SignQdMsgtBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignService {

	/**
	 * Used for cookie storage, URL path lookup and the app version code.
	 */
	private Context mContext;
	
	public SignService(Context mContext){
		this.mContext = mContext;
	}
	
	/**
	 * Message codes: 2 no reply or unusable post parameters, 5 status other than "0", 6 not logged
	 * in, 7 blocked with the server text in obj, 16 plugin id, 8 joined prompts, 9 already signed
	 * in, 4 SignPostParamBean, 17 post URL.
	 */
	public void getSignInfo(final Handler handler){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("cookie", SharedPreUtil.getCookie(mContext));
				// MessageFormat fills the configured path template, with the web type as {0} and
				// the version code as {1}.
				String path = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "getSignInfoPath"), TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				String rData = HttpDataUtil.postData(path, map);
				if(rData == null){
					handler.sendEmptyMessage(2);
				}else{
					JSONObject job = new JSONObject(rData);
					// getString throws JSONException when a key is absent, which ends call without
					// any message being sent.
					String status = job.getString("status");
					Message msg = handler.obtainMessage();
					if("0".equals(status)){
						SharedPreUtil.saveCookie(mContext, job.getString("cookie"));
						JSONObject data = job.getJSONObject("data");
						String loginsign = data.getString("loginsign");
						if(loginsign.equals("2")){ //未登录
							msg.what = 6;
							handler.sendMessage(msg);
						}else if(loginsign.equals("0")){
							String message = data.getString("message");
							msg.obj = message;
							msg.what = 7;
							handler.sendMessage(msg);
						}else{
							// Any loginsign other than "2" or "0" is treated as logged in.
							String pluginid = data.getString("pluginid");
							Message cmsg = handler.obtainMessage();
							
							cmsg.obj = pluginid;
							// Sent before the prompts and the sign state, so the handler learns
							// the plugin before code 4 or 17 arrives.
							cmsg.what = 16;
							handler.sendMessage(cmsg);
							String qdmsgt = data.getString("qdmsgt").toString();
							// The raw qdmsgt text is wrapped in an object under the key qdmsgt so
							// that the parser can fill the bean's list field.
							SignQdMsgListBean qdMsgtLists = JsonUtil.parseJson2Object("{\"qdmsgt\":" + qdmsgt + "}", SignQdMsgListBean.class);
							//结果不为空
							if(qdMsgtLists != null && !"".equals(qdMsgtLists.toString())){
								Message dmsg = handler.obtainMessage();
								List<SignQdMsgtBean> signQdMsglists = qdMsgtLists.getQdMsgt();
								StringBuilder sb = new StringBuilder();
								// Each prompt is followed by a newline, so the prompts "a" and "b"
								// give "a\nb\n".
								for(int i=0;i<signQdMsglists.size();i++){
									sb.append(signQdMsglists.get(i).getQdmsg() + "\n");
								}
								dmsg.obj = sb.toString();
								dmsg.what = 8;
								handler.sendMessage(dmsg);
							}
							
							String hadsignin = data.getString("hadsignin");
							// Any value other than "1" counts as not signed in.
							if(hadsignin != null && "1".equals(hadsignin)){ //已签到
								Message message = handler.obtainMessage();
								message.what = 9;
								handler.sendMessage(message);
							}else{ //未签到
								String url = data.getString("postUrl");
								String webcharset = data.getString("webcharset");
								// For a plugin id other than these two, no further message follows
								// code 16.
								if("dsu_paulsign".equals(pluginid)){
									String postParam = data.getString("postParam");
									
									SignPostParamBean signPostParam = JsonUtil.parseJson2Object(postParam, SignPostParamBean.class);	//实例化对象
									if(signPostParam != null && !"".equals(signPostParam.toString())){
										// The URL and charset come from the outer data, so the
										// bean alone holds everything postSignInfo needs.
										signPostParam.setPostUrl(url);
										signPostParam.setWebcharset(webcharset);
										
										msg.obj = signPostParam;
										msg.what = 4;
										handler.sendMessage(msg);
									}else{
										handler.sendEmptyMessage(2);
									}
								}else if("ljdaka".equals(pluginid)){
									msg.obj = url;
									msg.what = 17;
									handler.sendMessage(msg);
								}
							}
						}
					}else{
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}
				// The return value is constant; outcomes travel only as messages.
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * Codes: 2 no reply, 5 status other than "0", 6 failure with messageText in obj, 4 success. A
	 * success value other than "0" or "1" sends nothing. The forhash argument goes out under the
	 * key "formhash".
	 */
	public void postSignInfo(final Handler handler, final String postUrl, final String forhash, final String qdxq, final String qdmode, final String todaysay, final String fastreply, final String webcharset){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				// The forum's post URL goes in the form body, while the request itself goes to the
				// doSignInPath endpoint.
				map.put("url", postUrl);
				map.put("cookie", SharedPreUtil.getCookie(mContext));
				map.put("formhash", forhash);
				map.put("qdxq", qdxq);
				map.put("qdmode", qdmode);
				map.put("todaysay", todaysay);
				map.put("fastreply", fastreply);
				map.put("webcharset", webcharset);
				String path = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "doSignInPath"), TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				String rData = HttpDataUtil.postData(path, map);
				if(rData == null){
					handler.sendEmptyMessage(2);
				}else{
					Message msg = handler.obtainMessage();
					JSONObject job = new JSONObject(rData);
					String status = job.getString("status");
					
					if("0".equals(status)){
						SharedPreUtil.saveCookie(mContext, job.getString("cookie"));
						JSONObject data = job.getJSONObject("data");
						String success = data.getString("success");
						if("0".equals(success)){	//签到失败
							msg.what = 6;
							msg.obj = data.getString("messageText");
							handler.sendMessage(msg);
						}else if("1".equals(success)){	//签到成功
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}else{
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * Sends only the URL and cookie to the same doSignInPath endpoint, and handles the reply with
	 * the same codes as postSignInfo.
	 */
	public void postLJSignInfo(final Handler handler, final String postUrl){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", postUrl);
				map.put("cookie", SharedPreUtil.getCookie(mContext));
				String path = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "doSignInPath"), TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				String rData = HttpDataUtil.postData(path, map);
				if(rData == null){
					handler.sendEmptyMessage(2);
				}else{
					Message msg = handler.obtainMessage();
					JSONObject job = new JSONObject(rData);
					String status = job.getString("status");
					
					if("0".equals(status)){
						SharedPreUtil.saveCookie(mContext, job.getString("cookie"));
						JSONObject data = job.getJSONObject("data");
						String success = data.getString("success");
						if("0".equals(success)){	//签到失败
							msg.what = 6;
							msg.obj = data.getString("messageText");
							handler.sendMessage(msg);
						}else if("1".equals(success)){	//签到成功
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}else{
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
