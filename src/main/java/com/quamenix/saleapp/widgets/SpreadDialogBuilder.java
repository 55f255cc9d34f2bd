/*
 * A promotion dialog cached per Context object in static fields. Each getInstance call stores a
 * new bitmap and code on the instance but leaves the views untouched. The views change only when
 * updateLayoutView copies the stored pair into them. Until then the dialog shows the previous
 * pair, or nothing if it was just built. The button setters return the instance so calls can be
 * chained.
 */
package com.quamenix.saleapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.saleapp.R;

/**
 * 推广对话框（spread_dialog_layout）：推广二维码、推广码和三个按钮（复制、取消、刷新）。
 * 
 * 同一个 Context 反复 getInstance 得到同一个对话框，只换上新的二维码和推广码；
 * updateLayoutView() 把它们显示出来。
 */
public class SpreadDialogBuilder extends Dialog {
	private static SpreadDialogBuilder instance;
	private static Context tmpContext;

	private Bitmap qrcodeBitmap;
	private String code;

	private ImageView ivQrcode;
	private TextView tvCode;
	private Button button1;
	private Button button2;
	private Button button3;

	private SpreadDialogBuilder(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.spread_dialog_layout);
		ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tvCode = (TextView) findViewById(R.id.codeVaule);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
	}

	public static SpreadDialogBuilder getInstance(Context context, Bitmap bitmap, String code) {
		// Identity comparison: a different Context object creates a new dialog, and its views
		// start empty.
		if (instance == null || tmpContext != context) {
			instance = new SpreadDialogBuilder(context, R.style.dialog);
			tmpContext = context;
		}
		// Overwritten on every call, including when the cached dialog is reused; null values are
		// stored as given.
		instance.qrcodeBitmap = bitmap;
		instance.code = code;
		return instance;
	}

	/**
	 * 显示当前的二维码和推广码。
	 */
	public void updateLayoutView() {
		// A null bitmap clears the image.
		ivQrcode.setImageBitmap(qrcodeBitmap);
		tvCode.setText(code);
	}

	/** 复制 */
	public SpreadDialogBuilder setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}

	/** 取消 */
	public SpreadDialogBuilder setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}

	/** 刷新 */
	public SpreadDialogBuilder setButton3Click(View.OnClickListener click) {
		button3.setOnClickListener(click);
		return this;
	}
}
