/*
 * Loads one forum's listing page and saves a forum to favorites, each on a background task that
 * reports to the caller's Handler. initService stores the context and the forum URL c_url.
 * initData posts c_url to "forumDisplayPath" and parses the JSON by hand into a PostsDataBean: a
 * thread list, thread types, subforums, page info, the favorite URL and the raw posting data. It
 * sends code 4 with that bean, 5 for an error status, 6 not logged in, 7 site unavailable, or 2
 * when there is no response. savePlate posts a URL to "savePlatePath" and reports 4, 5 or 2.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.bean.SavePlateDataBean;
import com.torvivex.client.bean.ThreadType;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostService{

	private static final PostService instance = new PostService();
	private Context mContext;
	/**
	 * Read by every initData call, so a new forum needs initService again before loading. Being on
	 * the singleton, it is shared by all callers.
	 */
	private String c_url;
	private PostService() {
	}

	public static PostService getInstance() {
		return instance;
	}

	public void initService(Context c,String c_url) {
		mContext = c;
		this.c_url = c_url;
	}

	public void initData(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void , Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"forumDisplayPath"),TorvivexConfig.getWebType());
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", c_url);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				String response = HttpDataUtil.postData(url, postParams);
				
				if (response == null) {
					handler.sendEmptyMessage(2);
				}
				else{
					
					// JSONObject and getString throw JSONException on a malformed body or a
					// missing key, and the exception leaves call() without any Handler message
					// from this method.
					JSONObject jsonObject = new JSONObject(response);
					
					Message msg = handler.obtainMessage();
					// Any status other than "0" sends code 5 with the server's "msg" text.
					if (!"0".equals(jsonObject.getString("status"))) {
						msg.what = 5;
						msg.obj = jsonObject.getString("msg");
						handler.sendMessage(msg);
					}else {
						// The cookie is saved before loginsign is checked, so the not-logged-in
						// and unavailable replies also refresh it.
						SharedPreUtil.saveCookie(mContext, jsonObject.getString("cookie"));
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String loginsign = dataObject.getString("loginsign");
						String message = "";
						if ("0".equals(loginsign)) {//没登陆

							message = dataObject.getString("message");
							msg.what = 6;
							msg.obj = message;
							handler.sendMessage(msg);

						}else if ("2".equals(loginsign)) {//网络环境不可用

							message = dataObject.getString("message");
							msg.what = 7;
							msg.obj = message;
							handler.sendMessage(msg);
						}else{
							PostsDataBean postsData = new PostsDataBean();
							postsData.setLoginsign(loginsign);
							postsData.setMessage(message);

							String favoriteUrl = dataObject.getString("favoriteUrl");

							JSONArray forumlistArr = dataObject.getJSONArray("forumlist");
							JSONArray subforumlistArr = dataObject.getJSONArray("subforumlist");
							JSONArray threadtypestArr = dataObject.getJSONArray("threadtypes");
							// postdatainfo is passed on as a raw string, for use as the URL in a
							// later form request.
							String postdatainfo = dataObject.getString("postdatainfo");
							PageInfo pageinfo = JsonUtil.parseJson2Object(dataObject.getString("pageinfo"), PageInfo.class);


							// Each thread becomes a map holding the parsed bean under "pb" and a
							// boolean under "isClick". The flag is true when
							// ForumDBService.queryData finds a stored entry for the thread's urls.
							List<Map<String, Object>> forumlist = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < forumlistArr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String forumlistStr = forumlistArr.getString(i);
								PostsBean pb = JsonUtil.parseJson2Object(forumlistStr, PostsBean.class);

								if (ForumDBService.queryData(pb.getUrls()) != null) {
									map.put("isClick", true);
								}else
								{
									map.put("isClick", false);
								}
								map.put("pb", pb);
								forumlist.add(map);
							}

							List<ThreadType> types = new ArrayList<ThreadType>();


							if (threadtypestArr.length() >0) {
								for (int i = 0; i < threadtypestArr.length(); i++) {
									String threadTypeStr = threadtypestArr.getString(i);
									ThreadType threadType = JsonUtil.parseJson2Object(threadTypeStr, ThreadType.class);
									types.add(threadType);
								}
							}

							List<HomeChildren> subforumlist = new ArrayList<HomeChildren>();
							if (subforumlistArr.length() >0) {
								// This first instance is replaced on each pass, so every list
								// entry is a freshly parsed object.
								HomeChildren hc = new HomeChildren();
								for (int i = 0; i < subforumlistArr.length(); i++) {
									String subforumlistStr = subforumlistArr.getString(i);
									hc = JsonUtil.parseJson2Object(subforumlistStr, HomeChildren.class);
									subforumlist.add(hc);
								}
							}

							postsData.setPostdatainfo(postdatainfo);
							postsData.setFavoriteUrl(favoriteUrl);
							postsData.setForumlist(forumlist);	
							postsData.setThreadtypes(types);
							postsData.setSubforumlist(subforumlist);
							postsData.setPageinfo(pageinfo);	
							msg.what = 4;
							msg.obj = postsData;
							handler.sendMessage(msg);
						}
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * Reports through the same Handler codes as initData: 4 saved, 5 with the server message, 2
	 * for no response or a bad status.
	 */
	public void savePlate(final Handler handler,final String url) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void , Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", url);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				String path = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"savePlatePath"),TorvivexConfig.getWebType());
				String response = HttpDataUtil.postData(path, postParams);
				if (response == null) {
					handler.sendEmptyMessage(2);
				}else {
					SavePlateDataBean savePlateDataBean = JsonUtil.parseJson2Object(response, SavePlateDataBean.class);
					// The cookie is stored whenever the body parses, even when the status is an
					// error.
					if (savePlateDataBean != null) {
						SharedPreUtil.saveCookie(mContext, savePlateDataBean.getCookie());
					}
					if (savePlateDataBean!=null && "0".equals(savePlateDataBean.getStatus())) {
						// A "1" success flag sends code 4. Any other value sends code 5 with the
						// server's message.
						if ("1".equals(savePlateDataBean.getData().getSuccess())) {
							//成功收藏
							handler.sendEmptyMessage(4);
						}else{
							Message msg = handler.obtainMessage();
							msg.obj = savePlateDataBean.getData().getMessage();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);

	}
}
