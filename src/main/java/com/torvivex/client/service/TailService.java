/*
 * Fetches the tail advert from the server and caches it under the tail request path in the forum
 * database, where getTail reads it back. getNewTail posts url, uid and the tail type on a
 * background task and stores the bean through insertData. StrartUpService also calls insertData
 * with the tail from the startup response.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

public class TailService {
	private static final TailService instance = new TailService();

	private TailService() {

	}

	public static TailService getInstance() {
		return instance;
	}

	/**
	 * 获取尾巴
	 */
	public void getNewTail(Context context) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						String path = TorvivexConfig.getTorvivexPath("tailPath");
						HashMap<String, String> postParams = new HashMap<String, String>();
						postParams.put("url", TorvivexConfig.getWebUrl());
						postParams.put("uid", TorvivexConfig.getUid());
						postParams.put("type", Global.TAIL_TYPE);
						TailDataBean tailDataBean =  (TailDataBean) DataService.postData(path,TailDataBean.class,
								postParams);
						// Only a null adname blocks storing here; empty or "null" names are stored
						// but filtered out later by getTail.
						if(tailDataBean != null && tailDataBean.getData() != null && tailDataBean.getData().getAdname()!=null){
							insertData(tailDataBean);
						}
						return 0;
					}
					
				});

		asyncTask.execute(0);
	}
	
	/**
	 * 从缓存获取尾巴
	 */
	public TailBean getTail() {
		TailBean tailBean = null;
		// Cache rows are keyed by the tail path, the same cid that insertData writes.
		CacheBean cBean = (CacheBean) ForumDBService
				.queryData(TorvivexConfig.getTorvivexPath("tailPath"));
		if(cBean != null){
			TailDataBean tailDataBean = JsonUtil.parseJson2Object(
					cBean.getJsonData(), TailDataBean.class);
			if(tailDataBean != null && tailDataBean.getData() != null && tailDataBean.getData().getAdname()!=null&&
					!"".equals(tailDataBean.getData().getAdname()) && !"null".equals(tailDataBean.getData().getAdname())){
				tailBean = tailDataBean.getData();
			}
		}
		// Null when no row exists, when the JSON fails to parse, or when the adname is missing,
		// empty or "null".
		return tailBean;

	}
	
	
	/**
	 * 插入数据
	 * 
	 * @param tail
	 */
	public void insertData(TailDataBean tail) {
		CacheBean cBean = new CacheBean();
		cBean.setCid(TorvivexConfig.getTorvivexPath("tailPath"));
		// The bean's toString is what gets stored, and getTail later parses it as TailDataBean
		// JSON.
		cBean.setJsonData(tail.toString());
		cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
		cBean.setType("tail");
		ForumDBService.insertData(cBean);
	}
}
