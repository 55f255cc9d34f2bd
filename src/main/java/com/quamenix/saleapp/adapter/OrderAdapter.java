package com.quamenix.saleapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Order;

import java.util.ArrayList;

/**
 * The member's reservations of one status tab (item_order rows).
 */
public class OrderAdapter extends BaseAdapter {
	private ArrayList<Order> orders = new ArrayList<Order>();
	private LayoutInflater inflater;
	private Context context;

	public OrderAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends a page of orders. The rows are copied, because the caller reuses its list for the
	 * next page.
	 */
	public void addOrders(ArrayList<Order> list) {
		if (list != null) {
			orders.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Empties the list, before a reload from the first page.
	 */
	public void clear() {
		orders.clear();
		notifyDataSetChanged();
	}

	/**
	 * Adds one order that was cancelled on another tab.
	 */
	public void addCancelOrder(Order order) {
		if (order != null) {
			orders.add(0, order);
		}
		notifyDataSetChanged();
	}

	/**
	 * Takes out the order at the position (a cancelled one leaves its tab); the caller notifies.
	 */
	public Order removeOrder(int position) {
		return orders.remove(position);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Order getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_order, parent, false);
			holder = new ViewHolder();
			holder.tvId = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tv_order_shop_name);
			holder.tvBuyer = (TextView) convertView.findViewById(R.id.tv_order_buyer);
			holder.tvTelephone = (TextView) convertView.findViewById(R.id.tv_order_telephone);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_order_date);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_order_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order order = orders.get(position);
		holder.tvId.setText(context.getString(R.string.order_num) + order.getOrderNo());
		holder.tvShopName.setText(context.getString(R.string.order_shopname) + order.getShopName());
		holder.tvBuyer.setText(context.getString(R.string.order_linkman) + order.getLinkman());
		holder.tvTelephone.setText(context.getString(R.string.order_telephone) + order.getPhone());
		holder.tvDate.setText(context.getString(R.string.order_date) + order.getCreatetime());
		holder.tvRemark.setText(context.getString(R.string.order_remark) + order.getRemark());
		return convertView;
	}

	private class ViewHolder {
		TextView tvId, tvShopName, tvBuyer, tvTelephone, tvDate, tvRemark;
	}
}
