/*
 * Builds one home list of forum threads from three feeds, "new", "hot" and "newReply". Each feed
 * is kept as a raw JSON response in the local cache and refreshed from the network. initData runs
 * on a background task: it parses the cached copies first, then fetches fresh ones through
 * getNewData, stores them with insertData and parses them again, so a handler can receive two
 * lists in a row. parseFocus merges the feeds into one list of at most 21 items from each feed,
 * and drops hot and reply threads whose url or title was already seen. The singleton needs
 * initService to set its context before any other call.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.NetHelper;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RigthService {
	/**
	 * Created eagerly and shared by every caller, so mContext is shared too and the last
	 * initService call wins.
	 */
	private static final RigthService instance = new RigthService();
	private Context mContext;
	/**
	 * Prefix for cache ids and types, so the type "hot" is stored under "focus_threadhot".
	 */
	private String FOCUS_THREAD = "focus_thread";

	private RigthService() {
		super();
	}

	public static RigthService getInstance() {
		return instance;
	}

	/**
	 * Must run before initData, getNewData, getDataFromDB or insertData, since each of them passes
	 * mContext to the config, preferences or network helpers.
	 */
	public void initService(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * When isrefresh is true the cache is skipped and the network is called without checking
	 * availability.
	 */
	public void initData(final Handler handler, final boolean isrefresh) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] arg) throws Exception {
				String newResponse, hotResponse, replyResponse = null;
				if (!isrefresh) {
					newResponse = getDataFromDB("new");
					hotResponse = getDataFromDB("hot");
					replyResponse = getDataFromDB("newReply");
					// The network is checked here only when all three caches are empty; if it is
					// offline, message 7 is sent and nothing is fetched.
					if (newResponse == null && hotResponse == null
							&& replyResponse == null) {
						if (NetHelper.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler);
						} else {
							handler.sendEmptyMessage(7);
						}
					} else {
						// Cached data is parsed with isNew false, so a stale response never
						// overwrites the saved cookie.
						parseFocus(newResponse, hotResponse, replyResponse,
								handler, false);
						// When online, a second pass with fresh data follows, and the handler then
						// gets a second list.
						if (NetHelper.isNetworkAvailable(mContext)) {
							getNSaveNewData(handler);
						}
					}
				} else {
					getNSaveNewData(handler);
				}
				return 0;
			}

		});
		asyncTask.execute(0);

	}

	/**
	 * All three fetches run in order. Message 2 is sent only when every response is null;
	 * otherwise each response, even a null one, is saved under its type before parsing.
	 */
	private void getNSaveNewData(Handler handler) {
		String newResponse, hotResponse, replyResponse;
		newResponse = getNewData("newThreadPath");
		hotResponse = getNewData("hotThreadPath");
		replyResponse = getNewData("newReplyPath");
		if (newResponse == null && hotResponse == null && replyResponse == null) {
			handler.sendEmptyMessage(2);
		} else {
			insertData(newResponse, "new");
			insertData(hotResponse, "hot");
			insertData(replyResponse, "newReply");

			parseFocus(newResponse, hotResponse, replyResponse, handler, true);
		}
	}

	private void parseFocus(String newResponse, String hotResponse,
			String replyResponse, Handler handler, boolean isNew) {
		JSONObject newJsonObject = null, hotJsonObject = null, replyJsonObject = null;
		// The default "1" makes an absent feed count as not successful.
		String status = "1", hstatus = "1", rstatus = "1";
		try {
			if (newResponse != null) {
				newJsonObject = new JSONObject(newResponse);
				status = newJsonObject.getString("status");
			}

			if (hotResponse != null) {
				hotJsonObject = new JSONObject(hotResponse);
				hstatus = hotJsonObject.getString("status");
			}

			if (replyResponse != null) {
				replyJsonObject = new JSONObject(replyResponse);
				rstatus = replyJsonObject.getString("status");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		PostsDataBean postsData;
		try {
			Message msg = handler.obtainMessage();
			// Message 5 is sent when no feed reports status "0".
			if (!"0".equals(status) && !"0".equals(hstatus)
					&& !"0".equals(rstatus)) {
				msg.what = 5;
				handler.sendMessage(msg);
				return;
			}
			// The cookie is read from the "new" feed, when that feed succeeded.
			if (isNew && "0".equals(status)) {
				SharedPreUtil.saveCookie(mContext,
						newJsonObject.getString("cookie"));
			}
			String nloginsign = null, hloginsign = null, rloginsign = null;

			JSONObject ndata = null, hdata = null, rdata = null;
			// A feed's data is read only when its status is "0"; otherwise its data stays null and
			// its list stays empty.
			if (newJsonObject != null && "0".equals(status)) {
				ndata = newJsonObject.getJSONObject("data");
				nloginsign = ndata.getString("loginsign");
			}

			if (hotJsonObject != null && "0".equals(hstatus)) {
				hdata = hotJsonObject.getJSONObject("data");
				hloginsign = hdata.getString("loginsign");
			}

			if (replyJsonObject != null && "0".equals(rstatus)) {
				rdata = replyJsonObject.getJSONObject("data");
				rloginsign = rdata.getString("loginsign");
			}

			// Message 6 is sent only when all three feeds report loginsign "0". In that case ndata
			// is known to be non-null, so the message text is taken from the new feed.
			if ("0".equals(nloginsign) && "0".equals(hloginsign)
					&& "0".equals(rloginsign)) {
				String message = ndata.getString("message");
				msg.what = 6;
				msg.obj = message;
				handler.sendMessage(msg);
				return;
			}
			postsData = new PostsDataBean();
			// The list's loginsign comes from the new feed alone, so it is null when that feed
			// failed.
			postsData.setLoginsign(nloginsign);
			int nSize = 0, hSize = 0, rSize = 0;
			JSONArray newThreadlist = null;
			JSONArray hotThreadlist = null;
			JSONArray replyThreadlist = null;
			if (ndata != null) {
				newThreadlist = ndata.getJSONArray("forumlist");
				nSize = newThreadlist.length();
			}

			if (hdata != null) {
				hotThreadlist = hdata.getJSONArray("forumlist");
				hSize = hotThreadlist.length();
			}

			if (rdata != null) {
				replyThreadlist = rdata.getJSONArray("forumlist");
				rSize = replyThreadlist.length();
			}
			List<Map<String, Object>> thlist = new ArrayList<Map<String, Object>>();
			// Urls and titles share one map as keys; the values are only markers, and only their
			// presence is tested.
			HashMap<String, String> uniq = new HashMap<String, String>();
			int currentItems = 20;
			for (int i = 0; i < nSize; i++) {
				// Because the test is i > currentItems, indices 0 through 20 pass, so up to 21
				// items are kept; the rest are still looped over but skipped.
				if (i > currentItems)
					continue;
				Map<String, Object> map = new HashMap<String, Object>();
				String threadlistStr = newThreadlist.getString(i);
				PostsBean pb = JsonUtil.parseJson2Object(
						threadlistStr, PostsBean.class);
				pb.setType("new");
				// New threads are recorded without checking for duplicates inside the new feed
				// itself.
				uniq.put(pb.getUrls(), "uniq_urls");
				uniq.put(pb.getTitle(), "uniq_title");
				// isClick is true when ForumDBService holds a record under the thread's url.
				if (ForumDBService.queryData(pb.getUrls()) != null) {
					map.put("isClick", true);
				} else {
					map.put("isClick", false);
				}
				map.put("pb", pb);
				thlist.add(map);
			}

			for (int i = 0; i < hSize; i++) {
				if (i > currentItems)
					continue;
				String threadlistStr = hotThreadlist.getString(i);
				PostsBean pb = JsonUtil.parseJson2Object(
						threadlistStr, PostsBean.class);

				String urls = uniq.get(pb.getUrls());
				String title = uniq.get(pb.getTitle());
				// A hot thread is kept only if neither its url nor its title has been seen.
				if (urls == null && title == null) {
					uniq.put(pb.getUrls(), "uniq_urls");
					uniq.put(pb.getTitle(), "uniq_title");
					pb.setType("hot");
					Map<String, Object> map = new HashMap<String, Object>();
					if (ForumDBService.queryData(pb.getUrls()) != null) {
						map.put("isClick", true);
					} else {
						map.put("isClick", false);
					}
					map.put("pb", pb);
					thlist.add(map);
				} else {
					// Each duplicate raises the cap by one so a later index can take its place;
					// for example, with 3 duplicates among the early items, indices up to 23 are
					// read.
					currentItems++;
				}

			}
			// The cap is reset so the reply feed gets its own limit of 20, however many duplicates
			// the hot feed had.
			currentItems = 20;
			for (int i = 0; i < rSize; i++) {
				if (i > currentItems)
					continue;
				String threadlistStr = replyThreadlist.getString(i);
				PostsBean pb = JsonUtil.parseJson2Object(
						threadlistStr, PostsBean.class);

				String urls = uniq.get(pb.getUrls());
				String title = uniq.get(pb.getTitle());
				if (urls == null && title == null) {
					uniq.put(pb.getUrls(), "uniq_urls");
					uniq.put(pb.getTitle(), "uniq_title");
					pb.setType("reply");
					Map<String, Object> map = new HashMap<String, Object>();
					if (ForumDBService.queryData(pb.getUrls()) != null) {
						map.put("isClick", true);
					} else {
						map.put("isClick", false);
					}
					map.put("pb", pb);
					thlist.add(map);
				} else {
					currentItems++;
				}

			}
			// The subforum list is empty and postdatainfo is an empty string; message 4 carries
			// the finished bean.
			List<HomeChildren> subforumlist = new ArrayList<HomeChildren>();
			postsData.setPostdatainfo("");
			postsData.setForumlist(thlist);
			postsData.setSubforumlist(subforumlist);
			msg.what = 4;
			msg.obj = postsData;
			handler.sendMessage(msg);

		} catch (Exception ex) {
			// A failure after parsing has started is only printed, and no message reaches the
			// handler.
			ex.printStackTrace();
		}
	}

	/**
	 * threadPath names a config entry; MessageFormat fills that path's placeholders with the web
	 * type. The site url and the saved cookie are posted there, and the raw response string is
	 * returned.
	 */
	public String getNewData(String threadPath) {
		String web_url = TorvivexConfig.getWebUrl();
		String threadUrl = MessageFormat.format(TorvivexConfig.getUrlPath(mContext, threadPath),
				TorvivexConfig.getWebType());
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("url", web_url);
		postParams.put("cookie", SharedPreUtil.getCookie(mContext));
		return HttpDataUtil.postData(threadUrl, postParams);
	}

	/**
	 * Looks up the row with id prefix plus type; returns null when no row or no cached bean
	 * exists.
	 */
	public String getDataFromDB(String type) {
		String json = null;
		CacheBean cBean = (CacheBean) ForumDBService.queryData(FOCUS_THREAD
				+ type);
		if (cBean != null) {
			json = cBean.getJsonData();
		}
		return json;
	}

	public void insertData(String response, String type) {
		// The cache time is stored as a millisecond string.
		String time = String.valueOf(System.currentTimeMillis());

		CacheBean cBean = new CacheBean();
		// The id is fixed per type, so each insert for a type reuses the same id as the previous
		// one.
		cBean.setCid(FOCUS_THREAD + type);
		cBean.setJsonData(response);
		cBean.setCacheTime(time);
		cBean.setType(FOCUS_THREAD + type);
		ForumDBService.insertData(cBean);

	}

}
