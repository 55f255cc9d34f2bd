package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.table.NewTicketTable;
import com.quamenix.saleapp.entity.BuyerRecord;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The buyer's cash tickets from the server (item_record_buyer rows: title, value, shop and
 * validity). Each row is tagged R.string.itemType = false, so a tap opens the detail by id. A ticket whose
 * code NewTicketTable does not hold yet carries the newflage mark.
 */
public class BuyerRecordAdapter extends BaseAdapter {
	private List<BuyerRecord> records = new ArrayList<BuyerRecord>();
	private LayoutInflater inflater;

	public BuyerRecordAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows; null empties the list.
	 */
	public void setData(List<BuyerRecord> list) {
		records = new ArrayList<BuyerRecord>();
		if (list != null) {
			records.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of tickets.
	 */
	public void addBuyerRecord(List<BuyerRecord> list) {
		if (list != null) {
			records.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public BuyerRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_record_buyer, parent, false);
			holder = new ViewHolder();
			holder.tvColumn1 = (TextView) convertView.findViewById(R.id.tvColumn1);
			holder.tvColumn2 = (TextView) convertView.findViewById(R.id.tvColumn2);
			holder.tvColumn3 = (TextView) convertView.findViewById(R.id.tvColumn3);
			holder.tvColumn4 = (TextView) convertView.findViewById(R.id.tvColumn4);
			convertView.setTag(R.string.itemType, Boolean.FALSE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BuyerRecord record = records.get(position);
		holder.tvColumn1.setText(record.getTitle());
		holder.tvColumn1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				NewTicketTable.isNewTicket(record.getCode()) ? R.drawable.newflage : 0, 0);
		holder.tvColumn2.setText(record.getValue());
		holder.tvColumn3.setText(record.getShopname());
		holder.tvColumn4.setText(validity(record.getActivitystartdate(), record.getActivityenddate()));
		return convertView;
	}

	/**
	 * The dates arrive as epoch-millisecond strings.
	 */
	private String validity(String start, String end) {
		String from = EmptyUtils.isEmptyString(start) ? "" : new Date(Long.parseLong(start)).toString();
		String to = EmptyUtils.isEmptyString(end) ? "" : new Date(Long.parseLong(end)).toString();
		return from + " 至 " + to;
	}

	private class ViewHolder {
		TextView tvColumn1, tvColumn2, tvColumn3, tvColumn4;
	}
}
