/*
 * Loads and deletes the user's favourite threads through server endpoints, each request running in
 * an AsyncTaskWithHandler callback that reports back only through Handler message codes. initData
 * posts the site URL and stored cookie and, on a good reply, saves the refreshed cookie and hands
 * the data block to the UI. del builds a single-item or a batch delete form depending on how many
 * PostsBean items it gets, takes the formhash from the list bean, and reports the server's success
 * flag and message.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.DelMyFavForumDataBean;
import com.torvivex.client.bean.MyFavForumDataBean;
import com.torvivex.client.bean.MyFavForumListBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

public class MyFavThreadService {
	private Context mContext;
	public MyFavThreadService(Context context){
		this.mContext =context;
	}
	/**
	 * @param mHandler
	 * 初始化页面数据
	 */
	public void initData(final Handler mHandler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,mHandler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "myFavThreadPath"),TorvivexConfig.getWebType());
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("url", TorvivexConfig.getWebUrl());
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				MyFavForumDataBean data = (MyFavForumDataBean)DataService.postData(urlPath,MyFavForumDataBean.class,postParams);
				// A null reply or non-"0" status sends 2 and returns before the cookie is saved.
				if(data==null||!"0".equals(data.getStatus())){
					mHandler.sendEmptyMessage(2);
					return 0;
				}
				SharedPreUtil.saveCookie(mContext, data.getCookie());
				Message msg = mHandler.obtainMessage();
				// loginsign "0" sends 5 with the server message, and "1" with a thread list sends
				// 4 with the whole data block; any other case, including "1" with a null list,
				// sends nothing.
				if("0".equals(data.getData().getLoginsign())){
					msg.what=5;
					msg.obj=data.getData().getMessage();
					mHandler.sendMessage(msg);
				}else if("1".equals(data.getData().getLoginsign())&&data.getData().getThreadlist()!=null){
					msg.what=4;
					msg.obj=data.getData();
					mHandler.sendMessage(msg);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * The size of postsBeans picks the form. One item posts to that item's own delete URL with its
	 * handlekey and deletesubmit; more than one posts to the list's delete URL with delfavorite.
	 * An empty list adds no parameters at all.
	 */
	public void del(final Handler mHandler,final MyFavForumListBean myFavForumListBean,final List<PostsBean> postsBeans){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,mHandler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, "delfavoritePath"), TorvivexConfig.getWebType());
				HashMap<String, String> postParams = new HashMap<String, String>();
				if(postsBeans.size()==1){
					PostsBean postsBean = postsBeans.get(0);
					postParams.put("url", postsBean.getDelPostUrl());
					postParams.put("cookie", SharedPreUtil.getCookie(mContext));
					postParams.put("handlekey", postsBean.getHandleKey());
					postParams.put("deletesubmit", "true");
					postParams.put("formhash", myFavForumListBean.getFormhash());
					
				}
				if(postsBeans.size()>1){
					String baseStr = "mdbyfavorite[]";
					int i ;
					postParams.put("url", myFavForumListBean.getDelPostUrl());
					postParams.put("cookie", SharedPreUtil.getCookie(mContext));
					
					postParams.put("formhash", myFavForumListBean.getFormhash());
					postParams.put("delfavorite", "true");
					// For three items this yields keys mdbyfavorite[0], mdbyfavorite[1] and
					// mdbyfavorite[2], each holding that item's delete value.
					for (i=0;i<postsBeans.size();i++) {
						// One key per item (mdbyfavorite[0], ...): a map keeps one value per key.
						postParams.put(baseStr.replace("[]", "[" + i + "]"), postsBeans.get(i).getDelValue());
					}
				}
				DelMyFavForumDataBean data = (DelMyFavForumDataBean) DataService.postData(urlPath,DelMyFavForumDataBean.class, postParams);
				if(data!=null&&"0".equals(data.getStatus())){
					SharedPreUtil.saveCookie(mContext, data.getCookie());
					Message msg = new Message();
					if("1".equals(data.getStatus())){
						msg.what=8;
						msg.obj=data.getMsg();
						mHandler.sendMessage(msg);
					}else{
						// A success flag of "1" sends 9 and "0" sends 16, both carrying the server
						// message; any other value sends nothing.
						if("1".equals(data.getData().getSuccess())){
							msg.what=9;
							msg.obj=data.getData().getMessage();
							mHandler.sendMessage(msg);
						}else if("0".equals(data.getData().getSuccess())){
							msg.what=16;
							msg.obj=data.getData().getMessage();
							mHandler.sendMessage(msg);
						}
						
					}
				}else{
					// A null reply or non-"0" status sends 6 with no payload.
					mHandler.sendEmptyMessage(6);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
