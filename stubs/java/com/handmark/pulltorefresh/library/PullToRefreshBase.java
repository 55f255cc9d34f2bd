/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase):
 * a vertical container hosting a refreshable view. A vertical drag that starts while the view is at
 * its top (or bottom) and goes past a threshold calls the refresh listener allowed by the Mode;
 * onRefreshComplete() ends the refreshing state.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled. */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called for a pull from either end. */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end that was pulled. */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static final float FRICTION = 2.0f;
	static final int PULL_THRESHOLD_DP = 40;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final TextView mHeaderLayout;
	private final TextView mFooterLayout;
	private final int mTouchSlop;
	private final int mThreshold;

	private boolean mIsBeingDragged;
	private float mInitialY;
	private float mLastY;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
				getResources().getDisplayMetrics());

		mHeaderLayout = createLoadingLayout(context);
		mFooterLayout = createLoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	private TextView createLoadingLayout(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	/** Builds the view that is refreshed. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (!mRefreshing) {
				mCurrentMode = mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			}
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing state at the start and calls the listener, as a pull down would. */
	public final void setRefreshing() {
		if (!mRefreshing && mMode.permitsPullToRefresh()) {
			mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			startRefreshing();
		}
	}

	/** Ends the refreshing state. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mIsBeingDragged = false;
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	private void startRefreshing() {
		mRefreshing = true;
		TextView layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.setText("正在载入...");
		layout.setVisibility(View.VISIBLE);
		(mCurrentMode == Mode.PULL_FROM_START ? mFooterLayout : mHeaderLayout).setVisibility(View.GONE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isReadyForPull() {
		return (mMode.showHeaderLoadingLayout() && isReadyForPullStart())
				|| (mMode.showFooterLoadingLayout() && isReadyForPullEnd());
	}

	/** Starts a drag when the move goes past the slop toward an end that is ready. */
	private boolean checkStartDrag(float y) {
		float dy = y - mLastY;
		if (Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
		} else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
		} else {
			return false;
		}
		mLastY = y;
		mIsBeingDragged = true;
		return true;
	}

	private void pullEvent(float y) {
		mLastY = y;
		float distance = (mCurrentMode == Mode.PULL_FROM_START ? y - mInitialY : mInitialY - y) / FRICTION;
		TextView layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		if (distance <= 0) {
			layout.setVisibility(View.GONE);
			return;
		}
		if (distance >= mThreshold) {
			layout.setText("松开后刷新");
		} else {
			layout.setText(mCurrentMode == Mode.PULL_FROM_START ? "下拉刷新" : "上拉加载更多");
		}
		layout.setVisibility(View.VISIBLE);
	}

	private void releaseEvent(float y) {
		mIsBeingDragged = false;
		float distance = (mCurrentMode == Mode.PULL_FROM_START ? y - mInitialY : mInitialY - y) / FRICTION;
		if (distance >= mThreshold) {
			startRefreshing();
		} else {
			mHeaderLayout.setVisibility(View.GONE);
			mFooterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Watches every gesture before the children see it: once a move goes toward an end that is
	 * ready and allowed, the children get a cancel and the gesture becomes a pull.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh() || mRefreshing) {
			mIsBeingDragged = false;
			return super.dispatchTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mIsBeingDragged = false;
			mInitialY = mLastY = event.getY();
			// a pull may start even when no child takes the touch (an empty list)
			return super.dispatchTouchEvent(event) | isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				if (!checkStartDrag(event.getY())) {
					return super.dispatchTouchEvent(event);
				}
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			pullEvent(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				releaseEvent(event.getY());
				return true;
			}
			return super.dispatchTouchEvent(event);
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				mHeaderLayout.setVisibility(View.GONE);
				mFooterLayout.setVisibility(View.GONE);
				return true;
			}
			return super.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
