/*
 * Binds a list of categories to grid cells, one icon and name per cell. The constructor takes the
 * list once and no setter replaces it, so a new page needs a new adapter. getView reuses a cell's
 * ViewHolder and fills it from the category at that position.
 */
package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the category grid (shoping_gridview_item cells: icon and name).
 */
public class CategoryAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list show after a
	 * notify.
	 */
	private List<Category> categories;
	private LayoutInflater inflater;

	public CategoryAdapter(Context context, List<Category> categories) {
		this.inflater = LayoutInflater.from(context);
		// A null list gives an empty grid instead of failing in getCount.
		if (categories != null) {
			this.categories = categories;
		} else {
			this.categories = new ArrayList<Category>();
		}
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh cell is inflated and gets a holder; a recycled cell reads the holder back
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoping_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_gv_item_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_gv_item_Name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categories.get(position);
		holder.tvName.setText(category.getName());
		String icon = category.getIcon();
		if (!EmptyUtils.isEmptyString(icon)) {
			// An icon is either an absolute URL or a file name under upload/.
			if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
				icon = Constants.URL + "upload/" + icon;
			}
			ImageLoadUtil.getInstance().loadImage(holder.ivIcon, icon);
		} else {
			// The default image is set here so that a recycled cell does not keep the previous
			// category's icon.
			holder.ivIcon.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
