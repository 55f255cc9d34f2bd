/*
 * Shows CouponExchangeVo records as six-column rows: custom id, custom name, creation time, total
 * count, exchange count and payment. The creation time is a millisecond string rendered through a
 * SimpleDateFormat in the device's default locale and time zone. Each empty field is written as an
 * empty string, so a recycled row never keeps the previous record's text. setData replaces the
 * rows, while refreshData and add append to them and behave the same.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.CouponExchangeVo;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuyerDetailAdapter extends BaseAdapter {
	private List<CouponExchangeVo> list;
	private LayoutInflater inflater;

	/**
	 * With the format yyyy-MM-dd HH:mm:ss, a createtime of "0" shows as 1970-01-01 00:00:00 in
	 * UTC.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());

	/**
	 * Leaves list null, so setData must run before refreshData, add or getCount, which all use the
	 * list directly.
	 */
	public BuyerDetailAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	public BuyerDetailAdapter(LayoutInflater inflater,
			List<CouponExchangeVo> list) {
		
		this.inflater = inflater;
		if (list == null) {
			this.list = new ArrayList<CouponExchangeVo>();
		} else {
			this.list = list;
		}
	}

	/**
	 * Replaces the rows without notifying the view; null becomes an empty list.
	 */
	public void setData(List<CouponExchangeVo> list) {
		if (list == null) {
			this.list = new ArrayList<CouponExchangeVo>();
		} else {
			this.list = list;
		}
	}

	/**
	 * Appends to the current rows rather than replacing them; a null argument empties the list.
	 */
	public void refreshData(List<CouponExchangeVo> list) {
		if (list == null) {
			this.list = new ArrayList<CouponExchangeVo>();
		} else {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Same logic as refreshData: non-null input is appended, null clears all rows, and the view is
	 * notified either way.
	 */
	public void add(List<CouponExchangeVo> list) {
		if (list == null) {
			this.list = new ArrayList<CouponExchangeVo>();
		} else {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with parent and false gives the row the parent's layout params without
			// attaching it, since the ListView attaches rows itself.
			convertView = inflater.inflate(R.layout.item_detail_buyer, parent,
					false);
			holder.tvColumn1 = (TextView) convertView
					.findViewById(R.id.tvColumn1);
			holder.tvColumn2 = (TextView) convertView
					.findViewById(R.id.tvColumn2);
			holder.tvColumn3 = (TextView) convertView
					.findViewById(R.id.tvColumn3);
			holder.tvColumn4 = (TextView) convertView
					.findViewById(R.id.tvColumn4);
			holder.tvColumn5 = (TextView) convertView
					.findViewById(R.id.tvColumn5);
			holder.tvColumn6 = (TextView) convertView
					.findViewById(R.id.tvColumn6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!EmptyUtils.isEmptyString(list.get(position).getCustomid())) {

			holder.tvColumn1.setText(list.get(position).getCustomid());
		} else {
			holder.tvColumn1.setText("");
		}
		if (!EmptyUtils.isEmptyString(list.get(position).getCustomname())) {
			holder.tvColumn2.setText(list
					.get(position).getCustomname());
		} else {
			holder.tvColumn2.setText("");
		}
		if (!EmptyUtils.isEmptyString(list.get(position).getCreatetime())) {
			// A non-numeric createtime makes Long.parseLong throw while the row is being bound.
			holder.tvColumn3.setText(sdf.format(new Date(Long.parseLong(list
					.get(position).getCreatetime()))));
		} else {
			holder.tvColumn3.setText("");
		}
		if (!EmptyUtils.isEmptyString(list.get(position).getTotalcount())) {
			holder.tvColumn4.setText(list.get(position).getTotalcount());
		} else {
			holder.tvColumn4.setText("");
		}
		if (!EmptyUtils.isEmptyString(list.get(position).getExchangecount())) {
			holder.tvColumn5
					.setText(list.get(position)
							.getExchangecount());
		} else {
			holder.tvColumn5.setText("");
		}
		if (!EmptyUtils.isEmptyString(list.get(position).getPayment())) {
			holder.tvColumn6
					.setText(list.get(position)
							.getPayment());
		} else {
			holder.tvColumn6.setText("");
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvColumn1;
		TextView tvColumn2;
		TextView tvColumn3;
		TextView tvColumn4;
		TextView tvColumn5;
		TextView tvColumn6;
	}
}
