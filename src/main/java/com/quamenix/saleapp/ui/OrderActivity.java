/*
 * Shows the current user's orders in four swipeable tabs by status (in progress, completed,
 * cancelled, expired) and lets the user cancel an in-progress order. Each tab is its own
 * pull-to-refresh list inflated from one layout, but all four share one page counter and one
 * loader. GetOrderTask fetches a page of all the user's orders and splits it by status into the
 * four adapters. Tapping an order shows its details through MyOnItemClick. Cancelling runs on a
 * worker thread and reports to the handler, which moves the order from the in-progress adapter to
 * the cancelled one on the main thread.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.OrderAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Order;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.AlertDialog;
import com.quamenix.saleapp.widgets.ViewPagerIndicatorView;

import java.util.ArrayList;

public class OrderActivity extends BaseActivity {

	private BaseApplication app;

	/**
	 * Scratch lists that hold one fetched page split by status; onPostExecute clears and refills
	 * them on each result before handing them to the adapters.
	 */
	private ArrayList<Order> loading = null, completed = null,
			cancel = null, dateOut = null;

	private OrderAdapter loadingAdapter, completedAdapter, cancelAdapter,
			dateOutAdapter;

	private PullToRefreshListView pullLoad, pullComp, pullCan, pullDaO;

	private ListView lvLoading, lvCom, lvCancel, lvDateO;

	private TextView tvLoNone, tvComN, tvCancel, tvDateO;

	private ViewPagerIndicatorView viewPagerIndicatorView;

	/**
	 * Loading dialog shared by page loads and cancel requests. MyOnItemClick has its own detail
	 * dialog under the same name, hence OrderActivity.this.dialog there.
	 */
	private Dialog dialog;
	
	private Handler handler;
	
	private static final int MSG_CANCEL = 4;
	private static final int MSG_CANCEL_FAIL = 5;

	/**
	 * Page counter shared by all four tabs, since one request returns orders of every status.
	 */
	private int page = 1;

	/**
	 * Order status values as the loader compares them; they also serve as the tab type passed to
	 * MyOnItemClick.
	 */
	private static final int TYPE_ING = 0;
	private static final int TYPE_COMPLETED = 1;
	private static final int TYPE_CANCEL = 2;
	private static final int TYPE_DATE_OUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		findViewById();
		initView();
		
		// Created on the main thread that runs onCreate, so the cancel thread's results reach the
		// adapters and dialogs on the UI thread.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CANCEL:
					String res = (String) msg.obj;
					// On an "ok" reply, arg1 is the in-progress adapter index the order had when
					// tapped. The order is removed there, marked status 2 and added to the
					// cancelled tab, whose empty text is hidden.
					if(res.equals("ok")){
						CommonTools.showShortToast(OrderActivity.this, "取消成功");
						Order o = loadingAdapter.removeOrder(msg.arg1);
						o.setStatus(TYPE_CANCEL);
						cancelAdapter.addCancelOrder(o);
						tvCancel.setVisibility(View.GONE);
						loadingAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}else{
						CommonTools.showShortToast(OrderActivity.this, "取消失败");
						dialog.dismiss();
					}
					break;
				// Sent when the cancel call throws, so the loading dialog still closes.
				case MSG_CANCEL_FAIL:
					CommonTools.showShortToast(OrderActivity.this, "取消失败");
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
			
			
		};
		

	}

	@Override
	protected void findViewById() {
		viewPagerIndicatorView = (ViewPagerIndicatorView) findViewById(R.id.viewpager_indicator_view);
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.index_top_title)).setText("我的订单");
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("进行中");
		titles.add("已完成");
		titles.add("已取消");
		titles.add("已过期");
		ArrayList<View> views = new ArrayList<View>();
		View loadingView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullLoad = (PullToRefreshListView) loadingView
				.findViewById(R.id.lv_order);
		lvLoading = pullLoad.getRefreshableView();
		tvLoNone = (TextView) loadingView.findViewById(R.id.tv_order_none);
		pullLoad.setMode(PullToRefreshBase.Mode.BOTH);
		// All four listeners are identical: a refresh in any tab goes through nextPage and reloads
		// every tab.
		pullLoad.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetOrderTask().execute(app.getCurrentUser().getId(), nextPage(refreshView));
			}
		});
		View completedView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullComp = (PullToRefreshListView) completedView
				.findViewById(R.id.lv_order);
		lvCom = pullComp.getRefreshableView();
		tvComN = (TextView) completedView.findViewById(R.id.tv_order_none);
		pullComp.setMode(PullToRefreshBase.Mode.BOTH);
		pullComp.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetOrderTask().execute(app.getCurrentUser().getId(), nextPage(refreshView));
			}
		});
		View cancelView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullCan = (PullToRefreshListView) cancelView
				.findViewById(R.id.lv_order);
		lvCancel = pullCan.getRefreshableView();
		tvCancel = (TextView) cancelView.findViewById(R.id.tv_order_none);
		pullCan.setMode(PullToRefreshBase.Mode.BOTH);
		pullCan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetOrderTask().execute(app.getCurrentUser().getId(), nextPage(refreshView));
			}
		});
		View dateOutView = getLayoutInflater().inflate(
				R.layout.item_activity_order, null);
		pullDaO = (PullToRefreshListView) dateOutView
				.findViewById(R.id.lv_order);
		lvDateO = pullDaO.getRefreshableView();
		tvDateO = (TextView) dateOutView.findViewById(R.id.tv_order_none);
		pullDaO.setMode(PullToRefreshBase.Mode.BOTH);
		pullDaO.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetOrderTask().execute(app.getCurrentUser().getId(), nextPage(refreshView));
			}
		});
		views.add(loadingView);
		views.add(completedView);
		views.add(cancelView);
		views.add(dateOutView);
		// Titles and views are built in matching order, one per status.
		viewPagerIndicatorView.setupLayout(titles, views);
		loading = new ArrayList<Order>();
		completed = new ArrayList<Order>();
		cancel = new ArrayList<Order>();
		dateOut = new ArrayList<Order>();
		loadingAdapter = new OrderAdapter(this);
		completedAdapter = new OrderAdapter(this);
		cancelAdapter = new OrderAdapter(this);
		dateOutAdapter = new OrderAdapter(this);
		lvLoading.setAdapter(loadingAdapter);
		lvCom.setAdapter(completedAdapter);
		lvCancel.setAdapter(cancelAdapter);
		lvDateO.setAdapter(dateOutAdapter);
		lvLoading.setOnItemClickListener(new MyOnItemClick(TYPE_ING));
		lvCom.setOnItemClickListener(new MyOnItemClick(TYPE_COMPLETED));
		lvCancel.setOnItemClickListener(new MyOnItemClick(TYPE_CANCEL));
		lvDateO.setOnItemClickListener(new MyOnItemClick(TYPE_DATE_OUT));
		app = BaseApplication.getInstance();
		dialog = CommonTools.createLoadingDialog(this);
		dialog.show();
		// The first load uses page 1 directly without incrementing; later refreshes go through
		// nextPage.
		new GetOrderTask().execute(app.getCurrentUser().getId(), page);
	}

	/**
	 * 下拉从第一页重新加载（先清空四个列表），上拉加载下一页
	 */
	private int nextPage(PullToRefreshBase<ListView> refreshView) {
		// Pull-down clears all four adapters and sets page to 0 so the pre-increment returns 1. A
		// pull-up after page 3 returns 4 and keeps the loaded orders.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			page = 0;
			loadingAdapter.clear();
			completedAdapter.clear();
			cancelAdapter.clear();
			dateOutAdapter.clear();
		}
		return ++page;
	}

	class GetOrderTask extends AsyncTask<Integer, Void, ArrayList<Order>> {

		@Override
		protected ArrayList<Order> doInBackground(Integer... p) {
			// Stays null when the service throws; onPostExecute then leaves all tabs as they are.
			ArrayList<Order> result = null;
			UserService service = new UserServiceImpl();
			try {
				result = service.getOrders(p[0], p[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Order> result) {
			dialog.dismiss();
			if (result != null) {
				loading.clear();
				completed.clear();
				cancel.clear();
				dateOut.clear();
				// Orders whose status is not 0 to 3 are dropped from every tab.
				for (Order o : result) {
					if (o.getStatus() == TYPE_ING) {
						loading.add(o);
					} else if (o.getStatus() == TYPE_COMPLETED) {
						completed.add(o);
					} else if (o.getStatus() == TYPE_CANCEL) {
						cancel.add(o);
					} else if (o.getStatus() == TYPE_DATE_OUT) {
						dateOut.add(o);
					}
				}
				// A page with no orders of this status shows the empty text only when the tab has
				// nothing from earlier pages, so a later empty page never hides loaded orders.
				// Example: if page 2 returns only completed orders, the in-progress tab keeps its
				// earlier items and its empty text stays hidden.
				if (loading == null || loading.isEmpty()) {
					if (loadingAdapter.getCount() == 0) {
						tvLoNone.setVisibility(View.VISIBLE);
					}
				} else {
					loadingAdapter.addOrders(loading);
					tvLoNone.setVisibility(View.GONE);
				}
				if (completed == null || completed.isEmpty()) {
					if (completedAdapter.getCount() == 0) {
						tvComN.setVisibility(View.VISIBLE);
					}
				} else {
					completedAdapter.addOrders(completed);
					tvComN.setVisibility(View.GONE);
				}
				if (cancel == null || cancel.isEmpty()) {
					if (cancelAdapter.getCount() == 0) {
						tvCancel.setVisibility(View.VISIBLE);
					}
				} else {
					cancelAdapter.addOrders(cancel);
					tvCancel.setVisibility(View.GONE);
				}
				if (dateOut == null || dateOut.isEmpty()) {
					if (dateOutAdapter.getCount() == 0) {
						tvDateO.setVisibility(View.VISIBLE);
					}
				} else {
					dateOutAdapter.addOrders(dateOut);
					tvDateO.setVisibility(View.GONE);
				}
			}
			// All four indicators are ended because the task does not know which tab started the
			// refresh.
			pullLoad.onRefreshComplete();
			pullComp.onRefreshComplete();
			pullCan.onRefreshComplete();
			pullDaO.onRefreshComplete();
		}
	}

	private class MyOnItemClick implements AdapterView.OnItemClickListener {

		/**
		 * Last order tapped in this tab; the cancel thread reads it when the positive button is
		 * pressed.
		 */
		private Order order;

		private String message = "";

		private int type;

		private AlertDialog dialog;

		public MyOnItemClick(int type) {
			this.type = type;
			// One detail dialog per tab, built once and reused for every tap in that tab.
			dialog = new AlertDialog(OrderActivity.this).builder();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			switch (type) {
			case TYPE_ING:
				// The adapter index is one less than the list position, so position 1 opens item
				// 0; the same offset is sent as arg1 when cancelling.
				order = loadingAdapter.getItem(position - 1);
				break;
			case TYPE_COMPLETED:
				order = completedAdapter.getItem(position - 1);
				break;
			case TYPE_CANCEL:
				order = cancelAdapter.getItem(position - 1);
				break;
			case TYPE_DATE_OUT:
				order = dateOutAdapter.getItem(position - 1);
				break;
			}

			message = "订单号：" + order.getOrderNo() + "\n" + "商铺名："
					+ order.getShopName() + "\n" + "联系人："
					+ order.getLinkman() + "\n" + "创建时间："
					+ order.getCreatetime() + "\n" + "订单状态："
					+ (order.getStatus() == TYPE_ING ? "进行中" : 
						(order.getStatus() == TYPE_COMPLETED ? 
								"已完成" : (order.getStatus() == TYPE_CANCEL ? "已取消" : "已过期")))
					+ "\n" + "联系电话：" + order.getPhone() + "\n" + "订单留言："
					+ order.getMessage() + "\n" + "备注：" + order.getRemark();
			dialog.setTitle("订单详情").setMsg(message)
					.setNegativeButton("确定", null);

			// Only in-progress orders get the cancel button, which shows the loading dialog and
			// cancels by order number on a worker thread.
			if (order.getStatus() == TYPE_ING) {
				dialog.setPositiveButton("取消预约", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderActivity.this.dialog.show();
						new Thread() {
							public void run() {
								UserService service = new UserServiceImpl();
								try {
									String result = service
											.cancelOrder(order.getOrderNo());
									Message msg = handler.obtainMessage();
									msg.what = MSG_CANCEL;
									// arg1 carries the adapter index so the handler can remove the
									// same row, and the string returned by cancelOrder travels as
									// obj.
									msg.arg1 = position - 1;
									msg.obj = result;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(MSG_CANCEL_FAIL);
								}
							};
						}.start();
					}
				});
			}
			dialog.show();
		}

	}
}
