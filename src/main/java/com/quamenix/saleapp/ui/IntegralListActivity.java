/*
 * Shows one integral category's records across three swipeable pages: current, about to expire and
 * expired. The caller passes the category number as the "type" extra, which picks the title, and
 * the record list as the serializable "integ" extra. initView builds the three pages from one
 * layout and gives each list an adapter. handlerData then splits the records by state, hands each
 * page its subset and reveals a page's empty label when that page has nothing.
 */
package com.quamenix.saleapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.IntegralAdapter;
import com.quamenix.saleapp.entity.Integral;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.widgets.ViewPagerIndicatorView;

import java.util.ArrayList;

public class IntegralListActivity extends BaseActivity {

	private TextView tvTitle;
	private IntegralAdapter cuAdapter;
	private IntegralAdapter wdAdapter;
	private IntegralAdapter doAdapter;
	private ViewPagerIndicatorView viewPagerIndicatorView;
	private ArrayList<Integral> current;
	private ArrayList<Integral> willDateO;
	private ArrayList<Integral> dateOut;
	private TextView tvCuNone;
	private TextView tvWDN;
	private TextView tvDO;
	private ArrayList<Integral> intes;
	private PullToRefreshListView pullCurr;
	private PullToRefreshListView pullWD;
	private PullToRefreshListView pullDO;
	private ListView lvCurrent;
	private ListView lvWD;
	private ListView lvDO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integration_list);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		viewPagerIndicatorView = (ViewPagerIndicatorView) findViewById(R.id.viewpager_indicator_view);
	}

	@Override
	protected void initView() {
		// A type outside 1 to 4, including the default -1 when the extra is missing, leaves the
		// title as the layout sets it.
		int type = getIntent().getIntExtra("type", -1);
		if (type == 1) {
			tvTitle.setText("邮政业务积分");
		} else if (type == 2) {
			tvTitle.setText("农资业务积分");
		} else if (type == 3) {
			tvTitle.setText("网站消费积分");
		} else if (type == 4){
			tvTitle.setText("其他积分");
		}
		
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("当前积分");
		titles.add("即将过期");
		titles.add("过期积分");
		ArrayList<View> views = new ArrayList<View>();

		// Each page inflates its own copy of the same layout, so the list and empty-label lookups
		// below return distinct views for each page.
		View currentView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullCurr = (PullToRefreshListView) currentView
				.findViewById(R.id.lv_order);
		lvCurrent = pullCurr.getRefreshableView();
		pullCurr.setMode(PullToRefreshBase.Mode.BOTH);
		tvCuNone = (TextView) currentView.findViewById(R.id.tv_order_none);
		pullCurr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		View willDateOutView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullWD = (PullToRefreshListView) willDateOutView
				.findViewById(R.id.lv_order);
		lvWD = pullWD.getRefreshableView();
		pullWD.setMode(PullToRefreshBase.Mode.BOTH);
		tvWDN = (TextView) willDateOutView.findViewById(R.id.tv_order_none);
		pullWD.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		View dateOutView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullDO = (PullToRefreshListView) dateOutView
				.findViewById(R.id.lv_order);
		lvDO = pullDO.getRefreshableView();
		pullDO.setMode(PullToRefreshBase.Mode.BOTH);
		tvDO = (TextView) dateOutView.findViewById(R.id.tv_order_none);
		pullDO.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		views.add(currentView);
		views.add(willDateOutView);
		views.add(dateOutView);
		// Titles and views are added in the same order, so the first title labels the current
		// page, the second the about-to-expire page and the third the expired page.
		viewPagerIndicatorView.setupLayout(titles, views);
		// The adapters start with no data. The third argument is 1, 2 and 0, the same numbers as
		// the state codes of the records each adapter later receives.
		cuAdapter = new IntegralAdapter(this, null, 1);
		wdAdapter = new IntegralAdapter(this, null, 2);
		doAdapter = new IntegralAdapter(this, null, 0);
		lvCurrent.setAdapter(cuAdapter);
		lvWD.setAdapter(wdAdapter);
		lvDO.setAdapter(doAdapter);
		intes = (ArrayList<Integral>) getIntent().getSerializableExtra("integ");
		handlerData(intes);

	}
	
	/**
	 * Sorts records by state string: "1" goes to current, "2" to about to expire and "0" to
	 * expired, and any other state is dropped. For example, states 1, 1, 0 and 5 give two current,
	 * none about to expire and one expired, so only the middle page shows its empty label.
	 */
	private void handlerData(ArrayList<Integral> intes) {
		if (intes != null) {
			current = new ArrayList<Integral>();
			willDateO = new ArrayList<Integral>();
			dateOut = new ArrayList<Integral>();
			for (Integral in : intes) {
				if (in.getState().equals("1")) {
					current.add(in);
				} else if (in.getState().equals("2")) {
					willDateO.add(in);
				} else if (in.getState().equals("0")) {
					dateOut.add(in);
				}
			}
		}
		// When the passed list is null the three lists are never created, so every page shows its
		// empty label and each adapter receives null.
		if (current == null || current.size() == 0) {
			tvCuNone.setVisibility(View.VISIBLE);
		}
		if (willDateO == null || willDateO.size() == 0) {
			tvWDN.setVisibility(View.VISIBLE);
		}
		if (dateOut == null || dateOut.size() == 0) {
			tvDO.setVisibility(View.VISIBLE);
		}
		cuAdapter.setintegral(current);
		wdAdapter.setintegral(willDateO);
		doAdapter.setintegral(dateOut);
	}

}
