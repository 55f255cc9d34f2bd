/*
 * Lazily creates one shared holder of two Universal-Image-Loader option sets and forwards display
 * calls to the global ImageLoader, which must already be initialized. Ordinary images are decoded
 * as RGB_565 and cached in memory and on disk. Avatars skip both caches and are decoded as
 * ARGB_8888.
 */
package com.quamenix.saleapp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal-Image-Loader，由 BaseApplication 初始化）
 */
public class ImageLoadUtil {

	private static ImageLoadUtil imageLoadUtil;

	/** 普通图片：内存和磁盘缓存 */
	private final DisplayImageOptions imageOptions;
	/** 头像：不缓存，更换头像后地址不变也能显示新图 */
	private final DisplayImageOptions logoOptions;

	private ImageLoadUtil() {
		// RGB_565 takes two bytes per pixel instead of four, with no alpha channel.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		logoOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/**
	 * synchronized so that two threads calling this for the first time still end up with a single
	 * instance.
	 */
	public static synchronized ImageLoadUtil getInstance() {
		if (imageLoadUtil == null) {
			imageLoadUtil = new ImageLoadUtil();
		}
		return imageLoadUtil;
	}

	/**
	 * 加载图片到 ImageView（http://、file://、content:// 地址）
	 */
	public void loadImage(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
	}

	/**
	 * 加载用户头像到 ImageView，不使用缓存
	 */
	public void loadLogo(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView, logoOptions);
	}
}
