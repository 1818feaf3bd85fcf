/*
 * Singleton that handles thread replies through background tasks reporting to a handler, using the
 * mContext it inherits from BasePostService. getData fetches the reply form for a url, stores the
 * returned cookie and charset, and routes by login state. Its what 4 result carries the
 * ReplyInfoDataBean that postMsg later needs. postMsg uploads any pending pictures and builds the
 * message text from the body, BBCode image tags, an optional tail line and the address. It then
 * posts the form fields from that bean and reports success (4), failure text (5) or error (2).
 */
package com.torvivex.client.service;

import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.PostMsgDataBean;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.ReplyInfoBean;
import com.torvivex.client.bean.ReplyInfoDataBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplyCommentService extends BasePostService {

	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static final ReplyCommentService instance = new ReplyCommentService();

	private ReplyCommentService() {
	}

	public static ReplyCommentService getInstance() {
		return instance;
	}

	/**
	 * 评论相关信息
	 * 
	 * @param replyUrl
	 */
	public void getData(final Handler handler, final String replyUrl) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
					throws Exception {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("url", replyUrl);
				hm.put("cookie", SharedPreUtil.getCookie(mContext));
				// Fills the path pattern with the web type and the app version code.
				String urlPath = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "replyinfoPath"),
						TorvivexConfig.getWebType(), AppInfoUtil.getVersionCode(mContext));
				ReplyInfoBean replyInfo = (ReplyInfoBean) DataService.postData(urlPath,
						ReplyInfoBean.class, hm);
				if (replyInfo != null && "0".equals(replyInfo.getStatus())
						&& null != replyInfo.getData()) {
					// Saved here because postMsg reads the cookie and charset back from
					// SharedPreUtil when it sends the reply.
					SharedPreUtil.saveCookie(mContext, replyInfo.getCookie());
					SharedPreUtil.saveWebcharset(mContext, replyInfo.getData().getWebcharset());
					Message msg = handler.obtainMessage();
					// A loginsign of "0" sends what 6 and "2" sends what 7, each with the server
					// message. A value of "1" sends what 4 with the form data bean, and any other
					// value sends what 2.
					if ("0".equals(replyInfo.getData().getLoginsign())) {
						String message = replyInfo.getData().getMessage();
						msg.what = 6;
						msg.obj = message;
						handler.sendMessage(msg);
					} else if ("2".equals(replyInfo.getData().getLoginsign())) {
						String message = replyInfo.getData().getMessage();
						msg.what = 7;
						msg.obj = message;
						handler.sendMessage(msg);
					} else if ("1".equals(replyInfo.getData().getLoginsign())) {
						msg.obj = replyInfo.getData();
						msg.what = 4;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	public void postMsg(final Handler handler, final PostThreadBean postThread,
			final ReplyInfoDataBean replyInfoData, final UploadPicListener uploadListener,
			final ArrayList<HashMap<String, AddPicItemBean>> picListData, final CharSequence address) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
					throws Exception {
				StringBuilder threadMsgSB = new StringBuilder();
				threadMsgSB.append(postThread.getMessage());
				/*
				 * 判断是否提交图片
				 */
				if (picListData != null && picListData.size() > 1) {
					// The last list entry is skipped by the image loop below, so index size-2
					// holds the last picture. For example, with size 4 the pictures are at 0 to 2
					// and entry 2 is checked. A list of size 1 has no pictures.
					AddPicItemBean addItem = picListData.get(picListData.size() - 2)
							.get("data");
					// A last picture with status 1 means the upload step is skipped entirely.
					if (addItem.getUploadStatus() != 1) {
						/*
						 * 遍历图片列表，标示其上传状态
						 */
						for (int i = 0; i < picListData.size(); i++) {
							AddPicItemBean picItem = picListData.get(i).get("data");
							if (picItem.isAddPic() && picItem.getUploadStatus() != 1
									&& picItem.getUploadStatus() != 2) {
								// Entries still to upload (not status 1 or 2) are marked 3 before
								// what 8 announces the upload start.
								picItem.setUploadStatus(3);
							}
						}
						Message startMsg = handler.obtainMessage();
						startMsg.what = 8;
						handler.sendMessage(startMsg);
						/*
						 * 提交图片,提交失败直接返回
						 */
						UploadPicService upPicService = new UploadPicService(mContext, picListData,
								uploadListener);
						// A failed upload sends what 2 and returns before anything is posted.
						if (!upPicService.uploadPic()) {
							handler.sendEmptyMessage(2);
							return 0;
						}
					}
				}
				// 图片全部上传成功后，将图片链接和描述附加到内容中
				if (picListData != null && picListData.size() > 1) {
					AddPicItemBean addItem = picListData.get(picListData.size() - 2)
							.get("data");
					// The status is read again after the upload step, and image tags are added
					// only if the last picture now has status 1. For example, url u with
					// description d appends "\n[img]u[/img]\n" followed by "d\n".
					if (addItem.getUploadStatus() == 1) {
						for (int i = 0; i < picListData.size() - 1; i++) {
							threadMsgSB.append("\n[img]");
							threadMsgSB.append(picListData.get(i).get("data")
									.getImgUrl());
							threadMsgSB.append("[/img]");
							threadMsgSB.append("\n");
							if (picListData.get(i).get("data").getImgDesc() != null
									&& !""
											.equals(picListData.get(i).get("data")
													.getImgDesc())) {
								threadMsgSB.append(picListData.get(i).get("data")
										.getImgDesc());
								threadMsgSB.append("\n");
							}
						}
					}
				}
				// With a tail, its name is added in size 1, linked when adurl is neither empty nor
				// "null". The address follows in grey. Without a tail, only the address line is
				// added.
				TailBean tail = TailService.getInstance().getTail();
				if (tail != null && !"".equals(tail.toString())) {
					String url = tail.getAdurl();
					if (!"".equals(url) && !"null".equals(url)) {
						threadMsgSB.append("\n\n[size=1][url=");
						threadMsgSB.append(url);
						threadMsgSB.append("]");
						threadMsgSB.append(tail.getAdname());
						threadMsgSB.append("[/url][/size]");
					} else {
						threadMsgSB.append("\n\n[size=1]" + tail.getAdname() + "[/size]");
					}
					threadMsgSB.append("\n[size=1][color=#898989]" + address + "[/color][/size]");
				} else {
					threadMsgSB.append("\n\n[size=1][color=#898989]" + address + "[/color][/size]");
				}
				// The form tokens come from the bean that getData returned, the verify code comes
				// from postThread, and the last three fields are fixed values.
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("message", threadMsgSB.toString());
				hm.put("formhash", replyInfoData.getFormhash());
				hm.put("seccodeverify", postThread.getVcode());

				hm.put("posttime", replyInfoData.getPosttime());
				hm.put("usesig", replyInfoData.getUsesig());
				hm.put("sechash", replyInfoData.getSechash());
				hm.put("url", replyInfoData.getPostUrl());
				hm.put("cookie", SharedPreUtil.getCookie(mContext));
				hm.put("webcharset", SharedPreUtil.getWebcharset(mContext));
				hm.put("wysiwyg", replyInfoData.getWysiwyg());
				hm.put("noticeauthor", replyInfoData.getNoticeauthor());
				hm.put("noticetrimstr", replyInfoData.getNoticetrimstr());
				hm.put("noticeauthormsg", replyInfoData.getNoticeauthormsg());
				hm.put("reppid", replyInfoData.getReppid());
				hm.put("reppost", replyInfoData.getReppost());
				hm.put("save", "");
				hm.put("connect_publish_t", "0");
				hm.put("unused[]", "");
				String urlPath = MessageFormat.format(
						TorvivexConfig.getUrlPath(mContext, "commentPath"),
						TorvivexConfig.getWebType());
				PostMsgDataBean postMsg = (PostMsgDataBean) DataService.postData(urlPath,
						PostMsgDataBean.class, hm);
				if (postMsg != null && "0".equals(postMsg.getStatus())) {
					SharedPreUtil.saveCookie(mContext, postMsg.getCookie());
					// Status "0" with success "1" sends what 4 and then calls deleteData. Status
					// "0" with any other success value sends what 5 with the server's failure
					// text.
					if ("1".equals(postMsg.getData().getSuccess())) {
						handler.sendEmptyMessage(4);
						deleteData();
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = postMsg.getData().getFailMsg();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
}
