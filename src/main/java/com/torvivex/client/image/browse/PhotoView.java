package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and zooms it: pinch to scale (1x to 4x), drag to
 * move a zoomed picture, double tap to toggle 2x at the tapped point.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * The scale fit() chose. Zoom is measured against it, so 1 means fitted.
	 */
	private float fitScale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						float zoom = getZoom();
						// Clamps this step so the total zoom stays within 1 to MAX_SCALE. At zoom
						// 3, a factor of 2 becomes 4/3.
						float f = Math.max(1f / zoom, Math.min(d.getScaleFactor(), MAX_SCALE / zoom));
						matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
						apply();
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// The 1.01 margin absorbs float rounding after zooming back to exactly fitted.
				if (getZoom() > 1.01f) {
					matrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getZoom() > 1.01f) {
					fit();
				} else {
					// Only reached at about 1x, so the result, about 2x, stays under MAX_SCALE.
					matrix.postScale(2f, 2f, e.getX(), e.getY());
					apply();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture is refitted so the previous picture's zoom and offset do not carry over.
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout the width is 0, and fit() returns without change.
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		// A zoomed picture keeps the finger; the pager may page only at normal size.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(getZoom() > 1.01f);
		// Always consumed, so this view keeps getting the rest of the gesture.
		return true;
	}

	/** Zoom relative to the fitted size. */
	private float getZoom() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Every scale applied is uniform, so the x scale stands for both axes.
		return v[Matrix.MSCALE_X] / fitScale;
	}

	/** Scales the picture to fit the view, centered. */
	private void fit() {
		Drawable d = getDrawable();
		// Drawables without an intrinsic size report -1, and there is nothing to fit against.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// The same factor setRectToRect picked with CENTER. A 2000x1000 picture in a 1000x1000
		// view gives 0.5.
		fitScale = Math.min(getWidth() / src.width(), getHeight() / src.height());
		setImageMatrix(matrix);
	}

	/** Keeps the picture centered when smaller than the view and its edges on screen otherwise. */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		// A narrower picture is centered. A wider one is shifted back to close any gap. Width 1500
		// in a 1000 view with left at 100 gives dx = -100.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
				: Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
				: Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
