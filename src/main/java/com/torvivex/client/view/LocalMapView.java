/*
 * Shows a map centred on the user's live position and draws a route from there to a destination
 * given by the caller. initView must run first: it sets up the map, starts the location client and
 * wires the buttons. Each location fix from MyLocationListener updates the position overlay,
 * recentres the map, adds markers for both points and enables the navigation button. Picking
 * walking, transit or driving in onClick calls navigation, which starts an asynchronous MKSearch.
 * MyImpMKSearchListener then replaces the map's overlays with the first route found.
 * locationGeoPoint is the shared start point: the listener writes it and navigation and
 * initOverlay read it.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.TorvivexApplication;
import com.torvivex.client.location.ImpMKGeneralListener;
import com.torvivex.client.location.ImpMKSearchListener;
import com.torvivex.client.location.Location;

public class LocalMapView extends BaseView {
	private Location mylocation = null;  // location client
	
	private MyLocationOverlay myLocationOverlay = null;
	private LocationData locData = null;
	/**
	 * Position from the latest fix, in integer microdegrees. It is null until the first fix
	 * arrives and is then used as the route start and as the user marker.
	 */
	private GeoPoint locationGeoPoint = null;
	/**
	 * Destination passed to initView, used as the route end node and the second marker.
	 */
	private GeoPoint sjGeoPoint = null;
	private MKSearch mSearch = null;	// route search
	private MyLocationListener myLocListener = new MyLocationListener();  // location callback
	private MapView mMapView = null;
	private MapController mMapController = null;
	private ItemizedOverlay<OverlayItem> mOverlay = null;
	/**
	 * Overlays for the last route drawn: transit results use transitOverlay, while walking and
	 * driving results share routeOverlay.
	 */
	TransitOverlay transitOverlay = null;
	RouteOverlay routeOverlay = null;
	private LinearLayout naviM;  // navigation method chooser
	private TextView selecNavi;  // navigation method button
	private ImageView foot;
	private ImageView bus;
	private ImageView car;
	
	public void initView(Context context,GeoPoint poi) {
		super.initView(context);
		sjGeoPoint = poi;
		// the map manager must be initialized before the map is used
		TorvivexApplication app = (TorvivexApplication)mActivity.getApplication();
		// The manager is stored on the application object and created only once. Later views,
		// including LocationView, reuse it rather than building their own.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(context.getApplicationContext());
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new ImpMKGeneralListener(mContext.getApplicationContext()));
		}
		
		mActivity.setContentView(R.layout.map_activity_layout);
		
		mMapView = (MapView) mActivity.findViewById(R.id.local_map_view);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapController.setCompassMargin(20, 40);
		mMapController.setRotation(1);
		mMapView.setBuiltInZoomControls(true);  // zoom in/out controls
		
		mylocation = new Location(mContext, myLocListener);
		mylocation.setPoiNum(0);
		locData = new LocationData();
		
		mylocation.startLocation();

		// The overlay is given locData now, while it is still empty, and is given it again by the
		// listener after each fix fills in the fields.
		myLocationOverlay = new MyLocationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		
		mSearch = new MKSearch();
		// Route results do not come back from navigation. They arrive later through this listener.
		mSearch.init(app.mBMapManager, new MyImpMKSearchListener());
		
		titleBar = (RelativeLayout) mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView)mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setText(R.string.local_navigation);
		naviM = (LinearLayout) mActivity.findViewById(R.id.local_map_navi_select);
		selecNavi = (TextView)mActivity.findViewById(R.id.send);
		selecNavi.setText(R.string.navi_method_select);
		selecNavi.setBackgroundResource(R.drawable.btn_lbs_deleloc_selector);
		selecNavi.setOnClickListener(this);
		// The button stays disabled until initOverlay runs on the first fix, so no route search
		// can start before locationGeoPoint has a value.
		selecNavi.setClickable(false);
		foot = (ImageView) mActivity.findViewById(R.id.local_map_navi_walking);
		bus = (ImageView) mActivity.findViewById(R.id.local_map_navi_bus);
		car = (ImageView) mActivity.findViewById(R.id.local_map_navi_car);
		foot.setOnClickListener(this);
		bus.setOnClickListener(this);
		car.setOnClickListener(this);

		switchTheme();
		mMapView.refresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each mode button starts a search and hides the chooser, while the send button only
		// toggles the chooser's visibility.
		switch (v.getId()) {
		case R.id.local_map_navi_walking:
			navigation(0);
			naviM.setVisibility(View.GONE);
			break;
		case R.id.local_map_navi_bus:
			navigation(1);
			naviM.setVisibility(View.GONE);
			break;
		case R.id.local_map_navi_car:
			navigation(2);
			naviM.setVisibility(View.GONE);
			break;
		case R.id.send:
			int visi = naviM.getVisibility(); // toggle the navigation method chooser
			if(visi==View.VISIBLE){
				naviM.setVisibility(View.GONE);
			}else {
				naviM.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	// route search, selectId: 0 walking, 1 transit, 2 driving
	public void navigation(int selectId){
		MKPlanNode stNode = new MKPlanNode();
        stNode.pt = locationGeoPoint;		// start point
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = sjGeoPoint;					// end point
		
		switch (selectId) {
		case 0:
			mSearch.walkingSearch("\u5e7f\u5dde", stNode, "\u5e7f\u5dde", enNode);
			break;
		case 1:
			mSearch.transitSearch("\u5e7f\u5dde", stNode, enNode);
			break;
		case 2:
			mSearch.drivingSearch("\u5e7f\u5dde", stNode, "\u5e7f\u5dde", enNode);
			break;
		default:
			mSearch.walkingSearch("\u5e7f\u5dde", stNode, "\u5e7f\u5dde", enNode);
			break;
		}
		
	}
	
	// adds markers for the user's position and the destination
	public void initOverlay(){
		// The overlay's default drawable is icon_marka. The user item keeps that icon and the
		// destination item is switched to icon_markb, so the two points look different.
		mOverlay = new ItemizedOverlay<OverlayItem>(mContext.getResources().getDrawable(R.drawable.icon_marka), mMapView);
		final OverlayItem item1 = new OverlayItem(locationGeoPoint, "\u7528\u6237\u56fe\u6807", "");
		item1.setMarker(mContext.getResources().getDrawable(R.drawable.icon_marka));
		final OverlayItem item2 = new OverlayItem(sjGeoPoint, "\u5546\u5bb6\u56fe\u6807", "");
		item2.setMarker(mContext.getResources().getDrawable(R.drawable.icon_markb));
		mOverlay.addItem(item1);
		mOverlay.addItem(item2);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		// Runs after the markers are added, and this is the point where route selection becomes
		// possible.
		selecNavi.setClickable(true);
	}
	
	/**
	 * Receives the user's own position.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// Degrees are scaled by 1e6 and truncated to int for GeoPoint. For example, a latitude
			// of 23.1291 becomes 23129100.
			locationGeoPoint = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()*1e6));
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// move the map center to the current position
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
			// Every fix builds a new marker overlay and adds it to the map, then re-enables the
			// navigation button.
			initOverlay();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * MKSearch callbacks
	 */
	private class MyImpMKSearchListener extends ImpMKSearchListener{
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Error 4 returns without a toast. Any other non-zero code, or a null result, shows
			// the "nothing found" message instead.
			if (error == 4) {// ambiguous start or end point
				return;
			}
			if (error != 0 || res == null) {
				showToastShort(R.string.sorry_had_found_nothing);
				return;
			}
			routeOverlay = new RouteOverlay(mActivity, mMapView);
			// Only the first route of the first plan is drawn.
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			// Clearing removes every overlay, including the markers and the position overlay.
			// Afterwards only the route shows until the next fix adds a marker overlay again.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();
			mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());// zoom to fit the route
			
		}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			
			if (error == 4) {// ambiguous start or end point
				return;
			}
			if (error != 0 || res == null) {
				showToastShort(R.string.sorry_had_found_nothing);;
				return;
			}
			transitOverlay = new TransitOverlay(mActivity, mMapView);
			// Transit takes the whole first plan rather than a single route, because
			// TransitOverlay is fed a plan.
			transitOverlay.setData(res.getPlan(0));
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(transitOverlay);
			mMapView.refresh();
			mMapController.zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());// zoom to fit the route
			
		}
		
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			if (error == 4) {// ambiguous start or end point
				return;
			}
			if (error != 0 || res == null) {
				showToastShort(R.string.sorry_had_found_nothing);
				return;
			}
			routeOverlay = new RouteOverlay(mActivity, mMapView);
			routeOverlay.setData(res.getPlan(0).getRoute(0));
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(routeOverlay);
			mMapView.refresh();
			mMapController.zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());// zoom to fit the route
			
		}
		
	}
	
	/**
	 * Stops location updates.
	 */
	public void onDestroy() {
		// mylocation is set only in initView. The check covers a destroy that happens before
		// initView ran.
		if(mylocation!=null){
			mylocation.stopLocation();
		}
	}
	
	/**
	 * The lifecycle forwarding methods below need initView to have run, since mMapView is assigned
	 * only there.
	 */
	public void onPause() {
		mMapView.onPause();
	}
	
	public void onResume() {
		mMapView.onResume();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

}
