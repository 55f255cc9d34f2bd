/*
 * Lists the current user's buyer exchange log in a pull-to-refresh list that grows by one page per
 * successful load. onCreate gets the application instance and binds the views. initView then
 * installs the adapter, requests page 1, and sets pulls to request the current page again.
 * GetDataTask shows a loading dialog and fetches on a background thread. Only when it gets a list
 * back does it append the entries and advance the page.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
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
import com.quamenix.saleapp.adapter.BuyerExchangeLogAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.BuyerExchangeLog;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 *<b>功能描述：</b>买家兑换卷日志<br>
 */

public class BuyerExchangeLogActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btExit;
	private PullToRefreshListView pullList;
	private ListView lvList;
	private BuyerExchangeLogAdapter adapter;
	private TextView tvNone;
	/**
	 * Next page to request; it starts at 1 and is advanced only in onPostExecute.
	 */
	private int page = 1;
	private Dialog loadingDialog;
	private UserService service;
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_exchange_log);
		// Must be set before initView, which reads the current user's id from it for the first
		// request.
		application=BaseApplication.getInstance();
		findViewById();
		initView();
		
	}

	@Override
	protected void findViewById() {
		btExit = (ImageView) findViewById(R.id.btn_exit);
		pullList = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvList = pullList.getRefreshableView();
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
	}

	@Override
	protected void initView() {
		btExit.setOnClickListener(this);
		//设置适配器
		adapter=new BuyerExchangeLogAdapter(this);
		adapter.setData(null);
		lvList.setAdapter(adapter);
		new GetDataTask().execute(String.valueOf(application.getCurrentUser().getId()),String.valueOf(page));
		
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Sends page unchanged; onPostExecute has already advanced it after the
						// last success, so this asks for the following page.
						new GetDataTask().execute(String.valueOf(application.getCurrentUser().getId()),String.valueOf(page));
					}
			  });
		
		// The listener has an empty body, so tapping a row does nothing.
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			this.finish();
			break;
		default:
			break;
		}

	}
	
	private class GetDataTask extends AsyncTask<String, Void, List<BuyerExchangeLog>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = CommonTools.createLoadingDialog(BuyerExchangeLogActivity.this);
			loadingDialog.show();
		}

		@Override
		protected List<BuyerExchangeLog> doInBackground(String... params) {
			// Stays null when an exception is caught, so onPostExecute keeps the page for the next
			// pull.
			List<BuyerExchangeLog> obj = null;
			service = new UserServiceImpl();
			try {
				obj = service.getBuyerExchangeLog(params[0], params[1]);
			} catch (ParseException | JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonTools.showShortToast(BuyerExchangeLogActivity.this, "数据异常");
					}
				});
				
			} catch (SocketException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonTools.showShortToast(BuyerExchangeLogActivity.this, "连接超时");
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		protected void onPostExecute(List<BuyerExchangeLog> result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result != null) {
				// Advanced before the entries are added, so the next pull asks for the following
				// page even if this page came back empty.
				page++;
				adapter.addALL(result);
				tvNone.setVisibility(View.GONE);
			}
			// Checked after any append, so a failed first load with no earlier rows shows the
			// empty text.
			if (adapter.getCount() == 0) {
				tvNone.setVisibility(View.VISIBLE);
			}
			pullList.onRefreshComplete();
		}
	}

}
