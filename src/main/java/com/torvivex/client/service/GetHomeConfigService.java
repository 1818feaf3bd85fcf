/*
 * Fetches the home-screen setting for the current user and app id in the background and saves it
 * through HomeConfig. The reply's data object supplies a name and a home code; the code is turned
 * into a pair of indexes before saving. Nothing is sent back to a caller.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetHomeConfigService {

	// 上下文
	Context mContext = null;

	public GetHomeConfigService(Context context) {

		this.mContext = context;
	}
	private String getUrl() {

		return TorvivexConfig.getTorvivexPath("getHome");
	}
	/**
	 * Runs on an AsyncTaskWithHandler with a null handler, so the result reaches the rest of the
	 * app only through the saved config.
	 */
	public void requestData() {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				null);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				String url = getUrl();
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();

				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());

				// Get数据
				String response = HttpDataUtil.postData(url, postParams);

				System.out.println("GetHomeConfigService response = " + response);
				if (response == null) {
					return 0;
				}
				// getString throws JSONException when data, name or home is absent; the exception
				// leaves call before saveConfig, so nothing is saved.
				JSONObject jsonObject = new JSONObject(response);
				String data = jsonObject.getString("data");
				JSONObject dataJson = new JSONObject(data);
				String name = dataJson.getString("name");
				String index = dataJson.getString("home");
				int homeIndex = 0;
				int contentIndex = 0;
				// Maps the home code to a home index and a content index. "2" gives 1 and 0, "3"
				// gives 1 and 1, and "4" gives 2 and 0. "1" or any other number gives 0 and 0, and
				// a non-numeric code throws before saving.
				switch (Integer.valueOf(index)) {
				case 2:
					homeIndex = 1;
					contentIndex = 0;
					break;
				case 3:
					homeIndex = 1;
					contentIndex = 1;
					break;
				case 4:
					homeIndex = 2;
					contentIndex = 0;
					break;
				case 1:
				default:
					homeIndex = 0;
					contentIndex = 0;
					break;
				}

				HomeConfig.saveConfig(mContext, name, homeIndex, contentIndex);

				return 0;
			}

		});
		asyncTask.execute(0);

	}

}
