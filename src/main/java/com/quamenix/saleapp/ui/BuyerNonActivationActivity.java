/*
 * Shows the buyer's cash tickets in a pull-to-refresh list, fetched page by page from a remote
 * service when a current user exists, or from the local CashTicketTable when only a stored member
 * id is available. The two AsyncTasks share the page counters, the loading dialog, the empty-state
 * text and the two adapters. If an online load finishes while Constants.isOfflineModel is set, it
 * swaps in the local adapter and starts a local load instead. Tapping a row opens
 * BuyerRecordDetailActivity, passing either the whole record or only its id.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.BuyerLocalRecordAdapter;
import com.quamenix.saleapp.adapter.BuyerRecordAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.BuyerRecord;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 买家端：我的现金券列表
 *
 */
public class BuyerNonActivationActivity extends BaseActivity implements View.OnClickListener {
	private BaseApplication application;
	private TextView tvTitle;
	private ImageView btExit;//返回按钮

	private PullToRefreshListView pullList;
	private ListView lvList;
	private BuyerRecordAdapter adapter;
	private BuyerLocalRecordAdapter localAdapter;
	/**
	 * The first online request sends page 1 unchanged and each pull pre-increments it, so the
	 * second request asks for page 2.
	 */
	private int page=1;
	/**
	 * Always pre-incremented before use, so starting at 0 makes the first local request ask for
	 * page 1.
	 */
	private int localPage = 0;
	private UserService service;
	/**
	 * Read from the "account" preferences under "id". It is used only for local loads and goes
	 * through Integer.parseInt, so it must hold a decimal number.
	 */
	private String memberid;
	private Dialog loadingDialog;
	private SharedPreferences sharePreference;
	private TextView tvNone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_record);
		// The database helper must be ready before a LocalDataTask reads CashTicketTable.
		DBHelperUtil.initializeInstance(this);
		application=BaseApplication.getInstance();
		sharePreference=getSharedPreferences("account", Context.MODE_PRIVATE);
		if (sharePreference!=null) {
			memberid=sharePreference.getString("id", null);
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.index_top_title);

		btExit=(ImageView) findViewById(R.id.btn_exit);
		pullList=(PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullList.getRefreshableView();
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone=(TextView) findViewById(R.id.tv_none_data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		tvTitle.setText("我的现金券");
		btExit.setOnClickListener(this);
		adapter=new BuyerRecordAdapter(this);
		adapter.setData(null);
		lvList.setAdapter(adapter);
		if (application.getCurrentUser()!=null) {
			new getBuyerRecordTask().execute(String.valueOf(application.getCurrentUser().getId()),String.valueOf(page));
		}else if(!EmptyUtils.isEmptyString(memberid)){ //离线模式下
			 localAdapter=new BuyerLocalRecordAdapter(this);
			 localAdapter.setData(null);
			 lvList.setAdapter(localAdapter);
			 new LocalDataTask().execute(Integer.parseInt(memberid),++localPage);
		}
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (application.getCurrentUser()!=null) {
					// Pulling in either direction (Mode.BOTH) loads the next page, which is
					// appended to the current rows.
					new getBuyerRecordTask().execute(String.valueOf(application.getCurrentUser().getId()),String.valueOf(++page),String.valueOf(2));
				} else if(!EmptyUtils.isEmptyString(memberid)){//离线操作，from Local db
					new LocalDataTask().execute(Integer.parseInt(memberid),++localPage);
				}
			}
		});

		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row tag under R.string.itemType picks the item type. True means a
				// BuyerRecordDetail, passed whole as a Parcelable so the detail screen shows it
				// without a request. False means a BuyerRecord, passed only by id.
				boolean isDetail = (Boolean) view.getTag(R.string.itemType);
				TextView tvCol1 = (TextView) view.findViewById(R.id.tvColumn1);
				// Removes any compound drawables from the tapped row's first column before the
				// detail screen opens.
				tvCol1.setCompoundDrawables(null,null,null,null);
				Intent intent = null;
				if (isDetail) {
					BuyerRecordDetail buyerRecord = (BuyerRecordDetail) parent.getItemAtPosition(position);
					intent = new Intent(view.getContext(), BuyerRecordDetailActivity.class);
					Bundle extras = new Bundle();
					extras.putParcelable("BuyerRecordDetailItem", buyerRecord);
					intent.putExtra("BuyerExchangeLogKey",buyerRecord.getId());
					intent.putExtras(extras);
				} else {
					BuyerRecord buyerRecord = (BuyerRecord) parent.getItemAtPosition(position);
					intent = new Intent(view.getContext(), BuyerRecordDetailActivity.class);
					intent.putExtra("BuyerExchangeLogKey",buyerRecord.getId());
				}
				startActivity(intent);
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
	 * params[0] is the user id and params[1] the page number, both as strings. The result is null
	 * after any exception, and the error toasts are posted to the UI thread.
	 */
	private class getBuyerRecordTask extends AsyncTask<String, Void, List<BuyerRecord>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTitle.setText("我的现金券");
			// Dismisses a dialog still showing from an earlier task, so only one loading dialog is
			// ever on screen.
			if (loadingDialog!=null&&loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog=null;
			}
			loadingDialog = CommonTools.createLoadingDialog(BuyerNonActivationActivity.this);
			loadingDialog.show();
		}

		@Override
		protected List<BuyerRecord> doInBackground(String... params) {
			List<BuyerRecord> records=null;
			service=new UserServiceImpl();
			try {
				records=service.getRecordListForBuyer(params[0],params[1]);
			}catch (ConnectTimeoutException cte){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The timeout toast is suppressed once offline mode is already set,
						// because onPostExecute then switches to local data.
						if (!Constants.isOfflineModel) {
							CommonTools.showShortToast(getBaseContext(), "网络连接超时");
						}
					}
				});
				cte.printStackTrace();
			}catch(Exception e){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(getBaseContext(), "服务器响应错误");
					}
				});
				e.printStackTrace();
			}
			return records;
		}

		@Override
		protected void onPostExecute(List<BuyerRecord> result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// This branch does not call onRefreshComplete. The LocalDataTask it starts ends the
			// refresh.
			if (Constants.isOfflineModel) {//进入离线模式执行如下操作
				if (!EmptyUtils.isEmptyString(memberid)) {
					localAdapter = new BuyerLocalRecordAdapter(BuyerNonActivationActivity.this);
					localAdapter.setData(null);
					lvList.setAdapter(localAdapter);
					new LocalDataTask().execute(Integer.parseInt(memberid),++localPage);
				}
			}else{//正常在线状态
				if (result != null) {
					adapter.addBuyerRecord(result);
					tvNone.setVisibility(View.GONE);
				} else {
					// The failed page is asked for again on the next pull.
					page--;
				}
				// Runs after both an append and a failed load, so the empty text appears only when
				// the adapter holds no rows at all.
				if (adapter.getCount()==0) {
					tvNone.setVisibility(View.VISIBLE);
				}
				pullList.onRefreshComplete();
			}
		}
	}

	/**
	 * 读取本地存储过的数据
	 */
	private class LocalDataTask extends AsyncTask<Integer, Void, List<BuyerRecordDetail>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvTitle.setText("我的现金券-离线");
			loadingDialog = CommonTools.createLoadingDialog(BuyerNonActivationActivity.this);
			loadingDialog.show();
		}

		@Override
		protected List<BuyerRecordDetail> doInBackground(Integer... params) {
			// Runs the database query off the UI thread.
			return CashTicketTable.getCashTicketsByPage(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(List<BuyerRecordDetail> result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// A null page appends nothing, but the refresh indicator is still cleared.
			if (result != null) {
				localAdapter.addBuyerRecord(result);
				tvNone.setVisibility(View.GONE);
			}
			if(localAdapter.getCount()==0){
				tvNone.setVisibility(View.VISIBLE);
			}
			pullList.onRefreshComplete();
		}
	}
}
