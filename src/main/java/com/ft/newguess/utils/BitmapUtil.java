/*
 * Process-wide image loading: one Volley ImageLoader, created on first request, backed by a static
 * LruCache that getLruCache also exposes to other callers.
 */
package com.ft.newguess.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片加载：全应用共用一个请求队列和一个内存缓存
 */
public class BitmapUtil {
	/**
	 * Capacity is 4 MiB counted in bitmap bytes through sizeOf. At 4 bytes per pixel, a 500×500
	 * bitmap takes 1,000,000 bytes, so about four fit.
	 */
	private static LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static ImageLoader imageLoader;

	public static LruCache<String, Bitmap> getLruCache() {
		return lruCache;
	}

	/**
	 * synchronized so concurrent first calls create only one queue. Using the application context
	 * keeps the static loader from holding on to an activity.
	 */
	public static synchronized ImageLoader getImageLoader(Context context) {
		if (imageLoader == null) {
			RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
			imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return lruCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					lruCache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}
}
