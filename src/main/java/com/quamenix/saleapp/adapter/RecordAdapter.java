/*
 * Feeds a list view with coupon records, one row per CouponRecord showing a 1-based row number,
 * member name, code, issue date and the given and offset counts. The list arrives through the
 * two-argument constructor or setData, and refreshData and addCouponRecord append further records
 * and redraw. getView inflates item_record once per recycled row and keeps its six text views in a
 * ViewHolder stored as the row's tag. On every call it rebinds those views from the record at that
 * position.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.CouponRecord;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 消费卷记录适配器
 */
public class RecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CouponRecord> couponRecord;

	private class ViewHolder {
		TextView tvCouponrecordId;// 序号
		TextView tvMemberUsername;// 消费会员名
		TextView tvRemark;// 编码
		TextView tvCreatetime;// 赠送时间
		TextView tvFreecount;// 赠送数量
		TextView tvSubcount;// 冲抵数量
	}

	/**
	 * Leaves couponRecord null, so setData must run before the list view calls getCount and before
	 * either append method is used.
	 */
	public RecordAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	public RecordAdapter(LayoutInflater inflater, List<CouponRecord> couponRecord) {
		this.inflater = inflater;
		if(couponRecord != null){
			this.couponRecord = couponRecord;
		}else {
			this.couponRecord = new ArrayList<CouponRecord>();
		}
	}

	/**
	 * Replaces the list without asking for a redraw, so the caller must notify. A null argument
	 * becomes an empty list, so getCount returns 0 instead of failing.
	 */
	public void setData(List<CouponRecord> couponRecord) {
		if(couponRecord != null){
			this.couponRecord = couponRecord;
		}else {
			this.couponRecord = new ArrayList<CouponRecord>();
		}
	}

	// 刷新
	public void refreshData(List<CouponRecord> couponRecord) {
		// Adds the records to the current list rather than replacing it. A null argument instead
		// drops every row by starting a new empty list, and the view is redrawn either way.
		if (couponRecord == null) {
			this.couponRecord = new ArrayList<CouponRecord>();
		} else {
			this.couponRecord.addAll(couponRecord);
		}
		notifyDataSetChanged();
	}

	// 加载
	public void addCouponRecord(List<CouponRecord> couponRecord) {
		// Behaves exactly like refreshData: non-null records are appended, null empties the list,
		// and the view is redrawn.
		if (couponRecord == null) {
			this.couponRecord = new ArrayList<CouponRecord>();
		}else {
			this.couponRecord.addAll(couponRecord);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return couponRecord.size();
	}

	@Override
	public Object getItem(int position) {
		return couponRecord.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_record, null);
			/** 根据自定义的Item布局加载布局 */
			holder.tvCouponrecordId = (TextView) convertView.findViewById(R.id.tvCouponrecordId);
			holder.tvMemberUsername = (TextView) convertView.findViewById(R.id.tvMemberUsername);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			holder.tvCreatetime = (TextView) convertView.findViewById(R.id.tvCreatetime);
			holder.tvFreecount = (TextView) convertView.findViewById(R.id.tvFreecount);
			holder.tvSubcount = (TextView) convertView.findViewById(R.id.tvSubcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 消费券记录序号
		if (!EmptyUtils.isEmptyString(String.valueOf(position))) {
			// Position is 0-based, so the first row shows "1" and the fifth shows "5".
			holder.tvCouponrecordId.setText(String.valueOf(position+1));
		}
		// 消费会员用户名
		if (!EmptyUtils.isEmptyString(couponRecord.get(position).getMemberusername())) {
			holder.tvMemberUsername.setText(couponRecord.get(position).getMemberusername().toString());
		} else {
			// Set to an empty string explicitly because a recycled row still holds the previous
			// record's text.
			holder.tvMemberUsername.setText("");
		}
		// 消费券编码
		if (!EmptyUtils.isEmptyString(couponRecord.get(position).getCode())) {
			holder.tvRemark.setText(couponRecord.get(position).getCode());
		} else {
			holder.tvRemark.setText("");
		}
		// 赠送时间
		if (!EmptyUtils.isEmptyString(couponRecord.get(position).getCreatetime())) {
			// createtime is held as a string of epoch milliseconds, and java.sql.Date.toString
			// prints only the date as yyyy-mm-dd. A non-numeric string makes Long.parseLong throw
			// NumberFormatException.
			holder.tvCreatetime.setText(new Date(Long.parseLong(couponRecord.get(position).getCreatetime())).toString());
		} else {
			holder.tvCreatetime.setText("");
		}
		// 赠送数量
		if (!EmptyUtils.isEmptyString(couponRecord.get(position).getFreecount())) {
			holder.tvFreecount.setText(couponRecord.get(position).getFreecount());
		} else {
			holder.tvFreecount.setText("");
		}
		// 冲抵数量
		if (!EmptyUtils.isEmptyString(couponRecord.get(position).getSubcount())) {
			holder.tvSubcount.setText(couponRecord.get(position).getSubcount());
		} else {
			holder.tvSubcount.setText("");
		}
		return convertView;
	}

}
