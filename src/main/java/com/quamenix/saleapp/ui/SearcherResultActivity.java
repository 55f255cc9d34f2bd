/*
 * Result screen that shows the shops found by SearchActivity and appends further pages when the
 * list is pulled from its end. The first page, the search URL and the keyword arrive in the
 * intent. Each pull starts a SearchTask for the next page number with the same URL and keyword,
 * and its result is added to the adapter. The page field tracks the last page loaded and is shared
 * between the refresh listener and the task.
 */
package com.quamenix.saleapp.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.ShopResultAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.util.ArrayList;

/**
 * 点击搜索的搜索结果页面，可以滑动加载更多。
 * 
 */
public class SearcherResultActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ListView lvResult;
	private ShopResultAdapter adapter;
	private String url;
	private String keyWord;
	private int page = 1;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initView() {
		tvTitle.setText("搜索结果");
		// Only pulling up from the bottom triggers a refresh, which is used here as load more.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// page starts at 1 because the first page arrives in the intent. It is incremented
				// before each request and stepped back when the request fails.
				new SearchTask(url, keyWord).execute(String.valueOf(++page));
			}
		});
		lvResult = mPullRefreshListView.getRefreshableView();
		// 接受搜索的传递参数
		@SuppressWarnings("unchecked")
		ArrayList<Shop> shops = (ArrayList<Shop>) getIntent().getSerializableExtra("shops");
		keyWord = getIntent().getStringExtra("key");
		url = getIntent().getStringExtra("url");
		// The adapter starts with the shops from the intent, and later pages are added through
		// addShops.
		adapter = new ShopResultAdapter(SearcherResultActivity.this, shops, lvResult);
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearcherResultActivity.this, ShopActivity.class);
				// The row position is reduced by one before looking up the shop, so the list is
				// taken to have one row above the first shop.
				intent.putExtra("shopid", adapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Fetches one page for the URL and keyword fixed at construction; the page number is the only
	 * execute argument.
	 */
	public class SearchTask extends AsyncTask<String, Void, ArrayList<Shop>> {
		private UserService service;
		private String url;
		private String keyWord;

		public SearchTask(String url, String keyWord) {
			super();
			this.url = url;
			this.keyWord = keyWord;
		}

		@Override
		protected ArrayList<Shop> doInBackground(String... params) {
			ArrayList<Shop> shops = null;
			service = new UserServiceImpl();
			try {
				shops = service.search(url, keyWord, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shops;
		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {
			// Only a null result, from a failed call, undoes the increment, e.g. a failed pull for
			// page 3 sets page back to 2 so the next pull asks for page 3 again. An empty list
			// keeps the counter, so the next pull asks for the page after it.
			if (result == null) {
				page--;
			}
			if (result == null || result.size() == 0) {
				CommonTools.showShortToast(SearcherResultActivity.this, "已经没有相关信息");
			} else {
				adapter.addShops(result);
			}
			// Called in every case so the pull indicator stops.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}
