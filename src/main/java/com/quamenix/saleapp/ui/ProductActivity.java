/*
 * Shows a shop's products in a pull-to-refresh grid and opens a detail screen for a tapped item.
 * The shop id arrives as an intent extra; initView wires the grid, adapter and listeners, then
 * shows a loading dialog and starts the first GetProduct load for page 1. Each pull, up or down,
 * starts another GetProduct for the next page number, and its results are appended to the adapter
 * on the UI thread. The page counter is shared state: it is raised before a request and lowered
 * again when that request returns nothing.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.StaggeredAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Product;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.JazzyGridView;

import java.util.ArrayList;

import org.droidparts.net.image.ImageFetcher;

/**
 * 商品列表页面
 * @function 典型的瀑布流展现方式。
 */
public class ProductActivity extends BaseActivity {
	/* 变量声明 */
	private PullToRefreshGridView mGridViewRefresh;
	// 核心对象 JazzyGridView【Android Library】
	private JazzyGridView gvProduct;
	// droidparts库提供的图片加载器
	private ImageFetcher mImageFetcher;
	private TextView tvTitle;
	private StaggeredAdapter adapter;
	private Dialog dialog;
	
	/**
	 * Read from the "shopid" extra; it is 0 when the launching intent has none.
	 */
	private int shopid;
	/**
	 * Page of the last request sent. It starts at 1 for the initial load and every pull
	 * pre-increments it, so the first pull asks for page 2.
	 */
	private int page = 1;
	/** The last product load, cancelled when the screen is destroyed. */
	private GetProduct productTask;
	
	/* JazzyGrid 动画切换效果 */
	private static final String KEY_TRANSITION_EFFECT = "transition_effect";
	/**
	 * A fresh start uses FLIP. When a saved bundle lacks the key, onCreate falls back to HELIX
	 * instead.
	 */
	private int mCurrentTransitionEffect = JazzyGridView.FLIP;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		findViewById();
		initView();

		// Restores the effect that onSaveInstanceState stored before a configuration change.
		if (savedInstanceState != null) {
			mCurrentTransitionEffect = savedInstanceState.getInt(KEY_TRANSITION_EFFECT, JazzyGridView.HELIX);
			gvProduct.setTransitionEffect(mCurrentTransitionEffect);
		} else {
			gvProduct.setTransitionEffect(mCurrentTransitionEffect);
		}

	}
	@Override
	protected void onDestroy() {
		// Only the most recently started load is tracked, because each GetProduct records itself
		// in onPreExecute; earlier loads still running are not cancelled here.
		if (productTask != null) {
			productTask.cancel(true);
		}
		// The dialog is created in initView, so it exists by now, and it is tied to this
		// activity's window.
		dialog.dismiss();
		super.onDestroy();
	}
	@Override
	protected void findViewById() {
		// JazzyGridView ：继承于GV，是动画特效扩展类
		// 调用 getRefreshableView()方法，获取JazzyGridView
		mGridViewRefresh = (PullToRefreshGridView) findViewById(R.id.gv_product);
		tvTitle = (TextView) findViewById(R.id.index_top_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_TRANSITION_EFFECT, mCurrentTransitionEffect);
	}
	@Override
	protected void initView() {
		// The grid inside the pull-to-refresh wrapper; it must be fetched here because onCreate
		// sets the transition effect on it right after initView returns.
		gvProduct = mGridViewRefresh.getRefreshableView();

		mImageFetcher = new ImageFetcher(this);
		gvProduct.setFastScrollEnabled(true);
		tvTitle.setText("商品介绍");
		shopid = getIntent().getIntExtra("shopid", 0);

		// 设置适配器
		adapter = new StaggeredAdapter(this, mImageFetcher);
		gvProduct.setAdapter(adapter);

		/* 下拉刷新 上拉加载 功能刷新 监听器 start */
		mGridViewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<JazzyGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<JazzyGridView> refreshView) {
				// Pulling down does not reload page 1: both directions request the next page and
				// append it to what is already shown.
				new GetProduct().execute(shopid, ++page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<JazzyGridView> refreshView) {
				new GetProduct().execute(shopid, ++page);
			}
		});
		// 将功能设置为 上拉加载、下拉刷新 两种功能
		mGridViewRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		
		// 如果 数据为空时，显示的 TextView 控件
		TextView tv = new TextView(this);

		// 设置 TextVeiw 居中
		tv.setGravity(Gravity.CENTER);
		tv.setText("没有相关商品");
		// Shown by the wrapper in place of the grid while the adapter has no items.
		mGridViewRefresh.setEmptyView(tv);
		/* 下拉刷新 上拉加载 功能刷新 监听器 end */

		// 点击商品，进入商品详情页面
		gvProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProductActivity.this, ProductDertailActivity.class);
				Bundle b = new Bundle();
				// The tapped product, its index and the adapter's whole list travel as
				// serializable extras so the detail screen can step through neighbours without
				// loading again.
				b.putSerializable("product", adapter.getItem(position));
				b.putInt("position",position);
				b.putSerializable("list", adapter.getList());
				intent.putExtras(b);
				startActivity(intent);
				
			}
		});
		
		// The dialog is shown only for this first load, but onPostExecute dismisses it after every
		// load.
		dialog = CommonTools.createLoadingDialog(this);
		dialog.show();
		new GetProduct().execute(shopid, page);
	}
	
	/**
	 * 商铺商品加载
	 */
	class GetProduct extends AsyncTask<Integer, Void, ArrayList<Product>>{

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so productTask points to the load started last.
			productTask = this;
		}
		
		@Override
		protected ArrayList<Product> doInBackground(Integer... params) {
			// Stays null when the service call throws, which onPostExecute treats as a failed
			// request.
			ArrayList<Product> list = null;
			try {
				UserService service = new UserServiceImpl();
				// params[0] is the shop id and params[1] the page number, in the order passed to
				// execute.
				list = service.getProducts(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Product> result) {
			dialog.dismiss();
			if(result != null){
				adapter.addItem(result);
			}else{
				// The failed page is asked for again on the next pull.
				page--;
				CommonTools.showShortToast(ProductActivity.this, "网络请求错误");
			}
			// Called on both outcomes so the pull indicator stops.
			mGridViewRefresh.onRefreshComplete();
		}
	}

}
