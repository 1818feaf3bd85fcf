/*
 * Decodes image files, or rescales bitmaps already in memory, to display-friendly sizes using one
 * of three sizing strategies chosen by CompressType. The two dispatchers route each request to a
 * matching path-based or bitmap-based overload. Each overload first picks an integer sample factor
 * by comparing the source to a bounding size, then decodes or downsamples at that factor. It then
 * computes new dimensions that keep the aspect ratio and hands them to BitmapUtil.resizeImage.
 * Whenever a step returns a new bitmap, the intermediate one is recycled. Every Context argument
 * is cast to Activity, so callers must pass an Activity.
 */
package com.torvivex.client.bitmap.factory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;

public class TorvivexBitmapFactory {
	//图片尺寸分类0，1，2，3，有0与上述可知，是默认值
	public final static String LIST_THUMB="_thumb";//列表
	public final static String W50P_THUMB="_w50p_thumb";//屏幕一半的宽度
	public final static String GALLERY_THUMB="_gallery_thumb";//画廊专辑大图
	/**
	 * Selects the strategy in the dispatchers: TYPE_1 fits the image to the app area, TYPE_2 fits
	 * it to a requested box, and TYPE_3 crops it to the box's aspect ratio. TYPE_0, or any
	 * unmatched value including null, falls to the final branch.
	 */
	public enum CompressType{
		TYPE_0,
		TYPE_1,
		TYPE_2,
		TYPE_3
	};
 
	/**
	 * TYPE_1 ignores mWidth and mHeight. TYPE_0 decodes the whole file at full size through
	 * BitmapUtil.decodeFile(fPath).
	 */
	public static Bitmap decodeFile(String fPath,String thumbPath,Context c,int mWidth, int mHeight,CompressType compress) {
		Bitmap bitmap = null;
		if (compress == CompressType.TYPE_1) {
			bitmap=TorvivexBitmapFactory.decodeFile(fPath,c,thumbPath);
		} else if (compress == CompressType.TYPE_2) {
			bitmap=TorvivexBitmapFactory.decodeFile(fPath,c,mWidth,mHeight,thumbPath);
		} else if (compress == CompressType.TYPE_3) {
			bitmap=TorvivexBitmapFactory.decodeFile(c,fPath,mWidth,mHeight,thumbPath);
		} else
		{
			bitmap=BitmapUtil.decodeFile(fPath);
		}
		return bitmap;
	}
	
	/**
	 * For TYPE_0, null or any unmatched value, the input bitmap is returned unchanged and no
	 * resizing happens.
	 */
	public static Bitmap decodeBitmap(Bitmap bitmap,Context c,int mWidth, int mHeight,CompressType compress) {
		 if (compress == CompressType.TYPE_1) {
			bitmap=TorvivexBitmapFactory.decodeFile(bitmap,c);
		} else if (compress == CompressType.TYPE_2) {
			bitmap=TorvivexBitmapFactory.decodeFile(bitmap,c,mWidth,mHeight);
		} else if (compress == CompressType.TYPE_3) {
			bitmap=TorvivexBitmapFactory.decodeFile(c,bitmap,mWidth,mHeight);
		} 
		return bitmap;
	}
	
	/**
	 * Fits a file to the app area from CommonUtil.getAppWidthPx/getAppHeightPx. Images no larger
	 * than half that area in both dimensions are doubled instead. The thumbPath argument is passed
	 * through to resizeImage.
	 */
	public static Bitmap decodeFile(String fPath,Context c,String thumbPath) {
		BitmapFactory.Options mBitmapOptions = BitmapUtil.createBitmapInJustDecodeBounds(fPath);
		int outWidth = mBitmapOptions.outWidth;
		int outHeight = mBitmapOptions.outHeight;
		int appWidth = CommonUtil.getAppWidthPx((Activity) c);
		int appHeight = CommonUtil.getAppHeightPx((Activity) c);
		// Determine how much to scale down the image
		int scaleFactor = 1;
		//先进行最高清且最小且不拉伸的图
		if (outWidth > appWidth || outHeight > appHeight) {
			float fScaleX = 1.0f;
			float fScaleY = 1.0f;
			if (outWidth > appWidth) {
				fScaleX = (float) outWidth / appWidth;
			}
			if (outHeight > appHeight) {
				fScaleY = (float) outHeight / appHeight;
			}
			fScaleX = fScaleX >= fScaleY ? fScaleX : fScaleY;
			// Math.round(x + 0.5f) equals floor(x) + 1, so an exact ratio of 2.0 still yields 3.
			// For example, a 3000x2000 source on a 1080x1920 area gives the ratios 2.78 and 1.04,
			// and the larger one rounds to a factor of 3.
			scaleFactor = Math.round(fScaleX + 0.5f);
		}
		
		// The size check only reads the file's bounds; the pixels are decoded here, already
		// downsampled by scaleFactor.
		Bitmap bmpBig = BitmapUtil.decodeFile(fPath, scaleFactor);
		int nWidthBig = bmpBig.getWidth();
		int nHeightBig = bmpBig.getHeight();
		
		int nWidth = nWidthBig;
		int nHeight = nHeightBig;
		// This test uses the original file size, not the decoded size. For example, a 400x300
		// source on a 1080x1920 area passes, so the longer side is doubled: 800 wide and
		// 800*300/400 = 600 high.
		if(outWidth<=appWidth/2&&outHeight<=appHeight/2)//计算放大  不拉伸
		{
			if(outWidth>=outHeight)
			{ 
				nWidth=nWidthBig*2;
				nHeight=nWidth*nHeightBig/nWidthBig;
			}
			else {
				nHeight=nHeightBig*2;
				nWidth=nHeight*nWidthBig/nHeightBig;
			}
			
		}
		else
		{
			// The longer source side is stretched or shrunk to the matching app dimension. For
			// example, a decoded 1000x667 image becomes 1080 wide and 1080*667/1000 = 720 high.
			if(outWidth>=outHeight)
			{ 
				nWidth=appWidth;
				nHeight=nWidth*nHeightBig/nWidthBig;
			}
			else {
				nHeight=appHeight;
				nWidth=nHeight*nWidthBig/nHeightBig;
			}
			
			// The second pass catches the other side overflowing. For example, on a 1080x400 area
			// a 1080x540 result keeps its width, so the height is clamped to 400 and the width
			// becomes 1080*400/540 = 800.
			if(nWidth>appWidth||nHeight>appHeight)
			{
				int nnWidth;
				int nnHeight;
				if(nWidth>appWidth)
				{ 
					nnWidth=appWidth;
					nnHeight=nnWidth*nHeight/nWidth;
				}
				else {
					nnHeight=appHeight;
					nnWidth=nWidth*nnHeight/nHeight;
				}
				nWidth=nnWidth;
				nHeight=nnHeight;
				
			}
		}
		
		Bitmap bmpSmall = BitmapUtil.resizeImage(bmpBig,c,thumbPath,nWidth,nHeight);
		
		// When resizeImage returns the same object, the bitmap is the result and must not be
		// recycled.
		if(bmpSmall!=bmpBig)
		{
			bmpBig.recycle();
		}
		
		
		return bmpSmall;
	}
	
	/**
	 * Same sizing as the file variant, except the source size comes from the given bitmap. The
	 * sample factor is applied through BitmapUtil.decodeBitmap. The caller's bitmap is not
	 * recycled here; only the intermediate one is.
	 */
	public static Bitmap decodeFile(Bitmap bmpBig,Context c) {
 
		int outWidth = bmpBig.getWidth();
		int outHeight = bmpBig.getHeight();
		int appWidth = CommonUtil.getAppWidthPx((Activity) c);
		int appHeight = CommonUtil.getAppHeightPx((Activity) c);
		// Determine how much to scale down the image
		int scaleFactor = 1;
		//先进行最高清且最小且不拉伸的图
		if (outWidth > appWidth || outHeight > appHeight) {
			float fScaleX = 1.0f;
			float fScaleY = 1.0f;
			if (outWidth > appWidth) {
				fScaleX = (float) outWidth / appWidth;
			}
			if (outHeight > appHeight) {
				fScaleY = (float) outHeight / appHeight;
			}
			fScaleX = fScaleX >= fScaleY ? fScaleX : fScaleY;
			scaleFactor = Math.round(fScaleX + 0.5f);
		}
		
		Bitmap bmp = BitmapUtil.decodeBitmap(bmpBig, scaleFactor);
		int nWidthBig = bmp.getWidth();
		int nHeightBig = bmp.getHeight();
		
		int nWidth = nWidthBig;
		int nHeight = nHeightBig;
		if(outWidth<=appWidth/2&&outHeight<=appHeight/2)//计算放大  不拉伸
		{
			if(outWidth>=outHeight)
			{ 
				nWidth=nWidthBig*2;
				nHeight=nWidth*nHeightBig/nWidthBig;
			}
			else {
				nHeight=nHeightBig*2;
				nWidth=nHeight*nWidthBig/nHeightBig;
			}
			
		}
		else
		{
			if(outWidth>=outHeight)
			{ 
				nWidth=appWidth;
				nHeight=nWidth*nHeightBig/nWidthBig;
			}
			else {
				nHeight=appHeight;
				nWidth=nHeight*nWidthBig/nHeightBig;
			}
			
			if(nWidth>appWidth||nHeight>appHeight)
			{
				int nnWidth;
				int nnHeight;
				if(nWidth>appWidth)
				{ 
					nnWidth=appWidth;
					nnHeight=nnWidth*nHeight/nWidth;
				}
				else {
					nnHeight=appHeight;
					nnWidth=nWidth*nnHeight/nHeight;
				}
				nWidth=nnWidth;
				nHeight=nnHeight;
				
			}
		}
		
		Bitmap bmpSmall = BitmapUtil.resizeImage(bmp,c,nWidth,nHeight);
		
		if(bmpSmall!=bmp)
		{
			bmp.recycle();
		}
		
		
		return bmpSmall;
	}
	
	

	/**
	 * Fits a file into the mWidth x mHeight box. Unlike TYPE_1, it only resizes when decoding
	 * actually downsampled the image; otherwise the decoded bitmap is returned as is.
	 */
	public static Bitmap decodeFile(String fPath, Context c,int mWidth, int mHeight,String thumbPath) {
		BitmapFactory.Options mBitmapOptions = BitmapUtil.createBitmapInJustDecodeBounds(fPath);
		int outWidth = mBitmapOptions.outWidth;
		int outHeight = mBitmapOptions.outHeight;
		int appWidth = mWidth;
		int appHeight =mHeight;
		// If either requested dimension is zero or negative, both bounds switch to
		// getWidthPx/getHeightPx, not the app-area helpers used by TYPE_1.
		if(mWidth<=0||mHeight<=0)
		{
			appWidth=CommonUtil.getWidthPx((Activity) c);
		    appHeight = CommonUtil.getHeightPx((Activity) c);
		}
		// Determine how much to scale down the image
		int scaleFactor = 1;
		//先进行最高清且最小且不拉伸的图
		if (outWidth > appWidth || outHeight > appHeight) {
			float fScaleX = 1.0f;
			float fScaleY = 1.0f;
			if (outWidth > appWidth) {
				fScaleX = (float) outWidth / appWidth;
			}
			if (outHeight > appHeight) {
				fScaleY = (float) outHeight / appHeight;
			}
			fScaleX = fScaleX >= fScaleY ? fScaleX : fScaleY;
			scaleFactor = Math.round(fScaleX + 0.5f);
		}
		
		Bitmap bmpBig = BitmapUtil.decodeFile(fPath, scaleFactor);
		int nWidthBig = bmpBig.getWidth();
		int nHeightBig = bmpBig.getHeight();
		
		int nWidth = nWidthBig;
		int nHeight = nHeightBig;
		Bitmap bmpSmall=bmpBig;
		// Because the factor is floor(ratio) + 1, a sampled decode usually comes out smaller than
		// the box. The branches below scale it back up so it fits the box.
		if(scaleFactor>1)//解码时有采样，则按需求尺寸重新缩放
		{
			// The smaller of the two ratios wins, so the image fits inside the box. For example, a
			// box of 800x600 and a decoded 666x333 image give hScale 1.2 and vScale 1.8, so the
			// result is 800 wide and 800*333/666 = 400 high.
			if(nWidthBig<appWidth&&nHeightBig<appHeight)//计算放大  拉伸
			{
				float hScale=(float)appWidth/nWidthBig;
				float vScale=(float)appHeight/nHeightBig;
				if(hScale<=vScale)
				{ 
					nWidth=appWidth;
					nHeight=nWidth*nHeightBig/nWidthBig;
				}
				else {
					nHeight=appHeight;
					nWidth=nHeight*nWidthBig/nHeightBig;
				}
				
			}
			else if (nWidthBig>appWidth||nHeightBig>appHeight)//计算缩小  不拉伸
			{
				// If one side matches the box exactly and the other is smaller, neither branch
				// runs and the decoded size is kept.
				float hScale=(float)nWidthBig/appWidth;
				float vScale=(float)nHeightBig/appHeight;
				if(hScale>=vScale)
				{ 
					nWidth=appWidth;
					nHeight=nWidth*nHeightBig/nWidthBig;
				}
				else {
					nHeight=appHeight;
					nWidth=nHeight*nWidthBig/nHeightBig;
				}
				
			}
			
	
		    bmpSmall = BitmapUtil.resizeImage(bmpBig,c,thumbPath,nWidth,nHeight);
			
			if(bmpSmall!=bmpBig)
			{
				bmpBig.recycle();
			}
		}
		
		return bmpSmall;
	}
	
	public static Bitmap decodeFile(Bitmap bmpBig,Context c,int mWidth, int mHeight) {
		 
			int outWidth =  bmpBig.getWidth();
			int outHeight = bmpBig.getHeight();
			int appWidth = mWidth;
			int appHeight =mHeight;
			if(mWidth<=0||mHeight<=0)
			{
				appWidth=CommonUtil.getWidthPx((Activity) c);
			    appHeight = CommonUtil.getHeightPx((Activity) c);
			}
			// Determine how much to scale down the image
			int scaleFactor = 1;
			//先进行最高清且最小且不拉伸的图
			if (outWidth > appWidth || outHeight > appHeight) {
				float fScaleX = 1.0f;
				float fScaleY = 1.0f;
				if (outWidth > appWidth) {
					fScaleX = (float) outWidth / appWidth;
				}
				if (outHeight > appHeight) {
					fScaleY = (float) outHeight / appHeight;
				}
				fScaleX = fScaleX >= fScaleY ? fScaleX : fScaleY;
				scaleFactor = Math.round(fScaleX + 0.5f);
			}
			
			Bitmap bmp =  BitmapUtil.decodeBitmap(bmpBig, scaleFactor);
			int nWidthBig = bmp.getWidth();
			int nHeightBig = bmp.getHeight();
			
			int nWidth = nWidthBig;
			int nHeight = nHeightBig;
			Bitmap bmpSmall=bmp;
			if(scaleFactor>1)//解码时有采样，则按需求尺寸重新缩放
			{
				if(nWidthBig<appWidth&&nHeightBig<appHeight)//计算放大  拉伸
				{
					float hScale=(float)appWidth/nWidthBig;
					float vScale=(float)appHeight/nHeightBig;
					if(hScale<=vScale)
					{ 
						nWidth=appWidth;
						nHeight=nWidth*nHeightBig/nWidthBig;
					}
					else {
						nHeight=appHeight;
						nWidth=nHeight*nWidthBig/nHeightBig;
					}
					
				}
				else if (nWidthBig>appWidth||nHeightBig>appHeight)//计算缩小  不拉伸
				{
					float hScale=(float)nWidthBig/appWidth;
					float vScale=(float)nHeightBig/appHeight;
					if(hScale>=vScale)
					{ 
						nWidth=appWidth;
						nHeight=nWidth*nHeightBig/nWidthBig;
					}
					else {
						nHeight=appHeight;
						nWidth=nHeight*nWidthBig/nHeightBig;
					}
					
				}
				
		
			     bmpSmall = BitmapUtil.resizeImage(bmp,c,nWidth,nHeight);
				
				if(bmpSmall!=bmp)
				{
					bmp.recycle();
				}
			}
			
			return bmpSmall;
	}
	
	/**
	 * Decodes the file at screen resolution, crops it centrally to the mWidth:mHeight aspect
	 * ratio, then resizes the crop to exactly mWidth x mHeight.
	 */
	public static Bitmap decodeFile(Context c, String fPath,int mWidth, int mHeight,String thumbPath) {
		Bitmap bmpBig=decodeFile(c, fPath);
		if(bmpBig==null)return null;
		int nWidthBig = bmpBig.getWidth();
		int nHeightBig = bmpBig.getHeight();
		
		float  hScale=(float)mWidth/nWidthBig;
		float  vScale=(float)mHeight/nHeightBig;

		
		int nWidth = nWidthBig;
		int nHeight = nHeightBig;
		boolean isCut=false;
		int  crossX=0;//剪切相应的起点
		int  crossY=0;
		// A smaller or equal hScale means the source is relatively wider than the target, so width
		// is cropped. For example, a 1200x800 source with a 300x300 target gives a width of
		// 300*800/300 = 800, starting at x = 600 - 400 = 200.
		if(hScale<=vScale)
		{
			nWidth=mWidth*nHeightBig/mHeight;
			crossX=(int) (nWidthBig/2.0f-nWidth/2.0f);
			isCut=true;
		}
		else {
			nHeight=nWidthBig*mHeight/mWidth;
			crossY=(int) (nHeightBig/2.0f-nHeight/2.0f);
			isCut=true;
		}
		
		Bitmap bmpSmall=null;
		if(isCut)
		{
			// If the crop rectangle is invalid, createBitmap throws IllegalArgumentException and
			// bmpSmall stays null. The method then returns the uncropped, unresized bitmap.
			try {
				bmpSmall = Bitmap.createBitmap(bmpBig, crossX, crossY, nWidth, nHeight);
			} catch (IllegalArgumentException e) {
			}
		}
		
		
		if(bmpSmall==null)
		{
			return bmpBig;
		}
		
		// The full-size bitmap is released only once a distinct cropped copy exists.
		if(bmpSmall!=bmpBig)
		{
			bmpBig.recycle();
		}
		
		Bitmap  bmp= BitmapUtil.resizeImage(bmpSmall, c, thumbPath, mWidth, mHeight);
		if(bmpSmall!=bmp)
		{
			bmpSmall.recycle();
		}
		return bmp;
	}

	/**
	 * Unlike the bitmap variants for the other types, this one recycles the caller's bitmap after
	 * a successful crop that produced a new object, so callers must not use it afterwards.
	 */
	public static Bitmap decodeFile(Context c, Bitmap bmpBig,int mWidth, int mHeight) {
		if(bmpBig==null)return null;
		int nWidthBig = bmpBig.getWidth();
		int nHeightBig = bmpBig.getHeight();
		
		float  hScale=(float)mWidth/nWidthBig;
		float  vScale=(float)mHeight/nHeightBig;

		
		int nWidth = nWidthBig;
		int nHeight = nHeightBig;
		boolean isCut=false;
		int  crossX=0;//剪切相应的起点
		int  crossY=0;
		if(hScale<=vScale)
		{
			nWidth=mWidth*nHeightBig/mHeight;
			crossX=(int) (nWidthBig/2.0f-nWidth/2.0f);
			isCut=true;
		}
		else {
			nHeight=nWidthBig*mHeight/mWidth;
			crossY=(int) (nHeightBig/2.0f-nHeight/2.0f);
			isCut=true;
		}
		
		Bitmap bmpSmall=null;
		if(isCut)
		{
			try {
				bmpSmall = Bitmap.createBitmap(bmpBig, crossX, crossY, nWidth, nHeight);
			} catch (IllegalArgumentException e) {
			}
		}
		
		
		if(bmpSmall==null)
		{
			return bmpBig;
		}
		
		if(bmpSmall!=bmpBig)
		{
			bmpBig.recycle();
		}
		
		Bitmap  bmp= BitmapUtil.resizeImage(bmpSmall, c, mWidth, mHeight);
		if(bmpSmall!=bmp)
		{
			bmpSmall.recycle();
		}
		return bmp;
	}
	
	/**
	 * Bounds come from the default display's DisplayMetrics, not from the app-area helpers. The
	 * same floor(ratio) + 1 sample factor is used, and the result is returned without any
	 * resizing.
	 */
	public static Bitmap decodeFile(Context c, String fPath) {
		BitmapFactory.Options mBitmapOptions = BitmapUtil
				.createBitmapInJustDecodeBounds(fPath);
		int outWidth = mBitmapOptions.outWidth;
		int outHeight = mBitmapOptions.outHeight;

		DisplayMetrics dm = new DisplayMetrics(); // 声明一个DisplayMetrics对象
		((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Determine how much to scale down the image
		int scaleFactor = 1;
		//先进行最高清且最小且不拉伸的图
		if (outWidth > screenWidth || outHeight > screenHeight) {
			float fScaleX = 1.0f;
			float fScaleY = 1.0f;
			if (outWidth > screenWidth) {
				fScaleX = (float) outWidth / screenWidth;
			}
			if (outHeight > screenHeight) {
				fScaleY = (float) outHeight / screenHeight;
			}
			fScaleX = fScaleX >= fScaleY ? fScaleX : fScaleY;
			scaleFactor = Math.round(fScaleX + 0.5f);
		}

		return BitmapUtil.decodeFile(fPath, scaleFactor);
	}
}
