/*
 * Lists the exchanges of the signed-in seller's shop in a pull-to-refresh list, fetched one page
 * at a time. onCreate reads the current user and binds the views, and initView starts the first
 * GetDataTask; each later pull runs another task with the stored page number. The task posts
 * through getExchangeRecord off the main thread. Back on the main thread it appends the rows to
 * RecordAdapter, advances page and shows or hides the empty-data text. Tapping a row whose id is
 * not empty passes that id as "exchangeid" to ActivityRecordActivity.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.CouponExchange;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import java.net.SocketException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 卖家兑换记录Activity: every exchange made at the seller's shop, page by page
 * (mobile/exchangeRecordForSaler.do). A row opens its operation records (ActivityRecordActivity).
 */
public class ExchangeRecord extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView pullList;
	private ListView lvList;
	private TextView tvNone;
	private RecordAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * Read once in onCreate; getExchangeRecord takes its id and shop id for every request, so it
	 * must be set before the first task runs.
	 */
	private User user;
	private Gson gson = new Gson();
	/**
	 * Next page to request, 1-based; it advances after a page that brought rows.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_record);
		user = BaseApplication.getInstance().getCurrentUser();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		pullList = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullList.getRefreshableView();
		// BOTH lets the list be pulled from the top and from the bottom, and either pull fires the
		// same refresh listener.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		adapter = new RecordAdapter(this);
		lvList.setAdapter(adapter);
		new GetDataTask().execute(page);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down does not reload from page 1: like pulling up, it asks for the
				// stored next page, and the rows it brings are appended after those already shown.
				new GetDataTask().execute(page);
			}
		});
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter hands back the row's own CouponExchange, so the id sent on is that
				// of the tapped record.
				CouponExchange obj = (CouponExchange) parent.getAdapter().getItem(position);
				if (obj != null && !EmptyUtils.isEmptyString(obj.getId())) {
					Intent intent = new Intent(ExchangeRecord.this, ActivityRecordActivity.class);
					intent.putExtra("exchangeid", obj.getId());
					startActivity(intent);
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

	/**
	 * POST memberid, shopid, page; the reply is a Gson list of CouponExchange.
	 */
	private List<CouponExchange> getExchangeRecord(int page) throws Exception {
		// Starts empty, so a missing entity or a blank body gives an empty list rather than null,
		// and the caller then leaves page unchanged.
		List<CouponExchange> list = new ArrayList<CouponExchange>();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("memberid", String.valueOf(user.getId())));
		pairs.add(new BasicNameValuePair("shopid", String.valueOf(user.getShopId())));
		pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
		// Blocking network call; it is run only from GetDataTask.doInBackground, off the main
		// thread.
		HttpEntity entity = HttpUtils.getEntity(Constants.URL + "mobile/exchangeRecordForSaler.do", pairs, HttpUtils.METHOD_POST);
		if (entity != null) {
			String res = EntityUtils.toString(entity, "UTF-8");
			if (!EmptyUtils.isEmptyString(res)) {
				list = gson.fromJson(res, new TypeToken<List<CouponExchange>>() {}.getType());
			}
		}
		return list;
	}

	private class GetDataTask extends AsyncTask<Integer, Void, List<CouponExchange>> {

		@Override
		protected void onPreExecute() {
			// A new dialog is made for each task; the field holds the latest one, which
			// onPostExecute dismisses.
			loadingDialog = CommonTools.createLoadingDialog(ExchangeRecord.this);
			loadingDialog.show();
		}

		@Override
		protected List<CouponExchange> doInBackground(Integer... params) {
			try {
				return getExchangeRecord(params[0]);
			} catch (SocketException e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the message goes through toast,
				// which posts it to the UI thread. Socket failures get this message, and any other
				// failure, bad JSON included, gets the generic one; both paths hand null to
				// onPostExecute.
				toast("连接超时");
			} catch (Exception e) {
				e.printStackTrace();
				toast("数据异常");
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CouponExchange> result) {
			loadingDialog.dismiss();
			if (!EmptyUtils.isEmptyList(result)) {
				// page moves on only when rows arrived; an empty or failed reply leaves it, so the
				// next pull asks for the same page again. For example, after pages 1 and 2 both
				// brought rows, page is 3.
				page++;
				adapter.add(result);
			}
			// Decided by the adapter's total rather than this reply, so an empty later page keeps
			// the earlier rows visible and the empty-data text hidden.
			tvNone.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			// Ends the pull animation whether or not rows came back.
			pullList.onRefreshComplete();
		}
	}

	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.showShortToast(ExchangeRecord.this, text);
			}
		});
	}

	/**
	 * Rows of exchange_record_item: customer, coupon code, time, amount, deduction, paid.
	 */
	private static class RecordAdapter extends BaseAdapter {

		/**
		 * Grows only through add; no row is removed while the screen is open.
		 */
		private List<CouponExchange> list = new ArrayList<CouponExchange>();
		private LayoutInflater inflater;

		RecordAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void add(List<CouponExchange> rows) {
			list.addAll(rows);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; every field is rewritten below, so no value
				// from an earlier record stays on screen.
				convertView = inflater.inflate(R.layout.exchange_record_item, parent, false);
			}
			CouponExchange obj = list.get(position);
			text(convertView, R.id.memberrealname_tv, obj.getCustomname());
			text(convertView, R.id.couponrecordid_tv, obj.getCode());
			String time = obj.getCreatetime();
			if (!EmptyUtils.isEmptyString(time)) {
				try {
					// A numeric createtime is taken as epoch milliseconds; java.sql.Date prints
					// only the date, as yyyy-mm-dd, so the time of day is dropped.
					time = new Date(Long.parseLong(time)).toString();
				} catch (NumberFormatException e) {
					// shown as sent
				}
			}
			text(convertView, R.id.createtime_tv, time);
			text(convertView, R.id.freecount_tv, obj.getTotalcount());
			text(convertView, R.id.subcount_tv, obj.getExchangecount());
			text(convertView, R.id.tvValue, obj.getPayment());
			return convertView;
		}

		/**
		 * Empty values are written as "" rather than skipped, which clears whatever a recycled row
		 * showed before.
		 */
		private void text(View row, int id, String value) {
			((TextView) row.findViewById(id)).setText(EmptyUtils.isEmptyString(value) ? "" : value);
		}
	}
}
