/*
 * Loads a user's profile from a user-space URL on a background task and reports the result to the
 * caller's Handler. The request posts the URL and the stored cookie. On status "0" with data, the
 * returned cookie is saved and loginsign picks the message: "0" sends 6 and "2" sends 7 with the
 * server's text, "1" sends 4 with the user info. Any other value or a failed response sends 2.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.UserInfoBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class UserInfoService {

	public void getData(final Handler handler, final Context mContext, final String userSpaceUrl) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] data)
					throws Exception {

				// One Message is obtained up front and used by whichever branch sends a payload;
				// the branches that send 2 use empty messages instead.
				Message msg = handler.obtainMessage();
				// The configured path is filled from the web type alone.
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "userinfo"),
						TorvivexConfig.getWebType());

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", userSpaceUrl);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));

				UserInfoBean uinfoBean = (UserInfoBean) DataService.postData(urlPath,
						UserInfoBean.class, postParams);

				if (uinfoBean != null && uinfoBean.getData() != null
						&& "0".equals(uinfoBean.getStatus())) {
					// 存储cookie
					SharedPreUtil.saveCookie(mContext, uinfoBean.getCookie());

					String logsign = uinfoBean.getData().getLoginsign();

					String errorTxt = uinfoBean.getData().getMessage();

					if ("0".equals(logsign)) {
						msg.what = 6;
						msg.obj = errorTxt;
						handler.sendMessage(msg);
						return 0;
					} else if ("2".equals(logsign)) {
						msg.what = 7;
						msg.obj = errorTxt;
						handler.sendMessage(msg);
						return 0;
					} else if ("1".equals(logsign)) {
						msg.what = 4;
						msg.obj = uinfoBean.getData().getUserinfo();
						handler.sendMessage(msg);
						return 0;
					} else {
						handler.sendEmptyMessage(2);
						return 0;
					}
				} else {
					handler.sendEmptyMessage(2);
					return 0;
				}
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Makes the same request synchronously and returns the raw bean, without checking status or
	 * saving the cookie.
	 */
	private UserInfoBean getData(final Context mContext,
			final String userSpaceUrl) {
		String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "userinfo"),
				TorvivexConfig.getWebType());

		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", userSpaceUrl);
		postParams.put("cookie", SharedPreUtil.getCookie(mContext));
		return (UserInfoBean) DataService.postData(urlPath, UserInfoBean.class, postParams);
	}

}
