/*
 * Shows Advertorderdetail entries as rows with a title, description and date, using the item_sub
 * layout. The list is supplied at construction, replaced by setPub or extended by addPub. Each of
 * those changes calls notifyDataSetChanged so the attached view redraws.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Advertorderdetail;

import java.util.ArrayList;

public class SubAdapter extends BaseAdapter {
	private ArrayList<Advertorderdetail> pubs;
	private LayoutInflater inflater;

	/**
	 * This constructor leaves the list null, so setPub or addPub must supply one before the view
	 * asks for getCount.
	 */
	public SubAdapter(Context cxt) {
		inflater = LayoutInflater.from(cxt);
	}

	public SubAdapter(Context cxt, ArrayList<Advertorderdetail> datas) {
		inflater = LayoutInflater.from(cxt);
		// A null argument becomes an empty list, so getCount then returns 0 instead of failing.
		if (datas != null) {
			pubs = datas;
		} else {
			pubs = new ArrayList<Advertorderdetail>();
		}
	}

	/**
	 * The list is replaced by reference, so later outside changes to the passed list appear after
	 * the next notify.
	 */
	public void setPub(ArrayList<Advertorderdetail> datas) {
		if (datas != null) {
			pubs = datas;
		} else {
			pubs = new ArrayList<Advertorderdetail>();
		}
		notifyDataSetChanged();
	}

	public void addPub(ArrayList<Advertorderdetail> datas) {
		// The list is created on first use, so addPub also works after the one-argument
		// constructor.
		if (pubs == null) {
			pubs = new ArrayList<Advertorderdetail>();
		}
		pubs.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pubs.size();
	}

	@Override
	public Advertorderdetail getItem(int position) {
		return pubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_sub, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDes = (TextView) convertView
					.findViewById(R.id.tv_describle);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Advertorderdetail pub = getItem(position);
		holder.tvTitle.setText(pub.getTitle());
		holder.tvDes.setText(pub.getDescribe());
		holder.tvDate.setText(pub.getDate());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle, tvDes, tvDate;
	}
}
