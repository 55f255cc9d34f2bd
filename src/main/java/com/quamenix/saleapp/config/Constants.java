package com.quamenix.saleapp.config;

/**
 * 全局常量：服务器地址与屏幕参数
 */
public class Constants {

	/** 服务器地址（以"/"结尾），启动时由 assets/config.properties 的 url 设置，之后由 gethostport 或路由服务更新 */
	public static String URL = "http://127.0.0.1:8090/saleapp/";

	/** 获取可用网址的服务地址，启动时由 assets/config.properties 的 gethostport 设置 */
	public static String GETHOSTPORT = "http://127.0.0.1:8090/saleapp/mobile/gethostport.do";

	/** 屏幕密度 */
	public static float SCREEN_DENSITY;

	/** 屏幕宽度（像素） */
	public static int SCREEN_WIDTH;

	/** 屏幕高度（像素） */
	public static int SCREEN_HEIGHT;

	/** 是否处于离线模式 */
	public static boolean isOfflineModel = false;
}
