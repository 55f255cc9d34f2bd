/*
 * A vertical LinearLayout that splits a category list into pages of 8. Each page is a GridView
 * backed by a CategoryAdapter over that slice, shown in a ViewPager with a row of dot indicators
 * kept in step through onPageSelected. Tapping a category builds a search URL from Constants.URL
 * and the category id, then runs CategorySearchTask. The task shows a loading dialog, calls
 * UserServiceImpl.search off the main thread, and either shows a toast or opens
 * SearcherResultActivity.
 */
package com.quamenix.saleapp.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.CategoryAdapter;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.SearcherResultActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的行业分类：每页一个 4 列 2 行的格子（shoping_viewpage_gridview），左右滑动翻页，下面的圆点
 * 表示当前页（shoping_conter_layout）。
 * 
 * 点击一个分类，按该分类搜索第一页商家（与搜索页的分类搜索相同），有结果时打开搜索结果页。
 */
public class GridViewGallery extends LinearLayout {
	/** 每页的分类个数 */
	private static final int PAGE_SIZE = 8;

	private Context context;
	private List<Category> categories;
	private ViewPager viewPager;
	private LinearLayout llDots;
	private final List<View> pages = new ArrayList<View>();
	private final List<ImageView> dots = new ArrayList<ImageView>();

	public GridViewGallery(Context context, List<Category> categories) {
		super(context);
		this.context = context;
		// A null list is treated as empty, which gives zero pages and no dots.
		this.categories = categories != null ? categories : new ArrayList<Category>();
		setOrientation(VERTICAL);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.shoping_conter_layout, this, true);
		viewPager = (ViewPager) findViewById(R.id.vp_shopingconter);
		llDots = (LinearLayout) findViewById(R.id.vp_dots);

		// Ceiling division: 17 categories gives (17 + 7) / 8 = 3 pages, holding 8, 8 and 1.
		int pageCount = (categories.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int i = 0; i < pageCount; i++) {
			// subList is a view over categories that the page adapter and click listener keep
			// reading, so the backing list must not be structurally changed afterwards.
			final List<Category> pageItems = categories.subList(i * PAGE_SIZE,
					Math.min((i + 1) * PAGE_SIZE, categories.size()));
			GridView gridView = (GridView) inflater.inflate(R.layout.shoping_viewpage_gridview, viewPager, false);
			gridView.setAdapter(new CategoryAdapter(context, pageItems));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position is relative to this page's grid, so it indexes pageItems rather
					// than the full list.
					searchCategory(pageItems.get(position));
				}
			});
			pages.add(gridView);

			ImageView dot = new ImageView(context);
			// Converts 8 dp to pixels: at density 2, the dots are 16 px with 8 px margins on each
			// side.
			int size = (int) (8 * getResources().getDisplayMetrics().density);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = size / 2;
			lp.rightMargin = size / 2;
			llDots.addView(dot, lp);
			dots.add(dot);
		}
		// 只有一页时不显示圆点
		llDots.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);

		viewPager.setAdapter(new PagesAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// Marks page 0 at setup. With no pages the loop has no dots to update.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.base_indicator_dot_selected
					: R.drawable.base_indicator_dot_normal);
		}
	}

	private void searchCategory(Category category) {
		String url = Constants.URL + "webapp/site/shopselectlist.do?categoryId=" + category.getId();
		// Passes an empty keyword and page "1", which doInBackground reads as params[0] and
		// params[1].
		new CategorySearchTask(url).execute("", "1");
	}

	/**
	 * 一页的格子：高度不受限时也排出全部行（ViewPager 量页面高度时不给上限）。
	 */
	public static class PageGridView extends GridView {
		public PageGridView(Context context) {
			super(context);
		}

		public PageGridView(Context context, android.util.AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Replaces an UNSPECIFIED height with AT_MOST and a very large bound so the grid
			// measures all its rows. The shift keeps the value within MeasureSpec's size bits.
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Pages are all built in initView, so this count never changes afterwards.
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// Adds the prebuilt page. destroyItem removes it again, so a page is detached before
			// the pager can add it a second time.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 按分类搜索第一页（关键字为空），结果、网址和关键字交给搜索结果页，以便它继续翻页。
	 */
	private class CategorySearchTask extends AsyncTask<String, Void, ArrayList<Shop>> {
		private String url;
		private String keyWord;
		private Dialog loadingDialog;

		CategorySearchTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			// Created in onPreExecute, which runs on the main thread, and dismissed in
			// onPostExecute on every path.
			loadingDialog = CommonTools.createLoadingDialog(context);
			loadingDialog.show();
		}

		@Override
		protected ArrayList<Shop> doInBackground(String... params) {
			// Saved so that onPostExecute can pass the keyword on to the results page.
			keyWord = params[0];
			try {
				return new UserServiceImpl().search(url, params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes null and is reported with the same toast as an empty result.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {
			loadingDialog.dismiss();
			if (result == null || result.size() == 0) {
				CommonTools.showShortToast(context, "抱歉，没有相关结果");
			} else {
				Intent intent = new Intent(context, SearcherResultActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("shops", result);
				b.putString("url", url);
				b.putString("key", keyWord);
				intent.putExtras(b);
				if (!(context instanceof Activity)) {
					// Starting an activity from a Context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		}
	}
}
