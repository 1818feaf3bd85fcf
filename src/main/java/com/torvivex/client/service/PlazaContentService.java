/*
 * Fetches and reports the content of one plaza item by id, keeping the Context it was built with
 * for its tasks and cookie lookup. initData POSTs uid, aid, the id, the stored cookie and the
 * endpoint URL itself. From the response it reads the "data" field, parses it into a
 * PlazaContentBean and sends message 261, or sends 2 when there is no response or the data is
 * blank. updateView POSTs uid, aid and id to a second endpoint and ignores the reply.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.task.UserTask.TaskCallback;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PlazaContentService {

	private Context mContext;

	public PlazaContentService(Context c) {
		this.mContext = c;
	}

	private String getUrl() {
		return TorvivexConfig.getTorvivexPath("plazaContent");
	}

	public void initData(final Handler handler, final String id) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = getUrl();
				System.out.println("Plaza url = " + url);
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				// The endpoint URL is sent both as the request target and as the "url" parameter.
				postParams.put("url", url);
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				postParams.put("cookie", SharedPreUtil
						.getCookie(mContext));
				String response = null;
				response = HttpDataUtil.postData(url, postParams);
				System.out.println("Plaza" + " response = " + response);
				if (response == null) {
					handler.sendEmptyMessage(2);
				} else {
					// getString throws JSONException if "data" is missing. The exception is not
					// caught here, so in that case neither 2 nor 261 is sent.
					JSONObject jObject = new JSONObject(response);
					String data = jObject.getString("data");
					// The blank test sends 2 for a field such as "data":"" or "data":"  ".
					if(data==null || data.trim().length()==0){
						handler.sendEmptyMessage(2);
					}else{
					// Only the "data" field is parsed, not the whole response body.
					PlazaContentBean contentBean = JsonUtil
							.parseJson2Object(data, PlazaContentBean.class);
					Message msg = handler.obtainMessage();
					msg.what = 261;
					msg.obj = contentBean;
					handler.sendMessage(msg);
					}
				}

				return 0;
			}
		});
		asyncTask.execute(0);

	}

	public void updateView(final Handler handler, final String id) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				handler);
		asyncTask.registerCallback(new TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String url = TorvivexConfig.getTorvivexPath("updateView");
				LogUtil.d("API", url);
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("uid", TorvivexConfig.getUid());
				postParams.put("aid", TorvivexConfig.getAid());
				postParams.put("id", id);
				// The reply is discarded and no handler message is sent. The handler is only
				// passed to the task.
				HttpDataUtil.postData(url, postParams);

				return 0;
			}
		});
		asyncTask.execute(0);

	}

}
