/*
 * Loads RSS column data in the background and reports it to a handler. Each method posts the site
 * url, uid and a column id to its configured path through DataService. getListData fetches a
 * column's item list and getDetailData fetches one column's detail list. Both reply what 4 with
 * the data object when it is present and what 2 when nothing usable arrives; the list call can
 * also reply what 5.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.RSSDetailDataBean;
import com.torvivex.client.bean.RSSListDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.util.HashMap;

/**
 * RSS推送
 */
public class RSSService {
    private Context mContext;

    public RSSService(Context c) {
        mContext = c;
    }

    /**
     * 获取栏目列表
     * @param handler
     * @param id
     */
    public void getListData(final Handler handler, final String id) {
        // The handler is passed to the task and also receives the result messages below.
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                postParams.put("id", id);
                RSSListDataBean rssList = (RSSListDataBean) DataService.postData(
                        TorvivexConfig.getTorvivexPath("rssList"), RSSListDataBean.class, postParams);
                // Only null is tested here, so an empty list still goes out as what 4. What 5
                // therefore means the response object came back without data, and what 2 means no
                // object came back at all.
                if (null != rssList && null != rssList.getData()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = rssList.getData();
                    handler.sendMessage(msg);
                } else if (null != rssList
                        && (null == rssList.getData()
                                || 0 == rssList.getData().size())) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return 0;
            }
        });
        asyncTask.execute(0);
    }

    /**
     * 获取栏目详情列表
     * 
     * @param handler
     * @param id
     */
    public void getDetailData(final Handler handler, final String id) {
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                postParams.put("id", id);
                RSSDetailDataBean detailData = (RSSDetailDataBean) DataService.postData(
                        TorvivexConfig.getTorvivexPath("rssDetail"),
                        RSSDetailDataBean.class, postParams);
                // Unlike the list call, there is no separate empty case here: present data gives
                // what 4, and anything else gives what 2.
                if (null != detailData && null != detailData.getData()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = detailData.getData();
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
                return 0;
            }
        });
        asyncTask.execute(0);
    }
}
