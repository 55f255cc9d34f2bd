/*
 * Builds its children in code: the inflated tab strip, a separator line, and a ViewPager that
 * takes the remaining height. setupLayout rebuilds the tabs and installs a fresh adapter over the
 * given page list. The selected tab's colour and underline follow both tab clicks, through
 * setCurrentItem, and swipes, through onPageSelected. Tabs and pages are matched by index only.
 */
package com.quamenix.saleapp.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.saleapp.R;

import java.util.ArrayList;

/**
 * 顶部标签 + 下方可左右滑动的页面（tab_indicator_layout）。
 * 
 * setupLayout(titles, pages) 为每个标题建一个标签（tab_indicator_item），第 i 个标签对应第 i 页；
 * 点击标签切换到该页，滑动页面时选中的标签跟着变。
 */
public class ViewPagerIndicatorView extends LinearLayout {
	/**
	 * ARGB colours for the selected tab and the other tabs.
	 */
	private static final int COLOR_SELECTED = 0xFFD9393E;
	private static final int COLOR_NORMAL = 0xFF666666;

	private LinearLayout tabHost;
	private ViewPager viewPager;
	private final ArrayList<View> tabs = new ArrayList<View>();
	/**
	 * Replaced by setupLayout. The adapter reads this field on every call, so it always uses the
	 * latest list.
	 */
	private ArrayList<View> pages = new ArrayList<View>();

	public ViewPagerIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tab_indicator_layout, this, true);
		tabHost = (LinearLayout) findViewById(R.id.tab_host);
		inflater.inflate(R.layout.tab_indicator_line, this, true);
		viewPager = new ViewPager(context);
		// Gives the pager a unique id, which saving and restoring view state is keyed on.
		viewPager.setId(View.generateViewId());
		// Zero height with weight 1 fills whatever height is left below the tab strip and the
		// line.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public void setupLayout(ArrayList<String> titles, ArrayList<View> pages) {
		this.pages = pages;
		// Both are cleared so repeated setup calls do not stack old tabs.
		tabHost.removeAllViews();
		tabs.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < titles.size(); i++) {
			View tab = inflater.inflate(R.layout.tab_indicator_item, tabHost, false);
			((TextView) tab.findViewById(R.id.indicator_text)).setText(titles.get(i));
			// Each tab's listener captures its own index.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits the width equally; for example, 3 tabs in 720 px get
			// 240 px each.
			tabHost.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabs.add(tab);
		}
		viewPager.setAdapter(new PagesAdapter());
		// The pager may already be at 0 and then report no page change, so the tab is selected
		// explicitly below.
		viewPager.setCurrentItem(0);
		selectTab(0);
	}

	public int getCurrentItem() {
		return viewPager.getCurrentItem();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			View tab = tabs.get(i);
			// For example, with position 2 of 4, tab 2 turns red with a visible underline. The
			// others turn grey with their underline invisible but still taking space.
			boolean selected = i == position;
			((TextView) tab.findViewById(R.id.indicator_text)).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.findViewById(R.id.bottom_line).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A null list means no pages.
			return pages == null ? 0 : pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page views themselves serve as the adapter's keys.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// A page may still be attached from an earlier adapter. It is detached first because a
			// view can have only one parent.
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
