/*
 * Draws an app icon with a red round number badge in its top-right corner, returning a new bitmap
 * and leaving the source icon unchanged.
 */
package com.quamenix.saleapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

/**
 * 图标数字角标
 */
public class AppShortCutUtil {

	/** 角标最大显示数字 */
	private static final int MAX_NUM = 99;

	/**
	 * 在图标右上角画红色圆形数字角标，返回新位图（原图不变）
	 * 
	 * @param icon
	 *            图标
	 * @param isShowNum
	 *            是否画角标，false 时只返回图标的副本
	 * @param num
	 *            角标数字，非数字按0处理，超过99显示"99+"
	 */
	public static Bitmap generatorNumIcon3(Context context, Bitmap icon,
			boolean isShowNum, String num) {
		float density = context.getResources().getDisplayMetrics().density;
		int width = icon.getWidth();
		int height = icon.getHeight();
		// The copy is always made, so the caller gets a separate bitmap even when no badge is
		// drawn.
		Bitmap numIcon = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(numIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		canvas.drawBitmap(icon, 0, 0, iconPaint);

		if (isShowNum) {
			// Null, empty or non-digit input becomes 0, e.g. "abc" draws a badge showing 0.
			if (TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num)) {
				num = "0";
			}
			int count = Integer.parseInt(num);
			// Counts above 99 show as "99+", e.g. 120 gives "99+".
			String text = count > MAX_NUM ? MAX_NUM + "+" : String.valueOf(count);

			// 角标半径：图标短边的四分之一
			float radius = Math.min(width, height) / 4f;
			float cx = width - radius;
			float cy = radius;

			Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bgPaint.setColor(Color.RED);
			canvas.drawCircle(cx, cy, radius, bgPaint);

			Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			// At least 1 px, scaled with screen density so the white ring stays visible on dense
			// screens.
			borderPaint.setStrokeWidth(Math.max(1f, density));
			canvas.drawCircle(cx, cy, radius, borderPaint);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Three-character text ("99+") uses 0.9×radius and anything shorter 1.2×radius, e.g.
			// 21.6 vs 28.8 px at radius 24.
			textPaint.setTextSize(text.length() > 2 ? radius * 0.9f : radius * 1.2f);
			Rect bounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			float textWidth = textPaint.measureText(text);
			// Starts half the text width left of cx, and puts the baseline half the glyph height
			// below cy, so the text sits roughly centred in the circle.
			canvas.drawText(text, cx - textWidth / 2, cy + bounds.height() / 2f,
					textPaint);
		}
		return numIcon;
	}
}
