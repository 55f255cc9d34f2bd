/*
 * Lists draw activities and grows page by page through add, where null clears the rows. getView
 * reuses a row's ViewHolder and shows the title, the start and end dates formatted by formatDate,
 * and the record status.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.LotteryActivityDto;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draw activities (lottery_activity_item rows: name, time and the member's draw status).
 */
public class LotteryActivityAdapter extends BaseAdapter {
	/**
	 * An owned list: the constructor and add copy the rows in, so the caller's lists are never
	 * changed.
	 */
	private List<LotteryActivityDto> list = new ArrayList<LotteryActivityDto>();
	private LayoutInflater inflater;
	/**
	 * A date-only pattern, one formatter per adapter, used from getView.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public LotteryActivityAdapter(Context context, List<LotteryActivityDto> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			// A null list leaves the adapter empty.
			this.list.addAll(list);
		}
	}

	/**
	 * Appends a page of activities. Null clears the rows, which the screen does before it reloads
	 * page 1.
	 */
	public void add(List<LotteryActivityDto> data) {
		if (data == null) {
			list.clear();
		} else {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LotteryActivityDto getItem(int position) {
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
			convertView = inflater.inflate(R.layout.lottery_activity_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.name_content_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time_content_tv);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.status_content_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LotteryActivityDto dto = list.get(position);
		holder.tvName.setText(dto.getActivitytitle());
		// An activity with an empty start date shows "无 至 " followed by the formatted end date.
		holder.tvTime.setText(formatDate(dto.getActivitystartdate()) + " 至 " + formatDate(dto.getActivityenddate()));
		holder.tvStatus.setText(dto.getRecordstatus());
		return convertView;
	}

	/**
	 * Dates arrive as epoch-millisecond strings; an empty one shows "无".
	 */
	private String formatDate(String ms) {
		if (EmptyUtils.isEmptyString(ms)) {
			return "无";
		}
		// The string must be a whole number of milliseconds, or Long.parseLong throws
		// NumberFormatException; the boxed Long is formatted as an instant.
		return sdf.format(Long.parseLong(ms));
	}

	private class ViewHolder {
		TextView tvName, tvTime, tvStatus;
	}
}
