/*
 * Shows a user's followed and unfollowed shops in two pull-to-refresh tabs, and moves an entry
 * from one tab to the other when a cancel succeeds. onCreate binds the indicator view and creates
 * the handler. It then builds both tabs and adapters in initView and requests the first page for
 * the current user. GetAttentionTask splits each returned page by status and appends each part to
 * its own adapter. Both adapters share the handler, whose success message moves the item at
 * msg.arg1 from the followed list to the cancelled list, and a tap in either list opens
 * ShopActivity with the entry's refid.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.AttentionAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Attention;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的关注
 */
public class AttentionActivity extends BaseActivity {
	private BaseApplication app;
	private PullToRefreshListView pullAtt, pullCan;
	private ListView lvAttention, lvCanAttention;
	private AttentionAdapter adapter, cancelAdapter;
	private TextView tvNone, tvCanNone;
	private Dialog loadingDialog;
	private Handler handler;
	/**
	 * Working lists that onPostExecute clears and refills from every non-null page before passing
	 * them to the adapters.
	 */
	private ArrayList<Attention> attentions = null, cancelAtt = null;
	private int page = 1;
	private ViewPagerIndicatorView viewPagerIndicatorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		findViewById();
		// Must be created before initView, because both adapters receive this handler when they
		// are constructed. Code 69633 carries the cancel response in obj, and anything but "ok"
		// counts as failure. Code 69634 only reports failure.
		handler = new Handler() {
			Attention att = null;

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				switch (msg.what) {
				case 69633:
					if ("ok".equals(result)) {
						// 取消关注成功
						att = adapter.getItem(msg.arg1);
						// Status 2 is the value onPostExecute sorts into the cancelled tab, so the
						// moved item matches the entries loaded from the server.
						att.setStatus(2);
						cancelAdapter.addAttention(new ArrayList<Attention>(Arrays.asList(att)));
						tvCanNone.setVisibility(View.GONE);
						adapter.removeItem(msg.arg1);

						adapter.notifyDataSetChanged();
						cancelAdapter.notifyDataSetChanged();

						CommonTools.showShortToast(AttentionActivity.this, "取消成功");
					} else {
						CommonTools.showShortToast(AttentionActivity.this, "取消失败");
					}

					break;
				case 69634:
					CommonTools.showShortToast(AttentionActivity.this, "取消失败");
					break;

				}
			}
		};
		initView();
		// Set after initView; the refresh listeners built there read app only when a pull happens,
		// so assigning it here is early enough.
		app = BaseApplication.getInstance();
		// 获取关注列表
		new GetAttentionTask().execute(app.getCurrentUser().getId(), page);
	}

	@Override
	protected void findViewById() {
		
		viewPagerIndicatorView=(ViewPagerIndicatorView) this.findViewById(R.id.viewpager_indicator_view);

	}

	
	@Override
	protected void initView() {
		TextView tvTitle=(TextView)this.findViewById(R.id.index_top_title);
		tvTitle.setText("我的关注");
		
		//填充关注列表
		ArrayList<String> lsTitle=new ArrayList<String>();
		lsTitle.add("已关注");
		lsTitle.add("已取消关注");
		
		ArrayList<View> lsView=new ArrayList<View>();
		View view_attention=this.getLayoutInflater().inflate(R.layout.activity_list, null);
		pullAtt=(PullToRefreshListView)view_attention.findViewById(R.id.lv_list);
		// Mode BOTH lets the user pull from the top or the bottom, and either pull fires the same
		// listener.
		pullAtt.setMode(PullToRefreshBase.Mode.BOTH);
		RelativeLayout titleRe = (RelativeLayout) view_attention
				.findViewById(R.id.include1);
		titleRe.setVisibility(View.GONE);
		lvAttention = pullAtt.getRefreshableView();
		tvNone = (TextView) view_attention.findViewById(R.id.tv_none_data);
		pullAtt.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both tabs share one page counter. A pull in either direction on either tab
				// advances it and adds that page to both lists.
				new GetAttentionTask().execute(app.getCurrentUser().getId(), ++page);
			}
		});
		lsView.add(view_attention);
		
		View view_attention_cancel=this.getLayoutInflater().inflate(R.layout.activity_list, null);
		pullCan=(PullToRefreshListView)view_attention_cancel.findViewById(R.id.lv_list);
		pullCan.setMode(PullToRefreshBase.Mode.BOTH);
		RelativeLayout cantitleRe = (RelativeLayout) view_attention_cancel
				.findViewById(R.id.include1);
		cantitleRe.setVisibility(View.GONE);
		lvCanAttention = pullCan.getRefreshableView();
		tvCanNone = (TextView) view_attention_cancel.findViewById(R.id.tv_none_data);
		pullCan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetAttentionTask().execute(app.getCurrentUser().getId(), ++page);
			}
		});
		lsView.add(view_attention_cancel);
		
		// The title order matches the view order: index 0 is the followed tab and index 1 the
		// cancelled tab.
		viewPagerIndicatorView.setupLayout(lsTitle, lsView);
		
		
		// 初始化适配器
		attentions = new ArrayList<Attention>();
		cancelAtt = new ArrayList<Attention>();

		// Both adapters start with no data; rows arrive through addAttention after each load or
		// after a successful cancel.
		adapter = new AttentionAdapter(this, null, handler, lvAttention);
		cancelAdapter = new AttentionAdapter(this, null, handler,
				lvCanAttention);

		lvAttention.setAdapter(adapter);
		lvCanAttention.setAdapter(cancelAdapter);

		lvAttention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Attention attention = adapter
						.getItem(position - 1);
				// refid must parse as an int, or parseInt throws NumberFormatException inside the
				// click handler.
				int shopid = Integer.parseInt(attention.getRefid());
				Intent intent = new Intent(AttentionActivity.this,
						ShopActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}
		});

		lvCanAttention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Attention attention = cancelAdapter
						.getItem(position - 1);
				int shopid = Integer.parseInt(attention.getRefid());
				Intent intent = new Intent(AttentionActivity.this,
						ShopActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}
		});
		// Shown once here; each task's onPostExecute dismisses it, so later pulls show no dialog.
		loadingDialog = CommonTools.createLoadingDialog(this);
		loadingDialog.show();

	}

	private class GetAttentionTask extends
			AsyncTask<Integer, Void, ArrayList<Attention>> {
		@Override
		protected ArrayList<Attention> doInBackground(Integer... params) {
			ArrayList<Attention> list = null;
			try {
				UserService service = new UserServiceImpl();
				list = service.getAttention(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Attention> result) {
			loadingDialog.dismiss();
			if (result != null) {
				attentions.clear();
				cancelAtt.clear();
				// 处理数据集
				for (Attention attention : result) {
					// Only statuses 1 and 2 are kept, so an entry with any other status appears in
					// neither tab.
					if (attention.getStatus() == 1) {
						attentions.add(attention);
					} else if (attention.getStatus() == 2) {
						cancelAtt.add(attention);
					}
				}
				// 已关注
				if (attentions != null && !attentions.isEmpty()) {
					adapter.addAttention(attentions);
					tvNone.setVisibility(View.GONE);
				} else {
					// If this page has no entries for this tab, the empty text appears only when
					// the adapter also has no rows from earlier pages.
					if (adapter.getCount() == 0) {
						tvNone.setVisibility(View.VISIBLE);
					}
				}
				// 已取消关注
				if (cancelAtt != null && !cancelAtt.isEmpty()) {
					cancelAdapter.addAttention(cancelAtt);
					tvCanNone.setVisibility(View.GONE);
				} else {
					if (cancelAdapter.getCount() == 0) {
						tvCanNone.setVisibility(View.VISIBLE);
					}
				}
			}
			// Both pulls are completed because a pull on either tab may have started this task.
			pullAtt.onRefreshComplete();
			pullCan.onRefreshComplete();
		}
	}
}
