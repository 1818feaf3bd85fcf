/*
 * Loads a bitmap for a view without blocking the caller. An in-memory hit is returned at once;
 * otherwise work runs on a pool thread and the result is reported to the ImageLoadingListener on
 * the handler's thread. The lookup order is the memory cache, then a thumbnail file on the SD
 * card, then the full cached file, then a download to a temp file that is copied into the disk
 * cache and decoded. When queue is true, decoding goes through the single-threaded BitmapQueue
 * instead of running inline. sMap marks a viewTag as in progress, and downMap maps a URL to its
 * running DownloadOptions so later requests for that URL join the same download.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexDownload.DownStatus;
import com.torvivex.client.download.TorvivexDownloadListener;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;

public class AsyncImageLoader extends BasicAsyncImgLoader{
	

	/**
	 * Created when the class is first used, so the Handler inherited from the base class binds to
	 * that thread's Looper.
	 */
	private static final AsyncImageLoader instance = new AsyncImageLoader();
	public static AsyncImageLoader getInstance() {
		return instance;
	}

	private AsyncImageLoader(){
		// The returned manager is discarded; the call only makes sure the disk cache manager
		// exists before any load runs.
		DiskCacheManager.getInstance();
	}
	/**
	 * Must run before loading, because mContext goes to every decode and DownloadOptions and stays
	 * null until this call.
	 */
	public void initImageLoader(Context c) {
		initBaseLoader(c);
	}

	/**
	 * Uses imgType 1, so images are filed under "/pic/image".
	 */
	public Bitmap imageLoader(final Object viewTag,final Object bmpTag,final String imgUrl,
			final CompressType compress,final String thumbSuffix,final int width,final int height,
			final boolean queue,final ImageLoadingListener loadListener){
		return imageLoader(viewTag, bmpTag, imgUrl, compress, thumbSuffix, 1, width, height, queue, loadListener);
	}
	/**
	 * Uses the URL itself as the memory-cache key, with imgType 1 and inline decoding (queue
	 * false).
	 */
	public Bitmap imageLoader(final Object viewTag,final String imgUrl,final CompressType compress,
			final String thumbSuffix,final int width,final int height,final ImageLoadingListener loadListener){
		return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix, 1, width, height, false, loadListener);
	}

	public Bitmap imageLoader(final Object viewTag,final String imgUrl,final CompressType compress,
			final String thumbSuffix,final int width,final int height,final boolean queue,final ImageLoadingListener loadListener){
		return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix, 1, width, height, queue, loadListener);
	}

	/**
	 * Like the overload above, but lets the caller pick the directory: imgType 0 means
	 * "/pic/headicon".
	 */
	public Bitmap imageLoader(final Object viewTag,final String imgUrl,final CompressType compress,final String thumbSuffix,
			final int imgType,final int width,final int height,final boolean queue,final ImageLoadingListener loadListener){
		return imageLoader(viewTag, imgUrl, imgUrl, compress, thumbSuffix, imgType, width, height, queue, loadListener);
	}

	/**
	 * Returns the cached bitmap, or null when the work is handed to a pool thread. Only the null
	 * case ends in onLoadingComplete or onLoadingFailed. onLoadingStarted is called on the
	 * caller's thread even for a cache hit.
	 */
	public Bitmap imageLoader(final Object viewTag,final Object bmpTag,final String imgUrl,
			final CompressType compress,final String thumbSuffix,final int imgType,final int width,final int height,
			final boolean queue,final ImageLoadingListener loadListener){
		loadListener.onLoadingStarted(viewTag, imgUrl);
		SoftReference<Bitmap> imgSoft = null;
		// A null bmpTag skips the memory lookup, because LruCache rejects null keys.
		if(bmpTag != null){
			imgSoft = softCache.get(bmpTag);
		}
		if(imgSoft!=null){
			// The soft reference may already have been cleared by the garbage collector; then the
			// image is loaded again.
			final Bitmap icon = imgSoft.get();
			if (icon != null) {
				return icon;
			} 
		}
		executorService.submit(new Runnable() {
			public void run() {
				// A second request for a viewTag that is still in flight returns with no callback
				// at all; a null value is enough to mark the key as present.
				if(sMap.containsKey(viewTag)){
					return;
				}else if (!TextUtils.isEmpty(imgUrl)) {
					sMap.put(viewTag, null);
					// The file name is the decimal hashCode of the URL, so one URL maps to the
					// same cache file on every call.
					String fName = String.valueOf(imgUrl.hashCode());
					if (CommonUtil.hasSDCard()) {
						String fPath;
						if (imgType == 0)
							fPath = FileManager.getTorvivexSDFilePath("/pic/headicon", fName);
						else
							fPath = FileManager.getTorvivexSDFilePath("/pic/image", fName);
						String thumbPath = null;
						// A thumbnail file (fPath plus the suffix) wins over the full file. It is
						// decoded with TYPE_0 and no target size, and no download takes place.
						if (thumbSuffix != null) {
							thumbPath = fPath + thumbSuffix;
							File file = new File(thumbPath);
							if (file.exists()) {
								// On the queued path the viewTag stays in sMap until the decode
								// callback removes it.
								if(queue){
									BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
									.fPath(thumbPath)
									.compress(CompressType.TYPE_0)
									.context(mContext)
									.callback(new BitmapQueue.DecodeCallback() {
										@Override
										public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
											if (bitmap != null) {
												postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
											} else {
												postFailed(viewTag, imgUrl, null, loadListener);
											}
											sMap.remove(viewTag);
										}
									}).builder();
									BitmapQueue.getInstance().queue(options);
								}else{
									Bitmap icon = BitmapUtil.decodeFile(thumbPath);
									if (icon != null) {
										postImg(viewTag, bmpTag, imgUrl, icon, loadListener);
									} else {
										postFailed(viewTag, imgUrl, null, loadListener);
									}
									sMap.remove(viewTag);
								}
								// Returning here keeps the full-size file and the download path
								// from running as well.
								return;
							}
						}
						// thumbPath is null when no suffix was given, so the full file is decoded
						// or downloaded without a thumbnail.
						decodeFile(viewTag, bmpTag, imgUrl, compress, fPath, thumbPath, imgType, width, height, queue, loadListener);
					} else {
						// Without an SD card nothing is cached on disk; the image is read straight
						// from the URL on every load.
						InputStream ipStream = null;
						try {
							URL aURL = new URL(imgUrl);
							// If getContent returns something other than an InputStream, the cast
							// throws, and the catch reports a failure.
							ipStream = (InputStream) aURL.getContent();
							if (ipStream != null) {
								Bitmap bitmap = BitmapUtil.getBitmapFromStream(ipStream);
								if (bitmap != null) {
									Bitmap icon = TorvivexBitmapFactory.decodeBitmap(bitmap, mContext, width, height, compress);
									if (icon != null) {
										postImg(viewTag, bmpTag, imgUrl, icon, loadListener); 
										// The finally block still runs after this return, so the
										// stream is closed and the viewTag is released.
										return;
									}
								}
							}
							postFailed(viewTag, imgUrl, null, loadListener);
						}catch (Exception e) {
							postFailed(viewTag, imgUrl, null, loadListener);
						} finally {
							FileUtil.ipStreamClose(ipStream);
							sMap.remove(viewTag);
						}
					}
				} else {
					// A null or empty URL fails at once and never enters sMap.
					postFailed(viewTag, imgUrl, null, loadListener);
				}
			}
		});
		// The real result arrives later through the listener.
		return null;
	}

	/**
	 * Decodes the full cached file when it exists and otherwise starts a download. Inline decode
	 * errors are swallowed, which leaves bitmap null and reports a failure.
	 */
	private void decodeFile(final Object viewTag,final Object bmpTag,final String imgUrl,final CompressType compress,final String fPath,final String thumbPath,
			final int imgType,final int width,final int height,final boolean queue,final ImageLoadingListener loadListener){
		File file = new File(fPath);
		if (file.exists()) {
			if(queue){
				BitmapDecodeOptions options = new BitmapDecodeOptions.Builder()
				.fPath(fPath)
				.thumbPath(thumbPath)
				.context(mContext)
				.width(width)
				.height(height)
				.compress(compress)
				.callback(new BitmapQueue.DecodeCallback() {
					@Override
					public void decode(Bitmap bitmap, DownloadOptions downloadOp) {
						if (bitmap != null) {
							postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
						} else {
							postFailed(viewTag, imgUrl, null, loadListener);
						}
						sMap.remove(viewTag);
					}
				}).builder();
				BitmapQueue.getInstance().queue(options);
			}else{
				Bitmap bitmap = null;
				try {
					bitmap = TorvivexBitmapFactory.decodeFile(fPath, thumbPath, mContext, width, height, compress);
				}catch(Exception e){

				}
				if (bitmap != null) {
					postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
				} else {
					postFailed(viewTag, imgUrl, null, loadListener);
				}
				sMap.remove(viewTag);
			}
		} else {
			// downloadPic only submits a task, so the viewTag is released right after the
			// hand-off, not when the download ends. A new request for the same view can start
			// meanwhile.
			downloadPic(viewTag, bmpTag, imgUrl, file, thumbPath, compress, imgType, width, height, queue, loadListener);
			sMap.remove(viewTag);
		}
	}

	/**
	 * Runs on downloadService. If downMap already holds options for the URL, this request only
	 * registers its listener and replays the current status. Otherwise this thread downloads to
	 * "/tmp", copies the file into the disk cache, decodes it, and sends the outcome through
	 * options.sendBroadcast.
	 */
	private void downloadPic(final Object viewTag,final Object bmpTag,final String imgUrl,final File targetFile,
			final String thumbPath,final CompressType compress,final int type,
			final int width,final int height,final boolean queue,final ImageLoadingListener loadListener){
		downloadService.submit(new Runnable(){
			@Override
			public void run() {
				TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener(){
					// The last percentage sent, so progress is forwarded only when the
					// whole-number percent changes.
					int last_p = 0;
					@Override
					public void onDownloadStarted(final String uri) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								loadListener.onLoadingStarted(viewTag,uri);
							}
						});
					}
					@Override
					public void onDownloadSize(final String uri,final long total,long size) {
						int this_p = 0;
						if(total!=0){
							// The multiply runs in long. Example: size 512000 and total 1024000
							// give 51200000/1024000 = 50. An unknown total of 0 always reports 0.
							this_p = (int) (size*100/total);
						}
						if(this_p != last_p){
							last_p = this_p;
							handler.post(new Runnable() {
								public void run() {
									loadListener.onLoadingSize(viewTag, uri, total, last_p);
								}
							});
						}
					}
					@Override
					public void onDownloadComplete(final String uri,final File file) {
					}
					@Override
					public void onDecodeComplete(final String uri,final File file) {
						System.out.println("onDecodeComplete==>"+ uri);
						// The downloading thread puts the bitmap into softCache before it sends
						// ONDECODECOMPLETE, so waiting receivers normally reuse that one bitmap
						// instead of decoding again.
						SoftReference<Bitmap> imgSoft = softCache.get(bmpTag);
						Bitmap bitmap;
						if(imgSoft!=null){
							bitmap = imgSoft.get();
							if(bitmap != null){
								postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
								return;
							}
						}
						try{
							if (file.exists()) {
								// Unlike the other queued callbacks, this one does not touch sMap.
								if(queue){
									BitmapDecodeOptions decodeOp = new BitmapDecodeOptions.Builder()
									.fPath(file.getPath())
									.thumbPath(thumbPath)
									.context(mContext)
									.width(width)
									.height(height)
									.compress(compress)
									.callback(new BitmapQueue.DecodeCallback(){
										@Override
										public void decode(Bitmap bitmap,DownloadOptions downLoadOp) {
											if(bitmap != null){
												postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
											}else{
												postFailed(viewTag, imgUrl, null, loadListener);
											}
										}
									}).builder();
									BitmapQueue.getInstance().queue(decodeOp);
								}else{
									bitmap = TorvivexBitmapFactory.decodeFile(file.getPath(),thumbPath,mContext,width,height,compress);
									if(bitmap != null){
										postImg(viewTag, bmpTag, imgUrl, bitmap, loadListener);
									}else{
										postFailed(viewTag, imgUrl, null, loadListener);
									}
								}
							}else{
								postFailed(viewTag, imgUrl, null, loadListener);
							}
						}catch(Exception e){
							postFailed(viewTag, imgUrl, null, loadListener);
						}
					}
					@Override
					public void onDownloadFailed(final String uri,final FailReason failReason) {
						postFailed(viewTag, uri, failReason, loadListener);
					}
				};
				DownloadOptions options = null;
				// Keyed by URL, not by view, so many views share one download of the same image.
				Object ob = downMap.get(imgUrl);
				if(ob!=null&&ob instanceof DownloadOptions){
					options = (DownloadOptions) ob;
				}
				if(options != null){
					options.registerReceiver(viewTag,downloadListener);
					File tmpFile = new File(options.getFPath());
					// Replays the current state to the late listener: either the start, or
					// progress from the temp file's length so far against the expected length.
					if(options.getDownStatus() == DownStatus.ONSTART){
						downloadListener.onDownloadStarted(imgUrl);
					}else{
						downloadListener.onDownloadSize(imgUrl, options.getfLength(), tmpFile.length());
					}
				}else{
					// The temp file takes the target's hash-based name under "/tmp".
					String tmpFilePath = FileManager.getTorvivexSDFilePath("/tmp",targetFile.getName());
					options = new DownloadOptions.Builder()
					.context(mContext)
					.uri(imgUrl)
					.fPath(tmpFilePath)
					.build();
					options.registerReceiver(viewTag, downloadListener);
					downMap.put(imgUrl, options);
					// A null or missing returned file is treated as a failed download.
					File tmpFile = TorvivexDownload.download(options);
					try{
						if (tmpFile != null && tmpFile.exists()) {
							// If the cache copy fails or the lengths differ, the copy and the temp
							// file are dropped and the listeners are told of the failure.
							if(DiskCacheManager.getInstance().addBitmapToDiskCache(tmpFilePath, targetFile.getPath(), type)){
								// Equal lengths confirm that the copy into the disk cache is
								// complete before it is decoded.
								if(targetFile.exists()&&targetFile.length()==tmpFile.length()){
									// downloadOp is passed along so the queued callback can send
									// ONDECODECOMPLETE once the bitmap is cached.
									if(queue){
										BitmapDecodeOptions decodeOp = new BitmapDecodeOptions.Builder()
										.fPath(targetFile.getPath())
										.thumbPath(thumbPath)
										.context(mContext)
										.width(width)
										.height(height)
										.compress(compress)
										.downloadOp(options)
										.callback(new BitmapQueue.DecodeCallback(){
											@Override
											public void decode(Bitmap bitmap,DownloadOptions downLoadOp) {
												if(bitmap != null){
													softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
												}
												if(downLoadOp!=null){
													downLoadOp.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0l, 0, null);
												}
											}
										}).builder();
										BitmapQueue.getInstance().queue(decodeOp);
									}else{
										Bitmap  bitmap = TorvivexBitmapFactory.decodeFile(targetFile.getPath(),thumbPath,mContext,width,height,compress);
										if(bitmap != null){
											softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
										}
										options.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0l, 0, null);
									}
									// Safe to delete even while the decode is still queued,
									// because that decode reads targetFile, not the temp file.
									tmpFile.delete();
								}else{
									targetFile.delete();
									tmpFile.delete();
									options.sendBroadcast(DownStatus.ONFAIL, imgUrl, null, 0l, 0, null);
								}
							}else{
								targetFile.delete();
								tmpFile.delete();
								options.sendBroadcast(DownStatus.ONFAIL, imgUrl, null, 0l, 0, null);
							}
						}else {
							options.sendBroadcast(DownStatus.ONFAIL, imgUrl, null, 0l, 0, null);
						}
					}catch(Exception e){
						options.sendBroadcast(DownStatus.ONDECODECOMPLETE, imgUrl, targetFile, 0l, 0, null);
					}finally{
						// Clearing the URL lets a later request start fresh; by then the file
						// exists, so decodeFile normally reads it from disk.
						downMap.remove(imgUrl);
					}
				}
			}
		});
	}

	/**
	 * Caches the bitmap on the calling thread and then delivers it on the handler's thread. bmpTag
	 * must not be null, because LruCache rejects null keys.
	 */
	private void postImg(final Object viewTag,final Object bmpTag,final String imgUrl,final Bitmap bitmap,final ImageLoadingListener loadListener){
		softCache.put(bmpTag, new SoftReference<Bitmap>(bitmap));
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingComplete(viewTag, imgUrl, bitmap);
			}
		});
	}

	/**
	 * failReason is null everywhere except the download failure path.
	 */
	private void postFailed(final Object viewTag,final String url,final FailReason failReason,final ImageLoadingListener loadListener){
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadListener.onLoadingFailed(viewTag, url, failReason);
			}
		});
	}
}
