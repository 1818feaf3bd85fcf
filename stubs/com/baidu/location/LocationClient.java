package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StubSettings;

/**
 * Stand-in for the Baidu location SDK's LocationClient: a device that "senses" the position,
 * address, city and nearby places named by stub_settings.properties (location.*), and reports
 * them to its listeners on the main thread.
 */
public class LocationClient {
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private Runnable fix = new Runnable() {
		public void run() {
			BDLocation loc = locate(false);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(loc);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private Runnable poi = new Runnable() {
		public void run() {
			BDLocation loc = locate(true);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceivePoi(loc);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client; the first fix follows. */
	public void start() {
		if (!started) {
			started = true;
			handler.post(fix);
		}
	}

	/** Stops the client; nothing more is reported. */
	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
		handler.removeCallbacks(poi);
	}

	public boolean isStarted() {
		return started;
	}

	/** One more fix. */
	public void requestLocation() {
		if (started) {
			handler.post(fix);
		}
	}

	/** The places around, as onReceivePoi. */
	public void requestPoi() {
		if (started) {
			handler.post(poi);
		}
	}

	/** Reads the settings into a fix, with the nearby places when asked. */
	private BDLocation locate(boolean withPoi) {
		Properties p = StubSettings.load();
		double lat = Double.parseDouble(p.getProperty("location.latitude", "0"));
		double lng = Double.parseDouble(p.getProperty("location.longitude", "0"));
		boolean all = "all".equals(option.addrType);
		String poiJson = null;
		if (withPoi) {
			JsonArray arr = new JsonArray();
			for (String[] f : StubSettings.places(p)) {
				if (arr.size() >= option.poiNumber) {
					break;
				}
				if (distance(lat, lng, Double.parseDouble(f[2]), Double.parseDouble(f[3])) <= option.poiDistance) {
					JsonObject o = new JsonObject();
					o.addProperty("name", f[0]);
					if (option.poiExtraInfo) {
						o.addProperty("addr", f[1]);
					}
					arr.add(o);
				}
			}
			JsonObject root = new JsonObject();
			root.add("p", arr);
			poiJson = root.toString();
		}
		return new BDLocation(lat, lng, Float.parseFloat(p.getProperty("location.radius", "0")),
				Float.parseFloat(p.getProperty("location.direction", "0")),
				all ? p.getProperty("location.address") : null,
				all ? p.getProperty("location.city") : null, poiJson);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
