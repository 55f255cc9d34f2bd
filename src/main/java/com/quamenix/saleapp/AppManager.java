/*
 * Keeps one process-wide stack of open activities so the app can be closed in one call. Screens
 * register with addActivity and leave with removeActivity, and AppExit pops and finishes each one
 * still listed before it stops RoutingProtocolService.
 */
package com.quamenix.saleapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quamenix.saleapp.service.RoutingProtocolService;

import java.util.Stack;

/**
 * 应用程序 Activity 管理：记录打开的 Activity，用于退出应用
 */
public class AppManager {

	/**
	 * Static and created on the first add, so removal and finishing do nothing until then.
	 */
	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈
	 */
	public synchronized void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Repeated adds of the same activity keep a single entry.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从堆栈移除已销毁的 Activity
	 */
	public synchronized void removeActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 结束所有 Activity
	 */
	private synchronized void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序：结束所有 Activity 并停止路由服务
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		context.stopService(new Intent(context, RoutingProtocolService.class));
	}
}
