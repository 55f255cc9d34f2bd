/*
 * Holds one process-wide Volley request queue; init creates it, and getRequestQueue fails with
 * IllegalStateException if called first.
 */
package com.quamenix.saleapp.cache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列，由 BaseApplication 初始化
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	public static synchronized void init(Context context) {
		// Each call builds a new queue and replaces the old one.
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager not initialized");
		}
		return mRequestQueue;
	}
}
