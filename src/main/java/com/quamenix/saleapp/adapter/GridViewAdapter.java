package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Area;

import java.util.ArrayList;

/**
 * The area grid (area_item cells). The selected area is shown in its selected state.
 */
public class GridViewAdapter extends BaseAdapter {
	private ArrayList<Area> areas;
	private LayoutInflater inflater;
	private int selectItem = -1;

	public GridViewAdapter(Context context, ArrayList<Area> areas) {
		this(LayoutInflater.from(context), areas);
	}

	public GridViewAdapter(LayoutInflater inflater, ArrayList<Area> areas) {
		this.inflater = inflater;
		// Offline the areas may not be loaded yet; a null list shows an empty grid.
		if (areas != null) {
			this.areas = areas;
		} else {
			this.areas = new ArrayList<Area>();
		}
	}

	public void setData(ArrayList<Area> areas) {
		if (areas != null) {
			this.areas = areas;
		} else {
			this.areas = new ArrayList<Area>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the area at this position as the chosen one.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Area getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_item, parent, false);
			tvName = (TextView) convertView.findViewById(R.id.area_name);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		Area area = areas.get(position);
		tvName.setText(area == null ? "" : area.getName());
		tvName.setSelected(position == selectItem);
		return convertView;
	}
}
