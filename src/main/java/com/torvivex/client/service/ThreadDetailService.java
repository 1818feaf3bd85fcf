/*
 * Fetches one page of a forum thread in the background and hands the result to a Handler. getData
 * posts the thread URL and the stored cookie to a configured endpoint and saves any returned
 * cookie. It then flattens each floor into a list of typed rows: an author header followed by that
 * floor's block and message parts, while collecting still images into a separate list. Results
 * reach the caller only through sendMsg, as a what code with an optional payload. setCancle clears
 * the handler and task, so results that arrive after it are dropped.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialDataBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.bean.ThreadPathDetailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取帖子内容服务
 * 
 */
public class ThreadDetailService {

	/**
	 * Passed to the config, cookie and task helpers on every request.
	 */
	private Context mContext = null;

	/**
	 * Receives every result message; it is null after setCancle.
	 */
	private Handler handler = null;

	/**
	 * Kept only so setCancle can drop the reference.
	 */
	private AsyncTaskWithHandler asyncTask = null;

	/**
	 * Posted to the server as the thread to load; getData may rewrite it once.
	 */
	private String url;

	// 是否终结线程
	private volatile boolean isCancle = false;

	/**
	 * Nothing is fetched here; the request starts only when getData runs.
	 */
	public ThreadDetailService(Context mContext, String url, Handler handler) {
		this.mContext = mContext;
		this.url = url;
		this.handler = handler;
	}

	/**
	 * Each call builds a new AsyncTaskWithHandler, so each call issues its own request. Every
	 * branch of the callback returns 0; the real outcome travels as a Handler message: 4 with the
	 * parsed page, 4102 or 4103 with a server message, or 2 on failure.
	 */
	public void getData() {
		asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] data)
					throws Exception {
				// The configured thread-display path is a MessageFormat pattern filled from the
				// web type and the app version code.
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,
						"threadDisplayPath"), TorvivexConfig.getWebType(), AppInfoUtil
						.getVersionCode(mContext));
				HashMap<String, String> postParams = new HashMap<String, String>();
				// The URL may arrive HTML-escaped; the "&amp;" separators are turned back into "&"
				// before posting, and the field itself is overwritten, so later calls reuse the
				// unescaped form.
				if (url.contains("&amp;"))
					url = url.replace("&amp;", "&");
				postParams.put("url", url);
				postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				// A null or empty response falls through to failure message 2.
				String resultData = HttpDataUtil.postData(urlPath, postParams);

				if (resultData != null && !"".equals(resultData)) {
					JSONObject dataObj = new JSONObject(resultData);
					// 解析数据
					if (dataObj != null && "0".equals(dataObj.getString("status"))) {
						// 保存cookie信息
						if (dataObj.getString("cookie") != null) {
							SharedPreUtil.saveCookie(mContext, dataObj.getString("cookie"));
						}

						JSONObject dataItemObject = dataObj.getJSONObject("data");
						// loginsign chooses the branch. "0" sends 4102 and "2" sends 4103, both
						// with the server's message text. Any other non-empty value is treated as
						// a page to parse, and a missing or empty value sends 2.
						if (dataItemObject != null && dataItemObject.getString("loginsign") != null
								&& !"".equals(dataItemObject.getString("loginsign"))) {
							String logsign = dataItemObject.getString("loginsign");
							if ("0".equals(logsign)) {
								String errTxt = dataItemObject.getString("message");
								sendMsg(4102, errTxt);
								return 0;
							} else if ("2".equals(logsign)) {
								String errTxt = dataItemObject.getString("message");
								sendMsg(4103, errTxt);
								return 0;
							} else {
								JSONArray jsArr = dataItemObject.getJSONArray("forummsginfo");

								// A page with no floors is reported as failure 2 rather than as an
								// empty success.
								if (jsArr == null || jsArr.length() < 1) {
									sendMsg(2, null);
									return 0;
								}
								PostDetialDataBean pdData = new PostDetialDataBean();
								PostDetialListBean pdList = new PostDetialListBean();

								pdList.setFavoriteUrl(dataItemObject.getString("favoriteUrl"));

								// 解析当前帖子位置路径信息
								JSONArray t_pathsArray = dataItemObject.getJSONArray("threadpaths");
								List<ThreadPathDetailBean> pathList = new ArrayList<ThreadPathDetailBean>();
								// Breadcrumb path entries are kept in the order the server sends
								// them.
								for (int j = 0; j < t_pathsArray.length(); j++) {
									ThreadPathDetailBean pathBean = new ThreadPathDetailBean();
									pathBean.setText(t_pathsArray.getJSONObject(j)
											.getString("text"));
									pathBean.setUrls(t_pathsArray.getJSONObject(j).getString("urls"));
									pathList.add(pathBean);
								}
								pdList.setTitle(dataItemObject.getString("title"));

								List<ThreadDetailBean> tdList = new ArrayList<ThreadDetailBean>();
								ImgListBean imgData = new ImgListBean();
								List<PostDetailTypeBean> imgList = new ArrayList<PostDetailTypeBean>();
								// Rows are appended in display order: for each floor, its author
								// header (type 0), then each block part, then each message part.
								// For example, a floor with one block text and one JPEG message
								// image yields item types 0, 4 and 2.
								for (int i = 0; i < jsArr.length(); i++) {
									JSONObject jsObj = jsArr.getJSONObject(i);

									// 每一楼先添加作者信息
									ThreadDetailBean tdasBean = new ThreadDetailBean();
									tdasBean.setItemType(0);
									tdasBean.setAuthor(jsObj.getString("author"));
									tdasBean.setAvatarUrl(jsObj.getString("avatarUrl"));
									tdasBean.setUserSpaceUrl(jsObj.getString("userSpaceUrl"));
									tdasBean.setTitle(jsObj.getString("title"));
									tdasBean.setUrls(jsObj.getString("urls"));
									tdasBean.setDateline(jsObj.getString("dateline"));
									tdasBean.setReplyUrl(jsObj.getString("replyUrl"));
									tdasBean.setNofollowUrl(jsObj.getString("nofollowUrl"));
									tdasBean.setFloor(jsObj.getString("floor"));

									// 添加到结果集合中
									tdList.add(tdasBean);

									// 获取屏蔽内容信息
									JSONArray blockJsArr = jsObj.getJSONArray("block");
									for (int k = 0; k < blockJsArr.length(); k++) {

										// Each part row repeats the floor's author, date, floor
										// and URLs, so an adapter can act on any row without
										// looking back to its header.
										ThreadDetailBean tdBean = new ThreadDetailBean();
										tdBean.setAuthor(jsObj.getString("author"));
										tdBean.setAvatarUrl(jsObj.getString("avatarUrl"));
										tdBean.setTitle(jsObj.getString("title"));
										tdBean.setUrls(jsObj.getString("urls"));
										tdBean.setDateline(jsObj.getString("dateline"));
										tdBean.setReplyUrl(jsObj.getString("replyUrl"));
										tdBean.setNofollowUrl(jsObj.getString("nofollowUrl"));
										tdBean.setFloor(jsObj.getString("floor"));
										// 获取对应的msg的集合
										JSONObject jsBlockObj = blockJsArr.getJSONObject(k);

										PostDetailTypeBean pdTypeBean = new PostDetailTypeBean();
										// Block parts map to item types 4 (text), 5 (image) and 6
										// (GIF). A msgType other than 0 or 1 leaves the item type
										// unset and the part bean empty, but the row is still
										// added.
										if (jsBlockObj != null && jsBlockObj.getInt("msgType") == 0) {
											tdBean.setItemType(4);
											// Html.fromHtml strips the markup to plain text; block
											// text is also trimmed, unlike message text.
											Spanned spanned = Html
													.fromHtml(jsBlockObj.getString("msg"));
											pdTypeBean.setImgType(jsBlockObj.getInt("imgType"));
											pdTypeBean.setMsg(spanned.toString().trim());
											pdTypeBean.setMsgType(jsBlockObj.getInt("msgType"));

										} else if (jsBlockObj != null
												&& jsBlockObj.getInt("msgType") == 1) {
											pdTypeBean.setImgType(jsBlockObj.getInt("imgType"));
											pdTypeBean.setMsg(jsBlockObj.getString("msg"));
											pdTypeBean.setMsgType(jsBlockObj.getInt("msgType"));

											// Only the URL suffix decides GIF versus still image.
											// GIFs are not added to imgList, so the image list
											// holds just the non-GIF images from blocks and
											// messages, in reading order.
											if (jsBlockObj.getString("msg") != null
													&& jsBlockObj.getString("msg").endsWith("gif")) {
												tdBean
														.setItemType(6);
											} else {
												tdBean
														.setItemType(5);
												imgList.add(pdTypeBean);
											}
										}

										tdBean.setPdTypeBean(pdTypeBean);
										tdList.add(tdBean);
									}

									JSONArray jsMsgArr = jsObj.getJSONArray("message");

									for (int j = 0; j < jsMsgArr.length(); j++) {
										ThreadDetailBean tdBean = new ThreadDetailBean();
										tdBean.setAuthor(jsObj.getString("author"));
										tdBean.setAvatarUrl(jsObj.getString("avatarUrl"));
										tdasBean.setUserSpaceUrl(jsObj.getString("userSpaceUrl"));
										tdBean.setTitle(jsObj.getString("title"));
										tdBean.setUrls(jsObj.getString("urls"));
										tdBean.setDateline(jsObj.getString("dateline"));
										tdBean.setReplyUrl(jsObj.getString("replyUrl"));
										tdBean.setNofollowUrl(jsObj.getString("nofollowUrl"));
										tdBean.setFloor(jsObj.getString("floor"));
										// 获取对应的msg的集合
										JSONObject jsMsgObj = jsMsgArr.getJSONObject(j);

										PostDetailTypeBean pdTypeBean = new PostDetailTypeBean();
										// Message parts map to item types 1 (text), 2 (image) and
										// 3 (GIF), mirroring the block mapping.
										if (jsMsgObj != null && jsMsgObj.getInt("msgType") == 0) {
											tdBean.setItemType(1);
											Spanned spanned = Html
													.fromHtml(jsMsgObj.getString("msg"));
											pdTypeBean.setImgType(jsMsgObj.getInt("imgType"));
											pdTypeBean.setMsg(spanned.toString());
											pdTypeBean.setMsgType(jsMsgObj.getInt("msgType"));

										} else if (jsMsgObj != null
												&& jsMsgObj.getInt("msgType") == 1) {
											pdTypeBean.setImgType(jsMsgObj.getInt("imgType"));
											pdTypeBean.setMsg(jsMsgObj.getString("msg"));
											pdTypeBean.setMsgType(jsMsgObj.getInt("msgType"));

											if (jsMsgObj.getString("msg") != null
													&& jsMsgObj.getString("msg").endsWith("gif")) {
												tdBean.setItemType(3);
											} else {
												tdBean.setItemType(2);
												imgList.add(pdTypeBean);
											}
										}

										tdBean.setPdTypeBean(pdTypeBean);
										tdList.add(tdBean);
									}
								}

								imgData.setImgList(imgList);
								pdList.setImgList(imgData);

								pdList.setForummsginfo(tdList);
								pdList.setThreadpaths(pathList);
								// pageinfo is read as a string and mapped onto PageInfo through
								// JsonUtil.
								PageInfo pageBean = JsonUtil.parseJson2Object(
										dataItemObject.getString("pageinfo"), PageInfo.class);
								pdList.setPageinfo(pageBean);

								pdData.setData(pdList);

								// Success is message 4, carrying the whole PostDetialDataBean.
								sendMsg(4, pdData);
								return 0;

							}
						} else {
							// Reached when data has no usable loginsign.
							sendMsg(2, null);
						}
					} else {
						// Reached when status is not "0".
						sendMsg(2, null);
					}
				} else {
					sendMsg(2, null);
				}

				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 发送消息
	 */
	private void sendMsg(int what, Object obj) {
		// After setCancle the handler is null, so late results from a running task are dropped
		// instead of delivered. The field is read once, as setCancle may clear it meanwhile.
		Handler handler = this.handler;
		if (!isCancle && handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 判断是否终止线程
	 */
	public boolean isCancle() {
		return isCancle;
	}

	/**
	 * 设置终结线程
	 */
	public void setCancle(boolean isCancle) {
		// Nothing here cancels the running task. Its later sendMsg calls see the flag or the null
		// handler and send nothing.
		this.isCancle = isCancle;
		// 清空回调
		handler = null;
		asyncTask = null;
		System.gc();
	}
}
