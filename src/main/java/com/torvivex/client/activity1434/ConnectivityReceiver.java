/*
 * Reacts to each broadcast it receives by checking the network through NetHelper.HttpTest and,
 * only when that returns true, starting UpdateService with an integer extra "op" set to 5.
 */
package com.torvivex.client.activity1434;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.NetHelper;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("ConnectivityReceiver==>", "onReceive");
		if(NetHelper.HttpTest(context)){
			Intent start = new Intent(context, UpdateService.class);
			start.putExtra("op", 5);
			context.startService(start);
		}

	}

}
