/*
 * Loads the plaza center, serving cached data first and then a fresh copy. initData runs any
 * cached JSON through dealsPlazeData on the calling thread. It then POSTs uid and aid from a
 * background task, stores a non-null response as the new cache and parses that response too.
 * dealsPlazeData sends the "feed" string as message 262. It then converts the "plaze" array into a
 * DealsPlateList of parallel group and child lists and sends it as 261. A handler may therefore
 * receive each message twice: once from the cache and once from the network.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PlateBean;
import com.torvivex.client.bean.PlateChildBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlazaService {

	/**
	 * FEED and PLAZA are keys read from the response JSON. PLAZA_CENTER_CACHE serves as both the
	 * cid and the type of the single cache row.
	 */
	private final String FEED = "feed";
	private final String PLAZA = "plaze";
	private final String PLAZA_CENTER_CACHE = "flazacentercache";

	private Context mContext;

	public PlazaService(Context c) {
		this.mContext = c;

	}

	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaPath");
	}

	public void initData(final Handler handler) {

		// A cache that fails to parse is printed and skipped, so the network refresh below still
		// starts.
		String cache = getCacheDataFromDB();
		if (cache != null) {
			try {
				dealsPlazeData(handler, cache);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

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
				String response = null;

				response = HttpDataUtil.postData(url, postParams);

				// A null response is not cached, so the previous cache survives; dealsPlazeData
				// then sends 2.
				if (response != null) {
					insertData(response);
				}

				return dealsPlazeData(handler, response);
			}
		});
		asyncTask.execute(0);

	}

	private int dealsPlazeData(Handler handler, String response)
			throws JSONException {
		if (response == null) {
			handler.sendEmptyMessage(2);
		} else {
			JSONObject jsonObject = new JSONObject(response);
			// Both keys are required, because getString throws if either is missing. When they are
			// present, 262 is always sent before 261.
			String plazaStr = jsonObject.getString(PLAZA);
			String feedStr = jsonObject.getString(FEED);
			if (feedStr != null) {
				Message msg = handler.obtainMessage();
				msg.what = 262;
				msg.obj = feedStr;
				handler.sendMessage(msg);
			}

			if (plazaStr != null && plazaStr.length() > 0) {
				JSONArray array = new JSONArray(plazaStr);
				ArrayList<PlateBean> list = new ArrayList<PlateBean>();
				PlateBean bean;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					bean = JsonUtil.parseJson2Object(
							array.get(i).toString(), PlateBean.class);
					list.add(bean);
				}
				Message msg = handler.obtainMessage();
				msg.what = 261;
				msg.obj = newDealsPlateList(list);
				handler.sendMessage(msg);
			}
		}
		return 0;
	}

	/**
	 * Builds index-aligned lists where childs.get(i) holds the children of groups.get(i). For
	 * example, two plates, the first with 3 children and the second with null childs, give groups
	 * of size 2 and childs of [[3 maps], []]. A null child list becomes an empty list so the
	 * indexes stay aligned.
	 */
	private DealsPlateList newDealsPlateList(ArrayList<PlateBean> list) {
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			PlateBean bean = list.get(i);
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", bean.getId());
			item.put("parentid", bean.getParentid());
			item.put("name", bean.getName());
			groups.add(item);
			List<PlateChildBean> childBeanList = bean.getChilds();
			List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();
			int childSize = ((childBeanList != null) ? childBeanList.size() : 0);
			for (int j = 0; j < childSize; j++) {
				PlateChildBean childBean = childBeanList.get(j);
				Map<String, String> child = new HashMap<String, String>();
				child.put("id", childBean.getId());
				child.put("parentid", childBean.getParentid());
				child.put("name", childBean.getName());
				child.put("image", childBean.getImage());
				child.put("desc", childBean.getDesc());
				childMapList.add(child);
			}
			childs.add(childMapList);
		}

		return new DealsPlateList(groups, childs);
	}

	/**
	 * Returns null when no cache row exists, which initData takes as "nothing to show yet".
	 */
	public String getCacheDataFromDB() {

		String data = null;

		CacheBean cBean = (CacheBean) ForumDBService
				.queryData(PLAZA_CENTER_CACHE);
		if (cBean != null) {
			data = cBean.getJsonData();
		}

		return data;
	}

	public void insertData(String response) {

		// The cache time is the epoch time in milliseconds, stored as a string.
		String time = String.valueOf(System.currentTimeMillis());

		CacheBean cBean = new CacheBean();
		cBean.setCid(PLAZA_CENTER_CACHE);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(PLAZA_CENTER_CACHE);

		ForumDBService.insertData(cBean);
	}

	/**
	 * A plain holder for the two parallel lists sent with message 261. It is an inner class, so
	 * each instance is tied to a PlazaService.
	 */
	public class DealsPlateList {
		private List<Map<String, String>> groups;
		private List<List<Map<String, String>>> childs;

		public DealsPlateList(List<Map<String, String>> groups,
				List<List<Map<String, String>>> childs) {
			super();
			this.groups = groups;
			this.childs = childs;
		}

		public List<Map<String, String>> getGroups() {
			return groups;
		}

		public void setGroups(List<Map<String, String>> groups) {
			this.groups = groups;
		}

		public List<List<Map<String, String>>> getChilds() {
			return childs;
		}

		public void setChilds(List<List<Map<String, String>>> childs) {
			this.childs = childs;
		}

	}

}
