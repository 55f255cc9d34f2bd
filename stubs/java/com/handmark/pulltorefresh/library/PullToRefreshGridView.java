/*
 * Stand-in for the Android-PullToRefresh library (PullToRefreshGridView): a refreshable grid whose
 * view is the project's JazzyGridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.quamenix.saleapp.widgets.JazzyGridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<JazzyGridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected JazzyGridView createRefreshableView(Context context, AttributeSet attrs) {
		JazzyGridView gv = new JazzyGridView(context, attrs);
		gv.setId(android.R.id.list);
		return gv;
	}
}
