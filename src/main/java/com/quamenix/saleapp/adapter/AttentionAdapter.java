/*
 * Binds Attention records to rows with a logo, shop name, optional favour text and a cancel
 * button, and also acts as the ListView's scroll listener. Each logo ImageView is tagged with its
 * URL, so when scrolling stops loadImage can find the visible rows' views by that tag and ask
 * ImageLoadUtil to load them. Pressing the button calls UserService.cancelAttention on a new
 * thread and reports the outcome through the supplied Handler.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Attention;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.util.ArrayList;

public class AttentionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private ArrayList<Attention> attentions;
	private LayoutInflater inflater;
	private ListView listView;
	/**
	 * True until the first onScroll call that reports visible rows; that call loads their images
	 * once and clears the flag.
	 */
	private boolean isFirstEnter = true;
	/**
	 * The latest visible window reported by onScroll, which onScrollStateChanged reads later.
	 */
	private int firstVisibleItem, visibleItemCount;
	private ImageLoadUtil loader;
	private UserService service;
	private Handler handler;

	/**
	 * Leaves attentions null, so setData or addAttention must supply a list before getCount is
	 * called. Registers this adapter as the ListView's scroll listener, replacing any listener set
	 * earlier.
	 */
	public AttentionAdapter(Context context, Handler handler, ListView lv) {
		inflater = LayoutInflater.from(context);
		service = new UserServiceImpl();
		listView = lv;
		listView.setOnScrollListener(this);
		this.handler = handler;
		loader = ImageLoadUtil.getInstance();
	}

	public AttentionAdapter(Context context, ArrayList<Attention> attentions,
			Handler handler, ListView lv) {
		inflater = LayoutInflater.from(context);
		service = new UserServiceImpl();
		this.handler = handler;
		loader = ImageLoadUtil.getInstance();
		if (attentions != null) {
			this.attentions = attentions;
		} else {
			this.attentions = new ArrayList<Attention>();
		}
		listView = lv;
		listView.setOnScrollListener(this);
	}

	/**
	 * 为attentions赋值
	 * 
	 * @param attentions
	 */
	public void setData(ArrayList<Attention> attentions) {
		if (attentions != null) {
			this.attentions = attentions;
		} else {
			this.attentions = new ArrayList<Attention>();
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新数据列表
	 * 
	 * @param attentions
	 */
	public void refreshData(ArrayList<Attention> attentions) {
		this.attentions = attentions;
		notifyDataSetChanged();
	}

	/**
	 * A position at or past the end is ignored and only the notification happens; a negative
	 * position makes remove throw.
	 */
	public void removeItem(int pos) {
		int items = attentions.size();
		if (pos < items) {
			attentions.remove(pos);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * 添加更多数据
	 * 
	 * @param list
	 */
	public void addAttention(ArrayList<Attention> list) {
		if (attentions == null) {
			attentions = new ArrayList<Attention>();
		}
		// list must be non-null, because addAll is called on it directly.
		attentions.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return attentions.size();
	}

	@Override
	public Attention getItem(int position) {
		return attentions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_attention, null);
			holder.ivLogo = (ImageView) convertView
					.findViewById(R.id.iv_attention_logo);
			holder.tvShop = (TextView) convertView
					.findViewById(R.id.tv_attention_name);
			holder.tvFavor = (TextView) convertView
					.findViewById(R.id.tv_attention_type);
			holder.btnAttention = (Button) convertView
					.findViewById(R.id.btn_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Attention attention = getItem(position);
		if (attention.getLogo() != null) {
			// The URL tag is what loadImage later matches with findViewWithTag.
			holder.ivLogo.setTag(attention.getLogo());
			loader.loadImage(holder.ivLogo, attention.getLogo());
		} else {
			// An empty URL cancels the view's pending load and clears its image.
			holder.ivLogo.setTag(null);
			loader.loadImage(holder.ivLogo, null);
		}
		holder.tvShop.setText(attention.getShopName());

		if (attention.getFavour() != null && attention.getFavour().length() != 0) {
			holder.tvFavor.setVisibility(View.VISIBLE);
			holder.tvFavor.setText(attention.getFavour());
		} else {
			holder.tvFavor.setVisibility(View.GONE);
		}

		// Only status 1 shows the button, with a cancel handler; any other status hides it.
		if (attention.getStatus() == 1) {
			holder.btnAttention.setVisibility(View.VISIBLE);
			holder.btnAttention.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Disabled while the request runs so repeated taps do not start more threads;
					// it is re-enabled in finally however the call ends.
					v.setEnabled(false);
					new Thread() {
						@Override
						public void run() {
							try {
								String res = service.cancelAttention(getItem(
										position).getId());
								// Success sends message 69633 with the service's string result in
								// obj and the row position in arg1; any exception sends an empty
								// 69634 instead.
								Message msg = handler.obtainMessage();
								msg.what = 69633;
								msg.obj = res;
								msg.arg1 = position;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(69634);
							} finally {
								// Re-enabling is posted through the handler so the view is touched
								// on the handler's thread rather than on this worker thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										v.setEnabled(true);
									}
								});
							}
						}
					}.start();
				}
			});
		} else {
			holder.btnAttention.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivLogo;
		TextView tvShop;
		TextView tvFavor;
		Button btnAttention;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images are reloaded only when scrolling comes to rest, using the window onScroll last
		// recorded.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			loadImage(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			loadImage(firstVisibleItem, visibleItemCount);
			isFirstEnter = false;
		}
	}

	private void loadImage(int start, int count) {
		// Example: start 3, count 5 and 6 items loads positions 3, 4 and 5, because the i <
		// getCount() bound stops at the last item; a start past the end loads nothing.
		if (start < getCount()) {
			for (int i = start; i < start + count && i < getCount(); i++) {
				String url = getItem(i).getLogo();
				ImageView imageView = (ImageView) listView
						.findViewWithTag(url);
				// Rows scrolled off screen have no view with that tag, so they are skipped.
				if (imageView != null) {
					loader.loadImage(imageView, url);
				}
			}
		}
	}
}
