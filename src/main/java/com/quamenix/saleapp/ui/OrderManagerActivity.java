/*
 * Lists the orders of the logged-in seller's shop and lets the seller confirm one that is still in
 * progress. GetOrdersTask fetches one page in the background and appends it to
 * ManagerOrderAdapter. It then moves the shared page counter on, so each pull loads the next page.
 * Tapping a row with status 0 opens showConfirmDialog, whose amount goes to ConfirmTask. On
 * success ConfirmTask marks that same Order object as done and redraws the list, without reloading
 * it. Both tasks show the shared loadingDialog field, and toast() lets background code reach the
 * UI thread.
 */
package com.quamenix.saleapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Order;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单管理Activity: the reservations made at the seller's shop (getShopOrders), page by page.
 * Tapping an order in progress confirms it with the amount the seller types (comfirmOrder).
 */
public class OrderManagerActivity extends BaseActivity implements View.OnClickListener {

	private UserService service = new UserServiceImpl();
	private PullToRefreshListView pullList;
	private ListView lvList;
	private TextView tvNone;
	private ManagerOrderAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * The logged-in user; its shop id chooses whose orders are loaded, so it must be set before
	 * the first GetOrdersTask runs.
	 */
	private User user;
	/**
	 * Next page to request, 1-based; it advances after a page that brought rows.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// Read before initView(), because initView() starts the first load, and that load reads
		// user.getShopId().
		user = BaseApplication.getInstance().getCurrentUser();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.index_top_title)).setText("订单管理");
		pullList = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullList.getRefreshableView();
		// BOTH lets a pull from the top or the bottom fire onRefresh; either way the same handler
		// runs.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
	}

	@Override
	protected void initView() {
		View exit = findViewById(R.id.btn_exit);
		if (exit != null) {
			exit.setOnClickListener(this);
		}
		adapter = new ManagerOrderAdapter(this);
		lvList.setAdapter(adapter);
		// First load, of page 1; later pages come only from pull-to-refresh.
		new GetOrdersTask().execute(page);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions request the current page value, which has already moved on
				// past any page that brought rows, so results are appended rather than replacing
				// the list.
				new GetOrdersTask().execute(page);
			}
		});
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is looked up through the list's own adapter, since the position is
				// counted in that adapter; a null item is ignored.
				Order order = (Order) parent.getAdapter().getItem(position);
				if (order == null) {
					return;
				}
				// Only status 0 (进行中) can be confirmed; any other status just shows its label,
				// e.g. status 1 gives "该订单已完成".
				if (order.getStatus() == 0) {
					showConfirmDialog(order);
				} else {
					CommonTools.showShortToast(OrderManagerActivity.this, "该订单" + status(order.getStatus()));
				}
			}
		});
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

	private void showConfirmDialog(final Order order) {
		final EditText etMoney = new EditText(this);
		// Digits only; the typed text is still parsed below, because it may be blank or too large.
		etMoney.setInputType(InputType.TYPE_CLASS_NUMBER);
		etMoney.setHint("请输入金额");
		new AlertDialog.Builder(this).setTitle("确认订单 " + order.getOrderNo()).setView(etMoney)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String money = etMoney.getText().toString().trim();
						if (EmptyUtils.isEmptyString(money)) {
							CommonTools.showShortToast(OrderManagerActivity.this, "请输入金额");
							return;
						}
						try {
							// Integer.parseInt rejects values beyond int range, e.g.
							// "99999999999", which falls into the 金额格式错误 toast instead of starting
							// the task.
							new ConfirmTask(order, Integer.parseInt(money)).execute();
						} catch (NumberFormatException e) {
							CommonTools.showShortToast(OrderManagerActivity.this, "金额格式错误");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Maps the server's status code to its label; an unknown code gives an empty string, so the
	 * row shows only the order number.
	 */
	private static String status(int status) {
		switch (status) {
		case 0:
			return "进行中";
		case 1:
			return "已完成";
		case 2:
			return "已取消";
		case 3:
			return "已过期";
		default:
			return "";
		}
	}

	/**
	 * Loads one page of shop orders; its argument is the page number, and its result is null on
	 * any failure.
	 */
	private class GetOrdersTask extends AsyncTask<Integer, Void, ArrayList<Order>> {

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(OrderManagerActivity.this);
			loadingDialog.show();
		}

		@Override
		protected ArrayList<Order> doInBackground(Integer... params) {
			try {
				// params[0] is the page value at the moment execute() was called.
				return service.getShopOrders(user.getShopId(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the toast goes through
				// runOnUiThread; null then reaches onPostExecute as "no rows".
				toast("连接超时");
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Order> result) {
			loadingDialog.dismiss();
			// page moves on only when rows came back; an empty or failed page leaves it alone, so
			// the next pull asks for the same page again.
			if (!EmptyUtils.isEmptyList(result)) {
				page++;
				adapter.add(result);
			}
			// Decided from the adapter's total, not this page, so an empty later page does not
			// hide rows already shown.
			tvNone.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			// Ends the pull animation in both the success and failure paths.
			pullList.onRefreshComplete();
		}
	}

	/**
	 * Sends the seller's amount for one order; the result string is the service's reply, or null
	 * if the call threw.
	 */
	private class ConfirmTask extends AsyncTask<Void, Void, String> {

		private Order order;
		private int money;

		ConfirmTask(Order order, int money) {
			this.order = order;
			this.money = money;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(OrderManagerActivity.this);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return service.comfirmOrder(order.getOrderNo(), money);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			// Only the exact reply "ok" counts as success; null and any other text show 确认失败.
			if ("ok".equals(result)) {
				// The Order in the adapter is changed in place, so notifyDataSetChanged redraws it
				// as 已完成 with the new amount, without a reload.
				order.setStatus(1);
				order.setMoney(String.valueOf(money));
				adapter.notifyDataSetChanged();
				CommonTools.showShortToast(OrderManagerActivity.this, "确认成功");
			} else {
				CommonTools.showShortToast(OrderManagerActivity.this, "确认失败");
			}
		}
	}

	/**
	 * Lets background code such as GetOrdersTask.doInBackground show a toast on the UI thread.
	 */
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.showShortToast(OrderManagerActivity.this, text);
			}
		});
	}

	/**
	 * Rows of item_manager_order.
	 */
	private static class ManagerOrderAdapter extends BaseAdapter {

		/**
		 * Only ever appended to via add(), so pages build up in load order; positions index
		 * straight into it.
		 */
		private List<Order> orders = new ArrayList<Order>();
		private LayoutInflater inflater;

		ManagerOrderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void add(List<Order> list) {
			orders.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; nothing here relies on stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is set again, so no text is left
			// over from an earlier order.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_manager_order, parent, false);
			}
			Order order = orders.get(position);
			((TextView) convertView.findViewById(R.id.tv_order_id)).setText(order.getOrderNo() + "  "
					+ status(order.getStatus()));
			((TextView) convertView.findViewById(R.id.tv_order_buyer)).setText(order.getLinkman());
			((TextView) convertView.findViewById(R.id.tv_order_telephone)).setText(order.getPhone());
			((TextView) convertView.findViewById(R.id.tv_order_date)).setText(order.getCreatetime());
			String remark = "留言: " + order.getMessage();
			// The amount is shown only for finished orders (status 1) whose money is set and is
			// not the text "null", e.g. status 1 with money "200" gives "留言: … 金额: 200".
			if (order.getStatus() == 1 && !EmptyUtils.isEmptyString(order.getMoney())
					&& !"null".equals(order.getMoney())) {
				remark += "  金额: " + order.getMoney();
			}
			((TextView) convertView.findViewById(R.id.tv_remark)).setText(remark);
			return convertView;
		}
	}
}
