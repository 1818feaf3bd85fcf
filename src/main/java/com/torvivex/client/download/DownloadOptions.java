/*
 * Carries one download's settings, fixed by Builder, together with mutable state that
 * TorvivexDownload updates while it runs: the current DownStatus and the reported content length.
 * Registered listeners, kept by tag in insertion order, each receive the callback matching a
 * status through sendBroadcast. The single downloadListener is separate: sendBroadcast never calls
 * it, and TorvivexDownload uses it only when an exception aborts the download.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.download.TorvivexDownload.DownStatus;
import com.torvivex.client.image.browse.FailReason;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class DownloadOptions
{
	private final boolean partialDownload;
	private final boolean showProgress;
	
	private final Context mContext;
	private final String fPath;
	private final String uri;
	
	/**
	 * Starts as a no-op listener, and the setter replaces null with a fresh one, so
	 * getDownloadListener never returns null.
	 */
	private TorvivexDownloadListener downloadListener = new TorvivexSimpleDownloadListener();
	
	private DownStatus	downStatus;

	/**
	 * Total length taken from the response; 0 until TorvivexDownload sets it, and it may hold -1
	 * when the server gives no length.
	 */
	private long fLength = 0;
	
	/**
	 * 主要用于广播接收器的注册
	 */
	private LinkedHashMap<Object, TorvivexDownloadListener> listenerList = new LinkedHashMap<Object, TorvivexDownloadListener>();

	private DownloadOptions(Builder builder) {
		this.partialDownload = builder.partialDownload;
		this.showProgress = builder.showProgress;

		this.mContext = builder.mContext;
		this.fPath = builder.fPath;
		this.uri = builder.uri;
	}

	public boolean shouldPartialDownload() {
		return partialDownload;
	}

	public boolean shouldShowProgress() {
		return showProgress;
	}

	public void setDownloadListener(TorvivexDownloadListener downloadListener) {
		this.downloadListener = downloadListener == null ? new TorvivexSimpleDownloadListener() : downloadListener;
	}
	
	public TorvivexDownloadListener getDownloadListener() {
		return downloadListener;
	}

	public Context getContext() {
		return mContext;
	}

	public String getFPath() {
		return fPath;
	}

	public String getUri() {
		return uri;
	}

	public long getfLength() {
		return fLength;
	}

	public void setfLength(long fLength) {
		this.fLength = fLength;
	}

	/**
	 * Registering an existing tag again replaces its listener but keeps that tag's original place
	 * in the delivery order.
	 */
	public void registerReceiver(Object tag, TorvivexDownloadListener downloadListener) {
		listenerList.put(tag, downloadListener);
	}
	
	/**
	 * Calls the one method matching status on each registered listener; the file reaches only the
	 * complete and decode-complete callbacks, the two lengths only onDownloadSize, and fReason
	 * only onDownloadFailed. With no listeners it does nothing.
	 */
	public void sendBroadcast(DownStatus status, String uri, File file, long fLength, long dLength, FailReason fReason) {
		
		Iterator<Object> tagIt = listenerList.keySet().iterator();
		
		while(tagIt.hasNext()) {
			Object tag = tagIt.next();
			TorvivexDownloadListener torvivexDownloadListener = listenerList.get(tag);
			if(status == DownStatus.ONSTART) {
				torvivexDownloadListener.onDownloadStarted(uri);
			}
			else if(status == DownStatus.ONDOWNING) {
				torvivexDownloadListener.onDownloadSize(uri, fLength, dLength);
			}
			else if(status == DownStatus.ONCOMPLETE) {
				torvivexDownloadListener.onDownloadComplete(uri, file);
			}
			else if(status == DownStatus.ONPAUSE) {
				torvivexDownloadListener.onDownloadPaused(uri);	
			}
			else if(status == DownStatus.ONCANCLE) {
				torvivexDownloadListener.onDownloadCancelled(uri);
			}
			else if(status == DownStatus.ONFAIL) {
				torvivexDownloadListener.onDownloadFailed(uri, fReason);
			}
			else if(status == DownStatus.ONDECODECOMPLETE) {
				torvivexDownloadListener.onDecodeComplete(uri, file);
			}
		}
	}
	
	public DownStatus getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(DownStatus downStatus) {
		this.downStatus = downStatus;
	}

	/**
	 * Defaults are partial download on, progress off, and context, path and uri null. The three
	 * setters reject null with IllegalArgumentException, but build checks nothing, so a field
	 * never set stays null; a null path later makes TorvivexDownload fail through its exception
	 * branch.
	 */
	public static class Builder
	{
		private boolean partialDownload = true;
		private boolean showProgress = false;
		
		private Context mContext = null;
		private String fPath = null;
		private String uri = null;

		public Builder partialDownload(boolean partialDownload) {
			this.partialDownload = partialDownload;
			return this;
		}

		public Builder showProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}
		
		public Builder context(Context mContext) {
			if(mContext != null) this.mContext = mContext;
			else throw new IllegalArgumentException("Context can't not be null");
			return this;
		}
		
		public Builder fPath(String fPath) {
			if(fPath != null) this.fPath = fPath;
			else throw new IllegalArgumentException("file path can't not be null");
			return this;
		}
		
		public Builder uri(String uri) {
			if(uri != null) this.uri = uri;
			else throw new IllegalArgumentException("uri can't not be null");
			return this;
		}

		public DownloadOptions build() {
			return new DownloadOptions(this);
		}
	}
}
