/*
 * Clears cached forum data on a background task, first through ForumDBService and then in three
 * folders under the app's SD directory.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;

import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

public class SetUpService {
	private Context mContext;

	public SetUpService(Context context) {
		mContext = context;
	}

	public void clearCache(Handler mHandler) {

		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, mHandler);

		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] arg) throws Exception {
				// The database delete runs first; then the context and the /pic/image, /pho and
				// /tmp paths go to DataCleanManager. No message is sent from here.
				ForumDBService.delete();
				DataCleanManager.cleanApplicationData(mContext,
						FileManager.getTorvivexSDDirPath("/pic/image"),
						FileManager.getTorvivexSDDirPath("/pho"),
						FileManager.getTorvivexSDDirPath("/tmp"));
				return 0;
			}
		});

		asyncTask.execute(0);
	}
}
