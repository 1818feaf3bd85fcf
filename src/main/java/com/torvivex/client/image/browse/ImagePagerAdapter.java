/*
 * Supplies the pages of a ViewPager, each showing the image for one PostDetailTypeBean with a
 * loading spinner and a percentage label. instantiateItem inflates a page, tags its image, spinner
 * and label views from the bean's message and position, and asks AsyncImageLoader for the bitmap.
 * A bitmap that is available at once is displayed immediately; otherwise the listener later finds
 * the views again by tag through mViewPager and updates them. Looking views up by tag means
 * callbacks for a page that was already removed find nothing and change nothing. The constructor
 * initialises the shared loader with the context before any page is built.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<PostDetailTypeBean> mData;
	/**
	 * One fade-in displayer shared by every page, built with the value 500.
	 */
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	private ViewPager mViewPager;
	/**
	 * Shared loader instance; initialised in the constructor.
	 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	public ImagePagerAdapter(Context context, List<PostDetailTypeBean> data,
			ViewPager viewPager) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);
		mViewPager = viewPager;
		asyncLoader.initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the key object, so identity of
		// view and key is enough.
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	public int getDataSize() {
		return mData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = mInflater.inflate(R.layout.item_pager_image,
				container, false);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);
		final TextView progress = (TextView) imageLayout
				.findViewById(R.id.progress);
		try {
			// The container must be a ViewPager for the page to be added; the page goes in at
			// index 0.
			ViewPager viewPager = (ViewPager) container;
			viewPager.addView(imageLayout, 0);
		} catch (Exception e) {
		}
		PostDetailTypeBean dataBean = mData.get(position);
		// Placeholder shown until the loader delivers a bitmap or a failure.
		imageView.setImageResource(R.drawable.nopic);
		// The position makes the tag unique per page even when two beans share a message, e.g.
		// "a.jpg_detail_3"; the spinner and label tags add "_spinner" and "_progress".
		String viewTag = dataBean.getMsg() + "_detail_" + position;
		String bmpTag = dataBean.getMsg() + "_list";
		imageView.setTag(viewTag);
		spinner.setTag(viewTag + "_spinner");
		progress.setTag(viewTag + "_progress");
		// Returns a bitmap when one is available immediately; otherwise null, and the listener
		// below updates the page later.
		Bitmap imgBitmap = asyncLoader.imageLoader(viewTag, bmpTag,
				dataBean.getMsg(), TorvivexBitmapFactory.CompressType.TYPE_1, "_thumb", 0, 0, false,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(Object viewTag, String uri) {
						View view = mViewPager.findViewWithTag(viewTag
								+ "_spinner");
						if (view != null && view instanceof ProgressBar) {
							ProgressBar pb = (ProgressBar) view;
							if (pb != null) {
								pb.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onLoadingFailed(Object viewTag, String uri,
							FailReason failReason) {
						// On failure the spinner is hidden and the failure drawable replaces the
						// placeholder; the progress label is left as is.
						View pView = mViewPager.findViewWithTag(viewTag
								+ "_spinner");
						if (pView != null && pView instanceof ProgressBar) {
							ProgressBar pb = (ProgressBar) pView;
							if (pb != null) {
								pb.setVisibility(View.GONE);
							}
						}
						View iView = mViewPager.findViewWithTag(viewTag);
						if (iView != null && iView instanceof PhotoView) {
							PhotoView iv = (PhotoView) iView;
							displayer.display(R.drawable.load_pic_fail, iv);
						}
					}

					@Override
					public void onLoadingSize(Object viewTag, String uri,
							long total, long size) {
						View tView = mViewPager.findViewWithTag(viewTag
								+ "_progress");
						if (tView != null && tView instanceof TextView) {
							TextView progress = (TextView) tView;
							if (progress != null) {
								// The reported value is shown with a percent sign, so it is
								// treated as a percentage.
								progress.setText(size + "%");
								progress.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onLoadingComplete(Object viewTag, String uri,
							Bitmap loadedImage) {
						PhotoView iv = null;
						ProgressBar pb = null;
						TextView progress = null;
						View iView = mViewPager.findViewWithTag(viewTag);
						View pView = mViewPager.findViewWithTag(viewTag
								+ "_spinner");
						View tView = mViewPager.findViewWithTag(viewTag
								+ "_progress");
						if (iView != null && iView instanceof PhotoView) {
							iv = (PhotoView) iView;
						}
						if (pView != null && pView instanceof ProgressBar) {
							pb = (ProgressBar) pView;
						}
						if (tView != null && tView instanceof TextView) {
							progress = (TextView) tView;
						}
						// A usable bitmap hides both indicators and fades in; a null or recycled
						// one hides them and shows the failure drawable. Nothing happens if the
						// page's image view is no longer found.
						if (iv != null && loadedImage != null
								&& !loadedImage.isRecycled()) {
							if (pb != null) {
								pb.setVisibility(View.GONE);
							}
							if (progress != null) {
								progress.setVisibility(View.GONE);
							}
							displayer.display(loadedImage, iv);
						} else {
							if (iv != null
									&& (loadedImage == null || loadedImage
											.isRecycled())) {
								if (pb != null) {
									pb.setVisibility(View.GONE);
								}
								if (progress != null) {
									progress.setVisibility(View.GONE);
								}
								displayer.display(R.drawable.load_pic_fail, iv);
							}
						}
					}
				});
		// Immediate result: the indicators are hidden here since no callback will arrive for it.
		if (imgBitmap != null) {
			spinner.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			displayer.display(imgBitmap, imageView);
		}
		return imageLayout;
	}

	/**
	 * The object is the layout returned by instantiateItem, so removing it detaches the whole
	 * page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
