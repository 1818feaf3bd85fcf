package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain view; no map is drawn, only its overlays
 * (markers, position, routes) on a plain ground, around the controller's centre.
 */
public class MapView extends View {
	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/** No map data is loaded, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (controller.center != null) {
			outState.putInt("map_lat_e6", controller.center.getLatitudeE6());
			outState.putInt("map_lon_e6", controller.center.getLongitudeE6());
		}
		outState.putInt("map_zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("map_lat_e6")) {
			controller.center = new GeoPoint(savedInstanceState.getInt("map_lat_e6"),
					savedInstanceState.getInt("map_lon_e6"));
		}
		controller.zoom = savedInstanceState.getInt("map_zoom", controller.zoom);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		if (controller.center == null) {
			return;
		}
		canvas.save();
		canvas.rotate(controller.rotation, getWidth() / 2f, getHeight() / 2f);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
		canvas.restore();
	}

	/** Screen position of a point in degrees. */
	PointF toPixels(double lat, double lon) {
		double ppd = pixelsPerDegree(controller.zoom);
		return new PointF((float) (getWidth() / 2f + (lon - controller.center.getLongitudeE6() / 1e6) * ppd),
				(float) (getHeight() / 2f - (lat - controller.center.getLatitudeE6() / 1e6) * ppd));
	}

	float metresToPixels(float metres) {
		return (float) (metres / 111320.0 * pixelsPerDegree(controller.zoom));
	}

	/** 256-pixel world at zoom 0, doubling each level. */
	static double pixelsPerDegree(int zoom) {
		return 256.0 * (1 << zoom) / 360.0;
	}
}
