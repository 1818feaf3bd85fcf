/*
 * Wraps a Baidu LocationClient that is configured once in the constructor: GPS on, full address,
 * bd09ll coordinates, 20 nearby POIs within 500 with details, and caching. The option object is
 * kept, so each setter changes one field and reapplies the whole set, leaving the other settings
 * intact. requestLocation and requestPoi do nothing unless startLocation has started the client,
 * and stopLocation ends it. The static openMapApp is independent of the client. It builds a geo:
 * URI and asks the system to open it with any map app.
 */
package com.torvivex.client.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.torvivex.client.activity1434.R;

public class Location {

	private LocationClient mLocClient;
	private LocationClientOption option;

	/**
	 * Registers the listener and applies options but does not start the client; startLocation must
	 * follow.
	 */
	public Location(Context context, BDLocationListener bDLocationListener) {
		// 初始化定位请求
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(bDLocationListener);
		// 设置定位参数
		option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all"); // 设置返回地址信息
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setPriority(2); // 设置网络优先,默认机会GPS优先
		option.setPoiNumber(20); // 设置周边poi条数
		option.setPoiDistance(500f); // 设置周边的poi查询范围
		option.disableCache(false); // 启用缓存定位
		option.setPoiExtraInfo(true); // 是否需要poi的电话和地址等详细信息

		mLocClient.setLocOption(option);
	}

	/**
	 * 开始定位服务
	 */
	public void startLocation() {
		if (mLocClient != null) {
			mLocClient.start();
		}
	}

	/**
	 * 一次请求
	 */
	public void requestLocation() {
		// Requests on a client that is not started are skipped silently, with no callback to the
		// listener.
		if ((mLocClient != null) && (mLocClient.isStarted()))
			mLocClient.requestLocation();
	}

	/**
	 * 关闭连接
	 */
	public void stopLocation() {
		if (mLocClient != null)
			mLocClient.stop();
	}
	
	/**
	 * 请求周边poi
	 */
	public void requestPoi() {
		if ((mLocClient != null) && mLocClient.isStarted()) {
			mLocClient.requestPoi();
		}
	}
	
	/**
	 * poi默认个数
	 * 
	 * @param num
	 */
	public void setPoiNum(int num) {
		// Reapplying the stored option keeps earlier changes, for example a distance set by
		// setPoiDistance survives a later setPoiNum.
		if (mLocClient != null && option != null) {
			option.setPoiNumber(num);
			mLocClient.setLocOption(option);
		}
	}

	/**
	 * 设置poi的距离范围
	 * @param dis
	 */
	public void setPoiDistance(float dis) {
		if (mLocClient != null && option != null) {
			option.setPoiDistance(dis);
			mLocClient.setLocOption(option);
		}
	}
	
	/**
	 * 设置间隔时间
	 * @param time
	 */
	public void setScanSpan(int time){
		if (mLocClient != null && option != null) {
			option.setScanSpan(time);
			mLocClient.setLocOption(option);
		}
	}
	
	/**
	 * 打开第三方地图app
	 * @param activity
	 * @param lat
	 * @param lon
	 */
	public static void openMapApp(Activity activity, String lat, String lon) {
		// Null or empty coordinates show a toast and return without launching anything.
		if (lat == null || lon == null || "".equals(lat) || "".equals(lon)) {
			Toast.makeText(activity, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String mLat = lat.trim();
		String mLon = lon.trim();
		// Example: lat " 39.9 " and lon "116.4" are trimmed and become "geo:39.9,116.4".
		Uri mUri = Uri.parse("geo:" + mLat + "," + mLon);
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		activity.startActivity(mIntent);
	}
	
}
