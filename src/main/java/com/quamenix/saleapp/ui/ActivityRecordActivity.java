/*
 * Shows the operation records for one exchange id as a pull-to-refresh list that grows page by
 * page. onCreate reads the id and binds the views, then initView installs the adapter and starts
 * the first RecordTask for page 1. Each later pull, in either direction, goes through recordTask,
 * which advances the shared page counter and starts another task. RecordTask shows a loading
 * dialog and fetches the page on a background thread. It then appends any records to the adapter
 * and shows or hides the empty-data text based on the adapter's total count.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.RecordAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.CouponRecord;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 *<b>功能描述：</b>优惠活动操作记录<br>
 */

public class ActivityRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btn_exit;
	private PullToRefreshListView pullActivityList;
	private ListView lvList;
	private RecordAdapter adapter;
	private TextView tvNone;
	/**
	 * Last page requested; it starts at 1 for the load in initView and is raised before every
	 * later request.
	 */
	private int page = 1;
	private Dialog loadingDialog;
	private UserService service;
	private String exchangeid="";
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// getExtras() is used without a null check, so the starting intent must carry extras that
		// include "exchangeid".
		exchangeid = getIntent().getExtras().getString("exchangeid");
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btn_exit = (ImageView) findViewById(R.id.btn_exit);
		pullActivityList = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullActivityList.getRefreshableView();
		pullActivityList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
		
	}

	@Override
	protected void initView() {
		this.application=BaseApplication.getInstance();
		btn_exit.setOnClickListener(this);
		pullActivityList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						recordTask();
					}
				});

		adapter = new RecordAdapter(this);
		// Starts the adapter with no data; records are then appended by onPostExecute.
		adapter.setData(null);
		lvList.setAdapter(adapter);
		new RecordTask().execute(exchangeid,String.valueOf(page));
	
	}

	/**
	 * 加载数据
	 */
	private void recordTask() {
		// Incremented before the request, so the first pull asks for page 2, and the counter moves
		// on whether or not that page loads.
		page++;
		new RecordTask().execute(exchangeid,String.valueOf(page));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			ActivityRecordActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private class RecordTask extends
			AsyncTask<String, Void, List<CouponRecord>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			loadingDialog = CommonTools.createLoadingDialog(ActivityRecordActivity.this);
			loadingDialog.show();
		}

		@Override
		protected List<CouponRecord> doInBackground(String... params) {
			// Stays null when a call throws, which onPostExecute reads as nothing to add.
			List<CouponRecord> list = null;
			service = new UserServiceImpl();
			try {
				list = service.getDetailListForSaler(params[0], params[1]);
			} catch (SocketException e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonTools.showShortToast(ActivityRecordActivity.this, "连接超时");
					}
				});
			} catch (ParseException | IOException | JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonTools.showShortToast(ActivityRecordActivity.this, "连接超时");
					}
				});
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<CouponRecord> result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A null result leaves the list untouched, and the empty text then appears only if the
			// adapter holds nothing from earlier pages.
			if (result != null) {
				adapter.addCouponRecord(result);
				tvNone.setVisibility(View.GONE);
			}
			if (adapter.getCount() == 0) {
				tvNone.setVisibility(View.VISIBLE);
			}
			// Ends the pull animation in every case, including failures and the first load that no
			// pull started.
			pullActivityList.onRefreshComplete();
		}

	}

}
