/*
 * A GridView that installs its own scroll listener when constructed and remembers the last visible
 * range of positions. On each scroll it rotates only the cells that lie outside that range into
 * place. A listener passed to setOnScrollListener is stored and forwarded from the internal
 * listener, so setting one never removes the animation. The effect number is read each time a cell
 * is animated, so a change applies to the next cells that appear.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 带滚动动画的 GridView：新滚进屏幕的格子按所选特效（setTransitionEffect）进场。
 * 
 * 特效编号为 ProductActivity 设置和保存的值：0 无，5 翻转，8 螺旋。
 */
public class JazzyGridView extends GridView {
	public static final int STANDARD = 0;
	public static final int FLIP = 5;
	public static final int HELIX = 8;

	/**
	 * Length of each cell's animation in milliseconds.
	 */
	private static final int DURATION = 600;

	private int mTransitionEffect = STANDARD;
	private OnScrollListener mAdditionalOnScrollListener;
	/**
	 * These hold -1 until a scroll callback reports at least one visible cell, which keeps the
	 * first layout from animating anything.
	 */
	private int mFirstVisibleItem = -1;
	private int mLastVisibleItem = -1;

	public JazzyGridView(Context context) {
		super(context);
		init();
	}

	public JazzyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JazzyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls super because the overridden setOnScrollListener only stores a listener and would
		// never install this internal one.
		super.setOnScrollListener(mScrollListener);
	}

	/**
	 * 调用者自己的滚动监听照常收到回调，动画由内部监听完成。
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mAdditionalOnScrollListener = l;
	}

	public void setTransitionEffect(int transitionEffect) {
		mTransitionEffect = transitionEffect;
	}

	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mAdditionalOnScrollListener != null) {
				mAdditionalOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// For example, first visible 6 with 9 visible gives last 14.
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			// 只给新出现的格子加动画：第一次布局的格子不动
			if (mFirstVisibleItem != -1 && mLastVisibleItem != -1 && visibleItemCount > 0) {
				// Scrolling up: with the previous range 6..14 and a new first of 3, this animates
				// 5, 4 and 3 in that order.
				while (firstVisibleItem < mFirstVisibleItem) {
					mFirstVisibleItem--;
					animateItem(mFirstVisibleItem, firstVisibleItem, false);
				}
				// Scrolling down: with a previous last of 14 and a new last of 17, this animates
				// 15, 16 and 17.
				while (lastVisibleItem > mLastVisibleItem) {
					mLastVisibleItem++;
					animateItem(mLastVisibleItem, firstVisibleItem, true);
				}
			}
			// A callback with no visible cells keeps the old range, so the next real callback is
			// compared against the last real range.
			if (visibleItemCount > 0) {
				mFirstVisibleItem = firstVisibleItem;
				mLastVisibleItem = lastVisibleItem;
			}
			if (mAdditionalOnScrollListener != null) {
				mAdditionalOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	private void animateItem(int position, int firstVisibleItem, boolean scrollingDown) {
		// Child indexes count from the first visible position, so position 15 with first 6 is
		// child 9. A missing child is skipped.
		View item = getChildAt(position - firstVisibleItem);
		if (item == null || mTransitionEffect == STANDARD) {
			return;
		}
		int dir = scrollingDown ? 1 : -1;
		// Stops an animation still running on this cell before the starting rotation is reset.
		item.animate().cancel();
		item.setPivotX(item.getWidth() / 2f);
		item.setPivotY(item.getHeight() / 2f);
		ViewPropertyAnimator anim = item.animate().setDuration(DURATION);
		switch (mTransitionEffect) {
		case FLIP:
			// The cell starts tilted 90 degrees about its horizontal axis: -90 when scrolling
			// down, +90 when scrolling up. It then turns back to flat.
			item.setRotationX(-90 * dir);
			anim.rotationX(0);
			break;
		case HELIX:
			// The cell starts turned 180 degrees about its vertical axis, with the sign set by
			// direction, and spins back to 0.
			item.setRotationY(180 * dir);
			anim.rotationY(0);
			break;
		default:
			// For an unknown effect number the pivots are set but no rotation is applied and the
			// animator is never started.
			return;
		}
		anim.start();
	}
}
