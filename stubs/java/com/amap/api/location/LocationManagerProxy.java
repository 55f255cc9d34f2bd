/*
 * Stand-in for the AMap location SDK com.amap.api.location.LocationManagerProxy. It does no
 * positioning: each request delivers one fix, read from the shipped setting
 * assets/config.properties (location.latitude, location.longitude, location.province,
 * location.city, location.district), posted on the main looper.
 */
package com.amap.api.location;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static final String CONFIG = "config.properties";

	private static LocationManagerProxy instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	/**
	 * Asks for a fix for the listener. The fix is delivered once, on the main looper, unless the
	 * listener is removed first.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		final AMapLocation location = readFix(provider);
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean active;
				synchronized (listeners) {
					active = listeners.contains(listener);
				}
				if (active) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	/** Recorded only: the configured fix stands for the network position either way. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Drops every listener and pending fix; the next getInstance makes a new proxy. */
	public void destroy() {
		synchronized (listeners) {
			listeners.clear();
		}
		handler.removeCallbacksAndMessages(null);
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** The configured fix, or null when the setting cannot be read. */
	private AMapLocation readFix(String provider) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG);
			props.load(in);
			AMapLocation location = new AMapLocation(provider);
			location.setLatitude(Double.parseDouble(props.getProperty("location.latitude").trim()));
			location.setLongitude(Double.parseDouble(props.getProperty("location.longitude").trim()));
			location.setProvince(props.getProperty("location.province"));
			location.setCity(props.getProperty("location.city"));
			location.setDistrict(props.getProperty("location.district"));
			location.setTime(System.currentTimeMillis());
			return location;
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + CONFIG, e);
		} catch (RuntimeException e) {
			Log.w(TAG, "bad location setting in " + CONFIG, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "close " + CONFIG, e);
				}
			}
		}
		return null;
	}
}
