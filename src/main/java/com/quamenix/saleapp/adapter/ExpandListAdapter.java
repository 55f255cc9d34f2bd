/*
 * Feeds an expandable list with three fixed groups whose children come from three separate lists.
 * Each setter swaps one list and notifies, and getChildrenCount and getChild pick the list by
 * group position. One child layout serves all groups, and getChildView tells the child's type
 * apart with instanceof.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Category;

import java.util.ArrayList;

/**
 * The search page groups: 0 industries (Category children), 1 areas (Area children) and 2 the
 * search history (String children).
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
	/**
	 * These positions must match the order of GROUP_NAMES, since group views take their title by
	 * position.
	 */
	private static final int GROUP_INDUSTRY = 0;
	private static final int GROUP_AREA = 1;
	private static final int GROUP_HISTORY = 2;

	private static final String[] GROUP_NAMES = { "行业", "地区", "搜索历史" };

	private LayoutInflater inflater;
	private ArrayList<Category> industry = new ArrayList<Category>();
	private ArrayList<Area> areas = new ArrayList<Area>();
	private ArrayList<String> history = new ArrayList<String>();

	public ExpandListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setIndustry(ArrayList<Category> industry) {
		// Keeps the caller's list by reference; null becomes an empty group rather than a failure
		// in getChildrenCount.
		this.industry = industry != null ? industry : new ArrayList<Category>();
		notifyDataSetChanged();
	}

	public void setAreaData(ArrayList<Area> areas) {
		this.areas = areas != null ? areas : new ArrayList<Area>();
		notifyDataSetChanged();
	}

	public void setHistory(ArrayList<String> history) {
		this.history = history != null ? history : new ArrayList<String>();
		notifyDataSetChanged();
	}

	/**
	 * Shows the history list again after the caller changed it; null empties the group.
	 */
	public void refreshHistoryData(ArrayList<String> history) {
		// Goes through setHistory, so the list is stored and the view notified in the same way.
		setHistory(history);
	}

	@Override
	public int getGroupCount() {
		// Always three groups, even when a group has no children.
		return GROUP_NAMES.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The default branch serves the history group and also any position above 2.
		switch (groupPosition) {
		case GROUP_INDUSTRY:
			return industry.size();
		case GROUP_AREA:
			return areas.size();
		default:
			return history.size();
		}
	}

	@Override
	public String getGroup(int groupPosition) {
		// Valid for positions 0 to 2 only; a larger position runs past the array.
		return GROUP_NAMES[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		switch (groupPosition) {
		case GROUP_INDUSTRY:
			return industry.get(childPosition);
		case GROUP_AREA:
			return areas.get(childPosition);
		default:
			return history.get(childPosition);
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so they repeat across groups; hasStableIds returns
		// false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// No holder is kept, so the two views are looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, parent, false);
		}
		TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
		ImageView ivExpanded = (ImageView) convertView.findViewById(R.id.list_group_expanded_image);
		tvType.setText(GROUP_NAMES[groupPosition]);
		// The arrow points up for an open group and down for a closed one.
		ivExpanded.setImageResource(isExpanded ? android.R.drawable.arrow_up_float
				: android.R.drawable.arrow_down_float);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text_child, parent, false);
		}
		TextView tvChild = (TextView) convertView.findViewById(R.id.tv_child);
		// A Category or Area shows its name; anything else is cast to String, which holds for the
		// history group.
		Object child = getChild(groupPosition, childPosition);
		if (child instanceof Category) {
			tvChild.setText(((Category) child).getName());
		} else if (child instanceof Area) {
			tvChild.setText(((Area) child).getName());
		} else {
			tvChild.setText((String) child);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be clicked, in all three groups.
		return true;
	}
}
