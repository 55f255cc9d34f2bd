/*
 * Lists shops for a chosen area with paged pull-to-refresh, lets the user pick an area from a
 * popup grid, and uses a network location fix to preselect the area whose name matches the
 * district. Areas, categories, businesses and shops are shared through the FileMessage singleton,
 * which the background tasks fill and the adapters read. initView must run before initData,
 * because the offline path hands cached shops to the adapter that initView creates. A location fix
 * triggers the shop load, and on destroy the last ten shops are serialized to the external cache
 * for later offline starts.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.GridViewAdapter;
import com.quamenix.saleapp.adapter.ShopAdapter;
import com.quamenix.saleapp.bll.GetDataBiz;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Business;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener {
	private EditText mSearchBox = null;
	private GetDataBiz getData;
	private FileMessage fileMessage = FileMessage.getInstance();
	private Button btnArea;
	private PopupWindow popArea;
	private GridViewAdapter gridAdaper;
	private RelativeLayout indexLayout;
	private Dialog dialog;
	private ListView lvShop;
	private View bg;
	private ShopAdapter shopAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private LocationManagerProxy mLocationManagerProxy;
	private LatLng location;
	/**
	 * Area filter sent with each shop request; it stays 0 until the user picks an area or a
	 * location fix matches one.
	 */
	private int areaId = 0;
	/**
	 * Page for the next shop request; picking an area resets it to 1, and each pull made while
	 * shops are loaded advances it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		findViewById();
		initView();
		initData();
	}

	private void initData() {
		// This is the offline fallback only: with a network, the list is filled by the fetch that
		// follows a location fix. A missing or unreadable cache file ends in the catch and leaves
		// the list unchanged.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (fileMessage.getShops() == null) {
				File file = new File(this.getExternalCacheDir().getPath()
						+ File.separator + "shops");
				ObjectInputStream inputStream;
				try {
					ArrayList<Shop> shops;
					inputStream = new ObjectInputStream(new FileInputStream(
							file));
					shops = (ArrayList<Shop>) inputStream.readObject();
					inputStream.close();
					if (shops != null) {
						shopAdapter.setDateOutData(shops);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void findViewById() {
		mSearchBox = (EditText) findViewById(R.id.index_search_edit);
		btnArea = (Button) findViewById(R.id.btn_city);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		lvShop = mPullRefreshListView.getRefreshableView();
		bg = (ImageView) findViewById(R.id.overlay);
		indexLayout = (RelativeLayout) findViewById(R.id.index_top_layout);
	}

	@Override
	protected void initView() {
		getData = new GetDataBiz();
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(IndexActivity.this);
		// 使用网络定位，关闭GPS
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);

		mSearchBox.setOnClickListener(this);
		// 使其不可编辑
		mSearchBox.setInputType(InputType.TYPE_NULL);
		final Drawable img_right_up = getResources().getDrawable(
				R.drawable.ic_area_white_up);
		// setCompoundDrawables draws with the bounds a drawable already has, so both arrows are
		// sized to their intrinsic dimensions once here and then swapped when the popup opens and
		// closes.
		img_right_up.setBounds(0, 0, img_right_up.getMinimumWidth(),
				img_right_up.getMinimumHeight());
		final Drawable img_right_down = getResources().getDrawable(
				R.drawable.ic_area_white_down);
		img_right_down.setBounds(0, 0, img_right_down.getMinimumWidth(),
				img_right_down.getMinimumHeight());
		btnArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnArea.setCompoundDrawables(null, null, img_right_up, null);
				popArea.setFocusable(true);
				popArea.setOutsideTouchable(true);
				popArea.update();
				popArea.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

				// The popup drops below the top bar while the overlay view covers the list; the
				// dismiss listener restores the down arrow and hides the overlay.
				popArea.showAsDropDown(indexLayout);
				bg.setVisibility(View.VISIBLE);
			}
		});
		View v = getLayoutInflater().inflate(R.layout.item_grird, null);
		GridView gridView = (GridView) v.findViewById(R.id.gridview);
		gridAdaper = new GridViewAdapter(IndexActivity.this,
				fileMessage.getAreas());
		gridView.setAdapter(gridAdaper);
		dialog = CommonTools.createLoadingDialog(this);
		popArea = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				btnArea.setCompoundDrawables(null, null, img_right_down, null);

				bg.setVisibility(View.GONE);

			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Area area = gridAdaper.getItem(position);
				btnArea.setText(area.getName());
				gridAdaper.setSelectItem(position);
				areaId = area.getId();
				// A new area restarts at page 1, and getShopData clears the adapter for page 1
				// before adding, so the list is replaced rather than appended to.
				page = 1;
				dialog.show();
				new getShopData().execute(areaId, 1);
				if (popArea != null) {
					popArea.dismiss();
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		shopAdapter = new ShopAdapter(IndexActivity.this,
				fileMessage.getShops(), lvShop, density);
		lvShop.setAdapter(shopAdapter);
		lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is the list position minus one: tapping position 1 opens
				// adapter item 0.
				Shop shop = shopAdapter.getItem(position - 1);
				Intent intent = new Intent(IndexActivity.this,
						ShopActivity.class);
				intent.putExtra("shopid", shop.getId());
				startActivity(intent);
			}
		});
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pulling from either end takes this same path: it reloads areas,
						// categories and businesses, and it fetches shops.
						new getRefreshData().execute();
						// With no shops loaded the current page is requested again; otherwise the
						// page is advanced and appended, so a pull made at page 2 requests page 3.
						if (fileMessage.getShops() == null) {
							new getShopData().execute(areaId, page);
						} else {
							new getShopData().execute(areaId, ++page);
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		mLocationManagerProxy.destroy();
		mLocationManagerProxy.removeUpdates(this);
		// 缓存最后10条店铺数据，供无网络时显示
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is written when no shops were ever loaded, so the previous cache file is
				// kept; the serialization runs on a background thread.
				if (fileMessage.getShops() != null) {
					ArrayList<Shop> shops = fileMessage.getShops();
					ArrayList<Shop> cacheData = new ArrayList<Shop>();
					// Keeps only the last 10 shops. With 25 shops, indices 15 to 24 are cached.
					for (int i = Math.max(0, shops.size() - 10); i < shops.size(); i++) {
						cacheData.add(shops.get(i));
					}

					File saveFile = new File(getExternalCacheDir().getPath()
							+ File.separator + "shops");
					// The old cache is removed first, so if the write then fails, the offline path
					// finds no cache file.
					if (saveFile.exists()) {
						saveFile.delete();
					}
					ObjectOutputStream outputStream;
					try {
						outputStream = new ObjectOutputStream(
								new FileOutputStream(saveFile));
						outputStream.writeObject(cacheData);
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_search_edit:
			openActivity(SearchActivity.class);
			break;
		default:
			break;
		}
	}

	public void OnCategoryClick(View v) {
	}

	public void OnBussinessClick(View v) {
		// btn_bt maps to business index 0 and btn_diy to index 1. A null list means no refresh has
		// succeeded yet, so a toast is shown instead of opening a shop.
		if (fileMessage.getBusi() != null) {
			int id = 0;
			int fileMessageSize = fileMessage.getBusi().size();
			switch (v.getId()) {
			case R.id.btn_bt:
				if (dataEmptyShow(0, fileMessageSize)) {
					return;
				}
				id = fileMessage.getBusi().get(0).getId();
				break;
			case R.id.btn_diy:
				if (dataEmptyShow(1, fileMessageSize)) {
					return;
				}
				id = fileMessage.getBusi().get(1).getId();
				break;
			default:
				break;
			}
			Intent intent = new Intent(this, ShopActivity.class);
			intent.putExtra("shopid", id);
			startActivity(intent);
		} else
			CommonTools.showShortToast(this, "当前网络不可用");
	}

	/**
	 * Returns true and shows a toast when index x lies outside a list of the given size; with one
	 * business, x = 1 gives 1 >= 1 and blocks btn_diy.
	 */
	public boolean dataEmptyShow(int x, int size) {
		if (x >= size) {
			CommonTools.showShortToast(this, "服务器未提供数据");
			return true;
		}
		return false;
	}

	// 搜索任务
	public class SearchTask extends AsyncTask<String, Void, ArrayList<Shop>> {
		private UserServiceImpl service;
		private String url;
		private Dialog loadingDialog;
		private String keyWord;

		/**
		 * The URL is fixed at construction and is passed to the results screen with the shops;
		 * doInBackground takes the search arguments from params[0] and params[1].
		 */
		public SearchTask(String url) {
			this.url = url;
		}

		public SearchTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(IndexActivity.this);
			loadingDialog.show();
		}

		@Override
		protected ArrayList<Shop> doInBackground(String... params) {
			ArrayList<Shop> shops = null;
			service = new UserServiceImpl();
			try {
				// Any exception leaves the result null, and onPostExecute handles null the same
				// way as an empty list.
				shops = service.search(url, params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shops;
		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {
			loadingDialog.dismiss();
			// Only a non-empty result opens the results screen; a null or empty result shows the
			// no-results toast.
			if (result != null && result.size() != 0) {
				Intent intent = new Intent(IndexActivity.this,
						SearcherResultActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("shops", result);
				b.putString("url", url);
				b.putString("key", keyWord);
				intent.putExtras(b);
				startActivity(intent);
			} else
				CommonTools.showShortToast(IndexActivity.this, "抱歉，没有相关结果");
		}
	}

	/**
	 * 获取商圈、类别、商家并异步刷新数据
	 */
	private class getRefreshData extends
			AsyncTask<Void, Void, Boolean> {
		private ArrayList<Category> cate = null;
		private ArrayList<Business> busi = null;
		private ArrayList<Area> areas = null;
		/**
		 * Stays false unless all three lists load, so a partial failure leaves the shared lists
		 * and the area grid unchanged.
		 */
		private boolean isRefrSucc = false;

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				areas = getData.getAreas(Constants.URL
						+ "androidxml.do?datatype=area");
				cate = getData.getCates(Constants.URL + "catexml.do");
				busi = getData.getBusis(Constants.URL + "youzhenxml.do");
				if (areas != null && cate != null && busi != null) {
					isRefrSucc = true;
					fileMessage.setAreas(areas);
					fileMessage.setCate(cate);
					fileMessage.setBusiness(busi);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isRefrSucc;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// onPostExecute runs on the main thread, so the grid adapter is refreshed here
				// rather than in doInBackground.
				gridAdaper.setData(fileMessage.getAreas());
			}
		}
	}

	/**
	 * 获取店铺信息
	 */
	private class getShopData extends
			AsyncTask<Integer, Void, ArrayList<Shop>> {
		/**
		 * The requested page, kept so that onPostExecute can tell page 1, which replaces the list,
		 * from a later page, which appends.
		 */
		private int aPage = 0;

		@Override
		protected ArrayList<Shop> doInBackground(Integer... params) {
			ArrayList<Shop> shops = null;
			try {
				aPage = params[1];
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("areaId", String
						.valueOf(params[0])));
				pairs.add(new BasicNameValuePair("page", String
						.valueOf(params[1])));
				HttpEntity entity = HttpUtils.getEntity(Constants.URL
						+ "webapp/site/shopselectlist.do", pairs,
						HttpUtils.METHOD_POST);
				String resText = EntityUtils.toString(entity);
				// The list exists before parsing begins, so a malformed body gives an empty or
				// partial list rather than null. Only a failure while requesting or reading the
				// body returns null, which leads to the network-error toast.
				shops = new ArrayList<Shop>();
				JSONArray jsonArr = new JSONArray(resText);
				JSONObject jObj = null;
				for (int i = 0; i < jsonArr.length(); i++) {
					jObj = jsonArr.getJSONObject(i);
					Shop shop = new Shop();
					shop.setId(jObj.getInt("id"));
					shop.setName(jObj.getString("name"));
					shop.setTelephone(jObj.getString("tell"));
					shop.setLogoPath(jObj.getString("logo"));
					// position 格式为 "经度,纬度"
					String[] position = jObj.getString("position").split(",");
					// When the first part is the text "null", the shop keeps no coordinates;
					// otherwise part 1 becomes the latitude and part 0 the longitude.
					if (!position[0].equals("null")) {
						shop.setLatitude(Float.valueOf(position[1]));
						shop.setLongitude(Float.valueOf(position[0]));
					}
					shop.setAdress(jObj.getString("adderss"));
					shops.add(shop);
				}
				if (!(shops == null)) {
					// This stores only the fetched page; onPostExecute then overwrites it with the
					// adapter's full list.
					fileMessage.setShops(shops);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shops;

		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {
			// The loading dialog is dismissed on every completion, and the pull indicator is reset
			// at the end whether or not the request succeeded.
			dialog.dismiss();
			if (result != null) {
				if (aPage == 1) {
					shopAdapter.clearData();
				}

				shopAdapter.addShops(result);
				// Keeps FileMessage in step with what the list shows, since both the refresh
				// listener and the onDestroy cache read it.
				fileMessage.setShops(shopAdapter.getShops());
			} else
				CommonTools.showShortToast(IndexActivity.this, "网络错误");
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * The platform location callbacks are left empty; only the AMapLocation overload below acts on
	 * a fix.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// The button first shows the city, and the district match below replaces it with an
			// area name when one is found.
			btnArea.setText(amapLocation.getCity());
			location = new LatLng(amapLocation.getLatitude(),
					amapLocation.getLongitude());
			BaseApplication application = BaseApplication.getInstance();
			// The fix is stored in BaseApplication and becomes the distance center of the shop
			// adapter.
			application.setLocationCenter(location);
			if (shopAdapter != null) {
				if (amapLocation.getCity() != null && shopAdapter != null) {
					shopAdapter.setCenter(location);
				}
			}
			if (fileMessage.getAreas() != null) {
				ArrayList<Area> areas = fileMessage.getAreas();
				// A linear search for the first area whose name equals the district; that area
				// becomes the selected grid item and the request filter, and with no match areaId
				// keeps its previous value.
				for (int i = 0; i < areas.size(); i++) {
					Area area = areas.get(i);
					if (area != null) {
						if (amapLocation.getDistrict().equals(area.getName())) {
							gridAdaper.setSelectItem(i);
							btnArea.setText(area.getName());
							areaId = area.getId();
							break;
						}
					}
				}
			}
		}
		// Runs on every callback, including one with a null location, so each fix reloads the
		// current area and page.
		new getShopData().execute(areaId, page);
	}
}
