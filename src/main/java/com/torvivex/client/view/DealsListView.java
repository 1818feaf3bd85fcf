/*
 * Shows a list of items fetched by PlazaListService and lets the user search it or sort it by
 * distance from their current position. Requests hand mHandler to the service, and each reply
 * comes back into handleMessage as a message code. The handler swaps the adapter's data and
 * switches between the list and the status bar through loadedSucc and loadedFail. The nearby mode
 * is built on the device: the Baidu location callback measures each loaded item's distance, sorts
 * the results and posts them to the same handler. IS_REQUEST_DATA blocks the title-bar buttons
 * while a request is out, and EXIT, set by myGc, makes the handler ignore late replies.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity1434.DealsContentActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;
import com.torvivex.client.adapter.PlazaListAdapter;
import com.torvivex.client.bean.PlazaItemBean;
import com.torvivex.client.bean.PlazaListBean;
import com.torvivex.client.location.Location;
import com.torvivex.client.location.MDBYPoint;
import com.torvivex.client.service.PlazaListService;
import com.torvivex.client.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: DealsListView.java
 * </p>
 * <p>
 * Description: 资讯模块列表页面
 * </p>
 */
public class DealsListView extends BaseView implements
		AdapterView.OnItemClickListener {

	View mMainView = null;
	View mTitleBar = null;
	TextView mTitle = null;
	ImageView mBackIV = null;
	ImageView mSearchIV = null;
	ImageView mLocationIV = null;
	View mSearchBarView = null;
	EditText mSearchInputET = null;
	ImageView mToSearchIV = null;
	ListView mDataListLV = null;
	View mLoadDataView = null;
	ProgressBar mLoadDataPB = null;
	TextView mLoadDataStatusTV = null;

	/**
	 * Shared loader; requestData and the search button pass it mHandler so it can report back.
	 */
	PlazaListService mService = null;
	String mId = null;
	String mTitleStr = null;
	PlazaListAdapter mAdapter = null;
	/**
	 * True from requestData or showLoading until loadedSucc or loadedFail runs; while it is true,
	 * the location and search title buttons do nothing.
	 */
	boolean IS_REQUEST_DATA = true;
	/**
	 * Set only by myGc; once it is true, handleMessage drops every message, so a late reply
	 * touches no views.
	 */
	boolean EXIT = false;
	List<PlazaItemBean> mPlazaItemList = null;
	List<PlazaItemBean> mSearchResultList = null;
	
	//是否显示附近信息
	boolean ISSHOWABOUT = false;
	
	//用户当前位置
	private Location mLocation = null;
	
	//附近的信息列表
	List<MDBYPoint> mAboutList = null;

	/**
	 * Code 769 is posted by mLocListener in this file; the other codes are not sent from this
	 * file. Codes not listed fall through the switch and change nothing.
	 */
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!EXIT) {
				switch (msg.what) {
				case 2: // 网络访问错误
					loadedFail(mContext.getResources().getString(
							R.string.load_error_or_nodata));
					break;
				case 261: // 请求成功
					PlazaListBean data = (PlazaListBean) msg.obj;
					loadedSucc();
					if (data != null && data.getData() != null
							&& data.getData().size() != 0) {
						// The full list is kept because clearing the search box, the back button
						// in nearby mode and the distance pass all read it again.
						mPlazaItemList = data.getData();
						mAdapter.setData(mPlazaItemList, null);
					} else {
						loadedFail(mContext.getResources().getString(
								R.string.no_data));
					}
					break;
				case 517: // 搜索到结果
					PlazaListBean searchData = (PlazaListBean) msg.obj;
					loadedSucc();
					if (searchData != null && searchData.getData() != null
							&& searchData.getData().size() != 0) {
						mSearchResultList = searchData.getData();
						// Search hits replace what the adapter shows, but mPlazaItemList is left
						// alone so it can be restored.
						mAdapter.setData(mSearchResultList, null);
					} else {
						loadedFail(mContext.getResources().getString(
								R.string.search_no_data));
						// loadedFail does not change the list's visibility, so the list is hidden
						// here to keep old rows from showing under the no-result text.
						mDataListLV.setVisibility(View.GONE);
					}
					break;
				case 514: // 无搜索结果
					loadedFail(mContext.getResources().getString(
							R.string.search_no_data));
					break;
				//获取附近信息成功
				case 769:
					loadedSucc();
					// Marks nearby mode; the back button checks this flag to restore the normal
					// list instead of leaving the screen.
					ISSHOWABOUT = true;
					mTitle.setText("附近信息");
					mAboutList = (List<MDBYPoint>) msg.obj;
					if (mAboutList != null && mAboutList.size() != 0) {
						// The adapter gets both lists: the sorted points carry indexes into
						// mPlazaItemList, which is how each nearby entry maps back to its item.
						mAdapter.setData(mPlazaItemList, mAboutList);
					}else {
						loadedFail("没有找到附近的信息");
						mDataListLV.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public DealsListView(Activity activity) {
		super.initView(activity);
		// The service is created here, before initView, because initView calls requestData
		// straight away.
		mService = new PlazaListService(activity);
	}

	/**
	 * 初始化界面元素应用主题模板中的图片，颜色等<br>
	 */
	public void initView(View mainView, String title, String id) {
		// Must run once after construction; the click handling and theming below assume these
		// views have been found.
		mMainView = mainView;
		mId = id;
		mTitleStr = title;
		mTitleBar = mMainView.findViewById(R.id.deals_list_title_bar);

		mTitle = (TextView) mMainView.findViewById(R.id.deals_list_title_text);
		mTitle.setText(title);

		mBackIV = (ImageView) mMainView.findViewById(R.id.deals_list_title_back);
		mBackIV.setOnClickListener(this);

		mSearchIV = (ImageView) mMainView
				.findViewById(R.id.deals_list_title_search);
		mSearchIV.setOnClickListener(this);
		
		mLocationIV = (ImageView) mMainView
				.findViewById(R.id.deals_list_title_location);
		mLocationIV.setOnClickListener(this);

		mSearchBarView = mMainView
				.findViewById(R.id.deals_list_search_bar_view);
		mSearchBarView.setVisibility(View.GONE);
		mSearchInputET = (EditText) mMainView
				.findViewById(R.id.deals_list_search_bar_input);
		mSearchInputET.addTextChangedListener(mSearchKeyTextChanage);
		mToSearchIV = (ImageView) mMainView
				.findViewById(R.id.deals_list_search_bar_tosearch);
		mToSearchIV.setOnClickListener(this);

		mDataListLV = (ListView) mMainView
				.findViewById(R.id.deals_list_listView);
		mDataListLV.setVisibility(View.GONE);

		mLoadDataView = mMainView
				.findViewById(R.id.deals_list_load_data_status_bar);
		mLoadDataPB = (ProgressBar) mMainView
				.findViewById(R.id.deals_list_load_data_progressBar);
		mLoadDataStatusTV = (TextView) mMainView
				.findViewById(R.id.deals_list_load_data_result);

		// Registered so that theme changes call switchTheme again; myGc removes it. switchTheme is
		// called only after every view it paints has been looked up above.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();

		requestData();

		mAdapter = new PlazaListAdapter(mContext, mDataListLV);

		mDataListLV.setAdapter(mAdapter);
		
		// Item clicks go to onItemClick, which takes the item from the nearby list or from the
		// adapter.
		mDataListLV.setOnItemClickListener(this);
	}

	/**
	 * @Title: requestData
	 * @Description:请求数据
	 */
	public void requestData() {
		// Blocks the location and search title buttons until a reply reaches loadedSucc or
		// loadedFail.
		IS_REQUEST_DATA = true;
		mService.initData(mHandler, mId);
		loading();
	}

	/**
	 * @Title: loading
	 * @Description: 加载中显示
	 */
	private void loading() {
		// Only disables search; showLoading is what shows the progress bar and status text.
		mSearchIV.setEnabled(false);
	}

	/**
	 * @Title: loadedSucc
	 * @Description: 加载成功后显示
	 */
	private void loadedSucc() {
		mSearchIV.setEnabled(true);
		// Clears the busy flag so the title buttons work again.
		IS_REQUEST_DATA = false;
		mDataListLV.setVisibility(View.VISIBLE);
		mLoadDataView.setVisibility(View.GONE);
	}

	/**
	 * @Title: loadedFail
	 * @Description: 加载失败后显示
	 * @param re
	 */
	private void loadedFail(String re) {
		mSearchIV.setEnabled(true);
		IS_REQUEST_DATA = false;
		
		// The status bar is reused for messages, so the spinner is hidden and the text replaced.
		mLoadDataPB.setVisibility(View.GONE);
		mLoadDataView.setVisibility(View.VISIBLE);
		mLoadDataStatusTV.setText(re);
	}
	
	
	/**
	 * @Title: showLoading
	 * @Description: 加载中显示
	 * @param str
	 */
	private void showLoading(String str) {
		loading();
		// Sets the busy flag itself, since search and location go through here rather than through
		// requestData.
		IS_REQUEST_DATA = true;
		mLoadDataStatusTV.setText(str);
		mLoadDataPB.setVisibility(View.VISIBLE);
		mDataListLV.setVisibility(View.GONE);
	}

	/**
	 * 监听标题栏及搜索按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.deals_list_title_back:
			// In nearby mode, back means leaving that mode. The title and both title buttons come
			// back, and the adapter returns to the full list, or the no-data message shows if
			// nothing was loaded.
			if (ISSHOWABOUT) {
				ISSHOWABOUT = false;
				mAboutList = null;
				mTitle.setText(mTitleStr);
				mLocationIV.setVisibility(View.VISIBLE);
				mSearchIV.setVisibility(View.VISIBLE);
				if (mPlazaItemList != null && mPlazaItemList.size() > 0) {
					mAdapter.setData(mPlazaItemList, null);
					loadedSucc();
				}else{
					loadedFail(mContext.getResources().getString(
							R.string.no_data));
				}
			}else {
				// Outside nearby mode, back closes the screen.
				mActivity.onBackPressed();
				onBackTransition();
			}
			break;
		case R.id.deals_list_title_location:
			if (!IS_REQUEST_DATA) {
				showAbout();
			}
			break;
		case R.id.deals_list_title_search:
			if (!IS_REQUEST_DATA) {
				onClickSearchBtn();
			}
			break;
		case R.id.deals_list_search_bar_tosearch:
			// Read before onClickSearchBtn, which here hides the bar that is already open. A blank
			// or whitespace-only key only closes the bar and sends no search.
			String key = mSearchInputET.getText().toString();
			onClickSearchBtn();
			if (key != null && key.trim().length() > 0) {
				showLoading(mContext.getResources().getString(R.string.search_ing));
				mService.search(mHandler, mId, key);
			}
			break;
		default:
			break;
		}
		// Every click is passed on after the local handling.
		super.onClick(v);
	}
	
	/**
	 * 获取用户当前位置
	 */
	private void showAbout() {
		showLoading("正在查看附近的信息...");
		// The title buttons stay hidden for the whole of nearby mode and come back only through
		// the back button.
		mLocationIV.setVisibility(View.INVISIBLE);
		mSearchIV.setVisibility(View.INVISIBLE);
		mSearchBarView.setVisibility(View.GONE);
		// A new locator is made for each request; mLocListener stops it once the first position
		// arrives.
		mLocation = new Location(mContext, mLocListener);
		mLocation.startLocation();
	}

	/**
	 * 监听搜索按钮事件
	 * @Title: onClickSearchBtn
	 */
	private void onClickSearchBtn() {
		if (mSearchBarView.getVisibility() == View.VISIBLE) {
			mSearchBarView.setVisibility(View.GONE);
		} else {
			mSearchBarView.setVisibility(View.VISIBLE);
			int index = 0;
			// When the bar opens, the cursor goes to the end of any existing text; for example,
			// "abc" puts it at position 3.
			if (mSearchInputET.getText().toString() != null) {
				index = mSearchInputET.getText().toString().length();
			}
			mSearchInputET.setSelection(index);
			mSearchInputET.requestFocus();
		}
	}

	/**
	 * 切换主题入口函数
	 */
	@Override
	public void switchTheme() {
		super.switchTheme();

		// Colors and the button background are looked up by key from the current theme on each
		// call, so a theme switch repaints these views.
		int titleBarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);
		int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
		mTitle.setTextColor(titleColor);
		mBackIV.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
		mSearchIV.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
		mLocationIV.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
	}

	/**
	 * 搜搜框文本修改事件监听内部类
	 */
	TextWatcher mSearchKeyTextChanage = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			// Clearing the search box restores the full list without a new request, provided a
			// list has loaded.
			if ((key == null || key.length() == 0) && mPlazaItemList != null) {
				loadedSucc();
				mAdapter.setData(mPlazaItemList, null);
			}
		}
	};

	/**
	 * 监听选项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//获取选中项数据
		PlazaItemBean bean = null;
		// In nearby mode, the clicked position indexes the sorted point list, and each point's id
		// is its item's index in mPlazaItemList. For example, if the point ids sort as [2, 0, 1],
		// tapping row 0 opens item 2.
		if (mAboutList != null) {
			bean = mPlazaItemList.get(mAboutList.get(position).getId());
		}else {
			// the list shown: the search hits after a search
			bean = (PlazaItemBean) mAdapter.getItem(position);
		}
		if (bean != null) {
			//获取页面类型type（1-普通文章内容页；2-帖子内容页）
			int type = Integer.valueOf(bean.getType());
			Intent intent = new Intent();
			//如果type=2,为帖子内容  type=1,为内容文章详情页
			if (type == 2) {
				intent = new Intent(mContext, ThreadDetailActivity.class);
				intent.putExtra("urls", bean.getUrl());
			}else {
				intent.setClass(mContext, DealsContentActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("title", bean.getTitle());
			}
			mContext.startActivity(intent);
			onGoTransition();
		}
	}

	/**
	 * 垃圾回收方法<br>
	 */
	public void myGc() {
		// Ends this view's life: theme callbacks stop, and EXIT makes the handler ignore any reply
		// still on its way.
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		EXIT = true;
	}
	
	/**
	 * 百度定位监听器
	 */
	private BDLocationListener mLocListener = new BDLocationListener() {
		
		@Override
		public void onReceivePoi(BDLocation bdLocation) {
			
		}
		
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			//获取结果后，调用停止定位方法
			mLocation.stopLocation();
			// Nothing is posted when the location is null.
			if (bdLocation != null) {
				//获取当前用户经纬度
				double lat = bdLocation.getLatitude();
				double lon = bdLocation.getLongitude();
				int size = 0;
				if (mPlazaItemList != null) {
					size = mPlazaItemList.size();
				}
				// This is a local list; the field with the same name is set only when the handler
				// receives message 769.
				List<MDBYPoint> mAboutList = new ArrayList<MDBYPoint>();
				for (int i = 0; i < size; i++) {
					PlazaItemBean bean = mPlazaItemList.get(i);
					MDBYPoint mdbyPoint = new MDBYPoint();
					// The id records the item's index in mPlazaItemList, so the order can change
					// while each point still finds its item.
					mdbyPoint.setId(i);
					if (bean.getLat() == null || bean.getLat().length() == 0) {
						// Items without a latitude get the largest int as their distance, so the
						// sort puts them last.
						mdbyPoint.setRadius(Integer.MAX_VALUE);
					}else {
						// Coordinates are parsed as float and widened to double;
						// LocationUtil.getDistance returns the distance as an int.
						double latt = Float.valueOf(bean.getLat());
						double lonn = Float.valueOf(bean.getLng());
						int len = LocationUtil.getDistance(lat, lon, latt, lonn);
						mdbyPoint.setRadius(len);
					}
					
					mAboutList.add(mdbyPoint);
				}
				//开始排序
				int cont = mAboutList.size();
				// Bubble sort by ascending radius. For example, radii [500, MAX, 120] become [120,
				// 500, MAX] after two passes. The comparison is strict, so equal radii keep their
				// order.
				for (int i = 0; i < cont-1; i++) {
					for (int j = 0; j < cont-i-1; j++) {
						if (mAboutList.get(j).getRadius() > mAboutList.get(j+1).getRadius()) {
							MDBYPoint p = mAboutList.get(j);
							mAboutList.set(j, mAboutList.get(j+1));
							mAboutList.set(j+1,p);
						}
					}
				}
				//抛出结果
				Message msg = mHandler.obtainMessage();
				msg.what = 769;
				msg.obj = mAboutList;
				msg.sendToTarget();
			}
		}
	};
}
