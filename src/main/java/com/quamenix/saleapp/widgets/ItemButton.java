/*
 * A horizontal, clickable row that inflates its layout into itself and keeps references to three
 * children: an icon, a name and a content text. The constructors finish wiring and apply the shop
 * background, so any setter can be called straight after construction. setStyle can swap the
 * background later.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.saleapp.R;

/**
 * 一行可点击的条目（item_button）：左边图标，接着名称，右边内容。
 * 
 * setStyle(1) 是个人中心的条目背景，其它值（默认 0）是商铺详情的条目背景。
 */
public class ItemButton extends LinearLayout {
	public static final int STYLE_SHOP = 0;
	public static final int STYLE_PERSONAL = 1;

	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvContent;

	public ItemButton(Context context) {
		super(context);
		init(context);
	}

	public ItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		// Converts 48 dp to pixels and truncates. For example, density 2.0 gives 96 px and density
		// 1.5 gives 72 px.
		setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		// attachToRoot is true, so the layout's views become this row's children, and the
		// findViewById calls below rely on that.
		LayoutInflater.from(context).inflate(R.layout.item_button, this, true);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvContent = (TextView) findViewById(R.id.tv_content);
		setClickable(true);
		// Gives a row that never calls setStyle the shop selector as its background.
		setStyle(STYLE_SHOP);
	}

	public void setImgResource(int resId) {
		ivIcon.setImageResource(resId);
	}

	public void setImgBitmap(Bitmap bm) {
		ivIcon.setImageBitmap(bm);
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	/**
	 * 名称文字的颜色（ARGB）。
	 */
	public void setTextColor(int color) {
		// Only the name changes colour; the content text keeps the colour from its layout.
		tvName.setTextColor(color);
	}

	public void setStyle(int style) {
		if (style == STYLE_PERSONAL) {
			setBackgroundResource(R.drawable.item_person_button_selector);
		} else {
			setBackgroundResource(R.drawable.item_shop_button_selector);
		}
	}
}
