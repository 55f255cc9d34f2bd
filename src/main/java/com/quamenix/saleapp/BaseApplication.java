/*
 * Application subclass that configures the image loader, request and image-cache helpers and the
 * properties utility at startup, then keeps itself as a static instance. Screens reach it through
 * getInstance and use it to share session state: current location, user, login message, dialog and
 * lucky-money flags, and a questionnaire. These fields are plain, unsynchronised and held in
 * memory only, so they are lost when the process ends.
 */
package com.quamenix.saleapp;

import android.app.Application;
import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamenix.saleapp.cache.ImageCacheManager;
import com.quamenix.saleapp.cache.RequestManager;
import com.quamenix.saleapp.entity.Quespaper;
import com.quamenix.saleapp.entity.User;

public class BaseApplication extends Application {

	/**
	 * Set to this in onCreate, so once the application has started, getInstance returns the
	 * running object.
	 */
	private static BaseApplication instance;
	// 定义缓存图片的参数
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so
														// quality is ignored
														// but must be provided

	public static final synchronized BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(config);
		// Assigned before init() and the properties setup, so anything those steps reach through
		// getInstance already gets this object.
		instance = this;
		init();
		com.quamenix.saleapp.utils.PropertiesUtils.initConfigProerties(this);
	}

	private void init() {
		RequestManager.init(this);
		createImageCache();
	}

	private void createImageCache() {
		// Uses the package code path as the cache location, a 10 MB budget (1024 * 1024 * 10 =
		// 10,485,760 bytes), the format and quality constants above, and the MEMORY cache type.
		ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
	}

	/**
	 * Callers set and read the session values below with no checks; each starts as null or false
	 * until its setter runs.
	 */
	private LatLng currentLocation;
	public void setLocationCenter(LatLng currentLocation){
		this.currentLocation=currentLocation;
	}
	public LatLng getLocation(){
		return currentLocation;
	}

	private User user;

	public void setUser(User user) {
		this.user = user;
	}

	public User getCurrentUser() {
		return user;
	}

	private String loginMessage;

	public void setLoginMessage(String msg) {
		this.loginMessage = msg;
	}

	public String getLoginMessage() {
		return loginMessage;
	}

	private boolean isShowed = false;

	public void setIsShowedDialog(boolean isShowed) {
		this.isShowed = isShowed;
	}

	public boolean getIsShowedDialog() {
		return isShowed;
	}

	private boolean isHad = false;

	public void setHadGetLucky(boolean isHad) {
		this.isHad = isHad;
	}

	public boolean getIsHadGetLucky() {
		return isHad;
	}

	private String value;

	public void setLuckyMoney(String value) {
		this.value = value;
	}

	public String getLuckyMoney() {
		return value;
	}

	// 问卷
	private Quespaper paper;

	public Quespaper getPaper() {
		return paper;
	}

	public void setPaper(Quespaper paper) {
		this.paper = paper;
	}

}
