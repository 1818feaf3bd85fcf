/*
 * Fetches horoscope data at most once per day and delivers it to a Handler. getStartInfo runs on a
 * background task and checks the timestamp saved under the request path. A timestamp from today
 * reads the cached row; otherwise the path is posted with no parameters. The request path doubles
 * as the preference key and as the cache row's cid, which ties getNewData, getDataFromDB and
 * insertData together.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;

/**
 * 星座运势
 * 
 * @ClassName StarFortuneService
 */
public class StarFortuneService {
	/**
	 * Given per instance; used by the task and the preference store.
	 */
	private Context mContext;

	public StarFortuneService(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取星座运势数据
	 */
	public void getStartInfo(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(this.mContext,
				handler);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(
							UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						StartDataBean startDataBean = null;
						String startPath = TorvivexConfig
								.getTorvivexPath("getHoroscopePath");
						// Empty until insertData has stored a response once.
						String time = SharedPreUtil.getSetUpInfo(mContext,
								startPath);
						if (!"".equals(time)) {
							if (TimeUtil.isToday(time)) {
								startDataBean = getDataFromDB(startPath);
							} else {
								startDataBean = getNewData(startPath);
							}
						} else {
							startDataBean = getNewData(startPath);
						}
						Message msg = handler.obtainMessage();
						// Handler codes: 4 carries the bean in obj, and 2 signals no usable data.
						if (startDataBean != null
								&& !"".equals(startDataBean.toString())
								&& !"null".equals(startDataBean.toString())) {
							msg.what = 4;
							msg.obj = startDataBean;
							handler.sendMessage(msg);
						} else {
							msg.what = 2;
							handler.sendMessage(msg);
						}
						return 0;
					}
				});

		asyncTask.execute(0);
	}

	/**
	 * 获取最新数据
	 * 
	 * @param startPath
	 * @return
	 */
	public StartDataBean getNewData(String startPath) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		String response = HttpDataUtil.postData(startPath, postParams);
		StartDataBean data = null;
		// Only a non-empty response other than "null" is parsed and cached; otherwise null is
		// returned and nothing is stored.
		if (response != null && !"".equals(response.toString())
				&& !"null".equals(response.toString())) {
			data = JsonUtil.parseJson2Object(response,
					StartDataBean.class);
			insertData(response, startPath);
		}
		return data;
	}

	/**
	 * 获取数据库数据
	 * 
	 * @param startPath
	 * @return
	 */
	public StartDataBean getDataFromDB(String startPath) {
		CacheBean cBean = (CacheBean) TorvivexDBService.queryData(startPath);
		// With no cached row the data is fetched again, which also refreshes the saved timestamp.
		if (cBean == null) {
			return getNewData(startPath);
		} else {
			return JsonUtil.parseJson2Object(
					cBean.getJsonData(), StartDataBean.class);
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param response
	 * @param startPath
	 */
	public void insertData(String response, String startPath) {
		// The same timestamp goes to the preference store and to the row, so the daily check and
		// the cached row agree.
		String time = String.valueOf(System.currentTimeMillis());
		SharedPreUtil.saveSetUpInfo(mContext, startPath, time);
		CacheBean cBean = new CacheBean();
		cBean.setCid(startPath);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("star_fortune");
		TorvivexDBService.insertData(cBean);
	}
}
