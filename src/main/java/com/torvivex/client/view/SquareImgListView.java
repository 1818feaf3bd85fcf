/*
 * Shows a paged, pull-to-refresh grid of square images with two tabs, each backed by its own id:
 * m_id for img_2_rb and j_id for img_1_rb. Every load goes through setView, which increments the
 * static actionId and asks the SquareImgListService singleton for a page. Replies arrive on one of
 * three handlers: handler for a first page, refreshHandler for pull-to-refresh and loadHandler for
 * the next page. picList holds the pages loaded so far, and its nowPage and totalPage decide
 * whether more can be loaded. Switching tabs clears picList and empties the adapter before
 * fetching page 1 of the other id.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.ListView2GridViewAdapter;
import com.torvivex.client.bean.SquarePicListBean;
import com.torvivex.client.service.SquareImgListService;

import java.util.ArrayList;

/**
 * 
 * @ClassName SquareImgListView
 * @Description 广场美图
 */
public class SquareImgListView extends BaseView implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup conver_rg;
	private RadioButton img_1_rb, img_2_rb;
	private PullToRefreshPostsListView list_2_grid;
	private ListView2GridViewAdapter adapter = null;
	
	private SquarePicListBean picList = null;
	
	/**
	 * Static, so the count is shared by every instance, and each request passes a new value to the
	 * service.
	 */
	public static int actionId = 0;
	private String meng_id = null;
	private String jiong_id = null;
	private int optionId = 0;

	/**
	 * @param m_id 梦
	 * @param j_id 囧
	 */
	public void initView(Context c, String m_id, String j_id, int optionId) {
		super.initView(c);
		meng_id = m_id;
		jiong_id = j_id;

		mActivity.setContentView(R.layout.square_img_list);

		list_2_grid = (PullToRefreshPostsListView) mActivity.findViewById(R.id.list_2_grid);
		list_2_grid.setonRefreshListener(refreshListener);
		list_2_grid.setonLoadListener(loadListener);
		// Load-more is cancelled here and again on every tab switch. isMoreData sets its state
		// after each page arrives.
		list_2_grid.onLoadCancle();
		conver_rg = (RadioGroup) mActivity.findViewById(R.id.conver_rg);

		img_1_rb = (RadioButton) mActivity.findViewById(R.id.img_1_rb);
		img_2_rb = (RadioButton) mActivity.findViewById(R.id.img_2_rb);

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);

		topView = (LinearLayout) mActivity.findViewById(R.id.top_view);
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
		if (optionId == 1) {
			conver_rg.check(R.id.img_2_rb);
		}else{
			conver_rg.check(R.id.img_1_rb);
		}
		conver_rg.setOnCheckedChangeListener(this);
	}

	public void setView(String imgId) {
		setView(imgId, 1,handler,false);
	}

	/**
	 * pageNum counts from 1. The first load, a refresh and a retry ask for page 1, and onLoad asks
	 * for nowPage + 1.
	 */
	public void setView(String imgId, int pageNum,Handler mHandler, boolean isRefresh) {
		actionId++;
		SquareImgListService service = SquareImgListService.getInstance();
		// 初始化
		service.initService(mContext);
		// 初始化数据
		service.getData(mHandler, imgId, pageNum, actionId, isRefresh);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_layout:
			// A retry reloads page 1 for whichever tab is checked.
			if(img_2_rb.isChecked()){
				setView(meng_id);
			}else{
				setView(jiong_id);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.img_1_rb: // 囧，梦切换
			init(0);
			setView(jiong_id);
			break;
		case R.id.img_2_rb:
			init(1);
			setView(meng_id);
			break;
		default:
			break;
		}
	}

	/**
	 * Once picList is null, a load-more attempt throws inside onLoad and ends in onLoadOver until
	 * a new first page arrives. An existing adapter is emptied rather than replaced.
	 */
	private void init(int optionId) {
		picList = null;
		list_2_grid.onLoadCancle();
		if (adapter != null)
			adapter.notifyList(new ArrayList<>(), optionId);
		System.gc();
	}
	
	/**页 是否有更多数据*/
	private void isMoreData(){
		// Example: nowPage 2 of totalPage 5 keeps load-more available. Page 5 of 5, or any
		// exception such as from a null picList or an unparsable value, ends it with onLoadOver.
		try {
			int numCurr = Integer.valueOf(picList.getNowPage());
			int numAll = Integer.valueOf(picList.getTotalPage());
			//如果当前页数小于总页数
			if (numCurr < numAll) {	
				list_2_grid.onLoadComplete();
			} else {	//此时已经加到最后一页了
				list_2_grid.onLoadOver();
			}
		}catch(Exception e) {	//抛出异常，就不执行加载更多的动作了
			list_2_grid.onLoadOver();
		}
	}
	
	/** 初始化界面数据的handler */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 加载中
				showLoadingView();
				break;
			case 4:// 获取列表成功
				dismissLoadingView();
				picList = (SquarePicListBean) msg.obj;
				
				// The tab is read when the reply arrives, so optionId follows the tab checked now,
				// not the one that made the request.
				if(img_2_rb.isChecked()){
					optionId = 1;
				}else{
					optionId = 0;
				}
				
				// The adapter is created once with two columns and is afterwards reused through
				// notifyList.
				if (adapter == null){
					adapter = new ListView2GridViewAdapter(mContext,
							picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}else{
					adapter.notifyList(picList.getData(), optionId);
				}
				
				isMoreData();
				break;
			case 5: // 获取列表失败
				loadingErrorView();
				break;
			case 2:// 加载失败
				loadingErrorView();
				break;
				
			case 4097: // title从上方滑入
				
				// Slides the title bar into place from one bar height above over 200 ms, and
				// setFillAfter keeps it there when the animation ends.
				TranslateAnimation tlAnim = new TranslateAnimation(0, 0, -titleBar.getHeight(),0);
				tlAnim.setDuration(200);  //设置动画时间
				tlAnim.setStartOffset(0);   
				tlAnim.setFillAfter(true);
				titleBar.startAnimation(tlAnim);
				break;	
				
			case 4098: // title向上滑出
				
				// The reverse of 4097: moves the bar up by its own height, and setFillAfter leaves
				// it there.
				TranslateAnimation tlAnims = new TranslateAnimation(0, 0, 0, -titleBar.getHeight());
				tlAnims.setDuration(200);  //设置动画时间
				tlAnims.setStartOffset(0);   
				tlAnims.setFillAfter(true);
				titleBar.startAnimation(tlAnims);
			    break;				
			}
		}
	};
	
	/** 刷新的handler */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// A refresh replaces picList with the fresh first page instead of appending to it.
				// It then stops the refresh indicator before updating the load-more state.
				picList = (SquarePicListBean) msg.obj;
				if(img_2_rb.isChecked()){
					optionId = 1;
				}
				if (adapter == null){
					adapter = new ListView2GridViewAdapter(mContext,
							picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}else{
					adapter.notifyList(picList.getData(), optionId);
				}
				list_2_grid.onRefreshComplete();
				isMoreData();
				break;

			case 5:
				// Codes 5 and 2 only end the refresh, and the current list and picList stay as
				// they were.
				list_2_grid.onRefreshComplete();
				break;

			case 2:
				list_2_grid.onRefreshComplete();
				break;
			}
		}
	};

	/** 加载的handler */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 4:
				
				SquarePicListBean pList = (SquarePicListBean) msg.obj;
				if(img_2_rb.isChecked()){
					optionId = 1;
				}
				//追加到已有数据
				if (picList != null && picList.getData() != null) {
					picList.getData().addAll(pList.getData());
					picList.setTotalPage(pList.getTotalPage());
					picList.setNowPage(pList.getNowPage());
					adapter.notifyList(picList.getData(), optionId);
				} else {
					picList = pList;
					adapter = new ListView2GridViewAdapter(mContext,
							picList.getData(), 2, list_2_grid, optionId);
					list_2_grid.setAdapter(adapter);
				}
				
				isMoreData();

				break;

			case 5:
				list_2_grid.onLoadError();
				break;

			case 2:
				list_2_grid.onLoadError();
				break;
			}
		}
	};

	private PullToRefreshPostsListView.OnRefreshListener refreshListener = new PullToRefreshPostsListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull always reloads page 1 of the checked tab's id and sends the reply to
			// refreshHandler.
			String imgId = jiong_id;
			if (img_2_rb.isChecked()) {
				imgId = meng_id;
			} 
			setView(imgId, 1,refreshHandler, true);
		}
	};

	private PullToRefreshPostsListView.OnLoadListener loadListener = new PullToRefreshPostsListView.OnLoadListener() {

		@Override
		public void onLoad() {
			try {
				int numCurr = Integer.valueOf(picList.getNowPage());
				int numAll = Integer.valueOf(picList.getTotalPage());
				// E.g. nowPage 2 of 4 requests page 3 through loadHandler.
				if (numCurr < numAll) {	//有更多数据可加载
					String imgId = jiong_id;
					if (img_2_rb.isChecked()) {
						imgId = meng_id;
					}
					setView(imgId, numCurr + 1, loadHandler, false);
				} else {	//已经到达最后一页
					list_2_grid.onLoadOver();
				}

			} catch (Exception e) {	//抛出异常，就不执行加载更多的动作了
				list_2_grid.onLoadOver();
			}
		}
	};

	private PullToRefreshPostsListView.OnHideOrShowListener hideOrShowListener = new PullToRefreshPostsListView.OnHideOrShowListener(){

		@Override
		public void onHideOrShowBar(int barStatus) {
			// The listener posts through handler, so the title animation runs in that handler's
			// message loop rather than inside the callback.
			if(barStatus == 1){  //title向上滑出
				handler.sendEmptyMessage(4098);
			}else{                //title从上方滑入
				handler.sendEmptyMessage(4097);
			}
			
		}
		
	};	
}
