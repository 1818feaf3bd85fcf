/*
 * Loads the signed-in user's profile and reports it to a Handler. initData first checks the local
 * database for cached profile JSON. If that cache parses, has status "0" and has a non-null
 * userinfo, initData sends it as message 4100. It then starts getData, which POSTs the stored user
 * space URL and cookie to the userinfo endpoint from a background task. getData saves the raw
 * response as the new cache and turns the response's loginsign into one of the messages 2, 4, 6 or
 * 7, or 5 when there is no user space URL.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.UserInfoBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class PersonalInfoService {
	
	
	public void initData(final Handler handler,final Context mContext){
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>(){

			public Integer call(UserTask<Integer, Void, Integer> task,Integer[] params) throws Exception {
				Message msg = handler.obtainMessage();
				// The cache key is the userinfo path before MessageFormat is applied, which is the
				// same key insertData writes; the two must stay identical or this lookup never
				// hits.
				CacheBean cBean = (CacheBean)ForumDBService.queryData(TorvivexConfig.getUrlPath(mContext,"userinfo"));
				if(cBean != null){
					String data = cBean.getJsonData();
					UserInfoBean user = JsonUtil.parseJson2Object(data, UserInfoBean.class);
					if(user != null && user.getData()!=null && user.getData().getUserinfo()!=null){
						if("0".equals(user.getStatus())){
							msg.what = 4100;
							msg.obj = user.getData().getUserinfo();
							handler.sendMessage(msg);
						}
					}
				}
				// getData is called only after the cached message is sent. A handler can therefore
				// get 4100 first and then a second, fresher message (4, 6, 7, 2 or 5) from the
				// network task.
				getData(handler,mContext);
				
				return 0;
			}});
		asyncTask.execute(0);
		
	}
	
	
	public void getData(final Handler handler,final Context mContext){
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>(){

			public Integer call(UserTask<Integer, Void, Integer> task,Integer[] params) throws Exception {
				
				Message msg = handler.obtainMessage();
				
				// A null or empty user space URL means there is nothing to fetch. In that case
				// message 5 is sent and no request is made.
				LoginData login = SharedPreUtil.getLoginInfo(mContext);
				
				if(login.getUserSpaceUrl() != null && !"".equals(login.getUserSpaceUrl())){
					
					UserInfoBean user = getData(mContext,login.getUserSpaceUrl());
					
					if(user != null && user.getData()!=null && user.getData().getUserinfo()!=null){
						if("0".equals(user.getStatus())){	
							
							// The cookie from the response is stored before loginsign is checked,
							// so the next call to the private getData sends it through
							// SharedPreUtil.getCookie.
							SharedPreUtil.saveCookie(mContext, user.getCookie());
							
							String loginsign = user.getData().getLoginsign();
							// Mapping for status "0": loginsign "0" sends 6 and "2" sends 7, both
							// with the server message. "1" sends 4 with the userinfo object and
							// first stores its avatar URL. Any other value sends 2.
							if("0".equals(loginsign)){
								String message = user.getData().getMessage();
								msg.what = 6;
								msg.obj = message;
								handler.sendMessage(msg);
							}else if("2".equals(loginsign)){
								String message = user.getData().getMessage();
								msg.what = 7;
								msg.obj = message;
								handler.sendMessage(msg);
							}else if("1".equals(loginsign)){
								msg.what = 4;
								msg.obj = user.getData().getUserinfo();
								SharedPreUtil.saveSetUpInfo(mContext, "userImgUrl", user.getData().getUserinfo().getAvtUrl());
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(2);
							}
							
						}else{
							handler.sendEmptyMessage(2);
						}
						
					}else{
						handler.sendEmptyMessage(2);
					}
					
				}else{
					handler.sendEmptyMessage(5);
				}
				
				return 0;
			}});
		asyncTask.execute(0);
		
	}
	
	
	/**
	 * MessageFormat fills the placeholders in the userinfo path with getWebType(). Returns null,
	 * and writes no cache, when the response is null, empty or the literal text "null".
	 */
	private UserInfoBean getData(Context mContext,String userSpaceUrl){
		
		String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"userinfo"),TorvivexConfig.getWebType());			
		
		HashMap<String, String> postParams = new HashMap<String,String>();
		postParams.put("url", userSpaceUrl);
		postParams.put("cookie", SharedPreUtil.getCookie(mContext));
		
		String response = null;
		
		UserInfoBean user = null;
		
		response = HttpDataUtil.postData(urlPath, postParams);
		
		if(response != null && !"".equals(response.toString()) && !"null".equals(response.toString())){
			
			user = JsonUtil.parseJson2Object(response,UserInfoBean.class);
			
			// The raw response is cached whatever the parse result was, so initData later
			// re-parses this same text.
			insertData(response,mContext);
			
		}
		
		return user;
	}
	
	private void insertData(String response,Context mContext){
		
		
		CacheBean cBean = new CacheBean();
		cBean.setCid(TorvivexConfig.getUrlPath(mContext,"userinfo"));
		cBean.setJsonData(response);
		// The cache time is the epoch time in milliseconds written as a string.
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("personalInfo");
		
		ForumDBService.insertData(cBean);
	}
	
	
	
	
	
	
	

}
