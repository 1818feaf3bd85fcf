package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: draws each item's marker (or the default
 * one) with its bottom centre on the item's point.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable d = item.marker != null ? item.marker : defaultMarker;
			if (d == null || item.point == null) {
				continue;
			}
			PointF p = mapView.toPixels(item.point.getLatitudeE6() / 1e6, item.point.getLongitudeE6() / 1e6);
			int w = d.getIntrinsicWidth() / 2;
			d.setBounds((int) p.x - w, (int) p.y - d.getIntrinsicHeight(), (int) p.x + w, (int) p.y);
			d.draw(canvas);
		}
	}
}
