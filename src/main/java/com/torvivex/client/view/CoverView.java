package com.torvivex.client.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torvivex.client.activity1434.MainActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.service.CoverService;

/**
 * 封面: shows the cached cover picture, then opens the main screen on a tap or after a delay.
 */
public class CoverView extends BaseView {

	private static final long SHOW_TIME = 3000;
	private ImageView cover_img;
	private boolean isGone = false;// 已进入主界面
	private Handler handler = new Handler();

	private Runnable goMain = new Runnable() {
		@Override
		public void run() {
			goMain();
		}
	};

	public void setView() {
		mActivity.setContentView(R.layout.cover);
		cover_img = (ImageView) mActivity.findViewById(R.id.cover_img);
		Bitmap cover = CoverService.getInstance().getCover();
		if (cover != null) {
			// Without a cached cover, the layout's own image stays.
			cover_img.setImageBitmap(cover);
		}
		mActivity.findViewById(R.id.cover_layout).setOnClickListener(this);
		// The main screen opens after SHOW_TIME (3 s) unless a tap comes first.
		handler.postDelayed(goMain, SHOW_TIME);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cover_layout) {
			goMain();
		}
	}

	private void goMain() {
		// A tap and the timer may both arrive; only the first opens the main screen.
		if (isGone) {
			return;
		}
		isGone = true;
		// Drops the pending timer when a tap came first.
		handler.removeCallbacks(goMain);
		onStartActivity(mContext, MainActivity.class);
	}

	public void myGc() {
		// Removes the timer so it cannot open the main screen after this view has been released.
		handler.removeCallbacks(goMain);
		if (cover_img != null) {
			cover_img.setImageBitmap(null);
		}
		// The cover is shown once per start, so the service no longer needs to hold it.
		CoverService.getInstance().setCover(null);
	}
}
