/*
 * Feeds an endlessly scrolling ad banner. getCount reports Integer.MAX_VALUE, and each position
 * maps onto the AdBean list by modulo, so the Gallery can keep scrolling with no end. Each cell is
 * an ImageView as wide as the screen and as tall as that width times the ratio. It first shows a
 * placeholder drawable, then the image from AsyncImageLoader, either straight from the call's
 * return value or later through a listener that finds the cell by tag. setTimer schedules a TTask
 * on a Tm with the 5000 delay and period, using the caller's Handler and the Gallery; timerCancle
 * stops both.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.task.TTask;
import com.torvivex.client.util.Tm;

import java.util.List;
import java.util.TimerTask;

public class AdGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdBean> mData;
	private Gallery mGallery;
	private Tm tm = null;
	private TimerTask task = null;
	private static final long delay = 5000;
	private static final long period = 5000;
	private float ratio = 1;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public AdGalleryAdapter(Context c, List<AdBean> list, Gallery gallery, float h_ratio_w) {
		mContext = c;
		mData = list;
		mGallery = gallery;
		ratio = h_ratio_w;
		asyncLoader.initImageLoader(c);
	}

	public void setTimer(Handler handler) {
		// Stops any earlier Tm and TTask first, so a second call replaces the timer rather than
		// adding another.
		timerCancle();
		tm = new Tm();
		task = new TTask(mContext, handler, mGallery, tm, delay, period);
		tm.schedule(task, delay, period);
	}

	public void timerCancle() {
		if (tm != null && tm.getTimer() != null) {
			tm.getTimer().cancel();
		}
		if (task != null) {
			task.cancel();
		}
		// Nulling both fields makes a repeated cancel a no-op through the null checks above.
		tm = null;
		task = null;
	}

	public void notifyData(List<AdBean> list) {
		mData = list;
		// Unlike setData, this asks the gallery to redraw at once; setData leaves the change until
		// the next notify.
		notifyDataSetChanged();
	}

	public void setData(List<AdBean> list) {
		mData = list;
	}

	// Endless gallery: positions wrap around the data size
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public int getDataSize() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps every position onto the data; only empty data gives null.
		return getDataSize() == 0 ? null : mData.get(position % getDataSize());
	}

	@Override
	public long getItemId(int position) {
		// Uses the position rather than the data index, so ids stay distinct across wraps.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdBean bean = (AdBean) getItem(position);
		if (bean == null) {
			return null;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = new ImageView(mContext);
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// For example, a 1080 px wide screen at ratio 0.6 gives cells 648 px high.
			int height = (int) (screenWidth * ratio);
			holder = new ViewHolder();
			holder.view = (ImageView) convertView;
			convertView.setTag(holder);
			holder.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageView vImageView = holder.view;
		String url = bean.getImgUrl();
		// The tag includes the position, so each on-screen copy of the same ad can be found on its
		// own. The key leaves the position out, so all copies pass the same key.
		String tag = bean.getImgUrl() + "_list_" + position;
		String key = bean.getImgUrl() + "_list";
		vImageView.setTag(tag);
		// This is an exact float compare: only a ratio passed as 0.6F gets ad_53, and every other
		// ratio gets ad61.
		if (ratio == 0.6F) {
			vImageView.setImageResource(R.drawable.ad_53);
		} else {
			vImageView.setImageResource(R.drawable.ad61);
		}
		if (url != null && !"".equals(url)) {
			Bitmap bmp = asyncLoader.imageLoader(tag, key, url, TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, true,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
							// The cell is looked up by tag because a recycled cell may now carry
							// another position's tag. In that case nothing matches and the loaded
							// image is not shown.
							View view = mGallery.findViewWithTag(viewTag);
							if (view != null && view instanceof ImageView) {
								ImageView iv = (ImageView) view;
								if (iv != null) {
									iv.setImageBitmap(loadedImage);
								}
							}
						}
					});
			// A bitmap returned at once is shown now, without waiting for the listener.
			if (bmp != null) {
				vImageView.setImageBitmap(bmp);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView view;
	}
}
