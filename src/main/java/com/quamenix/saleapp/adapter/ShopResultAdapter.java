/*
 * Lists search-result shops, one item_shop_result row per shop with logo, name, telephone,
 * landmark and, once setCenter supplies a center, distance. Each logo ImageView is tagged with its
 * path. The adapter listens to its own ListView's scrolling and fetches logos by that tag, first
 * for the first visible rows and then whenever scrolling settles. Distances are cached per
 * coordinate pair and cleared on each new center.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果适配器
 * 
 */
public class ShopResultAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private ArrayList<Shop> shops;
	private Context context;
	private boolean isFirstEnter = true;
	private LatLng locationp;
	private int firstVisibleItem;
	private int visibleItemCount;
	private ImageLoadUtil loader;
	private ListView listView;

	private HashMap<String, Float> distances = new HashMap<String, Float>();

	DecimalFormat df = new DecimalFormat("#####.0");

	public class Viewholder {
		ImageView ivBit;
		TextView tvName;
		TextView tvTele;
		TextView tvDistance;
		TextView tvAddress;
	}

	/**
	 * This constructor leaves shops null. getCount returns 0 then, and addShops starts a list.
	 */
	public ShopResultAdapter(Context context, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.listView.setOnScrollListener(this);
		loader = ImageLoadUtil.getInstance();
	}
	
	/**
	 * A null list becomes an empty one, so getCount and getItem work from the start.
	 */
	public ShopResultAdapter(Context context, ArrayList<Shop> shops, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.listView.setOnScrollListener(this);
		if(shops != null){
			this.shops = shops;
		}else {
			this.shops = new ArrayList<Shop>();
		}
		loader = ImageLoadUtil.getInstance();
	}

	/**
	 * Unlike refreshData, this requests no redraw. A null argument makes getCount return 0.
	 */
	public void setData(ArrayList<Shop> shops){
		this.shops = shops;
	}
	
	public void refreshData(ArrayList<Shop> shops) {
		this.shops = shops;
		notifyDataSetChanged();
	}

	public void setCenter(LatLng locationp) {
		this.locationp = locationp;
		distances.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (shops != null) {
			return shops.size();
		} else {
			return 0;
		}
	}

	@Override
	public Shop getItem(int position) {
		// Positions past the end fall back to the last shop. With an empty list the index would be
		// -1, so this is reached only for positions below getCount.
		if(position >= shops.size()){
			position = shops.size() -1;
		}
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop_result, null);
			holder = new Viewholder();
			holder.ivBit = (ImageView) convertView.findViewById(R.id.shop_logo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTele = (TextView) convertView.findViewById(R.id.tv_telephone);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		}else {
			holder = (Viewholder) convertView.getTag();
		}

		Shop shop = getItem(position);

		holder.tvName.setText(shop.getName());
		holder.tvTele.setText(shop.getTelephone());
		holder.tvAddress.setText(shop.getLandMark());
		// The tag is set before loading so that loadImage can later find this row's image by its
		// path.
		holder.ivBit.setTag(shop.getLogoPath());

		loader.loadImage(holder.ivBit, shop.getLogoPath());
		
		// Without a center, the distance text of this row is not set.
		if (locationp != null) {
			holder.tvDistance.setText(getDistance(shop.getLatitude(), shop.getLongitude()));
		}

		return convertView;
	}

	/**
	 * Applies fixed offsets and a small radius and angle correction to the shop coordinates.
	 * AMapUtils then measures the straight line from locationp, and the result is cached under the
	 * original pair. locationp must be non-null here.
	 */
	private String getDistance(final float latitude, final float longitude) {

		// The cache is keyed by latitude and longitude, and setCenter empties it.
		Float distance = distances.get(latitude + "," + longitude);
		if (distance == null) {
			// 坐标转换后计算与中心点的直线距离
			double x = longitude - 0.0065;
			double y = latitude - 0.006;
			double z = Math.sqrt( x * x + y * y) - 0.00002 * Math.sin(52.35987755982988 * y); 
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(52.35987755982988 * x);
			double gg_lon = z * Math.cos(theta);
			double gg_lat = z * Math.sin(theta);
			LatLng location = new LatLng(gg_lat, gg_lon);
			distance = AMapUtils.calculateLineDistance(locationp, location);
			distances.put(latitude + "," + longitude, distance);
		}

		return value(distance);
	}

	public String value(Float distance) {
		String result;
		if (distance < 100.0f) {
			result = "< 100m";
		} else if (distance < 500.0f) {
			result = "<500m";
		} else if (distance < 1000.0f) {
			// Between 500 and 1000 the float is printed without the one-decimal format: 750f gives
			// "750.0m" and 612.35f gives "612.35m". From 1000 up it is formatted in kilometres, so
			// 2345f gives "2.3km".
			result = distance + "m";
		} else {
			distance = distance / 1000.0f;
			result = df.format(distance) + "km";
		}

		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 空闲状态
			loadImage(this.firstVisibleItem, this.visibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stores the visible window so that onScrollStateChanged can load it once scrolling stops.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// Loads the visible window once, on the first callback that reports any visible rows.
		if (isFirstEnter && visibleItemCount > 0) {
			// 第一次显示
			loadImage(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	private void loadImage(int firstvisibleitem, int visibleitemcount) {
		// Positions past the end are clamped by getItem to the last shop. For example, with 5
		// shops, first 3 and 4 visible rows, positions 3 to 6 are scanned, and positions 5 and 6
		// both give shop index 4. ImageViews not found by tag are skipped.
		if (firstvisibleitem >= getCount()) {
			return;
		}
		for (int i = firstvisibleitem; i < firstvisibleitem + visibleitemcount; i++) {
			String imgeUrl = getItem(i).getLogoPath();
			ImageView imageView = (ImageView) listView.findViewWithTag(imgeUrl);
			if (imageView != null) {
				loader.loadImage(imageView, imgeUrl);
			}
		}
	}

	/**
	 * Appends the results, first creating a list if the constructor without a list was used, then
	 * redraws.
	 */
	public void addShops(ArrayList<Shop> result) {
		if (shops == null) {
			shops = new ArrayList<Shop>();
		}
		shops.addAll(result);
		notifyDataSetChanged();
	}

}
