/*
 * Decodes a drawable resource into a Bitmap at the resources' default density.
 */
package com.quamenix.saleapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class BitmapUtils {

	/**
	 * 从资源解码位图
	 */
	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
