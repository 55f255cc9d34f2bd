/*
 * Makes image captchas. createBitmap() draws a fresh random 4-character code as a 130×45 picture
 * with four noise lines and keeps the code. getCode() returns it for comparison, so the check must
 * use the code from the latest image.
 */
package com.quamenix.saleapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：生成随机验证码及其图片
 */
public class GetCodeUtil {

	private static final char[] CHARS = { '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n',
			'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', 'A', 'B',
			'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q',
			'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private static final int CODE_LENGTH = 4;
	private static final int LINE_NUMBER = 4;
	private static final int WIDTH = 130;
	private static final int HEIGHT = 45;
	private static final int FONT_SIZE = 32;
	private static final int BASE_PADDING_LEFT = 6;
	private static final int RANGE_PADDING_LEFT = 8;
	private static final int BASE_PADDING_TOP = 32;
	private static final int RANGE_PADDING_TOP = 8;

	/**
	 * Single shared instance, so every screen reads the code of the last image drawn anywhere.
	 */
	private static GetCodeUtil getCodeUtil;

	private final Random random = new Random();
	/**
	 * Null until createBitmap() has run once.
	 */
	private String code;

	public static synchronized GetCodeUtil getInstance() {
		if (getCodeUtil == null) {
			getCodeUtil = new GetCodeUtil();
		}
		return getCodeUtil;
	}

	/**
	 * 生成新的验证码并返回其图片
	 */
	public Bitmap createBitmap() {
		code = createCode();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		int paddingLeft = 0;
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Random skew in [-0.5, 0.5]: nextInt(11)/10 gives 0.0–1.0, the sign is random, and
			// the value is halved.
			paint.setTextSkewX(random.nextInt(11) / 10f * (random.nextBoolean() ? 1 : -1) / 2);
			// Each character moves 6–13 px right of the previous one's end, plus 16 px of width
			// after drawing. The fourth character therefore starts between 72 and 100 px, inside
			// the 130 px width.
			paddingLeft += BASE_PADDING_LEFT + random.nextInt(RANGE_PADDING_LEFT);
			// Baseline varies from 28 to 35 px (32 + 0..7 − 4), so characters bob up and down
			// within the 45 px height.
			int paddingTop = BASE_PADDING_TOP + random.nextInt(RANGE_PADDING_TOP) - RANGE_PADDING_TOP / 2;
			canvas.drawText(String.valueOf(code.charAt(i)), paddingLeft,
					paddingTop, paint);
			paddingLeft += FONT_SIZE / 2;
		}

		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(2);
		// Four 2-px lines with random ends across the whole image, drawn over the text.
		for (int i = 0; i < LINE_NUMBER; i++) {
			linePaint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), linePaint);
		}
		return bitmap;
	}

	/**
	 * 最近一次 createBitmap 生成的验证码
	 */
	public String getCode() {
		return code;
	}

	private String createCode() {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			// Each of the 4 positions is drawn independently, so repeated characters are possible.
			buffer.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return buffer.toString();
	}

	private int randomColor() {
		// 取偏深的颜色，保证在白底上可读
		return Color.rgb(random.nextInt(160), random.nextInt(160),
				random.nextInt(160));
	}
}
