/*
 * Shows every Area in a single list row that contains a GridView, and hands the whole list to
 * GridViewAdapter. Because getCount is fixed at 1 and getItem returns null, the outer list never
 * indexes areas itself.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Area;

import java.util.ArrayList;

public class AreaAdapter extends BaseAdapter {
	private ArrayList<Area> areas;
	private LayoutInflater inflater;

	/**
	 * Leaves areas null until setData supplies a list.
	 */
	public AreaAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public AreaAdapter(Context context, ArrayList<Area> areas) {
		inflater = LayoutInflater.from(context);
		if (areas != null) {
			this.areas = areas;
		} else {
			this.areas = new ArrayList<Area>();
		}
	}

	/**
	 * 为areas赋值
	 * 
	 * @param areas
	 */
	public void setData(ArrayList<Area> areas) {
		if (areas != null) {
			this.areas = areas;
		} else {
			this.areas = new ArrayList<Area>();
		}
	}

	@Override
	public int getCount() {
		// Always one row, whatever the size of areas, including an empty list.
		return 1;
	}

	@Override
	public Area getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call inflates a new row and builds a new GridViewAdapter
		// over the current areas.
		View v=inflater.inflate(R.layout.item_grird, null);
		GridView gird=(GridView)v.findViewById(R.id.gridview);
		GridViewAdapter gridviewadapter=new GridViewAdapter(inflater, areas);
		gird.setAdapter(gridviewadapter);
		return v;
	}

}
