package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * Stand-in support for RouteOverlay and TransitOverlay: draws a line through points and
 * gives the span they cover.
 */
abstract class PathOverlay extends Overlay {
	List<GeoPoint> points;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PathOverlay(int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	public int getLatSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint g : points) {
			min = Math.min(min, g.getLatitudeE6());
			max = Math.max(max, g.getLatitudeE6());
		}
		return points.isEmpty() ? 0 : max - min;
	}

	public int getLonSpanE6() {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint g : points) {
			min = Math.min(min, g.getLongitudeE6());
			max = Math.max(max, g.getLongitudeE6());
		}
		return points.isEmpty() ? 0 : max - min;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			PointF p = mapView.toPixels(points.get(i).getLatitudeE6() / 1e6, points.get(i).getLongitudeE6() / 1e6);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
