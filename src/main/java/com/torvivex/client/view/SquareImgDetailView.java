/*
 * Shows the detail list for one square image entry. initView sets the layout, the title and the
 * loading widgets, and setView asks the SquareImgDetailService singleton for the data of mId.
 * Replies come back on handler, which shows the loading view, fills the list with a new adapter or
 * shows the error view. Tapping that error view calls setView again. initView must run before
 * setView because handler uses the list and context that initView sets.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.SquareImgDetailAdapter;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.service.SquareImgDetailService;

import java.util.List;

/**
 * 
 * @ClassName SquareImgDetailView
 * @Description 广场美图详情
 */
public class SquareImgDetailView extends BaseView {
	private ListView lv = null;

	private List<SquareImgDetailBean> listData = null;

	private SquareImgDetailAdapter adapter = null;
	private String mId;
	private int optionId = 0;

	public SquareImgDetailView() {
		super();
	}

	public void initView(Context context, String id, int optionId) {
		super.initView(context);
		mId = id;
		this.optionId = optionId;
		mActivity.setContentView(R.layout.square_img_detail);
		lv = (ListView) mActivity.findViewById(R.id.list_detail);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);

		title = (TextView) mActivity.findViewById(R.id.title_text);
		// Only optionId 1 selects the meng_img title. Any other value, including the default 0,
		// shows jiong_img.
		if(optionId == 1){
			title.setText(R.string.meng_img);
		}else{
			title.setText(R.string.jiong_img);
		}

		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	/**
	 * initService runs on every request, including retries from load_layout, before initData
	 * starts the load.
	 */
	public void setView() {
		SquareImgDetailService service = SquareImgDetailService.getInstance();
		// 初始化
		service.initService(mContext);
		// 初始化数据
		service.initData(handler, mId);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 4:// 获取详情成功
				dismissLoadingView();
				// A fresh adapter is built on each success, so a retry replaces the list rather
				// than adding to it.
				listData = (List<SquareImgDetailBean>) msg.obj;
				adapter = new SquareImgDetailAdapter(mContext, listData, lv,
						mId);
				lv.setAdapter(adapter);
				break;
			case 5:// 获取详情失败
				loadingErrorView();
				break;
			}
		}
	};

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			setView();
			break;
		default:
			break;
		}
	}
}
