package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Stand-in for the Baidu map SDK's Overlay: something MapView draws over its (empty) map.
 */
public abstract class Overlay {

	abstract void draw(Canvas canvas, MapView mapView);
}
