/*
 * Places one marker at a shop's position on an AMap MapView and centres the camera on it at zoom
 * 16. The map view is created in code and added to the layout, and each lifecycle callback is
 * forwarded to it, as MapView requires to manage its resources.
 */
package com.quamenix.saleapp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

/**
 * 店铺地址: the shop's position ("lat", "long" as ShopActivity reads them from the shop's
 * position, BD-09) shown with a marker on the map.
 */
public class AddressMapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mapView;
	private FrameLayout mapLayout;
	private float latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// Missing extras read as 0, so an intent without a position takes the no-position branch
		// in initView.
		latitude = getIntent().getFloatExtra("lat", 0);
		longitude = getIntent().getFloatExtra("long", 0);
		findViewById();
		// Must follow findViewById, which creates mapView, and come before initView, which uses
		// its map.
		mapView.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void findViewById() {
		mapLayout = (FrameLayout) findViewById(R.id.map);
		mapView = new MapView(this);
		mapLayout.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		if (latitude == 0 && longitude == 0) {
			// the shop sent "null" as its position
			CommonTools.showShortToast(this, "该店铺没有位置信息");
			return;
		}
		// 百度坐标转换为高德坐标, as ShopAdapter does for the distance
		double x = longitude - 0.0065;
		double y = latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(52.35987755982988 * y);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(52.35987755982988 * x);
		LatLng position = new LatLng(z * Math.sin(theta), z * Math.cos(theta));
		mapView.getMap().addMarker(new MarkerOptions().position(position).title("店铺位置"));
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Forwarded before super.onDestroy, the reverse of the order used in onCreate.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
