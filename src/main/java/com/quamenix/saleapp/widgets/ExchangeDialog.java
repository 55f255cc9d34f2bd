/*
 * A themed Dialog with two amount fields and two buttons, held as a single static instance that is
 * rebuilt whenever getInstance receives a different Context object. Setters return the dialog for
 * chaining. Listeners are handed straight to the buttons, so a click dismisses nothing unless the
 * listener does it.
 */
package com.quamenix.saleapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamenix.saleapp.R;

/**
 * 现金券兑换的确认对话框（exchange_dialog）：显示消费金额和抵扣金额，按钮一确认，按钮二取消。
 * 
 * 同一个 Context 反复 getInstance 得到同一个对话框。
 */
public class ExchangeDialog extends Dialog {
	private static ExchangeDialog instance;
	private static Context tmpContext;

	private TextView number1Tv;
	private TextView number2Tv;
	private Button button1;
	private Button button2;

	private ExchangeDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.exchange_dialog);
		number1Tv = (TextView) findViewById(R.id.number1_tv);
		number2Tv = (TextView) findViewById(R.id.number2_tv);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
	}

	public static ExchangeDialog getInstance(Context context) {
		// Contexts are compared by identity. A different Context builds a fresh dialog without
		// earlier text or listeners, while the same Context gets back the old dialog with its
		// previous values still set.
		if (instance == null || tmpContext != context) {
			instance = new ExchangeDialog(context, R.style.dialog);
			tmpContext = context;
		}
		return instance;
	}

	/** 消费金额 */
	public ExchangeDialog setNumber1Value(String value) {
		number1Tv.setText(value);
		return this;
	}

	/** 抵扣金额 */
	public ExchangeDialog setNumber2Value(String value) {
		number2Tv.setText(value);
		return this;
	}

	public ExchangeDialog setButton1Click(View.OnClickListener click) {
		button1.setOnClickListener(click);
		return this;
	}

	public ExchangeDialog setButton2Click(View.OnClickListener click) {
		button2.setOnClickListener(click);
		return this;
	}
}
