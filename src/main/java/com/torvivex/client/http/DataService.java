/*
 * Fetches or posts through HttpDataUtil and parses the JSON body into an instance of the caller's
 * template class, returning null when no body arrives. It also uploads the app's log files on a
 * background task.
 */
package com.torvivex.client.http;

import android.content.Context;
import android.text.TextUtils;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.io.File;
import java.util.HashMap;

public class DataService {

	public static Object getData(String path, Class<?> jsonTemplateClass) {
		String jsonStr = HttpDataUtil.getData(path);
		System.out.println("DataService==>getData" + jsonStr);
		Object ret = null;
		if (!TextUtils.isEmpty(jsonStr))
			ret = JsonUtil.parseJson2Object(jsonStr, jsonTemplateClass);

		return ret;
	}

	public static Object postData(String path, Class<?> jsonTemplateClass,
			HashMap<String, String> parameters) {
		String jsonStr = HttpDataUtil.postData(path, parameters);

		System.out.println("DataService==>postData" + jsonStr);
		Object ret = null;
		if (!TextUtils.isEmpty(jsonStr))
			ret = JsonUtil.parseJson2Object(jsonStr, jsonTemplateClass);

		return ret;
	}

	public static void uploadLog(final Context context) {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer... params) throws Exception {
						int ret = 0;
						// Logs live under the app's private data directory. A missing folder, or a
						// listing that is empty or null, ends the task at once with 0.
						String logPathStr = context.getApplicationInfo().dataDir
								+ "/torvivex/log";
						File logFolder = new File(logPathStr);
						if (!logFolder.exists())
							return ret;

						File[] logFiles = logFolder.listFiles();
						if (logFiles == null || logFiles.length < 1)
							return ret;

						// Files go up one at a time. A file is deleted only when the server body
						// is exactly "true", so files that fail stay for the next call.
						for (File logFile : logFiles) {
							String result = HttpDataUtil.upLoadFile(TorvivexConfig
									.getTorvivexPath("uploadLogPath"), logFile
									.getPath());

							if (result != null && "true".equals(result)) {
								logFile.delete();
							}
							// Waits one second after each file, whether or not the upload worked.
							Thread.sleep(1000);
						}

						return ret;
					}
				});
		// The 0 only fills the varargs parameter, and call() never reads it.
		asyncTask.execute(new Integer[] { 0 });
	}
}
