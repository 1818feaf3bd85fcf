/*
 * Shows the star fortune list. initView sets up the title bar, the list and the loading widgets,
 * and setView asks a new StarFortuneService for the data. handler turns the reply into a list
 * adapter, a loading view or an error view. Tapping the error view calls setView again, and the
 * back button leaves through onBackPressed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.StartFortuneAdapter;
import com.torvivex.client.bean.StartDataBean;
import com.torvivex.client.service.StarFortuneService;

/**
 * 运势中心
 **/
public class StarFortuneView extends BaseView {

	private int selectId;

	private ListView startFortuneList;

	/**
	 * selectId is kept until the data arrives and is then used as the list position to scroll to.
	 */
	public void initView(Context context, int selectId) {
		super.initView(context);
		this.selectId = selectId;
		mActivity.setContentView(R.layout.star_fortune_activity);

		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.star_fortune);
		startFortuneList = (ListView) mActivity
				.findViewById(R.id.star_fortune_list);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		switchTheme();
	}

	public void setView() {
		// A new service is built for each request, including each retry.
		StarFortuneService startService = new StarFortuneService(mContext);
		startService.getStartInfo(handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载中
				showLoadingView();
				break;
			case 4:// 获取运势数据成功
				dismissLoadingView();
				StartDataBean data = (StartDataBean) msg.obj;
				// A null reply, or one whose toString is empty, leaves the list unchanged with the
				// loading view already dismissed.
				if (data != null && !"".equals(data.toString())) {
					StartFortuneAdapter adapter = new StartFortuneAdapter(
							mContext, data.getData());
					startFortuneList.setAdapter(adapter);
					// selectId is a list index, so 0 stays at the top. It is applied after the
					// adapter is set because the list has no rows before then.
					startFortuneList.setSelection(selectId);
				}
				break;
			case 2:// 加载失败
				loadingErrorView();
				break;
			}
		}
	};

	public void onClick(View v) {
		// super.onClick runs first for every click, and then btn_left and load_layout get their
		// own handling here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			setView();
			break;
		}
	}

}
