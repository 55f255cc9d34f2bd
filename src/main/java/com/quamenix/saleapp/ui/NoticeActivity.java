/*
 * Shows the current user's notices in a pull-to-refresh list, one server page at a time, and marks
 * a notice as read when it is opened. initView wires up the list, adapter and service and starts
 * the first load on page 1. GetNoticeTask fetches a page off the main thread and appends it to the
 * adapter. Tapping an item shows its details; for a notice with status 0, a worker thread calls
 * the service and posts the reply to the handler, which updates that notice on the main thread.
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
import com.quamenix.saleapp.adapter.NoticeAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Notice;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.AlertDialog;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {

	private BaseApplication application;

	private NoticeAdapter adapter;

	private UserService service;

	private PullToRefreshListView pullNotice;

	private ListView lvNotice;

	/**
	 * Last page requested. The first load uses 1 directly and each later refresh pre-increments
	 * it, so the first pull-up asks for page 2.
	 */
	private int page = 1;

	private Dialog loadingDialog;

	private TextView tvTitle, tvNone;
	
	/**
	 * Most recently tapped notice. The read-reply handler updates this object, so it changes
	 * whichever item was opened last when the reply arrives.
	 */
	private Notice notice;
	
	private Handler handler;
	
	private static final int MSG_READ = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		findViewById();
		initView();
		
		// Created on the main thread that runs onCreate, so the worker thread's read result can
		// touch the adapter here.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String res = (String) msg.obj;
				switch (msg.what) {
				case MSG_READ:
					// Only the reply text "ok" counts as success; any other reply leaves the
					// notice's status unchanged.
					if (res.equals("ok")) {
						// Setting 1 means the status == 0 check in the click listener no longer
						// calls readNotice for this notice.
						notice.setStatus(1);
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		pullNotice = (PullToRefreshListView) findViewById(R.id.lv_list);
		lvNotice = pullNotice.getRefreshableView();
		pullNotice.setMode(PullToRefreshBase.Mode.BOTH);
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		tvNone = (TextView) findViewById(R.id.tv_none_data);
	}

	@Override
	protected void initView() {
		tvTitle.setText("我的消息");
		pullNotice
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉从第一页重新加载，上拉加载下一页
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							// Pull-down resets to 0 and empties the adapter, so the pre-increment
							// below reloads page 1 alone; a pull-up after page 2 keeps the list
							// and requests page 3.
							page = 0;
							adapter.setData(null);
						}
						new GetNoticeTask().execute(application.getCurrentUser()
								.getId(), ++page);
					}
				});
		application = BaseApplication.getInstance();
		adapter = new NoticeAdapter(this);
		adapter.setData(null);
		lvNotice.setAdapter(adapter);
		service = new UserServiceImpl();
		lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private AlertDialog dialog;
			private String message = "";

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog = new AlertDialog(NoticeActivity.this).builder();
				// List positions here run one ahead of adapter indices, so tapping position 1
				// opens item 0.
				notice = adapter.getItem(position - 1);
				// The remark is compared with the literal text "null", and the remark line is left
				// out of the dialog when it matches.
				if (!notice.getRemark().equals("null")) {
					message = notice.getContent() + "\n\n" + "备注："
							+ notice.getRemark() + "\n日期："
							+ notice.getCreatetime();
				} else {
					message = notice.getContent() + "\n\n日期："
							+ notice.getCreatetime();
				}
				dialog.setTitle(notice.getLabel()).setMsg(message)
						.setNegativeButton("确定", null);
				dialog.show();
				// Only notices with status 0 trigger the read call; the request runs on its own
				// thread and its result returns through the handler.
				if(notice.getStatus() == 0){
					new Thread(){
						public void run() {
							try {
								String result = service
										.readNotice(notice.getId());
								Message msg = handler.obtainMessage();
								msg.what = MSG_READ;
								msg.obj = result;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		loadingDialog = CommonTools.createLoadingDialog(this);
		loadingDialog.show();
		new GetNoticeTask().execute(application.getCurrentUser().getId(), page);
	}

	private class GetNoticeTask extends AsyncTask<Integer, Void, ArrayList<Notice>> {

		@Override
		protected ArrayList<Notice> doInBackground(Integer... params) {
			ArrayList<Notice> notices = null;
			// Any exception is printed and leaves notices null, which onPostExecute treats as no
			// new data.
			try {
				service = new UserServiceImpl();
				notices = service.getNotice(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return notices;
		}

		@Override
		protected void onPostExecute(ArrayList<Notice> result) {
			loadingDialog.dismiss();
			// A null result adds nothing; the empty-data text is then shown only if the adapter
			// holds no notices from earlier pages.
			if (result != null) {
				adapter.addNotice(result);
				tvNone.setVisibility(View.GONE);
			}
			if (adapter.getCount() == 0) {
				tvNone.setVisibility(View.VISIBLE);
			}
			// Ends the pull indicator for both the initial load and user refreshes.
			pullNotice.onRefreshComplete();
		}
	}
}
