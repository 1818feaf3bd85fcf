/*
 * Snaps a font-size seek bar to one of three positions when the user releases it and saves the
 * matching size code through SharedPreUtil.
 */
package com.torvivex.client.listener;

import android.content.Context;
import android.widget.SeekBar;

import com.torvivex.client.util.SharedPreUtil;

/*
 * 字体大小拖动函数
 */
public class MySeekBarChangeListerner implements SeekBar.OnSeekBarChangeListener {

	private Context mContext;
	private int seekBarCurrent;// 记录seekbar的整型数据

	public MySeekBarChangeListerner(Context context) {
		mContext = context;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only records the value; nothing is saved until the touch stops.
		this.seekBarCurrent = progress;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// Example: releasing at 40 falls in 34..66, so the bar jumps to 50 and "m" is saved; below
		// 34 gives 6 and "l"; 67 and up gives 94 and "h".
		if (seekBarCurrent < 34) {
			seekBar.setProgress(6);
			SharedPreUtil.saveDetailTxContentSize(mContext, "l");
		} else if (34 <= seekBarCurrent && seekBarCurrent < 67) {
			seekBar.setProgress(50);
			SharedPreUtil.saveDetailTxContentSize(mContext, "m");
		} else {
			seekBar.setProgress(94);
			SharedPreUtil.saveDetailTxContentSize(mContext, "h");
		}
	}

}
