/*
 * Lists the logged-in user's subscriptions in a pull-to-refresh list, fetched one page at a time
 * from UserService on a background task. initView builds the adapter, shows a loading dialog and
 * requests page 1; each later pull, in either direction, requests the next page. Every non-null
 * result is appended to the adapter, and the empty label is shown only while the adapter holds no
 * rows.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.SubAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Advertorderdetail;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.util.ArrayList;

/**
 * 我的订阅
 */
public class SubscribeActivity extends BaseActivity{
	private ListView lvList;
	private SubAdapter adapter;
	private PullToRefreshListView pullSub;
	/**
	 * Last page requested; it starts at 1 and is pre-incremented on each refresh, so the first
	 * pull fetches page 2.
	 */
	private int page = 1;
	private TextView tvTitle;
	private Dialog loadingDialog;
	private BaseApplication app;
	private UserService service;
	private TextView tvNoneData;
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
		pullSub = (PullToRefreshListView) findViewById(R.id.lv_list);
		tvNoneData = (TextView)findViewById(R.id.tv_none_data);
	}
	@Override
	protected void initView() {
		tvTitle.setText("我的订阅");
		lvList = pullSub.getRefreshableView();
		pullSub.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new SubAdapter(SubscribeActivity.this);
		adapter.setPub(null);
		lvList.setAdapter(adapter);
		//刷新加载
		pullSub.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// app is read when the pull happens, by which time initView has already assigned
				// it.
				new GetSubTask().execute(app.getCurrentUser().getId(),++page);
			}
		});
		loadingDialog = CommonTools.createLoadingDialog(this);
		loadingDialog.show();
		app = BaseApplication.getInstance();
		// Requests page 1 for the current user; getCurrentUser() is dereferenced, so this screen
		// needs a logged-in user.
		new GetSubTask().execute(app.getCurrentUser().getId(),page);
	}
	private class GetSubTask extends AsyncTask<Integer, Void, ArrayList<Advertorderdetail>>{
		@Override
		protected ArrayList<Advertorderdetail> doInBackground(Integer... params) {
			ArrayList<Advertorderdetail> pub = null;
			try {
				// A new UserServiceImpl is created on each run and stored in the shared field.
				service = new UserServiceImpl();
				pub = service.getSubscriptions(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return pub;
		}
		@Override
		protected void onPostExecute(ArrayList<Advertorderdetail> result) {
			loadingDialog.dismiss();
			// A failed fetch yields null and leaves the list unchanged; onRefreshComplete still
			// runs so the pull indicator resets.
			if(result != null){
				adapter.addPub(result);
				tvNoneData.setVisibility(View.GONE);
			}
			if(adapter.getCount() ==0){
				tvNoneData.setVisibility(View.VISIBLE);
			}
			pullSub.onRefreshComplete();
		}
	}
}
