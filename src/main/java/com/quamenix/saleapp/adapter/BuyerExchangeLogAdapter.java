/*
 * Shows BuyerExchangeLog records as six-column rows: shop id, shop name, creation time, total
 * count, exchange count and payment. The creation time is a millisecond string that is parsed to a
 * long and formatted as yyyy-MM-dd HH:mm:ss in the default locale and time zone. setData replaces
 * the rows, while refreshData and addALL append to them using the same logic.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.entity.BuyerExchangeLog;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuyerExchangeLogAdapter extends BaseAdapter{
	private List<BuyerExchangeLog> logs;
	private LayoutInflater inflater;
	
	private Context mContext;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.getDefault());
	
	/**
	 * Initialises the DBHelperUtil instance with this context and leaves logs null until
	 * setData or addALL supplies rows.
	 */
	public BuyerExchangeLogAdapter(Context context){
		DBHelperUtil.initializeInstance(context);
		this.inflater=LayoutInflater.from(context);
		
		this.mContext = context;
	}
	
	/**
	 * Takes a ready inflater; a null list becomes an empty one, so getCount works at once.
	 */
	public BuyerExchangeLogAdapter(LayoutInflater inflater,
			List<BuyerExchangeLog> list) {
		
		this.inflater = inflater;
		if (list == null) {
			this.logs = new ArrayList<BuyerExchangeLog>();
		} else {
			this.logs = list;
		}
	}
	
	
	/**
	 * Replaces the rows without calling notifyDataSetChanged; callers that need a redraw must
	 * notify the view.
	 */
	public void setData(List<BuyerExchangeLog> list) {
		if (list == null) {
			this.logs = new ArrayList<BuyerExchangeLog>();
		} else {
			this.logs = list;
		}
	}
	
	/**
	 * Appends to the current rows rather than replacing them; a null argument empties the list.
	 */
	public void refreshData(List<BuyerExchangeLog> list) {
		if (list == null) {
			this.logs = new ArrayList<BuyerExchangeLog>();
		} else {
			this.logs.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Identical to refreshData: appends non-null input, resets to empty on null, and notifies.
	 * With the context constructor, logs starts null, so setData must run before this append path
	 * is used.
	 */
	public void addALL(List<BuyerExchangeLog> list) {
		if (list == null) {
			this.logs = new ArrayList<BuyerExchangeLog>();
		} else {
			this.logs.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against parent without attaching it, so the parent's layout params apply.
			convertView = inflater.inflate(R.layout.inflate_buyer_exchange_log, parent,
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
			
			
			// Marks each newly inflated row with false under the R.string.itemType key; this keyed
			// tag is separate from the holder stored by the plain setTag below.
			convertView.setTag(R.string.itemType, false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (!EmptyUtils.isEmptyString(String.valueOf(position))) {
			
			holder.tvColumn1.setText(logs.get(position).getShopid());
		}
		if (!EmptyUtils.isEmptyString(logs.get(position).getShopname())) {
			holder.tvColumn2.setText(logs.get(position).getShopname());
		} else {
			holder.tvColumn2.setText("");
		}
		if (!EmptyUtils.isEmptyString(logs.get(position).getCreatetime())) {
			// DateFormat.format accepts a Number and treats it as milliseconds, so the autoboxed
			// long works here; for example "1000" shows as 1970-01-01 00:00:01 in UTC.
			long createtime=Long.parseLong(logs.get(position).getCreatetime());
			holder.tvColumn3.setText(sdf.format(createtime));
		} else {
			holder.tvColumn3.setText("");
		}
		if (!EmptyUtils.isEmptyString(logs.get(position).getTotalcount())) {
			holder.tvColumn4.setText(logs.get(position).getTotalcount());
		} else {
			holder.tvColumn4.setText("");
		}
		if (!EmptyUtils.isEmptyString(logs.get(position).getExchangecount())) {
			holder.tvColumn5
					.setText(logs.get(position)
							.getExchangecount());
		} else {
			holder.tvColumn5.setText("");
		}
		// Empty fields are set to "" so a recycled row does not keep the previous record's values.
		if (!EmptyUtils.isEmptyString(logs.get(position).getPayment())) {
			holder.tvColumn6
					.setText(logs.get(position)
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
