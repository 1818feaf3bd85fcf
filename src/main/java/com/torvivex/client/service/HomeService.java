/*
 * Loads the forum home list, shows the cached copy first and refreshes it from the server,
 * reporting each outcome to a Handler by message code. initData and updateCache run in background
 * tasks and both end in getNewData. getNewData posts the site URL and the stored cookie, caches
 * any non-empty reply under the request URL, and dispatches on status and loginsign. transData
 * turns a list into parallel group and child lists wrapped in a CatAndForumList, which is sent
 * with what 4. The request URL is also the cache key.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.bean.HomeBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.HomeDataBean;
import com.torvivex.client.bean.HomeListBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskNoProgress;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.NetHelper;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 论坛服务类
 * 
 * 
 */
public class HomeService {

	// 上下文
	private Context mContext;

	public HomeService(Context c) {
		this.mContext = c;
	}

	/**
	 * Passes the web type and the app version code as MessageFormat arguments 0 and 1. The
	 * resulting string is the key that both initData and insertData use for the cache row.
	 */
	private String getUrl() {

		return MessageFormat.format(TorvivexConfig.getUrlPath(mContext,
				"forumindexPath"), TorvivexConfig.getWebType(), AppInfoUtil
				.getVersionCode(mContext));
	}

	public void initData(final Handler handler) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = getUrl();

				CacheBean cBean = (CacheBean) ForumDBService.queryData(url);
				// Cached data is shown first (what 4) and then refreshed from the network; with no
				// usable cache, offline sends 2 and online fetches.
				if (cBean != null) {
					String response = cBean.getJsonData();
					if (response != null && !"".equals(response)
							&& !"null".equals(response)) {
						HomeBean homeBean = JsonUtil
								.parseJson2Object(response, HomeBean.class);
						if (homeBean != null && "0".equals(homeBean.getStatus())) {

							HomeDataBean homeDataBean = homeBean.getData();

							// A cached loginsign of "0" or "2" sends 4102 or 4103 with the message
							// and returns without any network refresh.
							Message msg1 = handler.obtainMessage();
							// loginsign "0": 未登录
							String permission = homeDataBean.getMessage();
							String loginsign = homeDataBean.getLoginsign();

							if ("0".equals(loginsign)) {
								msg1.what = 4102;
								msg1.obj = permission;
								handler.sendMessage(msg1);
								return 0;
							} else if ("2".equals(loginsign)) {
								// 多余1个帖子
								msg1.what = 4103;
								msg1.obj = permission;
								handler.sendMessage(msg1);
								return 0;
							}

							List<HomeListBean> homeListBean = homeDataBean
									.getForumlist();
							// An empty or missing cached list falls through to the fetch below.
							if (homeListBean != null && homeListBean.size() > 0) {

								CatAndForumList catAndForumlsit = transData(homeListBean);

								Message msg2 = handler.obtainMessage();
								msg2.what = 4;
								msg2.obj = catAndForumlsit;
								handler.sendMessage(msg2);

								// Online, the handler first receives the cached list and then
								// whatever getNewData reports for the fresh reply.
								if (NetHelper.isNetworkAvailable(mContext)) {
									// 联网状态 去请求数据
									getNewData(handler, url);
								}

								return 0;
							}

						}
					}
				}
				if (!NetHelper.isNetworkAvailable(mContext)) {
					// 无网络状态
					handler.sendEmptyMessage(2);
				} else {
					getNewData(handler, url);
				}
				return 0;
			}
		});
		asyncTask.execute(0);

	}

	/**
	 * 从网络刷新缓存数据
	 */
	public void updateCache(final Handler handler) {

		// Does not read the cache first, so the handler receives only the result of the network
		// request.
		AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				String url = getUrl();

				getNewData(handler, url);

				return 0;
			}
		});
		asyncTask.execute(0);

	}

	/**
	 * Blocks on the HTTP post on the calling thread; both callers here invoke it inside a
	 * background task.
	 */
	public void getNewData(Handler handler, String url) {

		HashMap<String, String> postParams = new HashMap<String, String>();

		postParams.put("url", TorvivexConfig.getWebUrl());

		postParams.put("cookie", SharedPreUtil.getCookie(mContext));

		// Get数据
		String response = HttpDataUtil.postData(url, postParams);

		HomeBean homeBean = null;

		// Any non-empty reply is cached before its status is checked. initData skips a cached
		// reply whose status is not "0" and fetches again.
		if (response != null && !"".equals(response.toString())
				&& !"null".equals(response.toString())) {

			homeBean = JsonUtil.parseJson2Object(response,
					HomeBean.class);
			insertData(response, url);

		}

		// Status "0" is dispatched by loginsign as on the cached path, and status "1" sends what 5
		// with the server message. Anything else, including a null or unparsable reply, sends 2.
		if (homeBean != null && "0".equals(homeBean.getStatus())) {

			HomeDataBean homeDataBean = homeBean.getData();

			Message msg1 = handler.obtainMessage();
			// loginsign "0": 未登录
			String permission = homeDataBean.getMessage();
			String loginsign = homeDataBean.getLoginsign();

			if ("0".equals(loginsign)) {
				msg1.what = 4102;
				msg1.obj = permission;
				handler.sendMessage(msg1);
			} else if ("2".equals(loginsign)) {
				// 多余1个帖子
				msg1.what = 4103;
				msg1.obj = permission;
				handler.sendMessage(msg1);
			} else {
				List<HomeListBean> homeListBean = homeDataBean.getForumlist();
				if (homeListBean != null && homeListBean.size() > 0) {

					// The reply's cookie is stored only when a non-empty list arrives, and it is
					// posted back on the next getNewData call.
					SharedPreUtil.saveCookie(mContext, homeBean.getCookie());
					
					CatAndForumList catAndForumlsit = transData(homeListBean);

					if (catAndForumlsit != null) {

						Message msg2 = handler.obtainMessage();
						msg2.what = 4;
						msg2.obj = catAndForumlsit;

						handler.sendMessage(msg2);

					}
				} else if (homeListBean != null && homeListBean.size() == 0) {
					Message msg = handler.obtainMessage();
					msg.what = 4104;
					handler.sendMessage(msg);

				} else {
					handler.sendEmptyMessage(2);
				}
			}

		} else if (homeBean != null && "1".equals(homeBean.getStatus())) {
			Message msg = handler.obtainMessage();
			msg.what = 5;
			msg.obj = homeBean.getMsg();
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(2);
		}

	}

	/**
	 * 转换封装类
	 */
	public CatAndForumList transData(List<HomeListBean> homeList) {
		// Adds one group map and one child list per entry at the same index, so childs.get(i)
		// belongs to groups.get(i). An entry with no children still adds an empty list, which
		// keeps the indexes aligned. For example, two entries with three and zero children give
		// two groups and child lists of sizes 3 and 0.
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();

		CatAndForumList catAndForumlsit = new CatAndForumList(groups, childs);

		for (int i = 0; i < homeList.size(); i++) {
			HomeListBean hBean = homeList.get(i);
			Map<String, String> group = new HashMap<String, String>();
			group.put("g", hBean.getTitle());
			group.put("urls", hBean.getUrls());
			groups.add(group);

			List<HomeChildren> chilList = hBean.getChildrens();

			List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();
			if (chilList != null && chilList.size() > 0) {

				for (int j = 0; j < chilList.size(); j++) {
					HomeChildren chilBean = chilList.get(j);
					Map<String, String> childMap = new HashMap<String, String>();
					childMap.put("title", chilBean.getTitle());
					childMap.put("urls", chilBean.getUrls());
					childMap.put("todayposts", chilBean.getTodayposts());
					childMap.put("imgurl", chilBean.getImgurl());
					childMapList.add(childMap);
				}
			}
			childs.add(childMapList);
		}

		catAndForumlsit.setGroups(groups);
		catAndForumlsit.setChilds(childs);

		return catAndForumlsit;
	}

	/**
	 * 缓存数据
	 * 
	 * @param response
	 */
	private void insertData(String response, String url) {
		// The row is keyed by the request URL with type "home", the key initData queries.
		CacheBean cBean = new CacheBean();
		cBean.setCid(url);
		cBean.setJsonData(response);
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("home");
		ForumDBService.insertData(cBean);
	}

}
