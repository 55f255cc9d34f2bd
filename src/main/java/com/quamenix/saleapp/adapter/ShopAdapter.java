/*
 * Shows a shop list under two fixed header rows: a category grid at position 0 and a prompt text
 * row at position 1, with shop rows from position 2 on. Rows come from shops, or from dateOutShops
 * when shops is null. Each shop row tags its logo ImageView with the logo path, and the adapter,
 * registered as the list's scroll listener, finds rows by that tag to load logos through
 * ImageLoadUtil. Distances to the center given by setCenter are cached per coordinate pair until
 * the center changes. SearchTask searches off the main thread and opens SearcherResultActivity
 * with any results.
 */
package com.quamenix.saleapp.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.toolbox.NetworkImageView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.SearcherResultActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;
import com.quamenix.saleapp.widgets.GridViewGallery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商家信息适配器
 */
public class ShopAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private ArrayList<Shop> shops;
	private Context context;
	private boolean isFirstEnter = true;
	private LatLng locationp;
	private CategoryAdapter mCategoryAdapter;
	private int firstVisibleItem;
	private int visibleItemCount;
	private ImageLoadUtil loader;
	private FileMessage fileMessage = FileMessage.getInstance();
	private ListView listView;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int TYPE_4 = 3;
	private float density;
	private ArrayList<Shop> dateOutShops;

	/**
	 * Raw distances keyed by the shop's "latitude,longitude" string, valid only for the current
	 * locationp.
	 */
	private HashMap<String, Float> distances = new HashMap<String, Float>();

	/**
	 * Keeps one decimal place: 750f formats as "750.0" and 2.345f as "2.3".
	 */
	DecimalFormat df = new DecimalFormat("#####.0");

	class ViewHolder1 {
		GridView gvCategory;

		LinearLayout ll;
		NetworkImageView netImage;
		TextView tvName;
	}

	class ViewHolder2 {
		TextView textView;
	}
	public class ViewHolder4 {
		ImageView ivBit;
		TextView tvName;
		TextView tvAddr;
		TextView tvTele;

		TextView tvCate;

		TextView tvDistance;
	}

	public ShopAdapter(Context context, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.listView.setOnScrollListener(this);
		loader = ImageLoadUtil.getInstance();
	}

	/**
	 * shops stays null when null is passed in, and getCount then falls back to dateOutShops or to
	 * the two header rows alone.
	 */
	public ShopAdapter(Context context, ArrayList<Shop> shops, ListView listView, float density) {
		this.context = context;
		this.density = density;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.listView.setOnScrollListener(this);
		if (shops != null) {
			this.shops = shops;
		}
		loader = ImageLoadUtil.getInstance();
	}

	public void setDateOutData(ArrayList<Shop> dateOutData){
		this.dateOutShops = dateOutData;
	}

	public void refreshData(ArrayList<Shop> shops) {
		this.shops = shops;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list, creating it first if no list exists yet, then redraws.
	 */
	public void addShops(ArrayList<Shop> shops) {
		if (this.shops == null) {
			this.shops = new ArrayList<Shop>();
		}
		this.shops.addAll(shops);
		notifyDataSetChanged();
	}

	/**
	 * Distances depend on the center, so the cache is emptied and the rows redrawn to recompute
	 * them.
	 */
	public void setCenter(LatLng locationp) {
		this.locationp = locationp;
		distances.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The two header rows are always counted: with 5 shops getCount is 7, and with no list at
		// all only the headers show.
		if (dateOutShops == null&&shops == null) {
			return 2;
		}else if (shops == null) {
			return  dateOutShops.size()+2;
		}else {
			return shops.size()+2;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to TYPE_1, position 1 to TYPE_2 and every later position to TYPE_4.
		switch (position) {
		case 0:
			return TYPE_1;
		case 1:
			return TYPE_2;
		default:
			return TYPE_4;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Every id that getItemViewType returns must lie between 0 and this count minus 1, because
		// the list view keeps a separate recycling pool per type.
		return 5;
	}

	@Override
	public Shop getItem(int position) {
		// Removes the two header rows, then clamps positions past the end to the last shop. For
		// example, with 3 shops position 6 becomes index 4 and then 2. Header positions 0 and 1
		// would give a negative index, so callers pass only positions from 2 up.
		position -= 2;
		Shop shop;
		if (shops == null) {
			if (position >= dateOutShops.size()) {
				position = dateOutShops.size() - 1;
			}
			shop =dateOutShops.get(position);
		}else {
			if (position >= shops.size()) {
				position = shops.size() - 1;
			}
			shop =shops.get(position);
		}
		return shop;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void OnCategoryClick() {
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder1 holder1;
		ViewHolder2 holder2;
		ViewHolder4 holder4 = null;

		int type = getItemViewType(position);
		// A recycled convertView always comes from the pool of its own view type, so its tag can
		// be cast to the holder of that type.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.catagory_button, null, false);
				holder1 = new ViewHolder1();
				holder1.ll = (LinearLayout) convertView.findViewById(R.id.gv_shopingconter);
				// The category grid is built once, when the header is inflated. Recycled header
				// views keep it, and the binding switch below does nothing for this type.
				ArrayList<Category> mCategory = fileMessage.getCategory();
				if(!EmptyUtils.isEmptyList(mCategory)){
					GridViewGallery child = new GridViewGallery(context, mCategory);
					holder1.ll.addView(child);
				}
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.item_text, null);
				holder2 = new ViewHolder2();
				holder2.textView = (TextView) convertView.findViewById(R.id.tv_promt);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = inflater.inflate(R.layout.item_bus_button,null);
				convertView.findViewById(R.id.btn_bt).setOnClickListener(itemClickListener);
				convertView.findViewById(R.id.btn_diy).setOnClickListener(itemClickListener);
				break;
			case TYPE_4:
				convertView = inflater.inflate(R.layout.item_shop, null);
				holder4 = new ViewHolder4();
				holder4.ivBit = (ImageView) convertView.findViewById(R.id.shop_logo);
				holder4.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder4.tvAddr = (TextView) convertView.findViewById(R.id.tv_address);
				holder4.tvTele = (TextView) convertView.findViewById(R.id.tv_telephone);
				holder4.tvCate = (TextView) convertView.findViewById(R.id.tv_industry);
				holder4.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
				convertView.setTag(holder4);
				break;
			}

		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;

			case TYPE_3:
				break;

			case TYPE_4:
				holder4 = (ViewHolder4) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_1:

			break;
		case TYPE_2:

			break;
		case TYPE_3:

			break;
		case TYPE_4:
			Shop shop = getItem(position);
			if (shop != null) {
				// loadImage later finds this ImageView with findViewWithTag, using the logo path
				// set here as the tag.
				holder4.ivBit.setTag(shop.getLogoPath());
				holder4.tvName.setText(shop.getName());
				holder4.tvAddr.setText(shop.getAdress());
				holder4.tvTele.setText(shop.getTelephone());
				holder4.tvCate.setText(shop.getCateName());
				// Logos load here only once FileMessage holds a shop list, which is the same
				// condition the scroll callbacks check.
				if (FileMessage.getInstance().getShops() != null) {
					loader.loadImage(holder4.ivBit, shop.getLogoPath());
				}
				if (locationp != null) {

					holder4.tvDistance.setVisibility(View.VISIBLE);
					// A zero latitude or longitude hides the distance view, though its text is
					// still computed and set.
					if (shop.getLatitude() == 0 || shop.getLongitude() == 0) {
						holder4.tvDistance.setVisibility(View.GONE);
					}
					holder4.tvDistance.setText(getDistance(shop.getLatitude(), shop.getLongitude()));

				} else {
					holder4.tvDistance.setVisibility(View.GONE);
					
				}
			}
			break;
		}

		return convertView;
	}

	/**
	 * Returns false while index is below size. Otherwise it shows a toast saying the server
	 * supplied no data and returns true.
	 */
	public boolean dataEmptyShow(int index, int size) {
		if (index < size) {
			return false;
		} else {
			if (context != null) {
				CommonTools.showShortToast(context, "服务器未提供数据");
			}
			return true;
		}
	}

	/**
	 * Before measuring, the shop coordinates are shifted by fixed offsets and given a small radius
	 * and angle correction, then turned back into latitude and longitude. AMapUtils then measures
	 * the straight line from locationp, and the result is cached under the original pair.
	 * locationp must be non-null here, which getView checks before calling.
	 */
	private String getDistance(final float latitude, final float longitude) {

		// The cache is keyed by latitude and longitude, and setCenter empties it.
		Float distance = distances.get(latitude + "," + longitude);
		if (distance == null) {
			// 坐标转换后计算与中心点的直线距离
			double x = longitude - 0.0065;
			double y = latitude - 0.006;
			double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(52.35987755982988 * y);
			double theta = Math.atan2(y, x) - 0.000003 * Math.cos(52.35987755982988 * x);
			double gg_lon = z * Math.cos(theta);
			double gg_lat = z * Math.sin(theta);
			LatLng location = new LatLng(gg_lat, gg_lon);
			distance = AMapUtils.calculateLineDistance(locationp, location);
			distances.put(latitude + "," + longitude, distance);
		}
		return value(distance);
	}

	/**
	 * Below 100 the text is "< 100m", and below 500 it is "<500m". Below 1000 it is the value with
	 * one decimal plus "m", so 750f gives "750.0m". Otherwise the value is shown in kilometres, so
	 * 2345f gives "2.3km".
	 */
	public String value(Float distance) {
		String result;
		if (distance < 100.0f) {
			result = "< 100m";
		} else if (distance < 500.0f) {
			result = "<500m";
		} else if (distance < 1000.0f) {
			result = df.format(distance) + "m";
		} else {
			distance = distance / 1000.0f;
			result = df.format(distance) + "km";
		}

		return result;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, logos are fetched for the window of rows that onScroll last
		// reported.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (FileMessage.getInstance().getShops() != null) {
				loadImage(this.firstVisibleItem, this.visibleItemCount);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// The first callback with visible rows starts an initial load. The flag is cleared only
		// once FileMessage holds shops, so later callbacks keep trying until then.
		if (isFirstEnter && visibleItemCount > 0) {
			// 第一次显示
			if (FileMessage.getInstance().getShops() != null) {
				loadImage(firstVisibleItem, visibleItemCount);
				isFirstEnter = false;
			}
		}
	}

	private void loadImage(int firstvisibleitem, int visibleitemcount) {
		// Scanning begins four rows past the first visible one. For example, with first 0, 6
		// visible rows and 10 rows in all, it loads positions 4 and 5, which getItem maps to shop
		// indexes 2 and 3. Positions whose ImageView is not found by tag are skipped.
		if (firstvisibleitem + 4 >= getCount()) {
			return;
		}
		for (int i = firstvisibleitem + 4; i < firstvisibleitem + visibleitemcount; i++) {

			String imgeUrl = getItem(i).getLogoPath();
			ImageView imageView = (ImageView) listView.findViewWithTag(imgeUrl);
			if (imageView != null) {
				loader.loadImage(imageView, imgeUrl);
			}
		}
	}

	public void clearData() {
		if (shops != null) {
			shops.clear();
		}
	}
	
	public ArrayList<Shop> getShops(){
		return shops;
	}

	/**
	 * Runs UserServiceImpl.search with the task's url and two execute arguments, showing a loading
	 * dialog while it works.
	 */
	public class SearchTask extends AsyncTask<String, Void, ArrayList<Shop>> {
		private Dialog loadingDialog;
		private String url;
		private String keyWord;
		private UserServiceImpl service;

		public SearchTask(String url) {
			this.url = url;
		}
		public SearchTask() {
		}
		@Override
		protected void onPreExecute() {
			if (context != null) {
				loadingDialog = CommonTools.createLoadingDialog(context);
				loadingDialog.show();
			}
		}
		
		
		@Override
		protected ArrayList<Shop> doInBackground(String... params) {
			ArrayList<Shop> shops = null;
			service = new UserServiceImpl();
			try {
				// execute needs at least two strings, and params[0] and params[1] are passed on.
				// Any exception is printed and leaves shops null, which onPostExecute reports as
				// no results.
				shops = service.search(url, params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shops;
		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {

			// loadingDialog exists only if context was non-null in onPreExecute, so the same check
			// guards its dismissal.
			if (context != null) {
				loadingDialog.dismiss();
			}
			
			if (result != null && result.size() != 0) {
				// The result list travels as a Serializable extra under the key "shops", with url
				// under "url" and keyWord under "key".
				Intent intent = new Intent(context, SearcherResultActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("shops", result);
				b.putString("url", url);
				b.putString("key", keyWord);
				intent.putExtras(b);
				context.startActivity(intent);
			} else {
				if (context != null) {
					CommonTools.showShortToast(context, "抱歉，没有相关结果");
				}
			}
		}
	}
}
