/*
 * Shows point records for one validity state chosen at construction. The type decides both the row
 * layout and how the end time is worded. getView inflates the layout for that type, keeps the
 * views in a ViewHolder and fills them from the Integral at that position.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Integral;

import java.util.ArrayList;

/**
 * Points of one validity state: type 1 current (item_my_in rows), 2 about to expire and 0 expired
 * (item_will_date_out rows).
 */
public class IntegralAdapter extends BaseAdapter {
	/**
	 * Type 0 has no constant; it reaches the expired branch as the case that is neither 1 nor 2.
	 */
	private static final int TYPE_CURRENT = 1;
	private static final int TYPE_WILL_DATE_OUT = 2;

	private ArrayList<Integral> integrals;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's life, so every recycled row already has the layout this type needs.
	 */
	private int type;

	public IntegralAdapter(Context context, ArrayList<Integral> integrals, int type) {
		this.inflater = LayoutInflater.from(context);
		this.type = type;
		// Holds the caller's list as given; null becomes an empty list.
		this.integrals = integrals != null ? integrals : new ArrayList<Integral>();
	}

	/**
	 * Replaces the rows; null empties the list.
	 */
	public void setintegral(ArrayList<Integral> list) {
		this.integrals = list != null ? list : new ArrayList<Integral>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return integrals.size();
	}

	@Override
	public Integral getItem(int position) {
		return integrals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == TYPE_CURRENT) {
				convertView = inflater.inflate(R.layout.item_my_in, parent, false);
				// Only the current-points layout has the create and update time views; for other
				// types these holder fields stay null and are never read.
				holder.tvCreatetime = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.tvLastupdatetime = (TextView) convertView.findViewById(R.id.tv_lastupdatetime);
			} else {
				convertView = inflater.inflate(R.layout.item_will_date_out, parent, false);
			}
			// Both layouts must use these three ids, since they are looked up whatever the type.
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
			holder.tvBegintime = (TextView) convertView.findViewById(R.id.tv_begintime);
			holder.tvEndtime = (TextView) convertView.findViewById(R.id.tv_endtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Integral integral = integrals.get(position);
		holder.tvPoint.setText(integral.getPoint());
		holder.tvBegintime.setText(integral.getBeginTime());
		// With end time X, type 1 shows X as it is, type 2 shows 将于X过期, and any other type shows
		// 已于X过期.
		if (type == TYPE_CURRENT) {
			holder.tvCreatetime.setText(integral.getCreatetime());
			holder.tvLastupdatetime.setText(integral.getLastUpdateTime());
			holder.tvEndtime.setText(integral.getEndTime());
		} else if (type == TYPE_WILL_DATE_OUT) {
			holder.tvEndtime.setText("将于" + integral.getEndTime() + "过期");
		} else {
			holder.tvEndtime.setText("已于" + integral.getEndTime() + "过期");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvPoint, tvCreatetime, tvLastupdatetime, tvBegintime, tvEndtime;
	}
}
