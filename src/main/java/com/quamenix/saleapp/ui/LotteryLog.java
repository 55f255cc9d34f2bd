/*
 * Shows the current user's draw records in a pull-to-refresh list, fetched page by page from the
 * server and passed to LotteryLogAdapter. Every resume and every pull-down set page to 1 and call
 * logAdapter.add(null) before fetching, a pull-up fetches the current page, and page advances only
 * after a nonempty page arrives. The fetch goes through an AsyncTask that only builds and queues a
 * Volley request. Its listeners parse the reply with Gson, add it to the adapter, end the refresh
 * and show a no-data view for an empty result. Tapping a row opens LotteryLogDetail with that
 * record.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.LotteryLogAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.LotteryLogVo;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LotteryLog extends Activity {
	private BaseApplication application;
	/** 下拉刷新控件 */
	private PullToRefreshListView pullToRefreshListView = null;
	/** 适配器 */
	private LotteryLogAdapter logAdapter = null;
	/** 异步请求服务器进行数据的获取 */
	private requestAsyncTask requestTask = null;
	/** 页码 */
	private int page = 1;
	/** json解析工具 */
	private Gson gson = new Gson();
	/** 上下文变量 */
	private Context context = null;
	/** 进度条:在获取数据时添加滚动提示信息 */
	private ProgressBar pb;
	private RequestQueue requestQueue;
	private List<LotteryLogVo> logList;

	/** 为列表设置适配器 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			pullToRefreshListView.setAdapter(logAdapter);
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_log);
		context = this;
		/**
		 * 创建请求队列用于向服务器发送请求，创建完成后会自动启动
		 */
		requestQueue = Volley.newRequestQueue(this);
		application = BaseApplication.getInstance();
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		/**
		 * 获取下拉刷新控件对象
		 */
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		/**
		 * 将下拉刷新模式设置成双向刷新
		 */
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		/**
		 * 设置下拉刷新监听器，会自动处理上拉下拉事件
		 */
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down reloads from the first page, as a resume does; a pull-up fetches the
				// current page.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					page = 1;
					logAdapter.add(null);
				}
				executeRequestTask();
			}
		});
		/**
		 * 设置点击监听器
		 */
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LotteryLogVo vo = (LotteryLogVo) parent.getAdapter().getItem(position);

				Intent intent = new Intent(LotteryLog.this, LotteryLogDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("vo", vo);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		/**
		 * 创建抽奖日志适配器对象
		 */
		logAdapter = new LotteryLogAdapter(this, null);
		/**
		 * 注册适配器对象
		 */
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on first display, so the initial load starts here rather than in
		// onCreate.
		page = 1;
		logAdapter.add(null);
		executeRequestTask();
	}

	@Override
	protected void onDestroy() {
		// The queue's dispatcher threads end with the screen.
		requestQueue.stop();
		super.onDestroy();
	}

	/**
	 * 开启任务请求线程
	 */
	private void executeRequestTask() {
		// Nothing is fetched while application.getCurrentUser() is null.
		if (application.getCurrentUser() != null) {
			// A new task is built each time because an AsyncTask instance can execute only once.
			// The user id becomes the memberid query parameter.
			requestTask = new requestAsyncTask();
			requestTask.execute(String.valueOf(application.getCurrentUser().getId()));
		}
	}

	/***
	 * 
	 * 作用：显示抽奖日志，如果为空，页面显示提示信息
	 * 
	 * @param result
	 *            抽奖日志
	 */
	private void setEmptyView(List<LotteryLogVo> result) {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}
		/**
		 * 数据为空时显示提示信息
		 */
		if (EmptyUtils.isEmptyList(result)) {
			TextView emptyView = new TextView(context);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setHint("没有数据");
			pullToRefreshListView.setEmptyView(emptyView);
		}
	}

	public void finishActivity(View v) {
		finish();
	}

	/**
	 * 异步任务:
	 * 
	 * 作用:联网获取抽奖日志，并且加入到请求队列真正执行网络请求。
	 */
	private class requestAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// page is read when the request is built, so changing page later does not alter a
			// request already queued.
			String url = Constants.URL + "mobile/drawrecordList.do?memberid=" + params[0] + "&page=" + page;
			StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONArray jarray = new JSONArray(response);
						// If any element's result is "false" (case ignored), a toast is shown and
						// the handler returns without adding data, ending the refresh or advancing
						// page. If an element lacks result or the reply is not a JSON array, a
						// JSONException is printed and the remaining checks are skipped before
						// parsing.
						for (int i = 0; i < jarray.length(); i++) {
							if (jarray.getJSONObject(i).getString("result").equalsIgnoreCase("false")) {
								CommonTools.showShortToast(context, "获取数据失败");
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					logList = gson.fromJson(response, new TypeToken<List<LotteryLogVo>>() {}.getType());

					logAdapter.add(logList);
					/**
					 * 获取数据完成之后需要告诉下拉控件，数据已经加载完成
					 */
					pullToRefreshListView.onRefreshComplete();
					setEmptyView(logList);
					// For example, page 1 returning 10 records sets page to 2, and an empty page 2
					// leaves it at 2, so the next pull-up asks for page 2 again.
					if (!EmptyUtils.isEmptyList(logList)) {
						page++;
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// An error is handled as an empty result: the refresh ends and the no-data
					// view is installed, while page and the adapter are left as they were.
					logList = new ArrayList<LotteryLogVo>();
					pullToRefreshListView.onRefreshComplete();
					setEmptyView(logList);
				}
			});
			requestQueue.add(strRequest);
			requestQueue.start();
			return null;
		}
	}

}
