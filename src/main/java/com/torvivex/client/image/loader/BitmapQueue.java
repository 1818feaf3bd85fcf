/*
 * Runs bitmap decodes one at a time, in the order queued, on one background thread. The callback
 * is always invoked on that thread, not on the UI thread.
 */
package com.torvivex.client.image.loader;

import android.graphics.Bitmap;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.download.DownloadOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapQueue {

	private static final BitmapQueue instance = new BitmapQueue();

	private ExecutorService exeService = Executors.newSingleThreadExecutor();
	
	private BitmapQueue() {
		
	}

	public static BitmapQueue getInstance() {
		return instance;
	}
	
	public void queue(BitmapDecodeOptions options) {
		exeService.execute(new Decode(options));
	}
	
	class Decode implements Runnable{
		
		BitmapDecodeOptions options = null;
		
		public Decode(BitmapDecodeOptions op){
			options = op;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try{
				// If decodeFile throws, the catch still calls the callback with a null bitmap, so
				// the caller learns of the failure.
				bitmap = TorvivexBitmapFactory.decodeFile(options.fPath, options.thumbPath, options.mContext,options.mWidth,options.mHeight, options.compress);
				options.callback.decode(bitmap, options.downloadOp);
			}catch(Exception e){
				if(options!=null){
					options.callback.decode(bitmap, options.downloadOp);
				}
			}
		}
	}
	
	public interface DecodeCallback{
		public void decode(Bitmap bitmap,DownloadOptions downloadOp);
	}
}
