/*
 * Handles a height that is not fixed in three passes. First the ViewPager measures normally. Then
 * each attached child is measured again at the pager's inner width with unbounded height. Finally
 * the pager is measured once more with the tallest result as an exact height. Only pages currently
 * attached as children count, so pages not yet created do not affect the height.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容变化的 ViewPager：高度不是固定值时，取最高一页的高度（加上内边距）。
 */
public class WrapContentHeightViewPager extends ViewPager {

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// 先让 ViewPager 按原规格测量一次，它在测量时才把当前页附近的页面加进来
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Inner width; the max with 0 below keeps padding wider than the spec from going
			// negative.
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			// An unspecified width stays unspecified; any other mode becomes an exact inner width.
			int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0),
					MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED
							: MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Zero with UNSPECIFIED lets each child report its natural height.
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// For example, a tallest child of 300 px with 8 px top and bottom padding gives 316.
			height += getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				// An AT_MOST limit caps the result, so a limit of 250 turns 316 into 250.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// Turned into an exact spec so the final measure below uses this height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
