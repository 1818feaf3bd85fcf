/*
 * Carries the inputs for one queued decode (paths, target size, compression, context) together
 * with the callback and the optional download options that BitmapQueue hands back. Values are set
 * on the Builder and copied into final fields when builder() is called, so a built instance
 * doesn't change afterwards.
 */
package com.torvivex.client.image.loader;

import android.content.Context;

import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory.CompressType;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.image.loader.BitmapQueue.DecodeCallback;

public class BitmapDecodeOptions {

	public final String fPath;
	public final String thumbPath;
	public final Context mContext;
	public final int mWidth;
	public final int mHeight;
	public final CompressType compress;
	public final DecodeCallback callback;
	/**
	 * Handed back unchanged to the callback; it is null unless the downloading path set it, so
	 * callbacks must check it.
	 */
	public final DownloadOptions downloadOp;
	
	private BitmapDecodeOptions(Builder builder) {
		this.fPath = builder.fPath;
		this.thumbPath = builder.thumbPath;
		this.mContext = builder.mContext;
		this.mWidth = builder.mWidth;
		this.mHeight = builder.mHeight;
		this.compress = builder.compress;
		this.callback = builder.callback;
		this.downloadOp = builder.downloadOp;
	}
	
	public static class Builder{
		
		/**
		 * No setter is required; any path left null is passed on as null to the decoder.
		 */
		private String fPath = null;
		private String thumbPath = null;
		private Context mContext = null;
		/**
		 * A width and height of 0 are passed through as is; how 0 is treated is up to
		 * TorvivexBitmapFactory.decodeFile.
		 */
		private int mWidth = 0;
		private int mHeight = 0;
		/**
		 * TYPE_0 is the default, and the thumbnail path also uses it.
		 */
		private CompressType compress = CompressType.TYPE_0;	
		private DecodeCallback callback = null;	
		private DownloadOptions downloadOp = null;
		
		public Builder fPath(final String fPath){
			this.fPath = fPath;
			return this;
		}
		public Builder thumbPath(final String thumbPath){
			this.thumbPath = thumbPath;
			return this;
		}
		public Builder context(final Context mContext){
			this.mContext = mContext;
			return this;
		}
		public Builder width(final int mWidth){
			this.mWidth = mWidth;
			return this;
		}
		public Builder height(final int mHeight){
			this.mHeight = mHeight;
			return this;
		}
		public Builder compress(final CompressType compress){
			this.compress = compress;
			return this;
		}
		public Builder callback(final DecodeCallback callback){
			this.callback = callback;
			return this;
		}	
		public Builder downloadOp(final DownloadOptions downloadOp){
			this.downloadOp = downloadOp;
			return this;
		}
		/**
		 * Each call takes a new snapshot, so later setter calls on this Builder don't affect
		 * options already built.
		 */
		public BitmapDecodeOptions builder(){
			return new BitmapDecodeOptions(this);
		}
	}
}
