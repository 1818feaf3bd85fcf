/*
 * Loads the threads the user posted: the callback posts the site URL and stored cookie to the
 * "myPostThreadPath" endpoint, parses the reply as a MyFavForumDataBean, saves the refreshed
 * cookie and reports the result as a Handler message.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyFavForumDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class MyPostThreadService {
	private Context mContext;
	public MyPostThreadService(Context context){
		this.mContext =context;
	}
	/**
	 * @param mHandler
	 * 初始化页面数据
	 */
	public void initData(final Handler mHandler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,mHandler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "myPostThreadPath"),TorvivexConfig.getWebType());
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				MyFavForumDataBean data = (MyFavForumDataBean)DataService.postData(urlPath,MyFavForumDataBean.class,postParams);
				// A null reply or non-"0" status sends 2 and returns before the cookie is saved.
				if(data==null||!"0".equals(data.getStatus())){
					mHandler.sendEmptyMessage(2);
					return 0;
				}
				SharedPreUtil.saveCookie(mContext, data.getCookie());
				Message msg = mHandler.obtainMessage();
				// Code 4 carries only the thread list, not the whole data block, and the list is
				// sent without a null check.
				if("1".equals(data.getData().getLoginsign())){
					msg.what=4;
					msg.obj=data.getData().getThreadlist();
					mHandler.sendMessage(msg);
				}else if("0".equals(data.getData().getLoginsign())){
					msg.what=5;
					msg.obj=data.getData().getMessage();
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
