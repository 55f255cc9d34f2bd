/*
 * Shows a growing list of coupon detail records as six-column rows, appending pages through add.
 * The adapter keeps its own list, fills a recycled row's TextViews through a ViewHolder, and
 * formats the creation time with one shared SimpleDateFormat.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.SalerDetail;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The coupon records under one exchange (saleer_detail_list rows, six columns: row number,
 * member, code, time, amount and deduction).
 */
public class SalerDetailAdapter extends BaseAdapter {
	/**
	 * The constructor and add copy elements in, so later changes to a caller's list are not shown.
	 */
	private List<SalerDetail> list = new ArrayList<SalerDetail>();
	private LayoutInflater inflater;
	/**
	 * One formatter reused by every row instead of one per bind.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public SalerDetailAdapter(Context context, List<SalerDetail> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/**
	 * Appends a page of records; null leaves the rows as they are.
	 */
	public void add(List<SalerDetail> data) {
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
	public SalerDetail getItem(int position) {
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
			convertView = inflater.inflate(R.layout.saleer_detail_list, parent, false);
			holder = new ViewHolder();
			holder.tvColumn1 = (TextView) convertView.findViewById(R.id.tvColumn1);
			holder.tvColumn2 = (TextView) convertView.findViewById(R.id.tvColumn2);
			holder.tvColumn3 = (TextView) convertView.findViewById(R.id.tvColumn3);
			holder.tvColumn4 = (TextView) convertView.findViewById(R.id.tvColumn4);
			holder.tvColumn5 = (TextView) convertView.findViewById(R.id.tvColumn5);
			holder.tvColumn6 = (TextView) convertView.findViewById(R.id.tvColumn6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SalerDetail detail = list.get(position);
		// A running number, not a record id: the tenth row shows 10, following list order.
		holder.tvColumn1.setText(String.valueOf(position + 1));
		holder.tvColumn2.setText(detail.getMemberusername());
		holder.tvColumn3.setText(detail.getCode());
		// The time arrives as an epoch-millisecond string.
		if (EmptyUtils.isEmptyString(detail.getCreatetime())) {
			holder.tvColumn4.setText("");
		} else {
			// The string must parse as a long; it is shown in the device's default time zone.
			holder.tvColumn4.setText(sdf.format(Long.parseLong(detail.getCreatetime())));
		}
		holder.tvColumn5.setText(detail.getFreecount());
		holder.tvColumn6.setText(detail.getSubcount());
		return convertView;
	}

	private class ViewHolder {
		TextView tvColumn1, tvColumn2, tvColumn3, tvColumn4, tvColumn5, tvColumn6;
	}
}
