/*
 * Lists lottery activities for the current user in a pull-to-refresh list and opens a detail
 * screen for a tapped row. onResume resets the page to 1 and starts PullListTask, which queues a
 * Volley GET for that page. The response callback checks the JSON array, parses it with Gson,
 * appends the rows to the adapter and advances the page. Tapping a row shows a progress dialog and
 * requests the activity detail, then starts LotteryActivityDetail with the row and the detail
 * object in one bundle. The progress dialog is a toggle shared by the request callbacks, and
 * dismissing it stops the shared request queue.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.LotteryActivityAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.GiftClassDto;
import com.quamenix.saleapp.entity.LotteryActivityDto;
import com.quamenix.saleapp.entity.LotteryDetailVo;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 拉一拉 抽奖
 */
public class LotteryActivity extends Activity {

	/**
	 * Points at this activity; the listeners, the progress dialog and the toasts all use it as
	 * their context.
	 */
	private Context context = null;

	// PullToRefreshListView
	private PullToRefreshListView pullListView = null;

	// 当前使用的适配器
	private LotteryActivityAdapter lotteryAdapter = null;

	// 下拉列表
	private ListView pullRefreshableView = null;

	// Volley请求队列
	private RequestQueue request = null;

	/**
	 * One Gson instance, shared by every response callback, turns JSON text into the list, detail
	 * and gift class types.
	 */
	private Gson gson = new Gson();

	// 全局application
	private BaseApplication application = null;

	// 当前页
	private int page = 1;

	// 下拉刷新
	private PullListTask pullListTask = null;

	// 数据
	private StringRequest lotteryJsonRequest = null;
	private Intent itemIntent = null;
	private Bundle bundle = null;
	private ProgressDialog progress = null;
	private ProgressBar pb;
	/**
	 * Holds the clicked row's dto between the click and the detail response, which adds the detail
	 * object to it before the detail screen starts.
	 */
	private Bundle itemBundle = null;
	// handler
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The Handler is created during construction on the main thread, so this runs there
			// once the queued message is handled, after onCreate has assigned the adapter.
			pullRefreshableView.setAdapter(lotteryAdapter);
			// Returning false lets the Handler's own handleMessage run as well, and a plain
			// Handler leaves that empty.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_list);

		// Each screen builds its own Volley queue; every request method below adds to it and then
		// starts it again, because dismissing the progress dialog stops it.
		request = Volley.newRequestQueue(this);

		application = BaseApplication.getInstance();

		pb = (ProgressBar) findViewById(R.id.progressBar1);

		pullListView = (PullToRefreshListView) findViewById(R.id.lottery_pullToList);
		pullRefreshableView = pullListView.getRefreshableView();
		// Mode.BOTH makes pull-down and pull-up call the same listener, so both load the current
		// page and append to the list; pull-down does not reset page.
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				if (application != null) {
					executePullTask();
				}

			}
		});

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first call shows the dialog; the detail request callbacks call
				// showProgressDialog again, which dismisses it.
				showProgressDialog();
				LotteryActivityDto itemObj = (LotteryActivityDto) parent.getAdapter().getItem(position);
				if (!EmptyUtils.isEmptyString(itemObj.getActivityid())) {
					itemBundle = new Bundle();
					itemBundle.putSerializable("LotteryActivityDtoKey", itemObj);
					lotteryDetailRequest(Method.GET, itemObj);
				} else {
					// This second call in the same click dismisses the dialog shown above, so a
					// row without an activity id only shows a toast.
					showProgressDialog();
					CommonTools.showShortToast(context, "没有该项数据");
				}
			}
		});

		// 初始化适配器
		lotteryAdapter = new LotteryActivityAdapter(context, null);

		// Defers setAdapter to the next pass of the main message loop.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("onRestart", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");
		// Each return to the screen restarts loading from page 1.
		page = 1;
		lotteryAdapter.add(null);
		executePullTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("onPause", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("onStop", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "onDestroy");
	}

	// 执行下拉任务
	private void executePullTask() {
		// With no current user nothing is requested and page is left as is.
		if (application.getCurrentUser() != null) {

			pullListTask = new PullListTask();
			// Member id and page become the two Integer params that doInBackground reads in that
			// order.
			pullListTask.execute(application.getCurrentUser().getId(), page);

		}
	}

	// 下拉刷新的异步线程
	private class PullListTask extends AsyncTask<Integer, Void, List<LotteryActivityDto>> {
		/**
		 * Assigned by the Volley callbacks, which Volley delivers on the main thread.
		 */
		private List<LotteryActivityDto> lotteryDtoList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pb != null) {
				pb.setVisibility(View.VISIBLE);
				// Clears any earlier no-data view so it does not show while loading.
				pullListView.setEmptyView(null);
			}
		}

		@Override
		protected List<LotteryActivityDto> doInBackground(Integer... params) {
			// For example, memberid 7 and page 2 give Constants.URL +
			// "mobile/drawactivityList.do?memberid=7&page=2".
			String url = Constants.URL + "mobile/drawactivityList.do?memberid=" + params[0] + "&page=" + params[1];
			lotteryJsonRequest = new StringRequest(Method.GET, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String json) {
					try {
						// Any element with a non-null "result" field marks a failed reply, so no
						// rows are added and page stays the same; a reply that is not a JSON
						// array is a failed reply too.
						JSONArray jarray = new JSONArray(json);
						for (int i = 0; i < jarray.length(); i++) {
							if (!jarray.getJSONObject(i).isNull("result")) {
								CommonTools.showShortToast(context, "获取数据失败");
								pullListView.onRefreshComplete();
								setEmptyView(null);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonTools.showShortToast(context, "获取数据失败");
						pullListView.onRefreshComplete();
						setEmptyView(null);
						return;
					}

					// Reached only when every element lacks "result" or holds null there; the same
					// text is then parsed again into typed rows.
					lotteryDtoList = gson.fromJson(json, new TypeToken<List<LotteryActivityDto>>() {
					}.getType());

					lotteryAdapter.add(lotteryDtoList);
					pullListView.onRefreshComplete();
					// Any parsed list advances the page, even an empty "[]": a successful first
					// load moves page from 1 to 2, so the next pull asks for page 2.
					if (lotteryDtoList != null)
						page++;
					setEmptyView(lotteryDtoList);
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// An empty list lets setEmptyView show the no-data hint when the adapter holds
					// no rows; page does not advance.
					lotteryDtoList = new ArrayList<LotteryActivityDto>();
					pullListView.onRefreshComplete();
					setEmptyView(lotteryDtoList);
				}
			});

			request.add(lotteryJsonRequest);
			// start follows add because a dismissed progress dialog may have stopped the queue.
			request.start();

			return lotteryDtoList;

		}

		@Override
		protected void onPostExecute(List<LotteryActivityDto> result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Toggles one dialog. If it is hidden, it is shown; if it is showing, it is dismissed, dropped
	 * so the next call builds a new one, and the queue is stopped. Callers therefore pair calls:
	 * one before a request and one in its callback.
	 */
	private void showProgressDialog() {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setMessage("正在载入中...");
			progress.setIndeterminate(true);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Every dismissal, including a user cancel, stops the queue, so no queued
					// request is dispatched until the next start.
					request.stop();
				}
			});
		}

		if (progress.isShowing()) {
			progress.dismiss();
			progress = null;
			request.stop();
		} else {
			progress.show();
		}
	}

	private void giftclassRequest(int method, String... params) {
		// params must hold at least two values: the activity id, then the record id.
		String url = Constants.URL + "mobile/giftclassList.do?activityid=" + params[0] + "&recordid=" + params[1];
		StringRequest sq = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				showProgressDialog();
				ArrayList<GiftClassDto> dto = gson.fromJson(json, new TypeToken<ArrayList<GiftClassDto>>() {
				}.getType());
				bundle.putSerializable("GiftClassDtokey", dto);
				itemIntent.putExtras(bundle);
				context.startActivity(itemIntent);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgressDialog();
				CommonTools.showShortToast(context, "网络连接失败");
			}
		});
		request.add(sq);
		request.start();
	}

	private void lotteryDetailRequest(int method, LotteryActivityDto activityDto) {
		// The detail is looked up by the row's activity id, which onItemClick has checked is not
		// empty.
		String url = Constants.URL + "mobile/drawactivityDetail.do?drawactivityid=" + activityDto.getActivityid();
		StringRequest sq = new StringRequest(method, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// Dismisses the dialog shown on click before the next screen opens.
						showProgressDialog();
						Intent intent = new Intent(context, LotteryActivityDetail.class);
						LotteryDetailVo dto = gson.fromJson(json, new TypeToken<LotteryDetailVo>() {
						}.getType());
						// Adds the detail next to the row dto already in itemBundle, so
						// LotteryActivityDetail gets both keys.
						itemBundle.putSerializable("LotteryDetailVoKey", dto);
						intent.putExtras(itemBundle);
						context.startActivity(intent);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgressDialog();
						CommonTools.showShortToast(context, "网络连接失败");
					}
				});
		request.add(sq);
		request.start();
	}

	/**
	 * 有关数据的错误提示
	 * 
	 * @param result
	 */
	private void setEmptyView(List<LotteryActivityDto> result) {
		if (pb != null) {
			pb.setVisibility(View.GONE);
		}

		// The hint appears only when this load brought nothing and no earlier rows are shown, so
		// an empty later page keeps the existing list.
		if (EmptyUtils.isEmptyList(result) && lotteryAdapter.getCount() == 0) {
			TextView emptyView = new TextView(context);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setHint("没有数据");
			pullListView.setEmptyView(emptyView);
		}
	}

	// --------------------------------------------------------------监听事件---------------------------------------------------------------
	/**
	 * 返回键监听
	 * 
	 * @param v
	 */
	public void finishActivity(View v) {
		// Closes the screen without setting a result.
		finish();
	}
}
