package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: a dot at the user's position inside a
 * circle as wide as its accuracy.
 */
public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		PointF p = mapView.toPixels(data.latitude, data.longitude);
		paint.setColor(0x330000FF);
		canvas.drawCircle(p.x, p.y, mapView.metresToPixels(data.accuracy), paint);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
