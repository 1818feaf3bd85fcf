package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;

/**
 * Posts of a thread page. A blank row under the floating title bar and the pull header (pull =
 * previous page) come first; the footer bar pages up, jumps to a page or pages down. A wide swipe
 * to the right is reported too.
 */
public class ThreadDetailListView extends RefreshListView {

	public interface OnLoadListener {
		void onLoadPageUp();

		void onLoadPageDown();

		void onLoadPageTo();
	}

	public interface OnSlideToRightListener {
		void onSlideToRight();
	}

	private OnLoadListener loadListener;
	private OnSlideToRightListener slideListener;
	private TextView pageNumber;
	/**
	 * Allows one page request at a time; onLoadComplete and onLoadError clear it.
	 */
	private boolean loading;
	private float downX, downY;

	public ThreadDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs, true);
		pullTip = R.string.pull_down_load_before_page;
		releaseTip = R.string.release_to_loading_page;
		// Re-applied so the header shows the page texts set just above.
		setState(DONE);
		View foot = LayoutInflater.from(context).inflate(R.layout.foot_bar_page, this, false);
		pageNumber = (TextView) foot.findViewById(R.id.page_number);
		OnClickListener click = new OnClickListener() {
			public void onClick(View v) {
				if (loading || loadListener == null)
					return;
				// Set before the call, so taps during a load are ignored.
				loading = true;
				if (v.getId() == R.id.page_up)
					loadListener.onLoadPageUp();
				else if (v.getId() == R.id.page_down)
					loadListener.onLoadPageDown();
				else
					loadListener.onLoadPageTo();
			}
		};
		foot.findViewById(R.id.page_up).setOnClickListener(click);
		foot.findViewById(R.id.page_down).setOnClickListener(click);
		pageNumber.setOnClickListener(click);
		addFooterView(foot, null, false);
	}

	public void setonLoadListener(OnLoadListener l) {
		loadListener = l;
	}

	public void setOnSlideToRightListener(OnSlideToRightListener l) {
		slideListener = l;
	}

	/** Loads the previous page, as the footer's page-up button does. */
	public void onLoadPageUp() {
		if (!loading && loadListener != null) {
			loading = true;
			loadListener.onLoadPageUp();
		}
	}

	@Override
	public void onLoadComplete() {
		loading = false;
	}

	@Override
	public void onLoadError() {
		loading = false;
	}

	/** Shows "current/total页", or only the current page when the total is unknown. */
	public void setPageNumber(String current, String total) {
		String page = getContext().getString(R.string.page);
		// For example, "3" and "10" give 3/10 followed by the page string.
		pageNumber.setText(total == null || "".equals(total) ? current + page : current + "/" + total + page);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && slideListener != null) {
			float dx = ev.getX() - downX;
			// Width 720: the finger must move right more than 240 px and drift up or down less
			// than half of that.
			if (dx > getWidth() / 3 && Math.abs(ev.getY() - downY) < dx / 2)
				slideListener.onSlideToRight();
		}
		// The event is always passed on, so the list still scrolls.
		return super.dispatchTouchEvent(ev);
	}
}
