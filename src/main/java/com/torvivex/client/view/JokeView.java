/*
 * Shows the jokes for one jokeId in a list that grows a page at a time. setView asks JokeService
 * for a page, and the answers come back through handler. Message 1 means loading, 4 carries a
 * JokeDataBean, 2 means failure and 3 ends the request. Page 1 is treated as the first page, so
 * only its loading and failure show full-screen views. onScroll asks for pageNum + 1 once the last
 * row is visible, and onClick on load_layout retries that same page.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.JokeAdapter;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.service.JokeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日笑话: the joke list, 10 per page; scrolling to the end loads the next page.
 */
public class JokeView extends BaseView implements AbsListView.OnScrollListener {

	/**
	 * A page with fewer entries than this is taken as the last one.
	 */
	private static final int PAGE_SIZE = 10;// 与JokeService的limit一致
	private String jokeId;
	private ListView jokeList;
	private JokeAdapter adapter;
	private List<JokeDetailBean> jokes = new ArrayList<JokeDetailBean>();
	/**
	 * Advances only on success, so a failed page keeps its number and a retry asks for it again.
	 */
	private int pageNum = 0;// 已加载的页数
	private int loadingPage = 0;// 正在加载的页
	private boolean isLoading = false;
	private boolean hasMore = true;

	public void initView(Context context, String jokeId) {
		super.initView(context);
		this.jokeId = jokeId;
		mActivity.setContentView(R.layout.joke_activity);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.joking_everyday);

		jokeList = (ListView) mActivity.findViewById(R.id.joke_list);
		adapter = new JokeAdapter(mContext, jokes);
		jokeList.setAdapter(adapter);
		jokeList.setOnScrollListener(this);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		switchTheme();
	}

	/**
	 * 加载第pageNum页
	 */
	public void setView(int pageNum) {
		// Set before the request and cleared only by message 3, so scrolling or clicking cannot
		// start a second request meanwhile.
		isLoading = true;
		loadingPage = pageNum;
		new JokeService(mContext).getJokeInfo(handler, pageNum, jokeId);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载中
				if (loadingPage == 1) {
					showLoadingView();
				}
				break;
			case 4:// 加载成功
				dismissLoadingView();
				List<JokeDetailBean> data = ((JokeDataBean) msg.obj).getData();
				pageNum = loadingPage;
				// For example, 7 entries give false and automatic paging stops; 10 entries keep it
				// going.
				hasMore = data.size() >= PAGE_SIZE;
				jokes.addAll(data);
				adapter.notifyList(jokes);
				break;
			case 2:// 加载失败
				if (loadingPage == 1) {
					// Its load_layout click then calls setView(pageNum + 1), which is page 1 again
					// while pageNum is still 0.
					loadingErrorView();
				} else {
					// 不再自动加载，以免滚动时反复请求
					hasMore = false;
					showToastShort(R.string.load_error);
				}
				break;
			case 3:
				isLoading = false;
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑到底部时加载下一页
		if (!isLoading && hasMore && pageNum > 0 && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			setView(pageNum + 1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.load_layout && !isLoading) {// 重新加载
			setView(pageNum + 1);
		}
	}
}
