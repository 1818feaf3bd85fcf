/*
 * Adds a post to the user's favorites in two server round trips on one background task.
 * postFavorite asks the "favoritePath" endpoint for the favorite form of the post. If the user is
 * logged in and the post is not already a favorite, saveFavoriteThread submits that form to
 * "dofavoritePath". Every outcome reaches the caller's Handler as a message code: 7 saved, 8
 * server text, 9 login needed, 4096 other server text, 2 request or parse failure. initService
 * must run first, because mContext feeds the task, the stored cookie and the configured URL paths.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.FavoriteDetialDataBean;
import com.torvivex.client.bean.FavoriteFormDateBean;
import com.torvivex.client.bean.FavoriteStatusDataBean;
import com.torvivex.client.bean.PostDetialDataBean;
import com.torvivex.client.bean.PostMsgDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class PostFavoriteService {

	/**
	 * Eager singleton, so mContext is shared by every caller and the last initService call wins.
	 */
	private static final PostFavoriteService instance = new PostFavoriteService();
	private Context mContext;

	private PostFavoriteService() {
	}

	public static PostFavoriteService getInstance() {
		return instance;
	}

	public void initService(Context c) {
		mContext = c;
	}
	
	public void postFavorite(final Handler handler,final PostDetialDataBean postDetialDataBean){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void , Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("url", postDetialDataBean.getData().getFavoriteUrl());
				hm.put("cookie", SharedPreUtil.getCookie(mContext));
				// MessageFormat fills the {0} style placeholders of the configured path pattern
				// with the web type.
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"favoritePath"),TorvivexConfig.getWebType());
				FavoriteDetialDataBean favoriteDetialDataBean = (FavoriteDetialDataBean) DataService.postData(urlPath, FavoriteDetialDataBean.class, hm);
				// A null bean, meaning the request failed or its body could not be parsed, is
				// handled the same as a status other than "0": both send code 2.
				if (favoriteDetialDataBean!=null && "0".equals(favoriteDetialDataBean.getStatus())) {
					if ("1".equals(favoriteDetialDataBean.getData().getLoginsign())) {
						// The cookie from the response is stored before the form is submitted, so
						// saveFavoriteThread sends the refreshed cookie.
						SharedPreUtil.saveCookie(mContext, favoriteDetialDataBean.getCookie());
						FavoriteStatusDataBean favoriteStatus = favoriteDetialDataBean.getData().getFavoriteStatusDataBean();
						// A favorite status of "1" ends the flow here with code 8 and the server's
						// text, and no second request is made. Code 8 is also used for a failed
						// save, so the UI shows the text either way.
						if ("1".equals(favoriteStatus.getStatus())) {
							Message msg = handler.obtainMessage();
							msg.obj = favoriteStatus.getMessage();
							msg.what = 8;
							handler.sendMessage(msg);
							return 0;
						}
						FavoriteFormDateBean favoriteFormDateBean = favoriteDetialDataBean.getData().getFavoriteFormDateBean();
						// The submit request runs synchronously on this same worker thread, not on
						// a new thread.
						saveFavoriteThread(handler, favoriteFormDateBean);
					}else if ("0".equals(favoriteDetialDataBean.getData().getLoginsign())){
						Message msg = handler.obtainMessage();
						msg.what = 9;
						handler.sendMessage(msg);//1.跳往登陆
					}else {
						Message msg = handler.obtainMessage();
						msg.what = 4096;//接口返回message处理
						msg.obj = favoriteDetialDataBean.getData().getMessage();
						handler.sendMessage(msg);
					}
				}else {
					handler.sendEmptyMessage(2);//网络链接错误，提示链接错误消息
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Blocks on a network call, so it must only be called off the main thread, as postFavorite
	 * does. It needs the form bean from the first request, and its description field is always
	 * sent empty.
	 */
	public void saveFavoriteThread(Handler handler,FavoriteFormDateBean favoriteFormDateBean) {
		
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("description", "");
		hm.put("favoritesubmit", favoriteFormDateBean.getFavoritesubmit());
		hm.put("formhash", favoriteFormDateBean.getFormhash());
		hm.put("url", favoriteFormDateBean.getActionUrl());
		hm.put("referer", favoriteFormDateBean.getReferer());
		hm.put("cookie", SharedPreUtil.getCookie(mContext));
		hm.put("webcharset", SharedPreUtil.getWebcharset(mContext));
		String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"dofavoritePath"),TorvivexConfig.getWebType());
		PostMsgDataBean postMsg = (PostMsgDataBean) DataService.postData(urlPath, PostMsgDataBean.class, hm);
		LogUtil.i("PostMsgDataBean", String.valueOf(postMsg));
		if (postMsg!= null && "0".equals(postMsg.getStatus())) {
			// A "1" success flag sends code 7. Any other value sends code 8 with the server's
			// failure text.
			if ("1".equals(postMsg.getData().getSuccess())) {
				//成功收藏
				handler.sendEmptyMessage(7);
			}else{
				Message msg = handler.obtainMessage();
				msg.obj = postMsg.getData().getFailMsg();
				msg.what = 8;
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(2);
		}
	}
}
