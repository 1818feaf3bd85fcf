/*
 * Lets the user pick their current address or a nearby place, and returns the choice to the
 * calling activity. The flow starts with the location client. The first fix builds a row for the
 * current address, stores the city and requests nearby places. onReceivePoi parses the places JSON
 * and setPoiList shows the address row followed by the places. A keyword search in the stored city
 * puts its hits in front of the existing rows. Tapping a row saves the "location" preference as
 * "yes" and returns the address, while the delete button saves "no" and returns delete=true. The
 * Handler switches the loading view on and off around these asynchronous steps.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.adapter.LocationPoiAdapter;
import com.torvivex.client.bean.LocPoiBean;
import com.torvivex.client.bean.LocPoiListBean;
import com.torvivex.client.config.TorvivexApplication;
import com.torvivex.client.location.ImpMKGeneralListener;
import com.torvivex.client.location.ImpMKSearchListener;
import com.torvivex.client.location.Location;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationView extends BaseView implements AdapterView.OnItemClickListener{
	private EditText nearSearch = null;   // nearby search input
	private ListView poiList = null;      // POI list
	private boolean deleteLoc = false;                    // whether the user removed the location
	private Location mylocation = null;   // location client
	/**
	 * Row for the current address, placed first by setPoiList. It stays null until a location fix
	 * arrives.
	 */
	private LocPoiBean locPoiBean = null;
	private List<LocPoiBean> listLocPoi = new ArrayList<LocPoiBean>();
	private String city = null;              // city of the current position
	private String selectAddress = null;     // chosen address
	private MKSearch mSearch = null;	     // POI search
	private MyLocationListener myLocListener = new MyLocationListener();
	private LocationPoiAdapter adapter = null;
	/**
	 * Kept so the selection flag on the previously tapped row can be hidden when another row is
	 * chosen or the location is removed.
	 */
	private View locSelecItem;      // currently selected list item
	
	@Override
	public void initView(Context context) {
		super.initView(context);
		// the map manager must be initialized before the search is used
		TorvivexApplication app = (TorvivexApplication)mActivity.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(context.getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new ImpMKGeneralListener(mContext.getApplicationContext()));
		}
		
		mActivity.setContentView(R.layout.location_activity);
		mActivity.findViewById(R.id.location_start_search).setOnClickListener(this);
		nearSearch = (EditText)mActivity.findViewById(R.id.search_mylocation);
		poiList = (ListView)mActivity.findViewById(R.id.mylocation_poi_list);
		// An empty list until the address and places come, so search hits that come first have
		// a list to join.
		adapter = new LocationPoiAdapter(mContext, listLocPoi);
		poiList.setAdapter(adapter);
		poiList.setOnItemClickListener(this);
		TextView delLoc = (TextView)mActivity.findViewById(R.id.send);
		delLoc.setText(R.string.del_mylocation);
		delLoc.setBackgroundResource(R.drawable.btn_lbs_deleloc_selector);
		delLoc.setOnClickListener(this);

		mylocation = new Location(mContext, myLocListener);
		mylocation.startLocation();
		
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MyImpMKSearchListener());
		
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView)mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setText(R.string.mylocation);
		load_layout = (LinearLayout)mActivity.findViewById(R.id.load_layout);  	
		load_pb = (ProgressBar)mActivity.findViewById(R.id.load_pb);  	
		load_tv = (TextView)mActivity.findViewById(R.id.load_tv);  	
		load_layout.setOnClickListener(this);
		switchTheme();
		
		// Loading stays visible until setPoiList or a search result sends message 4.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			goBack();
			break;
		case R.id.location_start_search:
			String str = nearSearch.getText().toString();  // search keyword
			// An empty keyword does nothing. The search uses the city from the last fix, and its
			// answer lands in onGetPoiResult, which ends the loading view.
			if (!TextUtils.isEmpty(str)) {
				mSearch.poiSearchInCity(city, str);
				handler.sendEmptyMessage(1);
			}
			break;
		case R.id.send:
			// The flag marks the result as a removal, so the caller gets delete=true together with
			// whatever selectAddress holds at that moment.
			deleteLoc = true;
			if (locSelecItem != null) {
				locSelecItem.findViewById(R.id.location_select_flag).setVisibility(View.GONE);
			}
			SharedPreUtil.saveSetUpInfo(mContext,"location","no");
			goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Loading state: 1 loading, 2 error, 4 done.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showLoadingView();
				break;
					
				case 2:
					loadingErrorView();
				break;
				
				case 4:
					dismissLoadingView();
				break;
			}
			
		}

	};
	
	
	/**
	 * Shows the current address followed by the nearby POIs.
	 */
	public void setPoiList(LocPoiListBean locPoiListBean){
		// Loading is dismissed first. A fresh list and adapter then replace the previous ones, so
		// hits merged in by an earlier search are not carried over.
		handler.sendEmptyMessage(4);
		listLocPoi = new ArrayList<LocPoiBean>();
		listLocPoi.add(locPoiBean);
		listLocPoi.addAll(locPoiListBean.getP());
		adapter = new LocationPoiAdapter(mContext, listLocPoi);
		poiList.setAdapter(adapter);
		poiList.setOnItemClickListener(this);
	}
	
	/**
	 * Stops location updates.
	 */
	public void destroyView() {
		if(mylocation!=null){
			mylocation.stopLocation();
		}
	}
	
	/**
	 * Returns the chosen address to the calling activity.
	 */
	private void goBack() {
		// A null address is normalised to an empty string, so the "adress" extra is never null.
		if (selectAddress == null || "".equals(selectAddress)) {
			selectAddress = "";
		}
		Intent backIntent = new Intent();
		backIntent.putExtra("adress", selectAddress);
		backIntent.putExtra("delete", deleteLoc);
		// The result must be set before finish so the calling activity receives the extras.
		mActivity.setResult(Activity.RESULT_OK, backIntent);
		mActivity.finish();
		onBackTransition();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreUtil.saveSetUpInfo(mContext,"location","yes");
		LocPoiBean locPoiBean = (LocPoiBean) adapter.getItem(position);
		// Concatenating a null field yields the text "null", which is then stripped. For example,
		// a null address and the name "Park" give "nullPark", which becomes "Park". The
		// current-address row always has a null name, because onReceiveLocation sets only its
		// address.
		selectAddress = locPoiBean.getAddr()  + locPoiBean.getName();
		if(selectAddress.contains("null")){
			selectAddress = selectAddress.replace("null", "").trim();
		}else {
			selectAddress = selectAddress.trim();
		}
		
		deleteLoc = false;
		// The previous row's flag is hidden before the new row's flag is shown, so at most one
		// visible row carries the flag.
		if (locSelecItem != null) {
			locSelecItem.findViewById(R.id.location_select_flag).setVisibility(View.GONE);
		}
		adapter.setItemSelect(position);
		locSelecItem = view;
		locSelecItem.findViewById(R.id.location_select_flag).setVisibility(View.VISIBLE);
		goBack();
	}
	
	/**
	 * Receives the current position and the POIs around it.
	 */
	private class MyLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Each fix replaces the address row. Only the address is filled in; the name,
				// phone and type stay unset.
				locPoiBean = new LocPoiBean();
				String address = location.getAddrStr();
				// null when reverse geocoding failed: the first row then shows no address, and the
				// places still come.
				if(address != null && address.contains("null")){
					address = address.replace("null", "").trim();
				}else if(address != null){
					address = address.trim();
				}
				locPoiBean.setAddr(address);
				city = location.getCity(); // used for the in-city POI search
				// Each fix triggers a request for nearby places, and the reply arrives in
				// onReceivePoi.
				mylocation.requestPoi();
			}
		}
		 	 
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				String pois = poiLocation.getPoi();
				// The SDK returns the places as a JSON string, which is mapped onto
				// LocPoiListBean. Its getP list becomes the rows that follow the address row.
				LocPoiListBean locPoiListBean =  JsonUtil.parseJson2Object(pois,LocPoiListBean.class);
				setPoiList(locPoiListBean);
			}
		}
	}
	
	/**
	 * MKSearch callbacks
	 */
	private class MyImpMKSearchListener extends ImpMKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error){
			// Loading is dismissed before the error check, so a failed search also ends the
			// loading view.
			handler.sendEmptyMessage(4);
			if (error != 0 || res == null) {
				showToastShort(R.string.sorry_had_found_nothing);
				return;
			}
			// With zero hits the list is left as it was and no message is shown.
			if (res.getCurrentNumPois()>0) {
				List<LocPoiBean> Pois = new ArrayList<LocPoiBean>();
				for (int i = 0; i < res.getCurrentNumPois(); i++) {
					MKPoiInfo mMKPoiInfo = res.getAllPoi().get(i);
					LocPoiBean locPoiBean = new LocPoiBean();
					locPoiBean.setAddr(mMKPoiInfo.address);
					locPoiBean.setName(mMKPoiInfo.name);
					locPoiBean.setTel(mMKPoiInfo.phoneNum);
					locPoiBean.setEPoiType(mMKPoiInfo.ePoiType);
					Pois.add(locPoiBean);
				}
				// Search hits go first, and the existing rows (the address row and the places)
				// follow them.
				Pois.addAll(listLocPoi);
				adapter.notifyList(Pois);
			}
		}
		
	}
}
