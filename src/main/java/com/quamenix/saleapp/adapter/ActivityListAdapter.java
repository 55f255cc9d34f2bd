/*
 * Binds CouponActivity records to rows that show a title, start date, end date and an action
 * button. Dates arrive as millisecond strings and are shown through java.sql.Date, whose text form
 * is yyyy-mm-dd. Pressing a row's button opens ExchangeActivity with that row's id, and the button
 * is hidden for records whose step is 4.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.CouponActivity;
import com.quamenix.saleapp.ui.ExchangeActivity;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

	private List<CouponActivity> activityList;
	private LayoutInflater inflater;

	/**
	 * Leaves activityList null, so setData, addCouponactivity or refreshData must supply a list
	 * before the list view calls getCount.
	 */
	public ActivityListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public ActivityListAdapter(Context context, List<CouponActivity> list) {
		inflater = LayoutInflater.from(context);
		if (list != null) {
			this.activityList = list;
		} else {
			this.activityList = new ArrayList<CouponActivity>();
		}
	}

	/**
	 * 为activitylist赋值
	 * 
	 * @param list
	 */
	public void setData(List<CouponActivity> list) {
		// A null list becomes an empty one; this method does not notify the view, so callers must
		// call notifyDataSetChanged themselves.
		if (list != null) {
			this.activityList = list;
		} else {
			this.activityList = new ArrayList<CouponActivity>();
		}
	}

	/**
	 * 添加更多数据
	 * 
	 * @param list
	 */
	public void addCouponactivity(List<CouponActivity> list) {
		if (activityList == null) {
			activityList = new ArrayList<CouponActivity>();
		}
		// list must be non-null, because addAll is called on it directly.
		activityList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 刷新activitylist数据列表
	 * 
	 * @param list
	 */
	public void refreshData(List<CouponActivity> list) {
		// Stores the given reference as it is, so later changes the caller makes to that list show
		// up in the adapter.
		this.activityList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return activityList.size();
	}

	@Override
	public Object getItem(int position) {
		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_activitylist, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title_tv);
			holder.tvStartdate = (TextView) convertView
					.findViewById(R.id.startdate_item_tv);
			holder.tvEnddate = (TextView) convertView
					.findViewById(R.id.enddate_tv);
			holder.btVerity = (Button) convertView.findViewById(R.id.verity_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!EmptyUtils.isEmptyString(activityList.get(position).getTitle())) {
			holder.tvTitle.setText(activityList.get(position).getTitle());
		} else {
			holder.tvTitle.setText("");
		}
		if (!EmptyUtils.isEmptyString(activityList.get(position).getStartdate())) {
			// A start date of "86400000" becomes Date(86400000), shown as 1970-01-02 in UTC; a
			// non-numeric string makes Long.parseLong throw.
			holder.tvStartdate.setText(new Date(Long
					.parseLong(activityList.get(position).getStartdate()))
					.toString());
		} else {
			holder.tvStartdate.setText("");
		}
		if (!EmptyUtils.isEmptyString(activityList.get(position).getEnddate())) {
			holder.tvEnddate.setText(new Date(Long
					.parseLong(activityList.get(position).getEnddate()))
					.toString());
		} else {
			holder.tvEnddate.setText("");
		}
		// Reset to visible first, because convertView may be a recycled row whose button was
		// hidden for a step-4 record.
		holder.btVerity.setVisibility(Button.VISIBLE);
		if (!EmptyUtils.isEmptyString(activityList.get(position).getStep())) {
			if (Integer.parseInt(activityList.get(position).getStep()) == 4) {
				holder.btVerity.setVisibility(Button.INVISIBLE);
			}
		}


		// The id is stored under the button's own view id as the tag key, and the click handler
		// reads it back the same way, so it gets the id of the record currently bound to that
		// button.
		holder.btVerity.setTag(holder.btVerity.getId(), activityList.get(position).getId());
		holder.btVerity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), ExchangeActivity.class);
				// Appending "" turns the tag into a string; a null id becomes the text "null".
				intent.putExtra("CouponExchangeKey", view.getTag(view.getId()) + "");
				view.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvStartdate;
		TextView tvEnddate;
		Button btVerity;
	}

}
