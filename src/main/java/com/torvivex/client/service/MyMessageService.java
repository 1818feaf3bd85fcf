/*
 * Fetches the user's messages (getMsg) and notices (getNotice) with the same logic; only the
 * configured path key differs, "myMessagePath" or "noticePath". Each posts the site URL and stored
 * cookie in an AsyncTaskWithHandler callback and maps the reply onto Handler codes. It sends 4
 * with the data block when logged in, 6 with the server message when not, 5 with the error message
 * on a non-"0" status, and 3 when the reply is missing. Neither method saves the returned cookie.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.MyMessageDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class MyMessageService {
	private Context mContext;
	public MyMessageService(Context c){
		this.mContext = c;
	}
	
	public void getMsg(final Handler handler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "myMessagePath"), TorvivexConfig.getWebType());
				HashMap<String,String> postParams = new HashMap<String,String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				MyMessageDataBean myMsgData = (MyMessageDataBean) DataService.postData(url, MyMessageDataBean.class, postParams);
				// Built directly rather than obtained from the handler; each path sends it at most
				// once.
				Message msg = new Message();
				// A reply whose toString is empty is handled the same as no reply.
				if (myMsgData != null && !"".equals(myMsgData.toString())) {
					if ("0".equals(myMsgData.getStatus())) {
						// Only loginsign "1" counts as logged in; any other value, null included,
						// takes the not-logged-in branch.
						if ("1".equals(myMsgData.getData().getLoginsign())) {
							msg.obj = myMsgData.getData();
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							// 未登录
							msg.obj = myMsgData.getData().getMessage();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					} else {
						// 服务器返回错误
						msg.obj = myMsgData.getMsg();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} else {
					// 请求出错
					handler.sendEmptyMessage(3);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * Same flow as getMsg against the "noticePath" endpoint, so a change to the status handling in
	 * one method needs the same change in the other.
	 */
	public void getNotice(final Handler handler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "noticePath"), TorvivexConfig.getWebType());
				HashMap<String,String> postParams = new HashMap<String,String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				MyMessageDataBean myMsgData = (MyMessageDataBean) DataService.postData(url, MyMessageDataBean.class, postParams);
				Message msg = new Message();
				if (myMsgData != null && !"".equals(myMsgData.toString())) {
					if ("0".equals(myMsgData.getStatus())) {
						if ("1".equals(myMsgData.getData().getLoginsign())) {
							msg.obj = myMsgData.getData();
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							// 未登录
							msg.obj = myMsgData.getData().getMessage();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					} else {
						// 服务器返回错误
						msg.obj = myMsgData.getMsg();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} else {
					// 请求出错
					handler.sendEmptyMessage(3);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
