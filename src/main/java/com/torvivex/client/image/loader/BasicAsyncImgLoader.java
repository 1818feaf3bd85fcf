/*
 * Holds the state that every loader shares: two fixed pools, a small memory cache of soft
 * references, the sMap and downMap maps and a main-thread Handler. The pools, cache and maps are
 * static, so all loader instances share them. initBaseLoader supplies the Context that subclasses
 * pass to decoders and downloads.
 */
package com.torvivex.client.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;

import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasicAsyncImgLoader {
	static final int POOL_MAX = 50;
	/**
	 * Downloads run on their own pool, so tasks waiting on the network don't take threads from
	 * lookup and decode work; each pool has up to 50 threads.
	 */
	public static ExecutorService executorService = Executors.newFixedThreadPool(POOL_MAX);
	protected static ExecutorService downloadService = Executors.newFixedThreadPool(POOL_MAX);
	/**
	 * LruCache counts entries here, so at most 10 bitmaps are held, and a soft reference can also
	 * be cleared sooner by the garbage collector.
	 */
	protected static LruCache<Object,SoftReference<Bitmap>> softCache = new LruCache<Object, SoftReference<Bitmap>>(10);
	/**
	 * sMap and downMap are written from many pool threads at once, so each call is synchronized.
	 */
	protected static Map<Object,Object> sMap = Collections.synchronizedMap(new HashMap<Object,Object>());
	protected static Map<Object,Object> downMap = Collections.synchronizedMap(new HashMap<Object,Object>());
	protected Context mContext;
	/**
	 * A Handler built without arguments binds to the Looper of the thread that creates the loader,
	 * and all listener callbacks run there.
	 */
	protected Handler handler = new Handler();
	protected int BUFF_SIZE = 8192;
	protected BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	protected boolean compress = false;

	protected void initBaseLoader(Context c){
		this.mContext = c;
	}
	
	/**
	 * Empties the memory cache and clears sMap, so in-flight views may be requested again; downMap
	 * is left unchanged.
	 */
	public static void myGc(){
		softCache.evictAll();
		sMap.clear();
		System.gc();
	}
}
