/*
 * Lists the logged-in seller's coupon activities in a pull-to-refresh list that grows one page at
 * a time. GetDataTask fetches the current page and appends its rows; GetDetailTask fetches one
 * activity's detail, which showDetail lays out in a full-screen dialog. Both tasks make the
 * network call off the main thread, show the loading dialog meanwhile, and report failures by
 * toasts posted back to the UI thread.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.ActivityListAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.CouponActivity;
import com.quamenix.saleapp.entity.CouponDetail;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.net.SocketException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金券活动Activity: the seller's coupon activities, page by page. A row's button opens
 * ExchangeActivity (ActivityListAdapter); a tap on the row shows the activity's detail.
 */
public class ActivityListActivity extends BaseActivity implements View.OnClickListener {

	private UserService service = new UserServiceImpl();
	private PullToRefreshListView pullActivityList;
	private ListView lvList;
	private TextView tvNone;
	private ActivityListAdapter adapter;
	private Dialog loadingDialog;
	private User user;
	/**
	 * Next page to request, 1-based; it advances after a page that brought rows.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_saler);
		// Read once here; the tasks use its shopId and id, so a logged-in user must exist before
		// this screen opens.
		user = BaseApplication.getInstance().getCurrentUser();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		pullActivityList = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullActivityList.getRefreshableView();
		// BOTH allows pulling from either end; every pull runs the same page request, so it
		// appends the next page rather than reloading.
		pullActivityList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// Created with null data; rows arrive later through addCouponactivity.
		adapter = new ActivityListAdapter(this, null);
		lvList.setAdapter(adapter);
		new GetDataTask().execute(page);
		pullActivityList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask().execute(page);
			}
		});
		pullActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taken from the parent's own adapter, so the position is resolved in the adapter
				// the click was reported against; a null item is ignored.
				CouponActivity obj = (CouponActivity) parent.getAdapter().getItem(position);
				if (obj != null) {
					new GetDetailTask().execute(obj.getId() + "");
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

	private class GetDataTask extends AsyncTask<Integer, Void, List<CouponActivity>> {

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(ActivityListActivity.this);
			loadingDialog.show();
		}

		@Override
		protected List<CouponActivity> doInBackground(Integer... params) {
			try {
				return service.getActivityListForSaler(user.getShopId(), params[0]);
			} catch (SocketException e) {
				e.printStackTrace();
				toast("连接超时");
			} catch (Exception e) {
				e.printStackTrace();
				toast("数据异常");
			}
			// Reached after either catch; the null result leaves page and rows unchanged in
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(List<CouponActivity> result) {
			loadingDialog.dismiss();
			if (!EmptyUtils.isEmptyList(result)) {
				// page advances only when rows arrive: a first load that brings rows moves it from
				// 1 to 2, while an empty or failed load keeps asking for the same page.
				page++;
				adapter.addCouponactivity(result);
			}
			// Decided on the adapter's total rather than on this result, so the empty hint shows
			// only while no page at all has brought rows.
			tvNone.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			// Runs in every case, failures included, so the pull indicator always stops.
			pullActivityList.onRefreshComplete();
		}
	}

	private class GetDetailTask extends AsyncTask<String, Void, CouponDetail> {

		/**
		 * Set in doInBackground and read in onPostExecute, so the dialog's exchange button knows
		 * which activity it belongs to.
		 */
		private String activityId;

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(ActivityListActivity.this);
			loadingDialog.show();
		}

		@Override
		protected CouponDetail doInBackground(String... params) {
			activityId = params[0];
			try {
				return service.getActivityDetailForSaler(activityId, String.valueOf(user.getId()));
			} catch (SocketException e) {
				e.printStackTrace();
				toast("连接超时");
			} catch (Exception e) {
				e.printStackTrace();
				toast("数据异常");
			}
			return null;
		}

		@Override
		protected void onPostExecute(CouponDetail result) {
			loadingDialog.dismiss();
			// Nothing is shown after a failure or while the activity is finishing, so no dialog is
			// attached to a closing window.
			if (result != null && !isFinishing()) {
				showDetail(activityId, result);
			}
		}
	}

	/**
	 * 活动详情 (activity_detail) over the list; its exchange button opens ExchangeActivity the way
	 * the row button does.
	 */
	private void showDetail(final String activityId, CouponDetail d) {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		dialog.setContentView(R.layout.activity_detail);
		setText(dialog, R.id.title_tv, d.getTitle());
		setText(dialog, R.id.info_tv, d.getInfo());
		// Dates arrive as millisecond strings; date() turns them into readable text.
		setText(dialog, R.id.startdate_tv, date(d.getStartdate()));
		setText(dialog, R.id.enddate_tv, date(d.getEnddate()));
		setText(dialog, R.id.remark_tv, d.getRemark());
		setText(dialog, R.id.giftname_tv, d.getGiftname());
		setText(dialog, R.id.validatenum_tv, d.getValidatenum());
		setText(dialog, R.id.giftprice_tv, d.getGiftprice());
		setText(dialog, R.id.sendnum_tv, d.getSendnum());
		setText(dialog, R.id.checknum_tv, d.getChecknum());
		setText(dialog, R.id.usednum_tv, d.getUsednum());
		setText(dialog, R.id.usedValue_tv, d.getUsedValue());
		setText(dialog, R.id.leaveusedvalue_tv, d.getLeaveusedvalue());
		setText(dialog, R.id.nousednum_tv, d.getNousednum());
		setText(dialog, R.id.leaveunusedvalue_tv, d.getLeaveunusedvalue());
		setText(dialog, R.id.exchangevalue_tv, d.getExchangevalue());
		((Button) dialog.findViewById(R.id.exchange_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is gone when the user comes back from
				// ExchangeActivity.
				dialog.dismiss();
				Intent intent = new Intent(ActivityListActivity.this, ExchangeActivity.class);
				intent.putExtra("CouponExchangeKey", activityId);
				startActivity(intent);
			}
		});
		((Button) dialog.findViewById(R.id.back_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Empty or null values show as "无", so every field of the dialog has visible text.
	 */
	private void setText(Dialog dialog, int id, String value) {
		((TextView) dialog.findViewById(id)).setText(EmptyUtils.isEmptyString(value) ? "无" : value);
	}

	/**
	 * Turns a millisecond string into java.sql.Date's yyyy-mm-dd text in the default time zone;
	 * null or empty gives null, which setText shows as "无", and a non-numeric value such as "abc"
	 * comes back unchanged.
	 */
	private String date(String ms) {
		if (EmptyUtils.isEmptyString(ms)) {
			return null;
		}
		try {
			return new Date(Long.parseLong(ms)).toString();
		} catch (NumberFormatException e) {
			return ms;
		}
	}

	/**
	 * doInBackground runs off the UI thread, so its toasts are posted through runOnUiThread.
	 */
	private void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.showShortToast(ActivityListActivity.this, text);
			}
		});
	}
}
