package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import standin.StubSettings;

/**
 * Stand-in for the Baidu map SDK's MKSearch: a map service that knows the one city and the
 * places of stub_settings.properties (location.city, location.pois). POI searches answer
 * from those places by keyword; route searches answer with a route along the streets' grid
 * between the two points given. Answers reach the listener on the main thread.
 */
public class MKSearch {
	/** Error: nothing found. */
	private static final int NOT_FOUND = 100;

	private Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** The places of the city whose name or address holds the key. */
	public void poiSearchInCity(String city, String key) {
		Properties p = StubSettings.load();
		final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		if (city != null && city.equals(p.getProperty("location.city"))) {
			for (String[] f : StubSettings.places(p)) {
				if (f[0].contains(key) || f[1].contains(key)) {
					MKPoiInfo info = new MKPoiInfo();
					info.name = f[0];
					info.address = f[1];
					pois.add(info);
				}
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (pois.isEmpty()) {
					listener.onGetPoiResult(null, 0, NOT_FOUND);
				} else {
					listener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
				}
			}
		});
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final List<GeoPoint> path = path(start, end);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(path == null ? null : new MKWalkingRouteResult(plans(path)),
						path == null ? NOT_FOUND : 0);
			}
		});
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final List<GeoPoint> path = path(start, end);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(path == null ? null : new MKDrivingRouteResult(plans(path)),
						path == null ? NOT_FOUND : 0);
			}
		});
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final List<GeoPoint> path = path(start, end);
		handler.post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(path == null ? null : new MKTransitRouteResult(
						Arrays.asList(new MKTransitRoutePlan(path))), path == null ? NOT_FOUND : 0);
			}
		});
	}

	/** One plan holding one route along the path. */
	private static List<MKRoutePlan> plans(List<GeoPoint> path) {
		return Arrays.asList(new MKRoutePlan(Arrays.asList(new MKRoute(path))));
	}

	/** Start, the corner where the route turns, end; null without both points. */
	private static List<GeoPoint> path(MKPlanNode start, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return null;
		}
		GeoPoint corner = new GeoPoint(start.pt.getLatitudeE6(), end.pt.getLongitudeE6());
		return Arrays.asList(start.pt, corner, end.pt);
	}
}
