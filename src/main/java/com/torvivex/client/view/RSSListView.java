/*
 * Shows a list of RSS entries for one feed id under the title passed in, and opens the detail
 * screen for a tapped entry. setView builds the screen, wires the refresh listener, creates the
 * service and starts the first refresh. Each refresh asks RSSService for the list, and the result
 * comes back as a Message to one of two handlers. Those handlers replace rssList, push it to the
 * adapter and end the refresh. Clicks read from that same rssList.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.RSSDetailActivity;
import com.torvivex.client.adapter.RSSListAdapter;
import com.torvivex.client.bean.RSSListBean;
import com.torvivex.client.service.RSSService;

import java.util.ArrayList;
import java.util.List;

public class RSSListView extends BaseView implements AdapterView.OnItemClickListener {
	private TorvivexListView rssListView;
	private RSSService rssService = null;
	private RSSListAdapter adapter = null;
	private String id = null;
	private String tt = null;
	/**
	 * Reassigned whole by the handlers on each result, so onItemClick indexes the list most
	 * recently passed to the adapter.
	 */
	private List<RSSListBean> rssList = new ArrayList<RSSListBean>();

	// ***********************handler区*********************************
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reached when the service reports on a refresh started through onGoRefresh: what 2
			// marks the list with goRefreshError, 4 swaps in the new list, and 5 only ends the
			// refresh.
			switch (msg.what) {
			case 2:
				rssListView.goRefreshError();
				break;
			case 4:
				rssList = (List<RSSListBean>) msg.obj;
				adapter.notifyList(rssList);
				rssListView.onRefreshComplete();
				break;
			case 5:
				rssListView.onRefreshComplete();
				break;
			}
		}
	};
	// ***********************handler区*********************************

	// *****************ListView接口方法***********************
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Unlike the other handler, what 2 ends the refresh without calling goRefreshError.
			case 2:
				rssListView.onRefreshComplete();
				break;
			case 4:
				rssList = (List<RSSListBean>) msg.obj;
				adapter.notifyList(rssList);
				rssListView.onRefreshComplete();
				break;
			case 5:
				rssListView.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * The two callbacks send the same request for the current id and differ only in which handler
	 * gets the result.
	 */
	private TorvivexListView.OnRefreshListener refreshListener = new TorvivexListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			rssService.getListData(refreshHandler, id);
		}

		@Override
		public void onGoRefresh() {
			rssService.getListData(handler, id);
		}
	};

	// *****************ListView接口方法***********************
	public RSSListView(Context context, String id, String tt) {
		// initView must run first because setView later uses the mActivity and mContext it sets
		// up; id and tt are only stored here and are read once setView wires the screen.
		super.initView(context);
		this.id = id;
		this.tt = tt;
	}

	public void setView() {
		mActivity.setContentView(R.layout.rss_list);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(tt);
		rssListView = (TorvivexListView) mActivity.findViewById(R.id.rss_list_view);
		rssListView.setonRefreshListener(refreshListener);
		rssListView.setOnItemClickListener(this);
		// The adapter is given rssList and the list view here, and later lists reach it only
		// through notifyList.
		adapter = new RSSListAdapter(mContext, rssList, rssListView);
		rssListView.setAdapter(adapter);
		// The service is created before goRefresh so that a refresh callback never sees a null
		// rssService.
		rssService = new RSSService(mContext);
		rssListView.goRefresh();
		switchTheme();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position runs one ahead of rssList, so position 1 reads rssList.get(0).
		RSSListBean rss = rssList.get(position - 1);
		Intent i = new Intent(mContext, RSSDetailActivity.class);
		i.putExtra("id", rss.getId());
		i.putExtra("title", tt);
		mContext.startActivity(i);
		this.onGoTransition();

	}
}
