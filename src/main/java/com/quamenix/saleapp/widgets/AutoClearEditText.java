/*
 * An EditText that uses its right compound drawable as a clear button. The icon shows only while
 * the field has focus and holds text, and is updated from both focus changes and text changes.
 * Releasing a touch inside the icon's horizontal band empties the field. The view registers itself
 * as its own focus listener, so an outside setOnFocusChangeListener call replaces it and stops the
 * focus-driven updates.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quamenix.saleapp.R;

/**
 * 带清除图标的输入框：有内容且获得焦点时在右侧显示清除图标，点击图标清空内容。
 * 
 * 布局里用 drawableRight 指定的图标优先，没有时用 search_clear_normal。
 */
public class AutoClearEditText extends EditText implements View.OnFocusChangeListener {
	private Drawable mClearDrawable;
	/**
	 * Mirrors the latest focus state from onFocusChange, so onTextChanged leaves the icon hidden
	 * while the field is unfocused.
	 */
	private boolean hasFocus;

	public AutoClearEditText(Context context) {
		this(context, null);
	}

	public AutoClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AutoClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables() is the right drawable, in the order left, top, right,
		// bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		}
		// Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws using the drawable's existing bounds.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
	}

	/**
	 * 抬起手指的位置落在清除图标上时清空内容。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checks the currently shown right drawable, so touches in that area while the icon is
		// hidden go to normal EditText handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			// Only x is tested, so a release anywhere in that column clears the field. For width
			// 600, paddingRight 20 and a 40 px icon, the band is 540 to 580.
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= right) {
				// setText("") triggers onTextChanged, which hides the icon because the length is
				// now 0.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * Keeps the left, top and bottom drawables as they are and only swaps the right one.
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	/**
	 * 输入内容变化时，按是否为空显示或隐藏清除图标（TextView 在构造时也会调用，那时还没有图标）。
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The focus check keeps the icon hidden when text is changed programmatically while the
		// field is unfocused.
		if (hasFocus && mClearDrawable != null) {
			setClearIconVisible(text.length() > 0);
		}
	}
}
