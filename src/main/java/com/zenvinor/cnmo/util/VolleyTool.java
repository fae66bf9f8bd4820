/*
 * Holds one Volley request queue and one image loader for the whole process, created on first use.
 * Decoded images go into an in-memory LRU cache, keyed by the string the loader passes. The cache
 * is capped at one eighth of the heap limit, counted in bytes.
 */
package com.zenvinor.cnmo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 一个进程一个请求队列和图片加载器.
 */
public class VolleyTool {

	private static VolleyTool instance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		// Uses the application context so the queue doesn't keep the first caller's activity
		// alive.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// maxMemory is in bytes, so a 256 MB heap limit gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
				cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Must return bytes because the limit is in bytes; by default LruCache counts each
				// entry as 1.
				return bitmap.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(mRequestQueue,
				new ImageLoader.ImageCache() {

					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (instance == null) {
			// The first caller's context builds the queue; contexts passed later are ignored.
			instance = new VolleyTool(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
}
