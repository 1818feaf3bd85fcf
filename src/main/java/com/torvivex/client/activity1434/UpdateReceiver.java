/*
 * Routes update broadcasts. For action 0x1001 it shows UpdateDialogActivity when this app's task
 * is in front, and otherwise asks UpdateService (op 3) to post an update notice. For action 0x1002
 * it opens MainActivity with that id.
 */
package com.torvivex.client.activity1434;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.util.LogUtil;

import java.util.List;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("UpdateReceiver", "onReceive");
		// A missing action_id reads as 0, which matches neither case, so such a broadcast is
		// ignored.
		int action_id = intent.getIntExtra("action_id", 0);
		switch (action_id) {
		case 0x1001: {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			String packagename = context.getPackageName();
			List<ActivityManager.RunningTaskInfo> appList3 = mActivityManager
					.getRunningTasks(1);
			if (appList3 != null && appList3.size() > 0) {
				ActivityManager.RunningTaskInfo running = appList3.get(0);
				if (packagename.equals(running.baseActivity.getPackageName())) {
					// The received intent itself is forwarded, so its action_id extra goes along
					// to the dialog. NEW_TASK is required to start an activity from a receiver's
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, UpdateDialogActivity.class);
					context.startActivity(intent);
				} else {
					openUpdateNotification(context);
				}
			} else {
				// Both "another app in front" and "no task info" fall back to the notification.
				openUpdateNotification(context);
			}
		}
			break;
		case 0x1002: {
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.putExtra("action_id", 0x1002);
			LogUtil.e("UpdateReceiver--action_id", "action_id=0x1002");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
			break;
		}
	}

	/**
	 * Starts UpdateService with op 3, which posts the tap-to-update notice.
	 */
	public void openUpdateNotification(Context context) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("op", 3);
		context.startService(intent);
	}

}
