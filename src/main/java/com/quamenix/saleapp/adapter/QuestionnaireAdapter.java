/*
 * Backs a list of questionnaires. Each row shows the name of one Quespaper from the list passed to
 * the constructor, and a view holder keeps the title view so reused rows skip the findViewById
 * lookup.
 */
package com.quamenix.saleapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Quespaper;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	List<Quespaper> list_paper;
	RelativeLayout test_look_lay;
	Button test_btn_write, test_btn_look;

	AlertDialog dialog;
	Gson gson;

	TextView test_finish_count;
	List<Quespaper> all_list_paper;

	/**
	 * The list is stored as given, not copied, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public QuestionnaireAdapter(Context context, List<Quespaper> list_paper) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.list_paper = list_paper;
		gson = new Gson();
		all_list_paper = new ArrayList<Quespaper>();
		all_list_paper.clear();
	}

	@Override
	public int getCount() {
		return list_paper.size();
	}

	@Override
	public Quespaper getItem(int position) {
		return list_paper.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Quespaper paper = list_paper.get(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.questionnaire_item, parent,
					false);
			viewHolder.testTitle = (TextView) convertView
					.findViewById(R.id.test_item_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The name is set on every bind, new or reused, so a recycled row never keeps an old
		// paper's title.
		viewHolder.testTitle.setText(paper.getPapername());
		return convertView;
	}

	class ViewHolder {
		private TextView testTitle;
	}
}
