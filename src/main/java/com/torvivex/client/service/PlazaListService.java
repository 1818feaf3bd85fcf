/*
 * Loads plaza lists from the server and reports them through a Handler. Both calls POST uid and
 * aid from TorvivexConfig plus an id, from a background task. initData uses the list endpoint and
 * sends 261, or 2 when the response is null. search also sends the keyword to the search endpoint
 * and uses 517 and 514 instead. In both cases the whole response body is parsed into a
 * PlazaListBean.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.HashMap;

public class PlazaListService {

	/**
	 * Context used only to build the tasks.
	 */
	private Context mContext;

	public PlazaListService(Context c) {
		this.mContext = c;
	}

	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaListPath");
	}

	public void initData(final Handler handler, final String id) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = getUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				String response = null;
				response = HttpDataUtil.postData(url, postParams);
				System.out.println("Plaza" + " response = " + response);
				if (response == null) {
					handler.sendEmptyMessage(2);
				} else {
					// Unlike PlazaContentService, the whole response is parsed, not a "data"
					// field.
					PlazaListBean plazaList = JsonUtil
							.parseJson2Object(response, PlazaListBean.class);
					Message msg = handler.obtainMessage();
					msg.what = 261;
					msg.obj = plazaList;
					handler.sendMessage(msg);
				}

				return 0;
			}
		});
		asyncTask.execute(0);

	}

	public void search(final Handler handler, final String id, final String key) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = TorvivexConfig.getTorvivexPath("plazaSearch");
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				// The keyword is sent as given, with no trimming or empty check.
				postParams.put("keyword", key);
				String response = null;
				response = HttpDataUtil.postData(url, postParams);
				System.out.println("Plaza" + " response = " + response);
				if (response == null) {
					// The search codes (514, 517) differ from initData's (2, 261), so one handler
					// can tell search results from a normal list load.
					handler.sendEmptyMessage(514);
				} else {
					PlazaListBean plazaList = JsonUtil
							.parseJson2Object(response, PlazaListBean.class);
					Message msg = handler.obtainMessage();
					msg.what = 517;
					msg.obj = plazaList;
					handler.sendMessage(msg);
				}

				return 0;
			}
		});
		asyncTask.execute(0);

	}

}
