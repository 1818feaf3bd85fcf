/*
 * Loads thumbnails of local image files on a background worker and hands them to a listener on the
 * main thread. displayImage records the path in sMap so that a second request for a path already
 * in progress is dropped. It then submits a task to executorService. That task first checks
 * softCache. Otherwise it decodes the file, shrinks it to the thumbnail width, posts it through
 * handler and stores it in softCache. Whatever the outcome, the task recycles the full-size bitmap
 * and removes the path from sMap. init passes the context to initBaseLoader, and getThumb_bmp_w
 * reads resources through mContext when no width has been set.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.lang.ref.SoftReference;

//异步读取图片类
public class ImageDisplayer extends BasicAsyncImgLoader {

	/**
	 * Created eagerly, so every caller of getInstance shares the same sMap, softCache and width
	 * setting.
	 */
	private static final ImageDisplayer instance = new ImageDisplayer();
	/**
	 * Thumbnail width in pixels; 0 means unset, and getThumb_bmp_w then falls back to a dimension
	 * resource.
	 */
	private int thumb_bmp_w;

	public static ImageDisplayer getInstance() {
		return instance;
	}

	private ImageDisplayer() {

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		initBaseLoader(context);
	}

	/**
	 * 读取图片
	 * 
	 * @param picItem
	 * @param loadListener
	 */
	public void displayImage(final AddPicItemBean picItem,
			final SimpleImageDisplayingListener loadListener) {
		// A path already in sMap has a task queued or running, so this call returns without any
		// listener callback, not even onLoadingStarted.
		if (sMap.containsKey(picItem.getPicPath())) {
			return;
		}
		sMap.put(picItem.getPicPath(), picItem.getPicPath());

		loadListener.onLoadingStarted(picItem);
		Thread displayImgTask = new Thread(new Runnable() {

			public void run() {
				Bitmap bmp = null;
				Bitmap thump = null;

				try {
					// 读取软引用
					SoftReference<Bitmap> softBmp = softCache.get(picItem
							.getPicPath());
					if (softBmp != null) {
						thump = softBmp.get();
						if (thump != null) {
							// 显示图片并返回
							if (!thump.isRecycled()) {
								postImg(picItem, thump, loadListener);
							}
							// A cached thumbnail that has been recycled ends the task with no
							// callback, and the file is not decoded again.
							return;
						}

					}

					// 判断文件是否存在
					File pFile = new File(picItem.getPicPath());
					// A missing file ends the task with no callback; the finally block still
					// removes the path from sMap.
					if (!pFile.exists()) {
						return;
					}
					// 读取文件
					try {
						bmp = BitmapUtil.decodeFile(picItem.getPicPath());
						thump = BitmapUtil.createThumbByBitmap(bmp,
								getThumb_bmp_w());
					} catch (Exception e) {
					}
					// Decode errors are swallowed above, so a null thumbnail is the only failure
					// signal reported to the listener; like success, it is posted to the main thread.
					if (thump == null) {
						handler.post(new Runnable() {
							public void run() {
								loadListener.onLoadingFailed(picItem, null);
							}
						});
						return;
					}

					// 读取完成
					// 显示图片
					postImg(picItem, thump, loadListener);
					// 放入软引用中
					softCache.put(picItem.getPicPath(),
							new SoftReference<Bitmap>(thump));

				} finally {
					// Only the full-size decode is recycled; the thumbnail is kept because it was
					// posted to the listener and cached.
					if (bmp != null) {
						bmp.recycle();
					}
					// Removing the path here, after success or failure, lets a later call for the
					// same path start a new task.
					sMap.remove(picItem.getPicPath());
					System.gc();
				}
			}
		});
		// 提交线程
		executorService.submit(displayImgTask);
	}

	/**
	 * 到主线程更新图片控件
	 * 
	 * @param picItem
	 * @param bmp
	 * @param loadListener
	 */
	private void postImg(final AddPicItemBean picItem, final Bitmap bmp,
			final SimpleImageDisplayingListener loadListener) {
		handler.post(new Runnable() {
			public void run() {
				loadListener.onLoadingComplete(picItem, bmp);
			}
		});
	}

	/**
	 * 获取缩略图宽度
	 * 
	 * @return
	 */
	public int getThumb_bmp_w() {
		// Example: after setThumb_bmp_w(0), the width comes from the add_pic_item_w dimension
		// again; any nonzero value is returned as set.
		return thumb_bmp_w == 0 ? mContext.getResources()
				.getDimensionPixelSize(R.dimen.add_pic_item_w) : thumb_bmp_w;
	}

	/**
	 * 设置缩略图宽度
	 * 
	 * @param thumb_bmp_w
	 */
	public void setThumb_bmp_w(int thumb_bmp_w) {
		this.thumb_bmp_w = thumb_bmp_w;
	}
}
