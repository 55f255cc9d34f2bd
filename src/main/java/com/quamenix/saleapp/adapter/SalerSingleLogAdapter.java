/*
 * Shows a growing list of one customer's exchange records as seven-column rows, extended page by
 * page with add. A ViewHolder keeps the seven TextViews of each recycled row, and one shared
 * SimpleDateFormat turns the creation time into text.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.SalerSingleLog;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One customer's exchanges at the seller's shop (inflate_sale_single_log_list rows, seven
 * columns: exchange id, customer, code, time, total, exchanged and payment).
 */
public class SalerSingleLogAdapter extends BaseAdapter {
	/**
	 * The constructor and add copy elements in, so later changes to a caller's list are not shown.
	 */
	private List<SalerSingleLog> list = new ArrayList<SalerSingleLog>();
	private LayoutInflater inflater;
	/**
	 * One formatter reused by every row instead of one per bind.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public SalerSingleLogAdapter(Context context, List<SalerSingleLog> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/**
	 * Appends a page of exchanges; null leaves the rows as they are.
	 */
	public void add(List<SalerSingleLog> data) {
		if (data != null) {
			list.addAll(data);
		}
		// Notifies even when data is null, which only redraws the current rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SalerSingleLog getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inflate_sale_single_log_list, parent, false);
			holder = new ViewHolder();
			holder.tvColumn1 = (TextView) convertView.findViewById(R.id.tvColumn1);
			holder.tvColumn2 = (TextView) convertView.findViewById(R.id.tvColumn2);
			holder.tvColumn3 = (TextView) convertView.findViewById(R.id.tvColumn3);
			holder.tvColumn4 = (TextView) convertView.findViewById(R.id.tvColumn4);
			holder.tvColumn5 = (TextView) convertView.findViewById(R.id.tvColumn5);
			holder.tvColumn6 = (TextView) convertView.findViewById(R.id.tvColumn6);
			holder.tvColumn7 = (TextView) convertView.findViewById(R.id.tvColumn7);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SalerSingleLog log = list.get(position);
		// Column 1 shows the value of getId rather than the row's place in the list.
		holder.tvColumn1.setText(log.getId());
		holder.tvColumn2.setText(log.getCustomname());
		holder.tvColumn3.setText(log.getCode());
		// The time arrives as an epoch-millisecond string.
		if (EmptyUtils.isEmptyString(log.getCreatetime())) {
			holder.tvColumn4.setText("");
		} else {
			// The string must parse as a long; it is shown in the device's default time zone.
			holder.tvColumn4.setText(sdf.format(Long.parseLong(log.getCreatetime())));
		}
		holder.tvColumn5.setText(log.getTotalcount());
		holder.tvColumn6.setText(log.getExchangecount());
		holder.tvColumn7.setText(log.getPayment());
		return convertView;
	}

	/**
	 * Built once per inflated row and kept in its tag, so rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView tvColumn1, tvColumn2, tvColumn3, tvColumn4, tvColumn5, tvColumn6, tvColumn7;
	}
}
