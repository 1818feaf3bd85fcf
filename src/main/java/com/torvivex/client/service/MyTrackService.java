/*
 * Builds the reading-history list from the local database, not the network. Rows of table "read"
 * are fetched ordered by cacheTime descending, and each JSON string is parsed into a PostsBean.
 * The list is sent as message 4, or message 6 when there are no rows.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTrackService {
	private Context mContext;
	public MyTrackService(Context c){
		this.mContext = c;
	}
	public void initData(final Handler handler){
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,Integer[] params) throws Exception {
				List<String> jsonList = ForumDBService.queryTableData(new String[]{"read"}, -1, "cacheTime desc");
				// A null result and an empty list both send 6.
				if(jsonList!=null&&jsonList.size()>=1){
					List<PostsBean> data = new ArrayList<PostsBean>();
					for (int i = 0; i < jsonList.size(); i++) {
						// Each parsed bean is appended as returned, so the list keeps the query
						// order, largest cacheTime first.
						PostsBean pb = JsonUtil.parseJson2Object(jsonList.get(i), PostsBean.class);
						data.add(pb);
					}
					Message msg2 = handler.obtainMessage();
					msg2.what = 4;
					msg2.obj=data;
					handler.sendMessage(msg2);
				}else{
					Message msg2 = handler.obtainMessage();
					msg2.what = 6;
					handler.sendMessage(msg2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
