/*
 * Builds a news screen: a list header with a swiping ad gallery, dot indicators and an ad title,
 * fed by AdService, above a pull-to-refresh post list fed by RigthService. initView wires the
 * header, the list and the first ad request, and it must run before setView, which uses listView.
 * setView then shows an empty list and starts the first post load, which reports back through
 * handler. A pull-to-refresh reloads ads and posts through refreshHandler. Tapping an ad opens
 * ThreadDetailActivity or a browser; tapping a post marks it read, records it in the database and
 * opens its detail page.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.AdGalleryAdapter;
import com.torvivex.client.adapter.RightListAdapter;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.config.Global;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.RigthService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 右边列表视图
 * 
 */
public class RightListView extends BaseView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Set only in setView; refreshListener also uses it, so a refresh before setView would fail,
	 * but refresh stays disabled until handler gets its first non-loading message.
	 */
	private RigthService 						rigthService; 
	/**
	 * Replaced by every successful load, whether it is the first load or a refresh.
	 */
	private PostsDataBean						postsData = null;
	private PullToRefreshRightListView 			listView; 
	private ViewPager							viewPager;
	private RightListAdapter 					rightListAdapter;
	private RecommendGallery 					recommend_gallery = null;			//推荐条								
	/**
	 * Null until the first ad callback that has data; onItemClick and onItemSelected on the
	 * gallery only fire once it exists.
	 */
	private AdGalleryAdapter 					galleryAdapter = null;
	
	private LinearLayout						headerView;							//ListView头部布局
	private RadioGroup 							title_point;						//标题点
	private RelativeLayout 						recommend_layout;
	private TextView							recommend_title;					//推荐文字
	
	/**
	 * 初始化
	 * @param context
	 * @param view
	 * @param mainView
	 */
	public void initView(Context context, ViewPager view, View mainView) {
		super.initView(context);
		viewPager = view;
		
		headerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.right_list_header, null);
		recommend_layout = (RelativeLayout) headerView.findViewById(R.id.recommend_layout);
		title_point = (RadioGroup) headerView.findViewById(R.id.title_point);
		recommend_title = (TextView) headerView.findViewById(R.id.recommend_title);
		
		recommend_gallery = (RecommendGallery) headerView.findViewById(R.id.recommend_gallery);
		// Gap between gallery items, in the units Gallery.setSpacing uses.
		recommend_gallery.setSpacing(6);//设置图片之间的间隙
		recommend_gallery.setPager(viewPager);
		recommend_gallery.setOnItemClickListener(this);
		recommend_gallery.setOnItemSelectedListener(this);
		// Item-selected callbacks, which move the dot and the title, then fire once a fling
		// settles rather than for each item it passes.
		recommend_gallery.setCallbackDuringFling(false);
		recommend_gallery.setFocusable(false);
		
		// The loading, error and progress views live in the list header, so BaseView's loading
		// states show inside the list.
		load_layout = (LinearLayout) headerView.findViewById(R.id.right_load_data);
		load_pb = (ProgressBar) headerView.findViewById(R.id.right_load_pb);
		load_tv = (TextView) headerView.findViewById(R.id.right_load_tv);
		
		listView = (PullToRefreshRightListView) mainView.findViewById(R.id.right_list);
		listView.addHeaderView(headerView);
		listView.setonRefreshListener(refreshListener);
		// Turned on by handler once the first load reports anything other than code 1.
		listView.setRefreshable(false);
		listView.setOnItemClickListener(this);
		listView.setLongClickable(true);
		listView.setFocusable(false);
		
		// false marks the load as not user-initiated; onRefresh passes true.
		setHeaderView(false);//设置文章列表头部视图
		
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	/**
	 * 切换主题
	 */
	@Override
	public void switchTheme() {
		super.switchTheme();
	}

	/**
	 * 设置页面
	 */
	public void setView() {
		// Shows an empty list while the service loads; an existing adapter is emptied the same way
		// on a retry.
		List<Map<String, Object>> postsList = new ArrayList<Map<String,Object>>();
		if(rightListAdapter == null){
			rightListAdapter = new RightListAdapter(mContext,postsList);
			listView.setAdapter(rightListAdapter);
		}else{
			rightListAdapter.notifyList(postsList);
		}
		
		//初始化文章列表数据
		rigthService = RigthService.getInstance();
		rigthService.initService(mContext);
		// Results arrive on handler: 1 is loading, 4 is data, and 2, 5, 6 and 7 are errors or
		// messages; false marks the load as not a refresh.
		rigthService.initData(handler, false);
	}
	
	/**
	 * 设置头部
	 */
	private void setHeaderView(boolean isUserUpdate){
		AdService adService = AdService.getInstance();
		adService.initService(mContext);
		adService.showAdData(new Handler(), isUserUpdate, Global.AD_PUSH, new AdService.AdDataCallback() {
			@Override
			public void getAdData(AdListBean adListBean) {
				// The header only changes when at least one ad arrives; with no data the previous
				// state is left as it is.
				if(recommend_gallery != null && adListBean != null && adListBean.getData() != null && adListBean.getData().size() >= 1){
					recommend_layout.setVisibility(View.VISIBLE);
					if(galleryAdapter == null){
						ViewGroup.LayoutParams lp = recommend_gallery.getLayoutParams();
						// Height is 60% of the screen width; for example, 720 px gives 432 px. The
						// same 0.6 ratio goes to the adapter.
						lp.height = (int)(CommonUtil.getWidthPx(mActivity) * 0.6f);
						galleryAdapter = new AdGalleryAdapter(mContext, adListBean.getData(), 
								recommend_gallery, 0.6f);
						// The selection is then moved to size*100000000, a multiple of size, so
						// position % size is 0 (the first ad) with plenty of positions on both
						// sides for endless swiping; for example, 3 ads give 300000000.
						recommend_gallery.setAdapter(galleryAdapter);
						
						//初始图移到(0)其中的位置
						recommend_gallery.setSelection(adListBean.getData().size()*100000000);
						//创建推荐点
						createRecommendTitlePoint(adListBean.getData().size());
					}else{
						// Stops the running auto-scroll before the data is swapped; it is
						// restarted below only when scrolling is enabled.
						galleryAdapter.timerCancle();
						galleryAdapter.notifyData(adListBean.getData());
						//初始图移到(0)其中的位置
						recommend_gallery.setSelection(adListBean.getData().size()*100000000);
						//创建推荐点
						createRecommendTitlePoint(adListBean.getData().size());
					}
					
					// The string "1" enables timed auto-scroll; any other value, including null,
					// stops it.
					if("1".equals(adListBean.getIsscroll())){//判断图片是否滚动
						galleryAdapter.setTimer(new Handler());
					}else{
						galleryAdapter.timerCancle();
					}
				}
			}
		});
	}
	
	/**
	 * 创建推荐点
	 * @param size
	 */
	private void createRecommendTitlePoint(int size){
		// Old dots are cleared so that repeated refreshes do not stack them.
		title_point.removeAllViews();
		title_point.clearCheck();
		for(int i=0; i<size; i++){
			RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.recommend_title_point, null);
			// Dot ids equal their index 0..size-1, matching position % size. After the loop, the
			// dot for the selected position is checked; for example, position 300000001 with 3 ads
			// checks dot 1.
			rb.setId(i);
			//设置rb的高度{控件的单位为像素}
			int w = mContext.getResources().getDimensionPixelSize(R.dimen.recommend_rb_w);
			rb.setHeight(w);
			title_point.addView(rb);
		}
		//默认为第一个选中
		((RadioButton)title_point.getChildAt(recommend_gallery.getSelectedItemPosition() % size)).setChecked(true);
		
		// Given the raw, very large gallery position, as onItemSelected is.
		AdBean ad = (AdBean) galleryAdapter.getItem(recommend_gallery.getSelectedItemPosition());
		recommend_title.setText(ad.getAdTitle());
	}
	
	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v) {
		// Re-running setView empties the list and starts a new load.
		switch(v.getId()){
			case R.id.load_layout:
				setView();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The gallery and the list share this listener, so the source is told apart by the parent.
		if(parent == recommend_gallery){
			AdBean ad = (AdBean)galleryAdapter.getItem(position);
			// The click is reported to AdService before navigation.
			AdService.getInstance().postAdCount(ad.getAdID());
			//内部页面
			if("2".equals(ad.getAdType())){
				// Ad type "2" opens inside the app; every other type is treated as an external
				// link.
				Intent intent = new Intent(mContext, ThreadDetailActivity.class);
				intent.putExtra("urls", ad.getWebUrl());
				intent.putExtra("plateName", mContext.getString(R.string.merge_home_news));
				mActivity.startActivity(intent);
				onGoTransition();
			}else{
				//外部连接
				Uri uri = null;
				// If parsing throws, uri stays null and the intent is still built with it.
				try{
					uri = Uri.parse(ad.getWebUrl());
				}catch(Exception e){}
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				
				try {
					// Tries the stock browser component first; if starting it throws, the catch
					// below falls back to a plain ACTION_VIEW that the system resolves.
					intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					mContext.startActivity(intent);
					onGoTransition();
				} catch (Exception e) {
					Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
					mContext.startActivity(intent1);
					onGoTransition();
				}
			}
		}else if(parent == listView){
			// Removes the header rows from the list position: positions below 2 subtract 1, the
			// others subtract 2. For example, 1→0, 2→0, 5→3, and 0→-1, which the range check
			// rejects.
			int i = 0;
			if((position-2) < 0){
				i = position-1;
			}else{
				i = position-2;
			}
			//去掉头部后的下标须在列表范围内
			if(i >= 0 && i <= rightListAdapter.getCount()-1){
				Map<String, Object> map = rightListAdapter.getItem(i);
				PostsBean pb = (PostsBean) map.get("pb");
				// The per-row isClick flag lives in the adapter's map, so only the first tap
				// recolors the title; it stays recolored when the row is rebound, if the adapter
				// reads the flag.
				boolean isClick = (Boolean) map.get("isClick");
				if(!isClick){
					map.put("isClick", true);
					TextView title = (TextView) view.findViewById(R.id.post_title);
					title.setTextColor(mContext.getResources().getColor(R.color.post_title_click));
				}
				//保存点击数据
				CacheBean cBean = new CacheBean();
				// The read post is keyed by its URL and stored with its text form and a timestamp
				// under type "read". The table is then trimmed by ControlTableCount with 21 for
				// that type.
				cBean.setCid(pb.getUrls());
				cBean.setJsonData(pb.toString());
				cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cBean.setType("read");
				ForumDBService.insertData(cBean);
				
				//控制数量
				ForumDBService.ControlTableCount(21, new String[]{"read"});
				//保存referer
				SharedPreUtil.saveReferer(mContext, pb.getUrls());
				
				Intent intent = new Intent(mContext, ThreadDetailActivity.class);
				intent.putExtra("urls", pb.getUrls());
				intent.putExtra("plateName", mContext.getString(R.string.merge_home_news));
				
				mActivity.startActivity(intent);
				onGoTransition();
			}
		}
		
	}
	
	/**
	 * 刷新控件的回调
	 */
	private PullToRefreshRightListView.OnRefreshListener refreshListener = new PullToRefreshRightListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Stops auto-scroll before the header reloads; setHeaderView restarts it if the new ad
			// data asks for it.
			if(galleryAdapter != null){
				galleryAdapter.timerCancle();
			}
			//重新加载头部视图
			setHeaderView(true);
			rigthService.initService(mContext);
			// The true flag marks a user refresh, and the results go to refreshHandler instead of
			// handler.
			rigthService.initData(refreshHandler, true);
		}
	};
	
	/**
	 * 刷新控件
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2 ends the refresh with a failure toast, 3 and 5 only end it, and 4 carries new
			// data.
			switch(msg.what){
				case 2:
					listView.onRefreshComplete();
					showToastLong(R.string.refresh_failure);
				break;
				case 3:
					listView.onRefreshComplete();
				break;
				case 4:
					dismissLoadingView();
					//加载数据完成
					PostsDataBean pData = (PostsDataBean) msg.obj;
					// An empty result keeps the current list and only ends the refresh.
					if(pData.getForumlist().size() < 1){
						listView.onRefreshComplete();
						break;
					}
					postsData = pData;
					if(rightListAdapter == null){
						rightListAdapter = new RightListAdapter(mContext,postsData.getForumlist());
						listView.setAdapter(rightListAdapter);
					}else{
						rightListAdapter.notifyList(postsData.getForumlist());
					}
					
					listView.onRefreshComplete();
				break;
				case 5:
					listView.onRefreshComplete();
				break;
			}
		}
	};
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message except 1 (loading started) enables pull-to-refresh, so the user can
			// retry after a load succeeds or fails.
			if(msg.what != 1){
				listView.setRefreshable(true);
			}
			switch(msg.what){
				case 1:
					showLoadingView();
				break;
				case 2:
					dismissLoadingView();
					showToastLong(R.string.load_empty_data);
				break;
				case 4:
					//加载数据完成
					dismissLoadingView();
					postsData = (PostsDataBean) msg.obj;
					if(postsData.getForumlist().size() > 0){
						// The adapter always exists here because setView creates it before
						// starting the load.
						rightListAdapter.notifyList(postsData.getForumlist());
					}else{
						showToastLong(R.string.load_empty_data);
					}
				break;
				case 5:
					loadingErrorView();
				break;
				case 6:
					dismissLoadingView();
					String message = (String) msg.obj;
					showToastShort(message);
				break;
				case 7:
					// Pull-down works here because the check above has already enabled refresh.
					loadingErrorView("网络异常！下拉重新请求数据！");
				break;
			}
		}
	};

	/**
	 * Keeps the dot and the title in step with the gallery: dot index = selected position % ad
	 * count, so position 300000002 with 3 ads checks dot 2.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		((RadioButton)title_point.getChildAt(recommend_gallery.getSelectedItemPosition() % galleryAdapter.getDataSize())).setChecked(true);
		AdBean ad = (AdBean) galleryAdapter.getItem(position);
		recommend_title.setText(ad.getAdTitle());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
