/*
 * Loads one notice's detail: the callback posts the given noticeUrl, not the site URL, with the
 * stored cookie to the "noticeDetailPath" endpoint. It maps the NoticeDataBean reply onto the same
 * Handler codes as the message list: 4 with data, 6 when not logged in, 5 on a server error and 3
 * on no reply.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.NoticeDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class NoticeService {
	private Context mContext;
	public NoticeService(Context c){
		this.mContext = c;
	}
	
	public void getMsg(final Handler handler,final String noticeUrl){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "noticeDetailPath"), TorvivexConfig.getWebType());
				HashMap<String,String> postParams = new HashMap<String,String>();
				// The caller's noticeUrl replaces the site URL here, so it must be the full
				// address of the notice.
				postParams.put("url", noticeUrl);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				NoticeDataBean noticeData = (NoticeDataBean) DataService.postData(url, NoticeDataBean.class, postParams);
				Message msg = new Message();
				// An empty toString counts as no reply; the returned cookie is never saved in this
				// method.
				if (noticeData != null && !"".equals(noticeData.toString())) {
					if ("0".equals(noticeData.getStatus())) {
						// Only loginsign "1" passes; anything else, null included, sends 6 with
						// the server message.
						if ("1".equals(noticeData.getData().getLoginsign())) {
							msg.obj = noticeData.getData();
							msg.what = 4;
							handler.sendMessage(msg);
						} else {
							// 未登录
							msg.obj = noticeData.getData().getMessage();
							msg.what = 6;
							handler.sendMessage(msg);
						}
					} else {
						// 服务器返回错误
						msg.obj = noticeData.getMsg();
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
