package com.torvivex.client.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling, rotating and saving.
 */
public class BitmapUtil {

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * inSampleSize n keeps one pixel in n per side: with 4, a 4000x3000 file decodes as 1000x750.
	 */
	public static Bitmap decodeFile(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Reads only the size of the image (outWidth/outHeight). */
	public static BitmapFactory.Options createBitmapInJustDecodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// No pixels are decoded and the call returns null; only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	public static Bitmap getBitmapFromStream(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/** Scales src to w x h and, when savePath is not null, writes the result there as the thumbnail. */
	public static Bitmap resizeImage(Bitmap src, Context c, String savePath, int w, int h) {
		Bitmap bmp = resizeImage(src, c, w, h);
		if (bmp != null && savePath != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(savePath);
				// PNG keeps transparency; anything opaque is stored as JPEG.
				bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
			} catch (Exception e) {
			} finally {
				// Closed even when compress throws; a failed write is ignored and the scaled
				// bitmap is still returned.
				FileUtil.ipStreamClose(fos);
			}
		}
		return bmp;
	}

	/** Scales src to w x h; returns src itself when it already has that size. */
	public static Bitmap resizeImage(Bitmap src, Context c, int w, int h) {
		// Null, a non-positive size or an unchanged size returns src itself, so the result may be
		// the same object as the input.
		if (src == null || w <= 0 || h <= 0 || (src.getWidth() == w && src.getHeight() == h)) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/** Downsamples an in-memory bitmap by sample (1 or less returns src). */
	public static Bitmap decodeBitmap(Bitmap src, int sample) {
		if (sample <= 1) {
			return src;
		}
		// Each side is divided and floored but never drops below 1 px: a 5x3 bitmap with sample 4
		// becomes 1x1.
		return Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / sample),
				Math.max(1, src.getHeight() / sample), true);
	}

	/** Square, centre-cropped thumbnail width x width. */
	public static Bitmap createThumbByBitmap(Bitmap bmp, int width) {
		if (bmp == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bmp, width, width);
	}

	/** dir 1 turns left (-90 degrees), 0 turns right (+90 degrees). */
	public static Bitmap rotateBitmap(Bitmap bmp, int dir) {
		Matrix matrix = new Matrix();
		matrix.postRotate(dir == 1 ? -90 : 90);
		// The filter flag smooths the turned pixels; width and height swap in the result.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, Bitmap.Config config) {
		// A MAX_VALUE request ends the halving loop at once, so the image decodes at full size
		// with only the config applied.
		return decodeSampledBitmapFromFile(path, Integer.MAX_VALUE, Integer.MAX_VALUE, config);
	}

	/** Decodes with the largest power-of-two sample that keeps the image at least reqW x reqH. */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqW, int reqH, Bitmap.Config config) {
		BitmapFactory.Options options = createBitmapInJustDecodeBounds(path);
		// prepare clears inJustDecodeBounds; without that the second decode would again return no
		// bitmap.
		prepare(options, reqW, reqH, config);
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int id, Bitmap.Config config) {
		return decodeSampledBitmapFromResource(res, id, Integer.MAX_VALUE, Integer.MAX_VALUE, config);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int id, int reqW, int reqH,
			Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass that fills outWidth and outHeight for prepare.
		BitmapFactory.decodeResource(res, id, options);
		prepare(options, reqW, reqH, config);
		return BitmapFactory.decodeResource(res, id, options);
	}

	private static void prepare(BitmapFactory.Options options, int reqW, int reqH, Bitmap.Config config) {
		int sample = 1;
		// Halves while one more halving still leaves both sides at least the request. A 4000x3000
		// image with a 1000x700 request gets sample 4 (1000x750). A zero or negative request keeps
		// sample 1.
		while (reqW > 0 && reqH > 0 && options.outWidth / 2 / sample >= reqW
				&& options.outHeight / 2 / sample >= reqH) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		options.inJustDecodeBounds = false;
	}
}
