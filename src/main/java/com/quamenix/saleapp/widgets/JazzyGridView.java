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
 * 特效编号与 ProductActivity 保存的值一致：0 无，1 放大，2 卡片，3 卷曲，4 波浪，5 翻转，6 飞入，
 * 7 反向飞入，8 螺旋，9 扇形，10 倾斜，11 拉链，12 淡入，13 旋转，14 滑入。
 */
public class JazzyGridView extends GridView {
	public static final int STANDARD = 0;
	public static final int GROW = 1;
	public static final int CARDS = 2;
	public static final int CURL = 3;
	public static final int WAVE = 4;
	public static final int FLIP = 5;
	public static final int FLY = 6;
	public static final int REVERSE_FLY = 7;
	public static final int HELIX = 8;
	public static final int FAN = 9;
	public static final int TILT = 10;
	public static final int ZIPPER = 11;
	public static final int FADE = 12;
	public static final int TWIRL = 13;
	public static final int SLIDE_IN = 14;

	private static final int DURATION = 600;

	private int mTransitionEffect = STANDARD;
	private OnScrollListener mAdditionalOnScrollListener;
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

	public int getTransitionEffect() {
		return mTransitionEffect;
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
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			// 只给新出现的格子加动画：第一次布局的格子不动
			if (mFirstVisibleItem != -1 && mLastVisibleItem != -1 && visibleItemCount > 0) {
				while (firstVisibleItem < mFirstVisibleItem) {
					mFirstVisibleItem--;
					animateItem(mFirstVisibleItem, firstVisibleItem, false);
				}
				while (lastVisibleItem > mLastVisibleItem) {
					mLastVisibleItem++;
					animateItem(mLastVisibleItem, firstVisibleItem, true);
				}
			}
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
		View item = getChildAt(position - firstVisibleItem);
		if (item == null || mTransitionEffect == STANDARD) {
			return;
		}
		int dir = scrollingDown ? 1 : -1;
		int width = item.getWidth();
		int height = item.getHeight();
		item.animate().cancel();
		item.setPivotX(width / 2f);
		item.setPivotY(height / 2f);
		ViewPropertyAnimator anim = item.animate().setDuration(DURATION);
		switch (mTransitionEffect) {
		case GROW:
			item.setScaleX(0.01f);
			item.setScaleY(0.01f);
			anim.scaleX(1f).scaleY(1f);
			break;
		case CARDS:
			item.setPivotY(scrollingDown ? 0 : height);
			item.setRotationX(90 * dir);
			item.setTranslationY(height * dir);
			anim.rotationX(0).translationY(0);
			break;
		case CURL:
			item.setPivotX(0);
			item.setRotationY(90);
			anim.rotationY(0);
			break;
		case WAVE:
			item.setTranslationX(-width);
			anim.translationX(0);
			break;
		case FLIP:
			item.setRotationX(-90 * dir);
			anim.rotationX(0);
			break;
		case FLY:
			item.setPivotY(scrollingDown ? 0 : height);
			item.setRotationX(-135 * dir);
			item.setTranslationY(height * 2 * dir);
			anim.rotationX(0).translationY(0);
			break;
		case REVERSE_FLY:
			item.setPivotY(scrollingDown ? 0 : height);
			item.setRotationX(135 * dir);
			item.setTranslationY(-height * 2 * dir);
			anim.rotationX(0).translationY(0);
			break;
		case HELIX:
			item.setRotationY(180 * dir);
			anim.rotationY(0);
			break;
		case FAN:
			item.setPivotX(0);
			item.setPivotY(0);
			item.setRotation(70 * dir);
			anim.rotation(0);
			break;
		case TILT:
			item.setScaleX(0.7f);
			item.setScaleY(0.55f);
			item.setTranslationY(height / 2f * dir);
			anim.scaleX(1f).scaleY(1f).translationY(0);
			break;
		case ZIPPER:
			boolean even = position % 2 == 0;
			item.setTranslationX((even ? -1 : 1) * width);
			anim.translationX(0);
			break;
		case FADE:
			item.setAlpha(0f);
			anim.alpha(1f);
			break;
		case TWIRL:
			item.setRotationX(80 * dir);
			item.setRotationY(-20 * dir);
			item.setRotation(30 * dir);
			anim.rotationX(0).rotationY(0).rotation(0);
			break;
		case SLIDE_IN:
			item.setTranslationY(height / 2f * dir);
			anim.translationY(0);
			break;
		default:
			return;
		}
		anim.start();
	}
}
