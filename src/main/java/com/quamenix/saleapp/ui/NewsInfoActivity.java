/*
 * Builds a tab strip and a swipeable set of pages for the news categories passed in under
 * "NewsClassesKey". Tabs and NewsFragment pages are made from the same simpleDataList in the same
 * order, so tab index i, tab view id i and pager position i all refer to one category. Tapping a
 * tab moves the pager, and a page change calls selectTag, which scrolls the matching tab to the
 * middle of the strip and leaves it as the only selected tab. The list must be filled before
 * initView and initFragment run, because both size their loops by it.
 */
package com.quamenix.saleapp.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.NewsFragmentPagerAdapter;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.fragments.BaseFragmentActivity;
import com.quamenix.saleapp.fragments.NewsFragment;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻资讯组
 *
 */
public class NewsInfoActivity extends BaseFragmentActivity {
	private ViewPager mViewPager;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private TextView titleMenuTextView;

	/**
	 * One fifth of the screen width in pixels, for example 1080 / 5 = 216.
	 */
	private int mItemWidth = 0;
	private int mScreenWidth = 0;
	/**
	 * Index of the selected tab; initView selects the tab with this index when it builds the
	 * strip, and selectTag updates it.
	 */
	private int columnSelectIndex = 0;
	private List<NewsClasses> simpleDataList = new ArrayList<NewsClasses>();
	/** Fragment列表 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private Typeface mFontface = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 透明状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
	    		WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.news_info_layout);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenWidth = outMetrics.widthPixels;
		mItemWidth = mScreenWidth / 5;
		mFontface = Typeface.createFromAsset(this.getAssets(), "fonts/SIMYOU.TTF");
		// initSimpleData comes first because initView and initFragment read simpleDataList;
		// findViewById must precede initView, which writes into the looked-up views.
		initSimpleData();
		findViewById();
		initView();
		initFragment();
	}

	private void initSimpleData() {
		Intent mIntent = this.getIntent();
		if (mIntent != null) {
			List<NewsClasses> newsList = (List<NewsClasses>) mIntent.getSerializableExtra("NewsClassesKey");
			// The extra is cast without a type check; when it is missing or empty, the strip and
			// the pager stay empty.
			if (!EmptyUtils.isEmptyList(newsList)) {
				simpleDataList.addAll(newsList);
			}
		}
	}

	protected void findViewById() {
		ImageView btn_exit = (ImageView)findViewById(R.id.btn_exit);
		btn_exit.setVisibility(View.GONE);
		titleMenuTextView = (TextView) findViewById(R.id.index_top_title);
		titleMenuTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text_title);
		titleMenuTextView.setTextColor(getResources().getColorStateList(R.color.white));

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	protected void initView() {
		titleMenuTextView.setText("新闻资讯");
		// Cleared first so that calling initView again does not append a second set of tabs.
		mRadioGroup_content.removeAllViews();
		int count = simpleDataList.size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < count; i++) {
			TextView columnText = new TextView(this);
			TextPaint tp = columnText.getPaint();
			tp.setFakeBoldText(true);  
			columnText.setTypeface(mFontface);
			columnText.setTextSize(19.0f);
			columnText.setSingleLine();
			columnText.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnText.setGravity(Gravity.CENTER);
			columnText.setPadding(55, 8, 55, 8);
			// The id equals the tab's position, the same index the pager uses for that category.
			columnText.setId(i);
			columnText.setText(simpleDataList.get(i).getInfoclassname());
			columnText.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			if (columnSelectIndex == i) {
				tp.setFakeBoldText(true);  
				columnText.setSelected(true);
			}
			columnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks every tab, deselecting all but the clicked one and moving the pager to
					// the clicked tab's index j.
					for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
						View localView = mRadioGroup_content.getChildAt(j);
						if (localView != v) {
							TextView textView = (TextView) localView;
							TextPaint tp = textView.getPaint();
							tp.setFakeBoldText(true);  
							localView.setSelected(false);
						} else {
							TextView textView = (TextView) localView;
							TextPaint tp = textView.getPaint();
							tp.setFakeBoldText(true);  
							localView.setSelected(true);
							mViewPager.setCurrentItem(j);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnText, i, params);
		}

	}

	private void initFragment() {
		fragments.clear();
		int count = simpleDataList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("classesId", simpleDataList.get(i).getInfoclassid());
			NewsFragment newFragment = new NewsFragment();
			// Only the first page gets isLoadData set to true in its arguments; the others carry
			// only their classesId.
			if (i == 0)
				data.putBoolean("isLoadData", true);
			newFragment.setArguments(data);
			fragments.add(newFragment);
		}
		NewsFragmentPagerAdapter pagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				selectTag(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 选中状态
	 * 
	 * @param tab_position
	 */
	@SuppressWarnings("deprecation")
	private void selectTag(int tab_position) {
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// Centers the tab: a tab at left 600 with width 200 on a 1080-pixel screen gives 600 +
			// 100 - 540 = 160, which puts the tab's middle at the screen's middle.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// Then the chosen tab is marked selected and every other tab is cleared.
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_position) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
}
