/*
 * Loads one page of square picture-list data for an image id and hands it to the caller's Handler.
 * It chooses between the network and a local cache. getData runs on a background task: a refresh
 * always goes to the network, and otherwise the timestamp saved for the id decides whether today's
 * cached rows are read. getNewData posts the request, parses the JSON and caches the raw text
 * through insertData, while getDataFromDB falls back to getNewData when no row exists. initService
 * must be called first, because the task and the preference store both use mContext.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.util.TimeUtil;
import com.torvivex.client.view.SquareImgListView;

import java.util.HashMap;
import java.util.List;

public class SquareImgListService {
	/**
	 * Single shared instance; its mContext is set by initService and kept across calls.
	 */
	private static final SquareImgListService instance = new SquareImgListService();

	private Context mContext;

	private SquareImgListService() {

	}

	public static SquareImgListService getInstance() {
		return instance;
	}

	/**
	 * 初始化上下文
	 * 
	 * @param context
	 */
	public void initService(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取广场首页数据
	 */
	public void getData(final Handler handler, final String imgId,
			final Integer page,final int actionId,final boolean isRefresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(this.mContext,
				handler);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(
							UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						SquarePicListBean squarePicListBean = null;
						if (isRefresh) {
							squarePicListBean = getNewData(imgId,
									page);
						} else {
							// Timestamp saved by insertData under the image id; an empty string
							// means nothing was cached yet, so the network is used.
							String time = SharedPreUtil.getSetUpInfo(
									mContext, imgId);
							if (!"".equals(time)) {
								if (TimeUtil.isToday(time)) {
									squarePicListBean = getDataFromDB(imgId, page);
								} else {
									squarePicListBean = getNewData(imgId,
											page);
								}
							} else {
								squarePicListBean = getNewData(imgId, page);
							}

						}
						Message msg = handler.obtainMessage();
						// Result codes for the handler: 4 carries the bean in obj, and 5 means no
						// data, including a bean whose toString is empty or "null".
						if (squarePicListBean != null
								&& !"".equals(squarePicListBean.toString())
								&& !"null".equals(squarePicListBean.toString())) {
							msg.what = 4;
							msg.obj = squarePicListBean;
						} else {
							msg.what = 5;
						}
						// The check runs when the task finishes, not when it starts; if the view's
						// static actionId has changed in the meantime, the message is dropped.
						if(actionId == getActionId())
						   handler.sendMessage(msg);
						return 0;
					}
				});

		asyncTask.execute(0);
	}
	
    public int  getActionId(){
    	return SquareImgListView.actionId;
    }
	
	/**
	 * 获取最新数据
	 * 
	 * @param id
	 * @param page
	 * @return
	 */
	public SquarePicListBean getNewData(String id,
			Integer page) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", TorvivexConfig.getWebUrl());
		postParams.put("uid", TorvivexConfig.getUid());
		postParams.put("aid", TorvivexConfig.getAid());
		postParams.put("id", id);
		postParams.put("p", String.valueOf(page));
		String response = HttpDataUtil.postData(
				TorvivexConfig.getTorvivexPath("getPicList"), postParams);
		SquarePicListBean data = null;
		if (response != null && !"".equals(response.toString())
				&& !"null".equals(response.toString())) {
			data = JsonUtil
					.parseJson2Object(response, SquarePicListBean.class);
			// For the first page, ControlTableCount is called for this id before the new row is
			// inserted.
			if (page == 1) {
				TorvivexDBService.ControlTableCount(0, new String[] { id });
			}
			insertData(response, id, page);
		}
		return data;
	}

	/**
	 * 获取数据库数据
	 * 
	 * @param id
	 * @param page
	 * @return
	 */
	public SquarePicListBean getDataFromDB(String id, int page) {
		// Pages start at 1, so page 2 passes index 1 to the query over rows of this type ordered
		// by cacheTime ascending.
		int dataIndex = page - 1;
		List<String> datas = TorvivexDBService.queryTableData(new String[]{id},
				dataIndex, "cacheTime asc");
		if (datas != null && datas.size() >= 1) {
			return JsonUtil.parseJson2Object(
					datas.get(0), SquarePicListBean.class);
		} else {
			return getNewData(id, page);
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param response
	 * @param dbType
	 * @param page
	 */
	public void insertData(String response, String dbType, int page) {
		// There is one timestamp per id whatever the page, so caching any page marks the id as
		// fetched today for every page. The cid joins id and page, e.g. id "7" with page 3 gives
		// "73".
		String time = String.valueOf(System.currentTimeMillis());
		SharedPreUtil.saveSetUpInfo(mContext, dbType, time);
		CacheBean cBean = new CacheBean();
		cBean.setCid(dbType + page);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(dbType);
		TorvivexDBService.insertData(cBean);
	}
}
