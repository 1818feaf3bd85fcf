package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the pull-to-refresh lists. It adds, before any caller header, an optional blank row
 * under a floating title bar and the pull header (pull / release / refreshing), and, if a
 * subclass asks for it, a "load more" footer.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnHideOrShowListener {
		/** type 1 hides the title bar, any other value shows it */
		void onHideOrShowBar(int type);
	}

	protected static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final int MORE = 0, LOADING = 1, OVER = 2, CANCEL = 3;
	/** the header moves half as far as the finger */
	private static final int RATIO = 2;

	/** true while the title bar is shown */
	public boolean isShowOrHide = true;

	protected OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnHideOrShowListener barListener;

	private View barSpace;
	private LinearLayout headView;
	private ImageView arrow;
	private ProgressBar headProgress;
	private TextView tips, lastUpdated;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private boolean refreshable = true;
	protected int pullTip = R.string.pull_down_refresh;
	protected int releaseTip = R.string.release_to_refresh;

	private View loadContent;
	private ProgressBar loadProgress;
	private TextView loadText;
	private int loadState = MORE;
	private int lastFirst;

	protected RefreshListView(Context context, AttributeSet attrs, boolean withBarSpace) {
		super(context, attrs);
		if (withBarSpace) {
			barSpace = new View(context);
			// Zero height until a bar listener is set.
			barSpace.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
			// Headers are not selectable and go in before any caller header, because the
			// constructor runs first.
			addHeaderView(barSpace, null, false);
		}
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.drop_down_to_refresh_list_header, this, false);
		arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headHeight = getResources().getDimensionPixelSize(R.dimen.refresh_head_height);
		addHeaderView(headView, null, false);
		setState(DONE);
		// The list is its own scroll listener. A caller that sets another one replaces it, which
		// stops loading on scroll and hiding the bar.
		super.setOnScrollListener(this);
	}

	/** Adds the "load more" footer; subclasses with paging call it from their constructor. */
	protected void addLoadFoot() {
		LinearLayout foot = new LinearLayout(getContext());
		loadContent = LayoutInflater.from(getContext()).inflate(R.layout.listfooter_more, foot, false);
		// Only loadContent is ever hidden; the footer row itself stays in the list.
		foot.addView(loadContent);
		loadProgress = (ProgressBar) loadContent.findViewById(R.id.pull_to_refresh_progress);
		loadText = (TextView) loadContent.findViewById(R.id.load_more);
		loadContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		addFooterView(foot, null, false);
		setLoadState(MORE);
	}

	public void setonRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setonLoadListener(OnLoadListener l) {
		loadListener = l;
		// Re-applies the current state so the footer shows now that there is a listener.
		setLoadState(loadState);
	}

	/** The blank row under the title bar takes the bar's height once someone moves the bar. */
	public void setOnHideOrShowListener(OnHideOrShowListener l) {
		barListener = l;
		if (barSpace != null)
			barSpace.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.title_height)));
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** Shows the header as refreshing and asks the listener for fresh data. */
	public void simulatePullToRefresh() {
		// Scrolls to the top so the refreshing header can be seen.
		setSelection(0);
		setState(REFRESHING);
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		setState(DONE);
		lastUpdated.setText(getContext().getString(R.string.lately_refresh)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// After a refresh, a list that had run out of pages can page again.
		if (loadState == OVER)
			setLoadState(MORE);
	}

	public void onLoadComplete() {
		setLoadState(MORE);
	}

	public void onLoadError() {
		setLoadState(MORE);
	}

	/** No more pages. */
	public void onLoadOver() {
		setLoadState(OVER);
	}

	/** Hides the footer until onLoadComplete. */
	public void onLoadCancle() {
		setLoadState(CANCEL);
	}

	/** type 1 hides the bar, other values show it; the listener hears only of a change. */
	public void onHideOrShow(int type, boolean notify) {
		boolean show = type != 1;
		if (show != isShowOrHide) {
			isShowOrHide = show;
			if (notify && barListener != null)
				barListener.onHideOrShowBar(type);
		}
	}

	protected void setState(int s) {
		state = s;
		// DONE hides the header by giving it a top padding of minus its own height.
		headView.setPadding(0, s == DONE ? -headHeight : 0, 0, 0);
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(s == RELEASE ? 180 : 0);
		headProgress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == REFRESHING ? R.string.refresh_ing : s == RELEASE ? releaseTip : pullTip);
	}

	private void setLoadState(int s) {
		loadState = s;
		// Lists without a footer only keep the state.
		if (loadContent == null)
			return;
		// The footer is hidden while there is no load listener, and in CANCEL.
		loadContent.setVisibility(loadListener == null || s == CANCEL ? View.GONE : View.VISIBLE);
		loadProgress.setVisibility(s == LOADING ? View.VISIBLE : View.GONE);
		loadText.setText(s == LOADING ? R.string.more_data : s == OVER ? R.string.load_over
				: R.string.load_more);
	}

	/** Starts loading the next page when there are rows and nothing is loading. */
	private void load() {
		if (loadContent != null && loadListener != null && loadState == MORE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			setLoadState(LOADING);
			loadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, touches pass to the list untouched.
		if (refreshable && refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull is tracked only if the top row is visible at the down event.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move that reaches the top starts tracking from that point.
				if (startY < 0 && getFirstVisiblePosition() == 0)
					startY = ev.getY();
				if (startY >= 0) {
					// The cast applies before the division. For example, 240 px with a 100 px
					// header gives pull 120: RELEASE, with 20 px of top padding.
					int pull = (int) (ev.getY() - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headHeight ? RELEASE : PULL);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// CANCEL counts as UP, so a released pull still refreshes.
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL) {
					setState(DONE);
				}
				break;
			}
		}
		// The list always scrolls as usual as well.
		return super.onTouchEvent(ev);
	}

	/** Scrolling down to the footer of a list longer than the screen loads the next page. */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A first visible position above 0 means the list is longer than the screen; state DONE
		// keeps a pull from also loading.
		if (scrollState == SCROLL_STATE_IDLE && state == DONE && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1)
			load();
	}

	/** Scrolling down hides the title bar, scrolling back up shows it. */
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (barListener != null && first != lastFirst) {
			// first > 1 keeps the bar while the header rows are in view. Any move up shows it
			// again.
			onHideOrShow(first > lastFirst && first > 1 ? 1 : 0, true);
			lastFirst = first;
		}
	}
}
