/*
 * Posts a reply to a thread in two steps, each run on a background task that reports to the
 * caller's Handler. initData fetches the reply form data for a post URL from "newthreadforminfo",
 * stores the forum's web charset and returns the form bean with code 4. postMsg then uploads any
 * pending images, builds a BBCode body and submits it to "commentPath". The body is the text, then
 * image tags with their descriptions, then an optional tail line, then a grey address line.
 * initData must complete before postMsg, since postMsg needs the returned PostDetailDataInfo and
 * reads the charset that initData stored.
 */
package com.torvivex.client.service;

import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.NewThreadFormInfo;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostMsgDataBean;
import com.torvivex.client.bean.PostThreadBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.http.DataService;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发送评论服务
 */
public class PostMsgService extends BasePostService {

	/**
	 * Eager singleton; the context it uses comes from the shared base service state.
	 */
	private static final PostMsgService instance = new PostMsgService();

	private PostMsgService() {
	}

	public static PostMsgService getInstance() {
		return instance;
	}

	/**
	 * postdatainfo here is the URL string sent as "url", not a form bean.
	 */
	public void initData(final Handler handler,final String postdatainfo) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void , Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"newthreadforminfo"),TorvivexConfig.getWebType());
	        	HashMap<String, String> postParams = new HashMap<String, String>();
	        	postParams.put("url", postdatainfo);
	    		postParams.put("cookie", SharedPreUtil.getCookie(mContext));
				NewThreadFormInfo info = (NewThreadFormInfo) DataService.postData(
						urlPath,
						NewThreadFormInfo.class, postParams);
	    		
	    		// A null result or a status other than "0" is treated as a network failure and
	    		// sends code 2.
	    		if (info!=null && "0".equals(info.getStatus())) {
					
	    			if (info.getData()!=null) {
	    				String loginsign = info.getData().getLoginsign();
	    				// Each loginsign branch sends its own code: "0" sends 6 with the server
	    				// message, "2" sends 7, and "1" sends 4 with the form data. A missing data
	    				// object, missing form data or any other value sends 2.
	    				if ("0".equals(loginsign)) {
	    					String message = info.getData().getMessage();
	    					//未登录
	    					Message msg = handler.obtainMessage();
	    					msg.what = 6;
	    					msg.obj = message;
	    					handler.sendMessage(msg);
	    				}else if ("2".equals(loginsign)) {
							String message = info.getData().getMessage();
							//论坛关闭或网络环境不可用
							Message msg = handler.obtainMessage();
	    					msg.what = 7;
	    					msg.obj = message;
	    					handler.sendMessage(msg);
						}else if ("1".equals(loginsign)) {
							if (info.getData().getPostdatainfo()!=null) {
								// The charset is saved here so that postMsg can send it later as
								// "webcharset".
								SharedPreUtil.saveWebcharset(mContext, info.getData()
										.getPostdatainfo().getWebcharset());
								Message msg = handler.obtainMessage();
								msg.what = 4;
								msg.obj = info.getData().getPostdatainfo();
								handler.sendMessage(msg);
							}else {
								handler.sendEmptyMessage(2);
							}
						}else {
							handler.sendEmptyMessage(2);
						}
					}else {
						handler.sendEmptyMessage(2);
					}
	    			
	    		}
	    		else {
	    			//网络链接异常
	    			handler.sendEmptyMessage(2);
	    		}
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	public void postMsg(final Handler handler,final PostThreadBean postThread,
			final PostDetailDataInfo postdatainfo,final UploadPicListener uploadListener,final ArrayList<HashMap<String, AddPicItemBean>> picListData,final CharSequence address) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void , Integer>(){
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				UploadPicService upPicService = null;
	    		StringBuilder threadMsgSB=new StringBuilder();
	    		threadMsgSB.append(postThread.getMessage());
	    		
	    		//获取图片列表信息
	    		if(picListData!=null && picListData.size()>1 && picListData.get(picListData.size()-2).get("data").getUploadStatus() != 1){
		    		//在发帖过程中，有未上传或上传失败的图片信息时
		    		//更新列表数据为正在上传图片状态
		    		for(int i=0;i<picListData.size();i++){
		    			AddPicItemBean picItem = picListData.get(i).get("data");
		    			if(picItem.isAddPic()){
		    				if(picItem.getUploadStatus() != 1 && picItem.getUploadStatus() != 2){
		    					picItem.setUploadStatus(3);
		    				}
		    			}
		    		}
		    		// Code 8 tells the UI that the upload has started, so it can show the changed
		    		// image states.
		    		Message startMsg = handler.obtainMessage();
		    		startMsg.what = 8;		
		    		handler.sendMessage(startMsg);
		    		
		    		upPicService = new UploadPicService(mContext,picListData,uploadListener);
		    		// If the upload fails, the whole post is abandoned with code 2 and nothing is
		    		// submitted.
		    		if(!upPicService.uploadPic()){
		    			handler.sendEmptyMessage(2);
		    			return 0;
		    		}
		    	}
	    		// This is checked again after the upload, so images uploaded just now are included
	    		// in the same post.
	    		if(picListData!=null && picListData.size()>1 && picListData.get(picListData.size()-2).get("data").getUploadStatus() == 1){
		    		//在发帖过程中，当所有图片都上传完毕，并且成功
		    		//拼接所有图片信息进评论消息
	    			for(int i=0;i<picListData.size()-1;i++){
	    				threadMsgSB.append("\n").append("[img]");
	    				threadMsgSB.append(picListData.get(i).get("data").getImgUrl());
						threadMsgSB.append("[/img]");
						threadMsgSB.append("\n");
						//上传成功后，判断图片是否存在描述文字信息，如果存在则添加进评论
						if(picListData.get(i).get("data").getImgDesc() != null && !"".equals(picListData.get(i).get("data").getImgDesc())){
							threadMsgSB.append(picListData.get(i).get("data").getImgDesc());
							threadMsgSB.append("\n");
						}
	    			}
	    		}
	    		
	    		TailBean tail = TailService.getInstance().getTail();
	    		if(tail !=null && !"".equals(tail.toString())){
	    			String url = tail.getAdurl();
	    			// A URL that is empty or the literal text "null" makes the tail plain small
	    			// text instead of a link.
	    			if(!"".equals(url) && !"null".equals(url)){
	    				threadMsgSB.append("\n\n").append("[size=1]").append("[url=").append(url).append("]");
	    				threadMsgSB.append(tail.getAdname()).append("[/url]").append("[/size]");		    				
	    			}else{
	    				threadMsgSB.append("\n\n").append("[size=1]"+tail.getAdname()+"[/size]");
	    			}
		    		// The address line follows the tail after one newline. With no tail, it
		    		// follows the body after two. Example: message "hi", no tail, address "X"
		    		// gives "hi\n\n[size=1][color=#898989]X[/color][/size]".
		    		threadMsgSB.append("\n").append("[size=1]").append("[color=#898989]"+address+"[/color]").append("[/size]");
		    	}else{
		    		threadMsgSB.append("\n\n").append("[size=1]").append("[color=#898989]"+address+"[/color]").append("[/size]");
		    	}
	    		
	    		
	    		HashMap<String, String> hm = new HashMap<String, String>();
        		hm.put("message", threadMsgSB.toString());
        		hm.put("subject", postThread.getSubject());
        		hm.put("formhash", postdatainfo.getFormhash());
        		hm.put("seccodeverify", postThread.getVcode());
        		hm.put("posttime", postdatainfo.getPosttime());
        		hm.put("usesig", postdatainfo.getUsesig());
        		hm.put("sechash", postdatainfo.getSechash());
        		hm.put("wysiwyg", postdatainfo.getWysiwyg());
        		hm.put("url", postdatainfo.getPostUrl());
        		hm.put("cookie", SharedPreUtil.getCookie(mContext));
        		hm.put("webcharset", SharedPreUtil.getWebcharset(mContext));
        		// typeid is sent only when a thread type was chosen.
        		if (postThread.getTypeid()!=null) {
        			hm.put("typeid", postThread.getTypeid());
				}
        		
    			String urlPath = MessageFormat.format(TorvivexConfig.getUrlPath(mContext,"commentPath"),TorvivexConfig.getWebType());
    			PostMsgDataBean postMsg = (PostMsgDataBean) DataService.postData(urlPath,  PostMsgDataBean.class, hm);
    			// On success the code is 4 and the draft is removed. A rejected post sends 5 with
    			// the failure text, and a null or non-"0" response sends 2.
    			if (postMsg!= null && "0".equals(postMsg.getStatus())) {
	    			if ("1".equals(postMsg.getData().getSuccess())) {
	    				handler.sendEmptyMessage(4);
	    				deleteData();//成功发表，删除草稿
	    			}else{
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
