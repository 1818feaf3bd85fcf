/*
 * Shows the user's current address followed by nearby points of interest in a list. initView
 * starts location updates with myLocListener. When a fix arrives, the listener stores the address
 * in locPoiBean and asks mylocation for POIs. The POI reply is parsed from JSON and passed to
 * setPoiList, which puts the stored address first and binds the list. Tapping a row shows that
 * row's address in a short toast.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.LocationPoiAdapter;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.bean.LocPoiListBean;
import com.torvivex.client.location.Location;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NearByMLView extends BaseView implements AdapterView.OnItemClickListener {
	//附近的摩粉布局
	private ListView mLlist = null;
	//我的位置
	private Location mylocation = null;
	//存放位置的实体
	private LocPoiBean locPoiBean = null;
	//Poi列表
	private List<LocPoiBean> listLocPoi = null;
	//定位监听
	private MyLocationListener myLocListener = new MyLocationListener();
	/**
	 * Kept so onItemClick can read rows back by position; each setPoiList call replaces it with a
	 * new adapter over the new list.
	 */
	private LocationPoiAdapter adapter = null;
	
	@Override
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.nearby_ml_activity);
		//初始化布局
		mLlist = (ListView)mActivity.findViewById(R.id.nearby_cl_list);
		//实例化定位
		mylocation = new Location(mContext,myLocListener);
		// Updates start here and keep arriving at myLocListener until destroyView stops them; the
		// listener already exists because it is built by its field initializer.
		mylocation.startLocation();
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.mylocation);
		// 加载数据界面
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	public void setView() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			default:
		}	
	}
	
	//设置Poi列表，首项为当前位置
	public void setPoiList(LocPoiListBean locPoiListBean) {
		// Message 4 makes the handler hide the loading view once a POI reply is in hand.
		handler.sendEmptyMessage(4);
		listLocPoi = new ArrayList<LocPoiBean>();
		// Row 0 is the address from the latest fix, so a reply with 5 POIs gives a list of 6 rows.
		listLocPoi.add(locPoiBean);
		listLocPoi.addAll(locPoiListBean.getP());
		adapter = new LocationPoiAdapter(mContext,listLocPoi);
		mLlist.setAdapter(adapter);
		mLlist.setOnItemClickListener(this);
	}
	/**
	 * 定位监听
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				//获取地址
				locPoiBean = new LocPoiBean();
				locPoiBean.setAddr(location.getAddrStr());
				// POIs are asked for only after a non-null fix, so locPoiBean is already set when
				// setPoiList reads it; a null fix makes no request.
				mylocation.requestPoi();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				// The POI payload is a JSON string mapped onto LocPoiListBean; a null reply leaves
				// the current list as it is.
				setPoiList(JsonUtil.parseJson2Object(poiLocation.getPoi(), LocPoiListBean.class));
			}
		}
	}

	//加载状态处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This class itself sends only 4; codes 1 and 2 show the loading and error states.
			switch (msg.what) {
			case 4:
				dismissLoadingView();
				break;
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			}
		}
	};
	
	public void destroyView() {
		// The null check covers a call made before initView created the locator.
		if(mylocation!=null){
			mylocation.stopLocation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//显示所选位置的地址
		LocPoiBean locPoiBean = (LocPoiBean) adapter.getItem(position);
		// Position 0 shows the current address, and any other position shows the chosen POI's
		// address.
		showToastShort(locPoiBean.getAddr());
	}
}
