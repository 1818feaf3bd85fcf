/*
 * Pulls the startup configuration on a background task and spreads its sections into local
 * storage. The response is one JSON object with cdn, cover, push_ad, ad, version and tail members.
 * Each is parsed into a bean and handed to SharedPreManager, SharedPreUtil, CoverService,
 * AdService or TailService. Every section sits in its own try block, so a missing key or a bad
 * section skips only that part. The loop keeps posting until a response longer than 10 characters
 * arrives, then returns after one pass over it.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 启动获取某些
 * 
 * @ClassName StrartUpService
 */
public class StrartUpService {
	/**
	 * Eagerly created singleton; the class holds no state of its own.
	 */
	private static final StrartUpService instance = new StrartUpService();

	private StrartUpService() {

	}

	public static StrartUpService getInstance() {
		return instance;
	}

	/**
	 * 获取启动配置信息
	 */
	public void startUp(final Context mContext) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						// Resets the stored update data to an empty bean before any request, so
						// the version section below starts from a clean value.
						SharedPreUtil.saveUpdateData(mContext, new UpdateBean());
						HashMap<String, String> postParams = new HashMap<String, String>();
						postParams.put("cdnkey", "newcdn");
						postParams.put("url", TorvivexConfig.getWebUrl());
						postParams.put("uid", TorvivexConfig.getUid());
						postParams.put("versionCode",String.valueOf(AppInfoUtil.getVersionCode(mContext)));
						// 请求失败时每10秒重试一次
						while(true){
						String responese = HttpDataUtil.postData(
								TorvivexConfig.getTorvivexPath("startUpPath"),
								postParams);
						
						// A null response or one of 10 characters or fewer counts as a failure and
						// leads to the sleep below.
						if(responese != null && responese.length() > 10){
						// Text that is not valid JSON makes this constructor throw, which ends
						// call without retrying.
						JSONObject jsonObject = new JSONObject(responese);
						if (jsonObject != null) {
							try {
								String cdnStr = jsonObject.getString("cdn");
								CDNDataBean cdnData = JsonUtil
										.parseJson2Object(cdnStr,
												CDNDataBean.class);
								// A CDN value of 6 characters or fewer is not written.
								if (cdnData != null
										&& cdnData.getData() != null
										&& cdnData.getData().getCdn() != null && cdnData.getData()
										.getCdn().length()>6) {
									SharedPreManager.setData(mContext,
											"cdn_path", "cdn", cdnData.getData()
													.getCdn());
								}
							} catch (Exception e) {

							}

							try {
								String coverStr = jsonObject.getString("cover");
								CoverDataBean cover = JsonUtil
										.parseJson2Object(coverStr,
												CoverDataBean.class);
								// Status "1" stores the cover data, while status "0" with a
								// non-empty data list starts a download instead; any other status
								// does nothing.
								if (cover != null
										&& "1".equals(cover.getStatus())) {
									CoverService.getInstance().insertData(cover);
								} else if(cover != null && "0".equals(cover.getStatus())
										&& cover.getData() != null
										&& cover.getData().size() > 0){
									CoverService.getInstance().download(cover,mContext);
								}
							} catch (Exception e) {

							}
							
							try {
								String adPushStr = jsonObject.getString("push_ad");
								AdListBean adPush = JsonUtil
										.parseJson2Object(adPushStr,
												AdListBean.class);
								if (adPush != null) {
									AdService.getInstance().insertData(adPush, Global.AD_PUSH);
								}
							} catch (Exception e) {

							}

							try {
								String adStr = jsonObject.getString("ad");
								AdListBean ad = JsonUtil
										.parseJson2Object(adStr,
												AdListBean.class);
								if (ad != null) {
									AdService.getInstance().insertData(ad, Global.AD);
								}
							} catch (Exception e) {

							}
							
							try {
								String upStr = jsonObject.getString("version");
								UpdateDataBean version = JsonUtil
										.parseJson2Object(upStr,
												UpdateDataBean.class);
								// The whole update bean is saved when the server says "true".
								// Otherwise neekUpdate is set to "false", or to "error" when the
								// section cannot be read.
								if (version != null && version.getData() != null && "true".equals(version.getData().getNeekUpdate())) {
									SharedPreUtil.saveUpdateData(mContext, version.getData());
								}else{
									SharedPreManager.setData(mContext, "update","neekUpdate", "false");
								}
							} catch (Exception e) {
                                SharedPreManager.setData(mContext, "update","neekUpdate", "error");
							}
							
							try {
								String tailStr = jsonObject.getString("tail");
								TailDataBean tail = JsonUtil
										.parseJson2Object(tailStr,
												TailDataBean.class);
								// The tail is stored only when it has an adname that is not empty
								// or "null".
								if (!(tail == null||tail.getData()==null||tail.getData().getAdname()==null||
										"".equals(tail.getData().getAdname())||"null".equals(tail.getData().getAdname()))) {
									TailService.getInstance().insertData(tail);
								}
							} catch (Exception e) {
							}
							
						}
						// Returns after the first usable response, so the sleep below runs only
						// after a failed request.
						return 0;
					}
						Thread.sleep(10000L);}
					}
				});
		        asyncTask.execute(0);
	}
}
