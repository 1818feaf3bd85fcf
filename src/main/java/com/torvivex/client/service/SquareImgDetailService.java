/*
 * Loads one square image post and turns it into a list of typed rows for display, and records a
 * like or dislike vote both locally and on the server. A single shared instance holds the Context,
 * so initService must be called before initData or setDiggBury, since both pass mContext to their
 * tasks. Both methods use the same cache key, the setDigBury path plus "_" plus the post id.
 * setDiggBury writes the chosen type under that key and initData reads it back into the bottom
 * row, so an earlier vote shows again on reload.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bean.SquareImgDetailComBean;
import com.torvivex.client.bean.SquareImgDetailDataBean;
import com.torvivex.client.bean.SquareImgDetailListBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareImgDetailService {
	/**
	 * Created once when the class loads.
	 */
	private static final SquareImgDetailService instance;
	private Context mContext;
	static {
		instance = new SquareImgDetailService();
	}

	private SquareImgDetailService() {

	}

	public static SquareImgDetailService getInstance() {
		return instance;
	}

	/**
	 * Replaces the context for every caller of the shared instance.
	 */
	public void initService(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Rows are added in this order: type 0 title, type 1 content when present, type 2 image, type
	 * 3 bottom bar, then one type 4 row per comment. Sends code 4 with the list in obj, or 5 when
	 * there is no data.
	 */
	public void initData(final Handler handler, final String id){
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("uid", TorvivexConfig.getUid());
				map.put("aid", TorvivexConfig.getAid());
				map.put("id", id);
				SquareImgDetailDataBean sidb = (SquareImgDetailDataBean)DataService.postData(TorvivexConfig.getTorvivexPath("getPicVeiw"), SquareImgDetailDataBean.class, map);
				if(sidb == null || sidb.getData() == null){
					handler.sendEmptyMessage(5);
				}else{
					SquareImgDetailListBean sidlb = sidb.getData();
					List<SquareImgDetailBean> detail = new ArrayList<SquareImgDetailBean>();
					SquareImgDetailBean title = new SquareImgDetailBean();
					title.setItemType(0);
					title.setTitle(sidlb.getTitle());
					detail.add(title);
					// Content is skipped when it is null, empty or the literal text "null", so the
					// list can start with types 0 then 2.
					if(sidlb.getContent() != null && !"".equals(sidlb.getContent()) && !"null".equals(sidlb.getContent())){
						SquareImgDetailBean content = new SquareImgDetailBean();
						content.setItemType(1);
						content.setContent(sidlb.getContent());
						detail.add(content);
					}
					SquareImgDetailBean image = new SquareImgDetailBean();
					image.setItemType(2);
					image.setImgUrl(sidlb.getImgUrl());
					detail.add(image);
					SquareImgDetailBean bottom = new SquareImgDetailBean();
					bottom.setItemType(3);
					// The bottom row reuses the title field to hold the source.
					bottom.setTitle(sidlb.getSourceFrom());
					bottom.setBury(sidlb.getBury());
					bottom.setDigg(sidlb.getDigg());
					
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					CacheBean cacheBean = (CacheBean)TorvivexDBService.queryData(TorvivexConfig.getTorvivexPath("setDigBury") + "_" + id);
					// With no stored vote the map stays empty.
					if(cacheBean != null)
						dataMap.put("setDigBury", cacheBean.getJsonData());
					bottom.setMap(dataMap);
					detail.add(bottom);
					
					if(sidlb.getCommentList() != null && sidlb.getCommentList().size() > 0){
						for(int i=0;i<sidlb.getCommentList().size();i++){
							// Each comment's user name goes in title, its time in time, its text
							// in content and its avatar in imgUrl.
							SquareImgDetailComBean item = (SquareImgDetailComBean)sidlb.getCommentList().get(i);
							SquareImgDetailBean comment = new SquareImgDetailBean();
							comment.setItemType(4);
							comment.setTitle(item.getUserName());
							comment.setTime(item.getCommentTime());
							comment.setContent(item.getCommentContent());
							comment.setImgUrl(item.getUserAvatar());
							detail.add(comment);
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = detail;
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		task.execute(0);
	}
	
	/**
	 * No handler is involved and the server reply is ignored. The local record is written before
	 * the post, so it stays even if the request fails.
	 */
	public void setDiggBury(final String id, final String type){
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				CacheBean cacheBean = new CacheBean();
				cacheBean.setCid(TorvivexConfig.getTorvivexPath("setDigBury") + "_" + id);
				cacheBean.setJsonData(type);
				// The cache time is stored as the current milliseconds in string form.
				cacheBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cacheBean.setType("setDigBury");
				TorvivexDBService.insertData(cacheBean);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", TorvivexConfig.getWebUrl());
				map.put("uid", TorvivexConfig.getUid());
				map.put("aid", TorvivexConfig.getAid());
				map.put("id", id);
				map.put("type", type);
				HttpDataUtil.postData(TorvivexConfig.getTorvivexPath("setDigBury"), map);
				return 0;
			}
		});
		task.execute(0);
	}
}
