/*
 * Shows one shop's comments as a list that loads another page each time it is pulled from the
 * bottom. initView reads the Shop from the intent, shows a loading dialog and starts
 * GetCommentTask for page 1. Each later pull raises page and starts another task, which fetches on
 * a background thread and appends its result to the adapter.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.CommentAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Comment;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.util.ArrayList;

import org.droidparts.concurrent.task.AsyncTask;

public class CommentActivity extends BaseActivity {

	private TextView tvTitle;

	private PullToRefreshListView mPullListView;

	private ListView lvComments;

	private CommentAdapter adapter;

	private int shopId;

	/**
	 * Last page requested, starting at 1; raised before each pull request and lowered again when a
	 * request returns null.
	 */
	private int page = 1;

	private Shop shop;

	private Dialog dialog;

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
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_list);
	}

	@Override
	protected void initView() {

		shop = (Shop) getIntent().getSerializableExtra("shop");
		tvTitle.setText("店铺：" + shop.getName() + "评论");
		shopId = shop.getId();
		lvComments = mPullListView.getRefreshableView();
		// Pulling only from the list's end makes the gesture append the next page; there is no
		// pull-to-reload from the top.
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new CommentAdapter(this, null);
		lvComments.setAdapter(adapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 执行异步任务，同时在异步任务里更新ListView
				new GetCommentTask(CommentActivity.this).execute(shopId, ++page);
			}
		});
		dialog = CommonTools.createLoadingDialog(this);
		dialog.show();
		new GetCommentTask(this).execute(shopId, page);
	}

	// 异步任务获取店铺评论
	class GetCommentTask extends AsyncTask<Integer, Void, ArrayList<Comment>> {

		public GetCommentTask(Context ctx) {
			super(ctx);
		}

		@Override
		protected ArrayList<Comment> onExecute(Integer... params) throws Exception {
			ArrayList<Comment> comments = null;
			try {
				UserService service = new UserServiceImpl();
				// params[0] is the shop id and params[1] the page number, matching both execute
				// calls.
				comments = service.getComment(params[0], params[1]);

			} catch (Exception e) {
				e.printStackTrace();

			}
			// Exceptions are swallowed here, so a failed request reaches onPostExecuteSuccess as
			// null instead of a failure callback.
			return comments;
		}

		@Override
		protected void onPostExecuteSuccess(ArrayList<Comment> result) {
			dialog.dismiss();
			mPullListView.onRefreshComplete();
			// If the first load fails, page drops to 0, so the next pull asks for page 1 again.
			if (result != null) {
				adapter.addComment(result);
			} else {
				// The failed page is asked for again on the next pull.
				page--;
				CommonTools.showShortToast(CommentActivity.this, "网络请求错误");
			}
		}
	}
}
