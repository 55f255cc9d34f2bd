/*
 * Stand-in for the PhasedSeekBar library (ademar.phasedseekbar.PhasedSeekBar): a row of positions,
 * each drawn with its adapter drawable (the current one in the selected state). Touching a
 * position makes it the current item.
 */
package ademar.phasedseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PhasedSeekBar extends View {

	private static final int[] STATE_NORMAL = new int[] {};
	private static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };
	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed,
			android.R.attr.state_selected };

	private PhasedAdapter mAdapter;
	private int mCurrentItem;
	private boolean mPressed;

	public PhasedSeekBar(Context context) {
		super(context);
	}

	public PhasedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PhasedAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		requestLayout();
		invalidate();
	}

	public PhasedAdapter getAdapter() {
		return mAdapter;
	}

	/** Makes the given position current. */
	public void setPosition(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		if (position != mCurrentItem) {
			mCurrentItem = position;
			invalidate();
		}
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int positionAt(float x) {
		int count = mAdapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return mCurrentItem;
		}
		int position = (int) ((x - getPaddingLeft()) * count / width);
		return Math.max(0, Math.min(position, count - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int itemWidth = 0;
		int itemHeight = 0;
		for (int i = 0; i < count; i++) {
			Drawable d = mAdapter.getItem(i);
			itemWidth = Math.max(itemWidth, d.getIntrinsicWidth());
			itemHeight = Math.max(itemHeight, d.getIntrinsicHeight());
		}
		int w = getPaddingLeft() + getPaddingRight() + itemWidth * count;
		int h = getPaddingTop() + getPaddingBottom() + itemHeight;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		for (int i = 0; i < count; i++) {
			Drawable d = mAdapter.getItem(i);
			int slotLeft = left + width * i / count;
			int slotRight = left + width * (i + 1) / count;
			int dw = Math.min(d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : slotRight - slotLeft,
					slotRight - slotLeft);
			int dh = Math.min(d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : height, height);
			int x = (slotLeft + slotRight - dw) / 2;
			int y = top + (height - dh) / 2;
			d.setState(i == mCurrentItem ? (mPressed ? STATE_PRESSED : STATE_SELECTED) : STATE_NORMAL);
			d.setBounds(x, y, x + dw, y + dh);
			d.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mPressed = true;
			setPosition(positionAt(event.getX()));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			mPressed = false;
			setPosition(positionAt(event.getX()));
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			invalidate();
			return true;
		}
		return false;
	}
}
