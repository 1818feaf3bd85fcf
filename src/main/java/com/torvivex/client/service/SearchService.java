/*
 * Loads a site's search form data and submits searches to the configured search-result service,
 * both on background tasks that report through handler messages. getData and searchData share
 * getSearchInfoData, and a form reply counts as usable only with status "0", non-null data and a
 * non-null url. Each accepted reply saves its cookie, and the form's page charset, to shared
 * preferences; searchData sends those saved values back with its next request.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.SearchInfoBean;
import com.torvivex.client.bean.SearchInfoDataBean;
import com.torvivex.client.bean.SearchResultBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.HashMap;

public class SearchService {
	private Context mContext;

	public SearchService(Context context) {
		mContext = context;
	}

	/**
	 * Sends message 5 when the form reply is unusable, or message 4 carrying the form data when it
	 * is usable.
	 */
	public void getData(final Handler mHandler) {

		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);

		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] arg) throws Exception {
				SearchInfoBean searchInfo = getSearchInfoData();
				if (searchInfo == null || !"0".equals(searchInfo.getStatus())
						|| searchInfo.getData() == null
						|| searchInfo.getData().getUrl() == null) {
					mHandler.sendEmptyMessage(5);
					return 0;
				} else {
					SharedPreUtil.saveCookie(mContext, searchInfo.getCookie());
					SharedPreUtil.saveWebcharset(mContext, searchInfo.getData()
							.getWebcharset());
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = searchInfo.getData();
					mHandler.sendMessage(msg);
					return 0;
				}
			}
		});

		asyncTask.execute(0);
	}

	/**
	 * A null searchInfo makes this fetch the form data first, and message 2 is sent if that fails.
	 * Message 8 signals a failed search and message 7 carries the result. pageUrl (null = the
	 * first page) is the next page's address from the last result.
	 */
	public void searchData(final Handler mHandler, final SearchInfoDataBean searchInfo,
			final String srchtxt, final String pageUrl) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] arg) throws Exception {
				// The caller's form data is reused when given; otherwise it is fetched here and
				// checked the same way getData checks it.
				SearchInfoDataBean data = searchInfo;
				if (data == null) {
					SearchInfoBean sInfo = getSearchInfoData();
					if (sInfo != null && "0".equals(sInfo.getStatus())
							&& sInfo.getData() != null
							&& sInfo.getData().getUrl() != null) {
						SharedPreUtil.saveCookie(mContext, sInfo.getCookie());
						SharedPreUtil.saveWebcharset(mContext, sInfo.getData()
								.getWebcharset());
						data = sInfo.getData();
					} else {
						mHandler.sendEmptyMessage(2);
						return 0;
					}
				}
				String searchResultUrl = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "getSearchResultPath"),
						TorvivexConfig.getWebType());
				HashMap<String, String> postParams = new HashMap<String, String>();
				// A next-page address replaces the form's own url, so paging reuses the same form
				// fields.
				postParams.put("url", pageUrl == null ? data.getUrl() : pageUrl);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				postParams.put("formhash", data.getFormhash());
				postParams.put("srchtxt", srchtxt);
				postParams.put("searchsubmit", data.getSearchsubmit());
				// The charset is read back from preferences, where getData or the branch above
				// saved it.
				postParams.put("webcharset",
						SharedPreUtil.getWebcharset(mContext));
				SearchResultBean resultData = (SearchResultBean) DataService
						.postData(searchResultUrl, SearchResultBean.class,
								postParams);
				// A null result, a status other than "0" or missing data all lead to message 8.
				if (resultData == null || !"0".equals(resultData.getStatus())
						|| resultData.getData() == null) {
					mHandler.sendEmptyMessage(8);
					return 0;
				}
				// The cookie is refreshed so the next page request sends the latest one.
				SharedPreUtil.saveCookie(mContext, resultData.getCookie());
				Message msg = mHandler.obtainMessage();
				msg.what = 7;
				msg.obj = resultData;
				mHandler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Posts the site url and the saved cookie to the searchPath template, with the web type filled
	 * in, and casts the result to SearchInfoBean; callers treat null as failure.
	 */
	private SearchInfoBean getSearchInfoData() {
		String searchUrl = MessageFormat.format(
				TorvivexConfig.getUrlPath(mContext, "searchPath"),
				TorvivexConfig.getWebType());
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", TorvivexConfig.getWebUrl());
		postParams.put("cookie", SharedPreUtil.getCookie(mContext));
		return (SearchInfoBean) DataService.postData(
				searchUrl, SearchInfoBean.class, postParams);
	}

}
