/*
 * Forwards every ExpandableListAdapter call to one wrapped adapter, so a list can hold this
 * wrapper while the wrapped adapter still supplies counts, ids, items and views. A DataSetObserver
 * registered in the constructor relays the wrapped adapter's change and invalidation notices to
 * this adapter's own observers. The view-type methods, which ExpandableListAdapter does not
 * declare, are forwarded only when the wrapped adapter is a BaseExpandableListAdapter.
 */
package com.quamenix.saleapp.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * 包装一个 ExpandableListAdapter，供 FloatingGroupExpandableListView 使用：列表和浮动的组标题都从
 * 这里取视图，被包装的适配器数据变化时照样通知列表。
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {
	private final ExpandableListAdapter mWrappedAdapter;

	/**
	 * Without this relay, a list observing only the wrapper would keep showing stale rows after
	 * the wrapped data changed.
	 */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public WrapperExpandableListAdapter(ExpandableListAdapter adapter) {
		mWrappedAdapter = adapter;
		// Registration happens at once and uses the adapter directly, so it must not be null.
		mWrappedAdapter.registerDataSetObserver(mDataSetObserver);
	}

	/**
	 * Lets callers reach the wrapped adapter, for example to change its data; its notices still
	 * reach the list through the observer.
	 */
	public ExpandableListAdapter getWrappedAdapter() {
		return mWrappedAdapter;
	}

	@Override
	public int getGroupCount() {
		return mWrappedAdapter.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrappedAdapter.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrappedAdapter.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrappedAdapter.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrappedAdapter.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Forwarded so id stability matches the adapter that really produces the ids.
		return mWrappedAdapter.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return mWrappedAdapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrappedAdapter.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mWrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEmpty() {
		return mWrappedAdapter.isEmpty();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Forwarded so the wrapped adapter's expand and collapse hooks still run.
		mWrappedAdapter.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mWrappedAdapter.onGroupCollapsed(groupPosition);
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Forwarded rather than inherited so combined ids follow the wrapped adapter's own scheme.
		return mWrappedAdapter.getCombinedChildId(groupId, childId);
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return mWrappedAdapter.getCombinedGroupId(groupId);
	}

	@Override
	public int getGroupTypeCount() {
		// Other adapters get BaseExpandableListAdapter's defaults of one type numbered 0, so all
		// their group rows recycle as a single kind; the child type methods below follow the same
		// rule.
		if (mWrappedAdapter instanceof BaseExpandableListAdapter) {
			return ((BaseExpandableListAdapter) mWrappedAdapter).getGroupTypeCount();
		}
		return super.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		if (mWrappedAdapter instanceof BaseExpandableListAdapter) {
			return ((BaseExpandableListAdapter) mWrappedAdapter).getGroupType(groupPosition);
		}
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		if (mWrappedAdapter instanceof BaseExpandableListAdapter) {
			return ((BaseExpandableListAdapter) mWrappedAdapter).getChildTypeCount();
		}
		return super.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		if (mWrappedAdapter instanceof BaseExpandableListAdapter) {
			return ((BaseExpandableListAdapter) mWrappedAdapter).getChildType(groupPosition, childPosition);
		}
		return super.getChildType(groupPosition, childPosition);
	}
}
