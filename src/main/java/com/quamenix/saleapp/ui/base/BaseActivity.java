/*
 * Base class for the app's activities. It registers each activity with AppManager from onCreate to
 * onDestroy and declares the two setup hooks subclasses call after setContentView. It also holds
 * shared helpers for starting activities, setting the push alias, and reading the version and
 * device ids. Each device-id reader returns an empty string when the value is missing or the
 * permission is refused.
 */
package com.quamenix.saleapp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quamenix.saleapp.AppManager;

import java.util.Set;

/**
 * Activity 基类：子类在 setContentView 之后自行调用 findViewById() 和 initView()
 */
public abstract class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass is tracked by AppManager for as long as it lives, provided it calls
		// super.onCreate.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so AppManager stops listing the activity before the
		// framework tears it down.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件 */
	protected abstract void initView();

	/**
	 * 打开 Activity
	 */
	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * 打开 Activity，pBundle 作为 Intent 的 extras
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 设置推送别名（用户名）
	 */
	protected void setAlias(String alias) {
		// The callback runs later and only logs the outcome; the caller is not told whether the
		// alias was set.
		JPushInterface.setAlias(getApplicationContext(), alias,
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						// Code 0 means the push service accepted the alias; any other code is
						// logged as an error.
						if (code == 0) {
							Log.i(TAG, "Set alias success: " + alias);
						} else {
							Log.e(TAG, "Set alias failed, errorCode = " + code);
						}
					}
				});
	}

	/**
	 * 当前版本名
	 */
	protected String getVersionName() throws Exception {
		// Throws if the package info cannot be read, so callers must handle the checked Exception.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * 本机号码，取不到时为""
	 */
	protected String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can be null, and is mapped to an empty string; a refused phone
			// permission gives "" as well.
			return nonNull(tm.getLine1Number());
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备号（IMEI）与 WLAN MAC 地址，以","连接
	 */
	protected String getImeiAndMac() {
		// Either part may be empty, e.g. with neither available the result is just ",".
		return getImei() + "," + getMacAddress();
	}

	/**
	 * WLAN MAC 地址，取不到时为""
	 */
	protected String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// getConnectionInfo may return null, and the MAC text may be null; both give an empty
			// string.
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * SIM 卡序列号，取不到时为""
	 */
	protected String getSimSerialNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getSimSerialNumber());
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备号（IMEI），取不到时为""
	 */
	private String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return nonNull(tm.getDeviceId());
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Shared by all the device readers, so none of them ever returns null.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
