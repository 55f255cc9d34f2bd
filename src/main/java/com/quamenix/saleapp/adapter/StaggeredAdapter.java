/*
 * Feeds Product rows into a list or grid view, building each row from the item_product layout with
 * a name, a status label and a remotely fetched photo. The same object also listens for scrolling,
 * so the ImageFetcher stops loading while the list flings and starts again afterwards. Rows start
 * empty. addItem appends a batch of products and refreshes the view. getList hands out the live
 * backing list, so changes made through it appear only after the adapter is notified.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Product;

import java.util.ArrayList;

import org.droidparts.net.image.ImageFetcher;

public class StaggeredAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	private ArrayList<Product> products = new ArrayList<Product>();
	private ImageFetcher mImageFetcher;

	/**
	 * The context argument is not kept; getView inflates rows with the parent's context instead.
	 */
	public StaggeredAdapter(Context cxt, ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Product item = products.get(position);
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// for each inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_product, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_pro_photo);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// On every bind the photo is set to full width and a fixed height of 200 pixels, whatever
		// the source image size.
		holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
		holder.tvName.setText(item.getName());
		mImageFetcher.attachImage(item.getPhoto(), holder.imageView);
		// Status codes 1 to 4 each map to their own fixed label.
		if (item.getStatus()==1) {
			holder.tvStatus.setText("正在销售");
		}else if (item.getStatus() == 2) {
			holder.tvStatus.setText("已经停售");
		}else if (item.getStatus() == 3) {
			holder.tvStatus.setText("已售罄");
		}else if (item.getStatus() == 4) {
			holder.tvStatus.setText("已经下架");
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItem(ArrayList<Product> datas) {
		products.addAll(datas);
		notifyDataSetChanged();
	}
	public ArrayList<Product> getList(){
		return products;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Only a fling pauses image loading; both the idle state and touch scrolling resume it.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mImageFetcher.pause();
			break;
		default:
			mImageFetcher.resume(true);
			break;
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView tvName, tvStatus;
	}
}
