/*
 * Turns Baidu map SDK general callbacks into short toasts on the given context. Network-state
 * codes 2 and 3 each get a message and other codes are ignored. Any nonzero permission code is
 * reported as a key authorization error.
 */
package com.torvivex.client.location;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.torvivex.client.activity1434.R;

/**
 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
 * 
 * 
 */
public class ImpMKGeneralListener implements MKGeneralListener {
	private Context mContext;

	public ImpMKGeneralListener(Context context) {
		mContext = context;
	}

	public void onGetNetworkState(int iError) {
		// 2：网络连接错误；3：检索条件错误
		if (iError == 2) {
			Toast.makeText(mContext, R.string.your_net_word_out,
					Toast.LENGTH_SHORT).show();
		} else if (iError == 3) {
			Toast.makeText(mContext, R.string.please_input_right_searching_condition,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onGetPermissionState(int iError) {
		// Only 0 counts as success; every other permission code shows the error toast.
		if (iError != 0) {
			Toast.makeText(mContext, R.string.bai_key_approve_error,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.bai_key_approve_success,
					Toast.LENGTH_SHORT).show();
		}
	}
}
