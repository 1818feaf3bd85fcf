/*
 * Loads a bitmap for an image URL, trying a soft-reference memory cache, a saved thumbnail, a
 * saved full file and finally a download, and reports each stage to an ImageLoadingListener.
 * displayImage checks the memory cache on the caller's thread, then hands the file and download
 * steps to a worker submitted to executorService. downloadPic copies the finished temporary file
 * into the saved location and decodes it. postImg and postFailed deliver results through handler,
 * and postImg also fills softCache so the next request for the same URL returns at once.
 * initImageLoader must run before displayImage so the inherited context and loader state are set
 * up.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Single shared instance, reached through getInstance.
 */
public class ImageLoader extends BasicAsyncImgLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	private ImageLoader() {
	}

	public void initImageLoader(Context context) {
		initBaseLoader(context);
	}

	/**
	 * Loads the image for {@code url} from the memory cache, the saved
	 * thumbnail, the saved file or a download, and reports the result to
	 * {@code loadListener}.
	 */
	public void displayImage(Object tag, String url, ImageLoadingListener loadListener) {
		// Started is reported before every outcome, including empty URLs and memory-cache hits.
		loadListener.onLoadingStarted(tag, url);
		if (TextUtils.isEmpty(url)) {
			loadListener.onLoadingFailed(tag, url, null);
		} else if (!CommonUtil.hasSDCard()) {
			loadListener.onLoadingFailed(tag, url, null);
		} else {
			// A cache hit finishes synchronously on the caller's thread; a cleared or recycled
			// bitmap falls through to the file lookup.
			SoftReference<Bitmap> softBmp = softCache.get(url);
			if (softBmp != null) {
				Bitmap bmp = softBmp.get();
				if (bmp != null && !bmp.isRecycled()) {
					loadListener.onLoadingComplete(tag, url, bmp);
					return;
				}
			}
			Thread displayImgTask = new Thread(new Runnable() {

				@Override
				public void run() {
					// The saved name is the URL's hashCode, so equal URLs share one file, for
					// example "/pic/image/<hash>" with the thumbnail at "/pic/image/<hash>_thumb".
					String fileName = "" + url.hashCode();
					String filePath = FileManager
							.getTorvivexSDFilePath("/pic/image", fileName);
					String thumbPath = filePath + "_thumb";
					File thumbFile = new File(thumbPath);
					Bitmap bmp = null;
					// The thumbnail is tried first; if it is missing or fails to decode, the full
					// file is tried next.
					if (thumbFile.exists()) {
						try {
							bmp = BitmapUtil.decodeFile(thumbPath);
						} catch (Exception e) {
						}
						if (bmp != null) {
							postImg(tag, url, bmp, loadListener);
							return;
						}
					}
					File file = new File(filePath);
					if (file.exists()) {
						// 直接拿来用即可
						try {
							// The thumbnail path is passed along, so decoding the full file can
							// produce the thumbnail used on later requests.
							bmp = TorvivexBitmapFactory.decodeFile(filePath, mContext,
								thumbPath);
						} catch (Exception e) {
						}
						if (bmp != null) {
							postImg(tag, url, bmp, loadListener);
						} else {
							postFailed(tag, url, null, loadListener);
						}
					} else {
						// No saved file, so the image is fetched into the temporary folder and
						// later copied to file.
						downloadPic(tag, url, file, thumbPath, loadListener);
					}
				}
			});
			executorService.submit(displayImgTask);
		}
	}

	private void downloadPic(Object tag, String url,
			final File targetFile, final String thumbPath,
			final ImageLoadingListener loadListener) {
		TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener() {
			// Last percentage reported, so progress is only posted when the whole-number value
			// changes.
			int last_p = 0;

			@Override
			public void onDownloadStarted(String uri) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadListener.onLoadingStarted(tag, uri);
					}
				});
			}

			@Override
			public void onDownloadSize(String uri, final long total,
					final long size) {
				int this_p = 0;
				if (total != 0) {
					// Example: total 2000 and size 500 give 25; a zero total keeps 0 and avoids
					// division by zero.
					this_p = (int)(100 * size / total);
				}
				if (this_p != last_p) {
					last_p = this_p;
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The percentage, not the byte count, is passed as the size argument.
							loadListener.onLoadingSize(tag, uri, total,
									last_p);
						}
					});
				}
			}

			@Override
			public void onDownloadComplete(final String uri, File file) {
				boolean success = FileUtil.copy(file.getPath(),
						targetFile.getPath());
				// The copy only counts when its length matches the downloaded file; otherwise
				// failure is reported.
				if (success && targetFile.exists()
						&& targetFile.length() == file.length()) {
					try {
						Bitmap bmp = TorvivexBitmapFactory.decodeFile(
								targetFile.getPath(), mContext, thumbPath);
						if (bmp != null) {
							postImg(tag, url, bmp, loadListener);
							// The temporary file is removed only after a successful decode.
							file.delete();
							return;
						}
					} catch (Exception e) {
					}
				}
				postFailed(tag, uri, null, loadListener);
			}

			@Override
			public void onDownloadFailed(final String uri,
					FailReason failReason) {
				postFailed(tag, uri, failReason, loadListener);
			}
		};
		DownloadOptions options = null;
		try {
			options = (DownloadOptions) sMap.get(url);
		} catch (Exception e) {
		}
		// A download already running for this URL gets this listener attached, and the current
		// progress is reported right away from the temporary file's length.
		if (options != null) {
			options.setDownloadListener(downloadListener);
			File tmpFile = new File(options.getFPath());
			downloadListener.onDownloadSize(url, options.getfLength(),
					tmpFile.length());
		} else {
			String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp",
					targetFile.getName());
			// The temporary file reuses the target's hash name under "/tmp".
			options = new DownloadOptions.Builder().context(mContext).uri(url)
					.fPath(tmpFilePath).build();
			options.setDownloadListener(downloadListener);
			// The entry marks the URL as in progress while TorvivexDownload.download runs, and is
			// removed once that call returns.
			sMap.put(url, options);
			TorvivexDownload.download(options);
			sMap.remove(url);
		}
	}

	private void postImg(Object tag, final String url, final Bitmap bmp,
			final ImageLoadingListener loadListener) {
		softCache.put(url, new SoftReference<Bitmap>(bmp));
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadListener.onLoadingComplete(tag, url, bmp);
			}
		});
	}

	private void postFailed(Object tag, final String url,
			final FailReason failReason, final ImageLoadingListener loadListener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadListener.onLoadingFailed(tag, url, failReason);
			}
		});
	}

}
