package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController: moves, zooms and turns MapView's view.
 */
public class MapController {
	private MapView mapView;
	GeoPoint center;
	int zoom = 12;
	int rotation;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void enableClick(boolean enable) {
		mapView.setClickable(enable);
	}

	/** No compass is drawn. */
	public void setCompassMargin(int x, int y) {
	}

	/** Turns the drawing by this many degrees. */
	public void setRotation(int rotation) {
		this.rotation = rotation;
		mapView.invalidate();
	}

	/** Centres the view on the point. */
	public void animateTo(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	/** The largest zoom at which the span fits the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = mapView.getWidth(), h = mapView.getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		int z = 19;
		while (z > 3 && (MapView.pixelsPerDegree(z) * lonSpanE6 / 1e6 > w
				|| MapView.pixelsPerDegree(z) * latSpanE6 / 1e6 > h)) {
			z--;
		}
		setZoom(z);
	}
}
