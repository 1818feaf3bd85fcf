/*
 * Checks the QQ login binding state on a background task by posting the cookie and page url to the
 * configured login path. It then reports through the caller's handler: what 3 when already bound,
 * 2 when unbound, or 4 after saving the returned space url as a successful login.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.QqLoginBean;
import com.torvivex.client.bean.QqLoginStateBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class QqLoginService {

	private Context mContext;

	public QqLoginService(Context c) {
		mContext = c;
	}

	public void getLoginState(final Handler handler, final String cookie, final String url) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
					throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("cookie", cookie);
				// This is still the method parameter. The local url declared on the next line
				// shadows it only from that point on.
				postParams.put("url", url);
				String url = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "qqLoginPath"),
						TorvivexConfig.getWebType());
				String response = HttpDataUtil.postData(
						url,
						postParams);
				Log.i("qqlogin", String.valueOf(response));
				// A null or empty response, a failed parse, a missing bindSign, or a bindSign that
				// is empty or the text "null" sends no message at all.
				if (null != response && !"".equals(response)) {
					QqLoginStateBean qqLoginState = JsonUtil.parseJson2Object(
							response, QqLoginStateBean.class);
					if (null != qqLoginState && null != qqLoginState.getData()
							&& null != qqLoginState.getData().getBindSign()) {
						QqLoginBean qqLoginBean = qqLoginState.getData();
						if (!"".equals(qqLoginBean.getBindSign())
								&& !"null".equals(qqLoginBean.getBindSign())) {
							// The state counts as bound when either bindSign or bindsignIndex is
							// "1". That sends what 3 and saves no login data.
							if ("1".equals(qqLoginBean.getBindSign())
									|| "1".equals(qqLoginBean.getBindsignIndex())) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								handler.sendMessage(msg);
								return 0;
							} else {
								// 首次登陆（未绑定）
								if ("".equals(qqLoginBean.getUserSpaceUrl())) {
									// Only an empty userSpaceUrl means first login (what 2). A
									// null one fails the "".equals test and falls to the success
									// branch.
									Message msg = handler.obtainMessage();
									msg.what = 2;
									handler.sendMessage(msg);
									return 0;
								} else {
									// 登陆成功
									LoginData loginData = SharedPreUtil.getLoginInfo(mContext);
									// Login info is saved before what 4 is sent, so the receiver
									// already sees the updated state. msg.obj carries bindSign.
									loginData.setUserSpaceUrl(qqLoginBean.getUserSpaceUrl());
									loginData.setSuccess("1");
									SharedPreUtil.saveLoginInfo(mContext, loginData);
									Message msg = handler.obtainMessage();
									msg.what = 4;
									msg.obj = qqLoginBean.getBindSign();
									handler.sendMessage(msg);
									return 0;
								}
							}
						}
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
