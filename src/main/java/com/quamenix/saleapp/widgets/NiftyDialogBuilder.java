/*
 * A QR-code dialog kept in static fields. Callers get it with getInstance, chain
 * setImageViewByQrcode and setButton1Click on it, then show it. The cached dialog is replaced
 * whenever a different Context object is passed.
 */
package com.quamenix.saleapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dtr.zxing.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.quamenix.saleapp.R;

/**
 * 二维码对话框（qrcode_dialog_layout）：把一个网址编码成二维码显示，按钮一由调用者决定（关闭）。
 * 
 * 同一个 Context 反复 getInstance 得到同一个对话框。
 */
public class NiftyDialogBuilder extends Dialog {
	/** 二维码图片的边长（像素） */
	private static final int QRCODE_SIZE = 500;

	private static NiftyDialogBuilder instance;
	private static Context tmpContext;

	private ImageView ivQrcode;
	private Button button1;

	private NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.qrcode_dialog_layout);
		ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
		button1 = (Button) findViewById(R.id.button1);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		// Contexts are compared by identity, so any other Context object builds a new dialog and
		// drops the reference to the old one.
		if (instance == null || tmpContext != context) {
			instance = new NiftyDialogBuilder(context, R.style.dialog);
			tmpContext = context;
		}
		return instance;
	}

	/**
	 * 把 url 编码成二维码显示；编码失败时不显示图片。
	 */
	public NiftyDialogBuilder setImageViewByQrcode(String url) {
		// If encoding throws, bm stays null and setImageBitmap(null) clears any earlier code
		// rather than leaving it showing.
		Bitmap bm = null;
		try {
			bm = EncodingHandler.createQRCode(url, QRCODE_SIZE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		ivQrcode.setImageBitmap(bm);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}
}
