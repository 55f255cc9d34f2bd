/*
 * Base for fragment activities that adds each instance to AppManager in onCreate and removes it in
 * onDestroy before the superclass teardown, so an instance is registered exactly for its lifetime.
 */
package com.quamenix.saleapp.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quamenix.saleapp.AppManager;

/**
 * FragmentActivity 基类：子类在 setContentView 之后自行调用 findViewById() 和 initView()
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件 */
	protected abstract void initView();
}
