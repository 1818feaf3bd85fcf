/*
 * Base for posting services. It holds a context and clears leftover upload data. clearData runs
 * deleteData on a background task. deleteData resets the upload-size record and empties the pho
 * directory on external storage only when storage is present. initService must be called before
 * either.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;

/**
 * 基础发帖业务类
 */
public class BasePostService {
	
	// 上下文变量
	protected Context mContext;
	
	/**
	 * 初始化获取上下文
	 * @param context
	 */
	public void initService(Context context){
		mContext = context;
	}
	
	/**
	 * 清空多余的数据 
	 */
	public void clearData() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				deleteData();
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 清除上传记录，并删除SD卡上的图片目录
	 */
	public void deleteData() {
		// The upload-size record is cleared even when there is no SD card.
		SharedPreUtil.clearUploadSize(mContext);
		if (CommonUtil.hasSDCard()) {
			File directory = new File(FileManager.getTorvivexSDDirPath("/pho"));
			DataCleanManager.deleteFilesByDirectory(directory);
		}
	}

}
