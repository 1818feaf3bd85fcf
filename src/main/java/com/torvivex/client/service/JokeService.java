/*
 * Loads pages of jokes, ten per request. Pages come from the local database on the day they were
 * fetched and from the server otherwise. getJokeInfo picks the source from the time saved in
 * shared preferences under "joke", then sends what 4 with the page, or 2 when it is empty or
 * missing. getNewData stores each non-empty page as its own row and renews that saved time. The
 * getJokeInfoUrl field is set inside getJokeInfo, and getNewData posts to it.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class JokeService {
	// 上下文
	private Context mContext;

	/**
	 * Set on each getJokeInfo run and read by getNewData; it is null before the first run.
	 */
	private String getJokeInfoUrl;

	public JokeService(Context c) {
		this.mContext = c;
	}

	/**
	 * 获得笑话信息
	 * 
	 * @param pageNum
	 */
	public void getJokeInfo(final Handler handler, final int pageNum,
			final String jokeId) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				getJokeInfoUrl = TorvivexConfig.getTorvivexPath("getJokeInfoPath");

				JokeDataBean jokeDataBean = null;

				String time = SharedPreUtil.getSetUpInfo(mContext, "joke");

				// A time saved today means the cached pages are reused; an empty or older time
				// sends the request to the server.
				if (!"".equals(time)) {

					if (TimeUtil.isToday(time)) {
						jokeDataBean = getDataFromDB(pageNum, jokeId);
					} else {
						jokeDataBean = getNewData(pageNum, jokeId);
					}

				} else {
					jokeDataBean = getNewData(pageNum, jokeId);
				}

				if (jokeDataBean == null || "".equals(jokeDataBean.toString())
						|| "null".equals(jokeDataBean.toString())) {

					handler.sendEmptyMessage(2);

					return 0;
				}

				List<JokeDetailBean> data = jokeDataBean.getData();

				if (data == null || data.size() < 1) {
					handler.sendEmptyMessage(2);
					return 0;
				}

				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = jokeDataBean;
				handler.sendMessage(msg);

				return 0;
			}
		});
		asyncTask.execute(0);

	}

	/**
	 * 获取最新数据
	 * 
	 * @param pageNum
	 * @return
	 */
	public JokeDataBean getNewData(int pageNum, String jokeId) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("id", jokeId);
		postParams.put("p", pageNum + "");
		postParams.put("limit", "10");
		String response = HttpDataUtil.postData(getJokeInfoUrl, postParams);
		JokeDataBean jokeDataBean = null;
		if (response != null && !"".equals(response.toString())
				&& !"null".equals(response.toString())) {
			jokeDataBean = JsonUtil.parseJson2Object(response,
					JokeDataBean.class);
			// A failed or empty page is not cached, so it is fetched anew next time.
			if (jokeDataBean == null || jokeDataBean.getData() == null
					|| jokeDataBean.getData().size() < 1) {
				return jokeDataBean;
			}
			// 先清理表中的数据
			if (pageNum == 1) {
				TorvivexDBService.ControlTableCount(0, new String[] { "joke" });
			}
			// 再更新该数据
			insertData(response, pageNum);
		}

		return jokeDataBean;
	}

	public JokeDataBean getDataFromDB(int pageNum, String jokeId) {
		// Page n is read as the row at offset n-1 by ascending cacheTime; page 3, for example,
		// reads offset 2. This matches only when pages were stored in order from page 1, whose
		// fetch clears the table first.
		int dataIndex = pageNum - 1;
		JokeDataBean jokeDataBean;
		List<String> jsonList = TorvivexDBService.queryTableData(
				new String[] { "joke" }, dataIndex, "cacheTime asc");
		if (jsonList != null && jsonList.size() >= 1) {
			jokeDataBean = JsonUtil.parseJson2Object(
					jsonList.get(0), JokeDataBean.class);
		} else {
			// A page that is not cached yet is fetched, which also stores it.
			jokeDataBean = getNewData(pageNum, jokeId);
		}
		return jokeDataBean;
	}

	/**
	 * 缓存数据
	 * 
	 * @param response
	 * @param pageNum
	 */
	public void insertData(String response, int pageNum) {
		// The same timestamp is saved as the day marker checked by getJokeInfo and as the row's
		// cacheTime, which orders pages in getDataFromDB.
		String time = (String.valueOf(System.currentTimeMillis()));
		SharedPreUtil.saveSetUpInfo(mContext, "joke", time);
		CacheBean cBean = new CacheBean();
		cBean.setCid("joke" + pageNum);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType("joke");
		TorvivexDBService.insertData(cBean);
	}

}
