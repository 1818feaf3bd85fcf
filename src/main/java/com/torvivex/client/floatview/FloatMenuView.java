package com.torvivex.client.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvivex.client.listener.FloatChildMenuLinster;

/**
 * Floating button in the bottom right corner. A tap opens its child items in a quarter circle
 * around it; tapping a child closes the fan and reports the child and its index.
 */
public class FloatMenuView extends ViewGroup {

	/**
	 * All in dp and turned into px by px(). The view's side is RADIUS + MAIN/2 + ITEM/2 + MARGIN =
	 * 110 + 24 + 20 + 12 = 166 dp.
	 */
	private static final int MAIN_DP = 48, ITEM_DP = 40, RADIUS_DP = 110, MARGIN_DP = 12;

	private ImageView mainButton;
	private FloatMenuItem[] items = new FloatMenuItem[0];
	private FloatChildMenuLinster linster;
	private boolean open;
	private final float density;

	public FloatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	/** Builds the main button and one child per icon, the fan closed. */
	public void createView(int[] childIcons, int mainIcon) {
		removeAllViews();
		items = new FloatMenuItem[childIcons.length];
		for (int i = 0; i < childIcons.length; i++) {
			final int index = i;
			items[i] = new FloatMenuItem(getContext(), childIcons[i]);
			// Children start GONE, so the fan stays closed until the main button is tapped.
			items[i].setVisibility(View.GONE);
			items[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The fan closes before the listener runs, so the listener always sees it
					// closed.
					setOpen(false);
					if (linster != null)
						linster.didSelectedItem(items[index], index);
				}
			});
			addView(items[i]);
		}
		mainButton = new ImageView(getContext());
		mainButton.setImageResource(mainIcon);
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!open);
			}
		});
		// Added last, so the main button draws above any child that overlaps it.
		addView(mainButton);
	}

	public void setFloatChildMenuLinster(FloatChildMenuLinster linster) {
		this.linster = linster;
	}

	/** A touch elsewhere on the screen closes the fan. */
	public void responseTouch() {
		if (open)
			setOpen(false);
	}

	private void setOpen(boolean open) {
		this.open = open;
		for (FloatMenuItem item : items)
			item.setVisibility(open ? View.VISIBLE : View.GONE);
	}

	private int px(int dp) {
		// Truncates toward zero. For example, 48 dp at density 1.5 gives 72 px.
		return (int) (dp * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets its fixed size, whatever spec this view itself received.
			int size = px(getChildAt(i) == mainButton ? MAIN_DP : ITEM_DP);
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		}
		// At density 2 this is 166 dp, which gives 332 px. It is sized so a child at full radius
		// still fits inside the margin.
		int side = px(RADIUS_DP + MAIN_DP / 2 + ITEM_DP / 2 + MARGIN_DP);
		// resolveSize lets an exact or smaller parent spec override the wanted side.
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Nothing is placed before createView has built the children.
		if (mainButton == null)
			return;
		int half = px(MAIN_DP) / 2;
		// The main button's center, in this view's own coordinates, inset by the margin from the
		// bottom right.
		int cx = r - l - px(MARGIN_DP) - half, cy = b - t - px(MARGIN_DP) - half;
		mainButton.layout(cx - half, cy - half, cx + half, cy + half);
		// Children spread from straight left (0) to straight up (90 degrees).
		int radius = px(RADIUS_DP), ih = px(ITEM_DP) / 2;
		for (int i = 0; i < items.length; i++) {
			// One child sits at 45 degrees. Without that case, 0/0 would give NaN. Otherwise the
			// angles are even, e.g. three children at 0, 45 and 90 degrees.
			double a = items.length == 1 ? Math.PI / 4 : Math.PI / 2 * i / (items.length - 1);
			// Subtracting cos moves left. Subtracting sin moves up, because screen y grows
			// downward.
			int x = cx - (int) (radius * Math.cos(a)), y = cy - (int) (radius * Math.sin(a));
			items[i].layout(x - ih, y - ih, x + ih, y + ih);
		}
	}
}
