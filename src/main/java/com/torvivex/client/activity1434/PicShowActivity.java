/*
 * Full-screen picture browser that receives a picture list and the address of the picture to open,
 * finds that picture's index, then builds the gallery adapter and jumps to it. A Handler created
 * with the activity does the UI work: message 4 sets the adapter and selection, message 4097
 * updates the "n / total" counter. Selection changes go through the gallery's gListener into
 * sendGalleryMsg, which posts them with a 300 ms delay.
 */
package com.torvivex.client.activity1434;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvivex.client.adapter.PicGalleryAdapter;
import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.GalleryListener;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.view.AdGallery;

/**
 * Galley图片浏览
 * */
public class PicShowActivity extends Activity implements GalleryListener,
		AdapterView.OnItemSelectedListener {

	/** 图片集合 */
	private ImgListBean imgList = null;
	/** 试图控件 */
	private AdGallery picGallery = null;
	/** 试图控件与数据结合器 */
	private PicGalleryAdapter adapter = null;
	/** 图片数显示 */
	private TextView p_tv = null;
	/** 指定图片位置 */
	private String imgUrl;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 初始化数据
			case 4:
				int imgPos = (Integer) msg.obj;
				adapter = new PicGalleryAdapter(PicShowActivity.this, imgList,
						picGallery);
				picGallery.setAdapter(adapter);
				picGallery.setSelection(imgPos);
				break;
			// 更新当前图片序号
			case 4097:
				int p = (Integer) msg.obj;
				// Gallery positions run far past the list size, so the real index is p modulo the
				// size: with 5 pictures and position 500002, p % 5 is 2 and the text reads "3 /
				// 5". This needs message 4 to have set adapter first.
				String tx = (p % adapter.getDataSize()) + 1 + " / "
						+ adapter.getDataSize();
				p_tv.setText(tx);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_show);
		p_tv = (TextView) findViewById(R.id.p_tv);
		// The image loader's myGc runs both here and in onDestroy, around the lifetime of this
		// gallery.
		BasicAsyncImgLoader.myGc();

		Intent intent = getIntent();
		// 指定图片
		imgUrl = intent.getStringExtra("imgUrl");
		// 图片集合
		imgList = (ImgListBean) intent.getSerializableExtra("imgList");
		picGallery = (AdGallery) findViewById(R.id.pic_gallery);
		// 设置gallery属性,设定键与键之间的间隙
		picGallery.setSpacing(10);
		// 当值为false的时候，只有当fling(抛)事件结束后才回调
		picGallery.setCallbackDuringFling(false);
		picGallery.setOnItemSelectedListener(this);
		picGallery.init(this);
		// adapter的加载
		initData();
	}

	/**
	 * 数据适配
	 * */
	private void initData() {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(this, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				int imgPos = 0;
				// Counts entries until one whose getMsg equals imgUrl; if none matches, imgPos
				// ends equal to the list size, so with 5 pictures the start is 500005 and the
				// counter shows "1 / 5".
				for (PostDetailTypeBean dataBean : imgList.getImgList()) {
					if (imgUrl.equals(dataBean.getMsg())) {
						break;
					}
					imgPos++;
				}
				// The index is sent as message 4 instead of touching the gallery here, so the
				// adapter and selection are set by the handler.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				// 起始位置放大，使画廊可向两侧循环滑动
				msg.obj = (100000 * imgList.getImgList().size()) + imgPos;
				handler.sendMessage(msg);
				return 0;
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * 选择了一个图片的回调回调
	 * */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		picGallery.gListener.sendGalleryMsg(
				4097, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void sendGalleryMsg(int what, int obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasicAsyncImgLoader.myGc();
	}
}
