/*
 * Builds one Volley ImageLoader backed by a byte-bounded in-memory LRU bitmap cache and hands it
 * out through a lazily created singleton. init must run after RequestManager.init, since it takes
 * the shared request queue, and before getImageLoader, which returns null until then.
 */
package com.quamenix.saleapp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley 图片加载器及其缓存，由 BaseApplication 初始化
 */
public class ImageCacheManager {

	/** 缓存方式 */
	public enum CacheType {
		/** 内存缓存（LruCache） */
		MEMORY
	}

	private static ImageCacheManager mInstance;

	private ImageLoader mImageLoader;
	private ImageCache mImageCache;

	/**
	 * synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	/**
	 * 创建缓存与图片加载器
	 * 
	 * @param uniqueName
	 *            缓存名（磁盘缓存用，内存缓存不用）
	 * @param cacheSize
	 *            缓存大小（字节）
	 * @param compressFormat
	 *            压缩格式（磁盘缓存用，内存缓存不用）
	 * @param quality
	 *            压缩质量（磁盘缓存用，内存缓存不用）
	 * @param type
	 *            缓存方式
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			CompressFormat compressFormat, int quality, CacheType type) {
		switch (type) {
		case MEMORY:
			mImageCache = new BitmapLruImageCache(cacheSize);
			break;
		default:
			// A constant without a case here ends in this exception rather than leaving the cache
			// null.
			throw new IllegalArgumentException("unknown cache type: " + type);
		}
		// Throws IllegalStateException if RequestManager is not initialized; calling init again
		// replaces both cache and loader.
		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(),
				mImageCache);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * 按字节数限制大小的内存图片缓存
	 */
	private static class BitmapLruImageCache extends LruCache<String, Bitmap>
			implements ImageCache {

		BitmapLruImageCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Weight in bytes: a 100x50 ARGB_8888 bitmap has 400 row bytes and weighs 20000, so
			// cacheSize is a byte budget and least recently used bitmaps are evicted past it.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
