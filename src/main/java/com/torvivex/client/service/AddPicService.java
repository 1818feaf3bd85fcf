package com.torvivex.client.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.torvivex.client.config.Global;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares a picture for a post: decodes the camera file or the gallery pick, scales it down to
 * UPLOAD_PIC_MAX_WIDTH, writes it as a JPEG to the output path and reports to the handler:
 * 1/3 loading on/off (task), 8195 with the output path, 8196 with the bitmap, 8197 on failure.
 */
public class AddPicService {

	/**
	 * Holds no state; each call's work lives in its own task.
	 */
	private final static AddPicService instance = new AddPicService();

	private AddPicService() {
	}

	public static AddPicService getInstance() {
		return instance;
	}

	/**
	 * From the camera: the photo the camera wrote to tmpPath.
	 */
	public void addPic(Context context, Handler handler, String tmpPath, String outPath) {
		addPic(context, handler, Uri.fromFile(new File(tmpPath)), outPath);
	}

	/**
	 * From the gallery: the picture the picker returned in data.
	 */
	public void addPic(Context context, Handler handler, Intent data, String outPath) {
		// data must not be null. Its URI is the picture the picker returned.
		addPic(context, handler, data.getData(), outPath);
	}

	private void addPic(final Context context, final Handler handler, final Uri uri, final String outPath) {
		// The task adds 1 before the work and 3 after it, on top of the 8195–8197 messages.
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(context, handler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				Bitmap bmp = null;
				try {
					bmp = decodeScaled(context, uri);
					if (bmp != null) {
						save(bmp, outPath);
					}
				} catch (Exception e) {
					// Any read or write failure ends up as 8197 rather than the task's 2. Message
					// 3 still follows, because call returns normally.
					bmp = null;
				}
				if (bmp == null) {
					handler.sendEmptyMessage(8197);
					return 0;
				}
				// The path is sent before the bitmap, and the handler gets them in that order.
				handler.obtainMessage(8195, outPath).sendToTarget();
				handler.obtainMessage(8196, bmp).sendToTarget();
				return 0;
			}
		});
		task.execute(0);
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps the width at least the maximum,
	 * then scales to the maximum width. Null when the data is not a picture.
	 */
	private Bitmap decodeScaled(Context context, Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds only: no pixels are decoded, and only outWidth/outHeight are filled.
		decode(context, uri, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int max = Global.UPLOAD_PIC_MAX_WIDTH;
		int sample = 1;
		// Stops before the width would fall under the maximum. For a maximum of 640 and width
		// 3000, sample 4 gives 750, while 8 would give 375.
		while (opts.outWidth / (sample * 2) >= max) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = decode(context, uri, opts);
		// Pictures already at or under the maximum are kept as they are, never enlarged.
		if (bmp == null || bmp.getWidth() <= max) {
			return bmp;
		}
		// Keeps the aspect ratio: 750x500 scaled to 640 gives 426. The minimum of 1 guards very
		// wide pictures.
		int height = Math.max(1, bmp.getHeight() * max / bmp.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, max, height, true);
		// createScaledBitmap may return the same object, and recycling it then would free the
		// result.
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	private void save(Bitmap bmp, String outPath) throws IOException {
		File file = new File(outPath);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// Quality is on the JPEG 0–100 scale.
			bmp.compress(Bitmap.CompressFormat.JPEG, Global.UPLOAD_PIC_COMPRESS_QUALITY, out);
		} finally {
			out.close();
		}
	}
}
