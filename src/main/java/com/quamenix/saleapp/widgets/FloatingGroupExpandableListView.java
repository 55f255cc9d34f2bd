/*
 * An ExpandableListView that, after each normal draw, finds the expanded group owning the first
 * visible row. It gets a separate header view for that group from the adapter, measures and lays
 * it out, and paints it over the top edge, shifted up once the next group's header reaches it.
 * Gestures that start inside the painted header are captured, and a release inside it acts as a
 * group click. The floating view is reused across frames while its view type stays the same.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.quamenix.saleapp.adapter.WrapperExpandableListAdapter;

/**
 * 组标题悬浮的 ExpandableListView：某个展开的组滚到顶部以上时，它的组标题浮在列表顶端，直到下一组的
 * 标题把它推上去。点击浮动的标题与点击组标题相同（默认收起该组）。
 * 
 * 适配器用 WrapperExpandableListAdapter；传入别的适配器时自动包一层。
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
	/**
	 * Kept so the same wrapped adapter supplies getGroupType, getGroupView and getGroupId for the
	 * floating header.
	 */
	private WrapperExpandableListAdapter mAdapter;
	/**
	 * Stored here because clickFloatingGroup must call the listener directly, outside the base
	 * class's click handling.
	 */
	private OnGroupClickListener mOnGroupClickListener;

	private View mFloatingGroupView;
	private int mFloatingGroupViewType = -1;
	private int mFloatingGroupPosition = -1;
	private final Rect mFloatingGroupRect = new Rect();
	private boolean mTouchOnFloatingGroup = false;

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (adapter == null || adapter instanceof WrapperExpandableListAdapter) {
			mAdapter = (WrapperExpandableListAdapter) adapter;
		} else {
			mAdapter = new WrapperExpandableListAdapter(adapter);
		}
		// Reset because the cached floating view came from the old adapter and must not be handed
		// to the new one as a convertView.
		mFloatingGroupView = null;
		mFloatingGroupViewType = -1;
		mFloatingGroupPosition = -1;
		super.setAdapter(mAdapter);
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		mOnGroupClickListener = onGroupClickListener;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	/**
	 * 正浮在顶端的组，没有时为 -1。
	 */
	public int getFloatingGroupPosition() {
		return mFloatingGroupPosition;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painting after super puts the header above the rows. Recomputing it on every draw keeps
		// its position in step with each scroll frame.
		super.dispatchDraw(canvas);
		updateFloatingGroup();
		if (mFloatingGroupPosition >= 0) {
			int saveCount = canvas.save();
			// The clip keeps a header that has been pushed upward from painting over the top
			// padding.
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
					- getPaddingBottom());
			canvas.translate(mFloatingGroupRect.left, mFloatingGroupRect.top);
			mFloatingGroupView.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}

	/**
	 * 按第一条可见项找出要浮动的组，取得并测量它的组标题，算出位置（被下一组标题顶上去时向上偏移）。
	 */
	private void updateFloatingGroup() {
		mFloatingGroupPosition = -1;
		if (mAdapter == null || getChildCount() == 0) {
			return;
		}
		int firstVisible = getFirstVisiblePosition();
		long packed = getExpandableListPosition(firstVisible);
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int group = getPackedPositionGroup(packed);
		// A collapsed group has no child rows below its header, so nothing floats for it.
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		// 组标题本身完整地在顶端时不用浮动
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP
				&& getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}

		int viewType = mAdapter.getGroupType(group);
		// Offers the previous floating view as convertView only when the view types match,
		// following the adapter's recycling contract.
		View convertView = viewType == mFloatingGroupViewType ? mFloatingGroupView : null;
		View groupView = mAdapter.getGroupView(group, true, convertView, this);
		if (groupView == null || groupView.getParent() != null) {
			// 适配器返回了列表里正在用的视图，不能再拿来浮动
			return;
		}
		mFloatingGroupView = groupView;
		mFloatingGroupViewType = viewType;

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int heightSpec;
		ViewGroup.LayoutParams lp = groupView.getLayoutParams();
		// A positive fixed layout height is used exactly. Otherwise the header is measured at its
		// natural height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		groupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = groupView.getMeasuredHeight();
		groupView.layout(0, 0, width, height);

		int top = getPaddingTop();
		if (group + 1 < mAdapter.getGroupCount()) {
			int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
			// Converts the next group's flat position into a child index relative to the first
			// visible row, and it counts only when that header is on screen.
			int index = nextFlat - firstVisible;
			if (index >= 0 && index < getChildCount()) {
				int nextTop = getChildAt(index).getTop();
				// Push-up example: with height 60, top padding 0 and the next header at top 40,
				// top becomes -20, so 20 px of the floating header slide out of view.
				if (nextTop < top + height) {
					top = nextTop - height;
				}
			}
		}
		mFloatingGroupRect.set(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
		mFloatingGroupPosition = group;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		boolean inside = mFloatingGroupPosition >= 0
				&& mFloatingGroupRect.contains((int) ev.getX(), (int) ev.getY());
		if (action == MotionEvent.ACTION_DOWN) {
			// Capture is decided only on ACTION_DOWN, so a gesture that starts on the rows and
			// slides over the header stays with the list, and the reverse also holds.
			mTouchOnFloatingGroup = inside;
		}
		if (!mTouchOnFloatingGroup) {
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP) {
			mTouchOnFloatingGroup = false;
			if (inside) {
				clickFloatingGroup();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			mTouchOnFloatingGroup = false;
		}
		// Consuming every event of a captured gesture keeps the rows beneath the header from
		// scrolling or receiving clicks.
		return true;
	}

	/**
	 * 与点击组标题相同：先交给 OnGroupClickListener，它不处理时收起该组并让它回到顶端。
	 */
	private void clickFloatingGroup() {
		int group = mFloatingGroupPosition;
		playSoundEffect(SoundEffectConstants.CLICK);
		long id = mAdapter.getGroupId(group);
		if (mOnGroupClickListener != null
				&& mOnGroupClickListener.onGroupClick(this, mFloatingGroupView, group, id)) {
			return;
		}
		collapseGroup(group);
		// setSelectedGroup scrolls the list so the just-collapsed group's header sits at the top.
		setSelectedGroup(group);
	}
}
