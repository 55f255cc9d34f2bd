/*
 * Lists the member's messages. setData replaces the rows, addNotice appends a page. getView reuses
 * a row's ViewHolder, sets type label, content and date, and shows the unread mark by status.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Notice;

import java.util.ArrayList;

/**
 * The member's messages (item_notice rows). A message with status 0 carries the unread mark.
 */
public class NoticeAdapter extends BaseAdapter {
	/**
	 * Starts empty so the list can bind before any data arrives.
	 */
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private LayoutInflater inflater;

	public NoticeAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows; null empties the list.
	 */
	public void setData(ArrayList<Notice> list) {
		// A fresh list each time, so the caller's list is copied and later appends never change
		// it.
		notices = new ArrayList<Notice>();
		if (list != null) {
			notices.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of messages.
	 */
	public void addNotice(ArrayList<Notice> list) {
		// A null page adds nothing but still triggers a refresh.
		if (list != null) {
			notices.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Notice getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notice, parent, false);
			holder = new ViewHolder();
			// The label goes into the tv_type view of item_notice.
			holder.tvLabel = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice notice = notices.get(position);
		holder.tvLabel.setText(notice.getLabel());
		holder.tvContent.setText(notice.getContent());
		holder.tvDate.setText(notice.getCreatetime());
		// Only status 0 shows the mark; any other value sets GONE, which also clears a mark left
		// on a recycled row.
		holder.tvUnread.setVisibility(notice.getStatus() == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView tvLabel, tvContent, tvDate, tvUnread;
	}
}
