/*
 * Shows a map centred on a latitude and longitude passed as the intent's data uri, drawn by
 * LocalMapView, and forwards resume, pause, destroy and instance-state calls to it. A missing
 * intent, missing uri or unparsable location shows sj_location_error and finishes.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.torvivex.client.view.LocalMapView;

/**
 * 实景地图界面
 */
public class MapActivity extends BaseActivity {
	
	private double sjLat4;
	private double sjLon4;
	
	private LocalMapView localMapView = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		Intent intent = getIntent();
		if(intent!=null){
			
	        Uri uri = intent.getData();
	        if(uri!=null){
		        // 形如 "纬度,经度"
		        String locationText = uri.getSchemeSpecificPart();
		        // For "39.9, 116.4" commaIndex is 4, giving "39.9" and "116.4" after trimming;
		        // with no comma indexOf gives -1 and substring throws into the catch.
		        int commaIndex = locationText.indexOf(",");
		        try {
			        String mLat= locationText.substring(0, commaIndex).trim();
			        String mLon= locationText.substring(commaIndex+1).trim();
		        
					sjLat4 = Double.parseDouble(mLat);
					sjLon4 = Double.parseDouble(mLon);
		        } catch (Exception e) {
		        	// not "纬度,经度" (e.g. a geo: link with a query): the location error, as below
		        	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
		        	this.finish();
		        	return;
		        }
				
				localMapView = new LocalMapView();
				
				// GeoPoint takes microdegrees, so 39.9 becomes 39900000; the int cast truncates
				// toward zero.
				GeoPoint sjGeoPoint=new GeoPoint((int)(sjLat4*1E6),(int)(sjLon4*1E6));
				
				localMapView.initView(this, sjGeoPoint); 
					
	        }else{
	        	Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
	        	this.finish();
	        }
		}else{
			Toast.makeText(this, R.string.sj_location_error, Toast.LENGTH_SHORT).show();
			this.finish();
	    }
	}

	@Override
	protected void onDestroy() {
		
		// Null when the activity finished before the map was created.
		if(localMapView!=null){
			localMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		localMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		localMapView.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		localMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		localMapView.onSaveInstanceState(outState);
	    
	}
	
	
}
