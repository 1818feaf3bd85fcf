/*
 * Asks the server for a CDN address and stores it in the cdn_path preferences file under key cdn.
 * It retries on a background task until it gets a usable answer. It retries every 10 seconds with
 * no limit, so the task keeps its worker busy until it succeeds. A failed or rejected reply only
 * leads to another try.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.CDNBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

public class CDNService {
	
	private Context mContext;
	
	public CDNService(Context context) {
		mContext = context;
	}
	
	/**
	 * 获取CDN
	 */
	public void getCDN() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				 EXIT :
				 while(true) {
					 HashMap<String, String> postParams = new HashMap<String, String>();
					 // 参数设置为CDN key值
					 postParams.put("cdnkey", "newcdn");
					 // 请求数据
					 String data = HttpDataUtil.postData(TorvivexConfig.getTorvivexPath("cdnPath"), postParams);
					 if (data != null && !"".equals(data)) {
						 CDNDataBean cdnData = JsonUtil.parseJson2Object(data, CDNDataBean.class);
						 if (cdnData != null && cdnData.getData() != null && cdnData.getData().getCdn() != null) {
							 CDNBean cdnBean = cdnData.getData();
							 // A value is accepted only if it is not empty, is longer than 5
							 // characters and is not the text "null"; e.g. "a.b.c" (5 characters)
							 // is rejected and retried.
							 if (!"".equals(cdnBean.getCdn()) && cdnBean.getCdn().length() > 5 && !"null".equals(cdnBean.getCdn())) {
								 SharedPreManager.setData(mContext, "cdn_path", "cdn",cdnBean.getCdn());
								 break EXIT;
							 }
						 }
					 }
					 // Waits 10000 ms between attempts; an interrupt throws out of call and ends
					 // the loop.
					 Thread.sleep(10000);
				 }
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
}
