/*
 * Lists the member's draw records and grows page by page through add, where null clears the rows.
 * getView reuses a row's ViewHolder and shows activity, prize, branch and the draw time formatted
 * to the second.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.LotteryLogVo;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The member's draws (lottery_log_item rows: activity, prize, branch and time).
 */
public class LotteryLogAdapter extends BaseAdapter {
	/**
	 * An owned list that the constructor and add copy into, so the caller's lists stay untouched.
	 */
	private List<LotteryLogVo> list = new ArrayList<LotteryLogVo>();
	private LayoutInflater inflater;
	/**
	 * Date and time to the second, in the device's default locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	public LotteryLogAdapter(Context context, List<LotteryLogVo> list) {
		this.inflater = LayoutInflater.from(context);
		if (list != null) {
			// A null list leaves the adapter empty.
			this.list.addAll(list);
		}
	}

	/**
	 * Appends a page of draws. Null clears the rows, which the screen does before it reloads
	 * page 1.
	 */
	public void add(List<LotteryLogVo> data) {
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
	public LotteryLogVo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.lottery_log_item, parent, false);
			holder = new ViewHolder();
			// Layout ids tv1 to tv4 hold activity title, prize name, branch name and time, in that
			// order.
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv1);
			holder.tvGift = (TextView) convertView.findViewById(R.id.tv2);
			holder.tvBranch = (TextView) convertView.findViewById(R.id.tv3);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LotteryLogVo vo = list.get(position);
		holder.tvTitle.setText(vo.getActivitytitle());
		holder.tvGift.setText(vo.getGiftname());
		holder.tvBranch.setText(vo.getDeptname());
		// The time arrives as an epoch-millisecond string.
		if (EmptyUtils.isEmptyString(vo.getCreatetime())) {
			// The text is cleared so that a recycled row does not keep the previous record's time.
			holder.tvTime.setText("");
		} else {
			// A non-numeric time makes Long.parseLong throw NumberFormatException.
			holder.tvTime.setText(sdf.format(Long.parseLong(vo.getCreatetime())));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle, tvGift, tvBranch, tvTime;
	}
}
