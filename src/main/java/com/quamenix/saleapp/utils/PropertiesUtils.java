/*
 * Loads assets/config.properties once into a static Properties, copies its "url" and "gethostport"
 * entries into Constants, and then serves single-key lookups. Both methods synchronize on the
 * class, so getProperty never sees a load that is still in progress.
 */
package com.quamenix.saleapp.utils;

import android.content.Context;

import com.quamenix.saleapp.config.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取随应用发布的配置 assets/config.properties（只读取一次）
 */
public class PropertiesUtils {

	private static final String CONFIG_FILE = "config.properties";

	private static Properties properties;

	/**
	 * 读取配置并设置 Constants.URL 与 Constants.GETHOSTPORT；已读取过则不再读取
	 */
	public static synchronized void initConfigProerties(Context context) {
		if (properties != null) {
			return;
		}
		Properties config = new Properties();
		InputStream is = null;
		try {
			is = context.getAssets().open(CONFIG_FILE);
			config.load(new InputStreamReader(is, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		properties = config;

		String url = config.getProperty("url");
		if (!EmptyUtils.isEmptyString(url)) {
			url = url.trim();
			Constants.URL = url.endsWith("/") ? url : url + "/";
		}
		String hostport = config.getProperty("gethostport");
		if (!EmptyUtils.isEmptyString(hostport)) {
			Constants.GETHOSTPORT = hostport.trim();
		}
	}

	/**
	 * 取配置项，未读取配置或没有该项时返回 null
	 */
	public static synchronized String getProperty(String key) {
		if (properties == null) {
			return null;
		}
		return properties.getProperty(key);
	}
}
