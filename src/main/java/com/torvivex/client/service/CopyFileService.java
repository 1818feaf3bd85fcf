/*
 * Singleton that copies a previously downloaded image into the system gallery through MediaStore
 * and reports the outcome as handler messages. 4101 means no SD card, 4103 a missing source file,
 * 4102 a failed insert, and 4099 success with the new file path as obj. The source file is looked
 * up under /pic/image by the URL's hashCode, so it is found only if it was saved under that same
 * name. After success it broadcasts a media-scan request for the copy. initService must be called
 * first.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;

import java.io.File;

/**
 * 图片拷贝业务类
 * @ClassName:CopyFileService
 */
public class CopyFileService {

	// 上下文定义
	private Context mContext;

	// 单例实体
	private static final CopyFileService instance = new CopyFileService();

	private CopyFileService(){}

	/**
	 * 单例生成
	 * @return
	 */
	public static CopyFileService getInstance(){
		return instance;
	}

	/**
	 * 初始化获取上下文
	 * @param context
	 */
	public void initService(Context context){
		mContext = context;
	}

	/**
	 * 拷贝图片到系统相册
	 * @param handler
	 * @param url
	 */
	public void copyFile(final Handler handler, final String url) {
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				if (!CommonUtil.hasSDCard()) {
					// 没有SD卡
					handler.sendEmptyMessage(4101);
					return 0;
				}

				// String.hashCode always maps the same URL to the same name and may be negative,
				// giving names such as "-12345".
				String sFName = url.hashCode() + "";
				String sFPath = FileManager.getTorvivexSDFilePath("/pic/image", sFName);
				File sFile = new File(sFPath);
				if (!sFile.exists()) {
					// 源文件不存在
					handler.sendEmptyMessage(4103);
					return 0;
				}
				String copyPath = null;
				// This local hides the url parameter; from here url holds the content URI string
				// returned by MediaStore, not the source address.
				String url = null;
				try {
					// The title is empty and the description is "torvivex"; any exception is
					// swallowed and leaves url null, which leads to message 4102.
					url = MediaStore.Images.Media.insertImage(mContext
							.getContentResolver(), sFPath, "", "torvivex");
				} catch (Exception e) {
				}
				if (url != null) {
					// 获取图片路径
					copyPath = CommonUtil.uri2path(mContext, Uri.parse(url));
					// 拷贝成功
					Message msg = handler.obtainMessage(4099, copyPath);
					// The copied file's path travels in the message's obj field, converted from
					// the content URI by uri2path.
					handler.sendMessage(msg);
					// Asks the media scanner to scan the copy, so gallery apps show it.
					mContext.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(copyPath))));
				} else {
					// 拷贝失败
					handler.sendEmptyMessage(4102);
				}
				return 0;
			}
		});
		task.execute(0);
	}

}
