/*
 * Shows a shop's comments in a list and grows by whole pages through addComment. getView reuses a
 * row's ViewHolder, sets name, rating, date and content, and shows the remark line only when a
 * remark exists.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Comment;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;

/**
 * A shop's comments (item_command rows: member, stars, date, content and remark).
 */
public class CommentAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so addComment also appends into the list the caller
	 * passed in.
	 */
	private ArrayList<Comment> comments;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, ArrayList<Comment> comments) {
		this.inflater = LayoutInflater.from(context);
		if (comments != null) {
			this.comments = comments;
		} else {
			// With no list given, the adapter starts empty and addComment fills it.
			this.comments = new ArrayList<Comment>();
		}
	}

	/**
	 * Appends a page of comments.
	 */
	public void addComment(ArrayList<Comment> list) {
		// A null page adds nothing but still triggers a refresh.
		if (list != null) {
			comments.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Comment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_command, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rbLevel = (RatingBar) convertView.findViewById(R.id.rb_level);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.tvName.setText(comment.getName());
		// The score goes straight to the RatingBar; no rounding or range check is done here.
		holder.rbLevel.setRating(comment.getScore());
		holder.tvDate.setText(comment.getCreatetime());
		holder.tvContent.setText(comment.getContent());
		// Hiding the remark when empty, and setting VISIBLE again otherwise, matters because a
		// recycled row may still be hidden from an earlier comment.
		if (EmptyUtils.isEmptyString(comment.getRemark())) {
			holder.tvRemark.setVisibility(View.GONE);
		} else {
			holder.tvRemark.setText(comment.getRemark());
			holder.tvRemark.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvDate, tvContent, tvRemark;
		RatingBar rbLevel;
	}
}
