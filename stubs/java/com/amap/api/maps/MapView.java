/*
 * Stand-in for the AMap SDK com.amap.api.maps.MapView: a plain view that draws a placeholder map
 * (a grid around the camera target) and its markers, without tiles or network.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends View {

	private final AMap map = new AMap(this);
	private final Paint gridPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean resumed;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
		gridPaint.setColor(Color.rgb(0xD0, 0xCC, 0xC0));
		markerPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		resumed = false;
	}

	public void onResume() {
		resumed = true;
		invalidate();
	}

	public void onPause() {
		resumed = false;
		invalidate();
	}

	public void onDestroy() {
		resumed = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!resumed) {
			// like the real map surface, nothing is rendered while paused
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int step = Math.max(1, (int) (48 * getResources().getDisplayMetrics().density));
		for (int x = 0; x < w; x += step) {
			canvas.drawLine(x, 0, x, h, gridPaint);
		}
		for (int y = 0; y < h; y += step) {
			canvas.drawLine(0, y, w, y, gridPaint);
		}
		// pixels per degree at this zoom level, as on a 256-pixel world tile
		double scale = 256 * Math.pow(2, map.getZoom()) / 360.0;
		LatLng center = map.getCameraTarget();
		float radius = 8 * getResources().getDisplayMetrics().density;
		for (Marker marker : map.getMapScreenMarkers()) {
			LatLng p = marker.getPosition();
			if (p == null) {
				continue;
			}
			float x = (float) (w / 2.0 + (p.longitude - center.longitude) * scale);
			float y = (float) (h / 2.0 - (p.latitude - center.latitude) * scale);
			canvas.drawCircle(x, y, radius, markerPaint);
			if (marker.getTitle() != null) {
				canvas.drawText(marker.getTitle(), x + radius * 1.5f, y, textPaint);
			}
		}
	}
}
