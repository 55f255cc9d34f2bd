/*
 * Runs a background thread for the service's lifetime that asks a routing server for the current
 * server address and writes it into the shared Constants.URL. The worker requests at once and then
 * after every pause, and stops when onDestroy clears the flag and interrupts its sleep. The host
 * is read afresh on each round, so a newly saved host takes effect on the next request.
 */
package com.quamenix.saleapp.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.utils.PropertiesUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 路由协议服务：每10秒向路由服务器（个人中心"配置路由"保存的 ip:port，未保存时用配置文件的 routing.host）
 * 请求 routing.do，按返回的 targeturl 更新服务器地址 Constants.URL
 */
public class RoutingProtocolService extends Service {

	private static final String TAG = "RoutingProtocolService";
	/** 请求间隔（毫秒） */
	private static final long PERIOD = 10 * 1000;

	/**
	 * Volatile so the worker thread sees the false written by onDestroy without synchronization.
	 */
	private volatile boolean running;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Loads the properties that requestRouting reads for its fallback host before the worker
		// can run.
		PropertiesUtils.initConfigProerties(this);
		running = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					requestRouting();
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						// An interrupt from onDestroy ends the loop at once instead of waiting out
						// the pause.
						return;
					}
				}
			}
		}, TAG);
		worker.start();
	}

	@Override
	public void onDestroy() {
		running = false;
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * 请求一次路由，成功时更新 Constants.URL
	 */
	private void requestRouting() {
		SharedPreferences sharedPrefer = getSharedPreferences("config", MODE_PRIVATE);
		String host = sharedPrefer.getString("localhost", null);
		if (EmptyUtils.isEmptyString(host)) {
			host = PropertiesUtils.getProperty("routing.host");
		}
		if (EmptyUtils.isEmptyString(host)) {
			return;
		}
		try {
			HttpEntity entity = HttpUtils.getEntity("http://" + host.trim()
					+ "/routing.do", null, HttpUtils.METHOD_GET);
			if (entity == null) {
				return;
			}
			String json = EntityUtils.toString(entity, "UTF-8");
			if (EmptyUtils.isEmptyString(json)) {
				return;
			}
			JSONObject jObj = new JSONObject(json);
			if (!jObj.isNull("targeturl")) {
				String targeturl = jObj.getString("targeturl").trim();
				if (!EmptyUtils.isEmptyString(targeturl)) {
					Constants.URL = targeturl.endsWith("/") ? targeturl
							: targeturl + "/";
				}
			}
		} catch (Exception e) {
			// A failure is only logged; Constants.URL keeps its last value and the next round
			// tries again.
			Log.w(TAG, "routing request failed: " + e);
		}
	}
}
