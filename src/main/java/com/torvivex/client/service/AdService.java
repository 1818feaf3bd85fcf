/*
 * Singleton that fetches ad lists per type from the server and caches each list's JSON in the
 * database under adPath plus type. It delivers lists to an AdDataCallback on the caller's handler,
 * and it reports ad clicks. initService must run first because every background task is built with
 * mContext. showAdData can deliver twice: first the cached list, then the fresh one once
 * updateData finishes. Empty or failed results never reach the callback.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 广告数据业务类
 * @ClassName:AdService
 */
public class AdService {
	
	// 上下文定义
	private Context mContext;
	
	// 单例实体
	private static final AdService instance = new AdService();
	
	private AdService(){}
	
	public static AdService getInstance(){
		return instance;
	}
	
	/**
	 * 初始化获取上下文
	 * @param context
	 */
	public void initService(Context context){
		mContext = context;
	}
	
	/**
	 * 更新广告列表数据
	 * @param type
	 */
	public void getAdNewData(final String type) {
		// Refreshes the cache only; the fetched list is not handed to anyone.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				getData(type);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 获取广告数据
	 * @param handler
	 * @param isUserUpdate
	 * @param type
	 * @param adDataCallback
	 */
	public void showAdData(final Handler handler, final boolean isUserUpdate, final String type, final AdDataCallback adDataCallback) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// When isUserUpdate is true the cache is skipped, so the callback gets only the
				// server result.
				if (!isUserUpdate) {
					CacheBean cBean = (CacheBean) ForumDBService
							.queryData(TorvivexConfig.getTorvivexPath("adPath")+type);
					// The cached JSON is parsed back into AdListBean; a list with no entries
					// produces no cached callback.
					if (cBean != null) {
						String data = cBean.getJsonData();
						final AdListBean adList = JsonUtil.parseJson2Object(
								 data,AdListBean.class);
						if (adList != null && adList.getData() != null && adList.getData().size() > 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									adDataCallback.getAdData(adList);
								}
							});
						}
					}
				}
				// Starts a second background task from this one; the cached result was already
				// posted, so it reaches the handler before the fresh one.
				updateData(handler, adDataCallback, type);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 更新广告数据
	 * @param handler
	 * @param adDataCallback
	 * @param type
	 */
	public void updateData(final Handler handler,
			final AdDataCallback adDataCallback, final String type) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				final AdListBean adList = getData(type);
				// A null or empty result leaves the callback uncalled, so the caller gets no
				// failure signal.
				if (adList != null && adList.getData() != null && adList.getData().size() > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							adDataCallback.getAdData(adList);
						}
					});
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 获取服务器数据
	 * @param type
	 * @return
	 */
	public AdListBean getData(String type) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url",TorvivexConfig.getWebUrl());
		postParams.put("uid", TorvivexConfig.getUid());
		postParams.put("type", type);
		AdListBean adList = (AdListBean) DataService.postData(TorvivexConfig
				.getTorvivexPath("adPath"), AdListBean.class, postParams);
		// Only a non-null response is cached, so a failed request leaves the previous cache entry
		// in place.
		if (adList != null) {
			insertData(adList, type);
		}
		return adList;
	}
	
	/**
	 * 保存数据到数据库中
	 * @param adList
	 * @param type
	 */
	public void insertData(AdListBean adList,String type) {
		CacheBean cBean = new CacheBean();
		cBean.setCid(TorvivexConfig.getTorvivexPath("adPath")+type);
		// showAdData parses this text back with JsonUtil, so AdListBean.toString must produce its
		// JSON form.
		cBean.setJsonData(adList.toString());
		// Stored as epoch milliseconds in text.
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("ad");
		ForumDBService.insertData(cBean);
	}

	/**
	 * 统计广告点击次数
	 * @param adid
	 */
	public void postAdCount(final String adid) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				// POST参数设置
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("adid", adid);
				postParams.put("uid", TorvivexConfig.getUid());
				// No result class is passed, so the response is not parsed and is ignored.
				DataService.postData(TorvivexConfig.getTorvivexPath("adcountPath"), null, postParams);
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 剔除出和今天相比不合格的数据
	 * @param list
	 * @return
	 */
	private List<AdBean> dataFilter(List<AdBean> list) {
		// Keeps only ads whose begin time is before today and end time after today, removing the
		// others from the given list in place. Example: for [A expired, B valid], i=0 removes A, B
		// shifts to index 0, and i-- makes the next pass check it.
		for (int i = 0; i < list.size(); i++) {
			AdBean ad = list.get(i);
			if (TimeUtil.isBeforeToday(ad.getBeginTime())
					&& TimeUtil.isAfterToday(ad.getEndTime())) {

			} else {
				list.remove(i);
				i--;
			}
		}
		return list;
	}
	
	/**
	 * 广告数据回调接口 
	 */
	public interface AdDataCallback{
		/**
		 * Called on the handler's thread with a list that has at least one entry.
		 */
		public void getAdData(AdListBean Adlist);
	}

}
