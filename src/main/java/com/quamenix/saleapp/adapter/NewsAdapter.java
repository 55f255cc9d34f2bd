/*
 * Binds a list of news entities to list rows, choosing one of five row layouts per entity from its
 * layout type, and opens a detail screen when a row is tapped. getView inflates and fills a row in
 * two passes over the same type: the first builds the holder for that layout, and the second
 * copies the entity's text and image URLs into it. Rows of the picture-list type carry a swipeable
 * pager of network images. Tapping one of those images starts a background task that fetches an
 * advert record by id and opens either a shop screen or an advert content screen, depending on the
 * record's layout type. The loading dialog and the current layout type are instance fields shared
 * across these calls.
 */
package com.quamenix.saleapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.cache.ImageCacheManager;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.NewsEntity;
import com.quamenix.saleapp.entity.NewsPicEntity;
import com.quamenix.saleapp.ui.AdContentActivity;
import com.quamenix.saleapp.ui.NewsDetailsActivity;
import com.quamenix.saleapp.ui.ShopActivity;
import com.quamenix.saleapp.ui.ViewPagerAdapter;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.widgets.WrapContentHeightViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Layout type codes compared against NewsEntity.getLayoutType(); any other value makes getView
	 * return an error text row.
	 */
	public static final int LEFT_IMAGE_OR_VIDEO = 0;

	public static final int RIGHT_IMAGE_OR_VIDEO = 1;

	public static final int PIC_ONE_TO_THR = 2;
	public static final int PIC_LIST = 3;
	public static final int PLAIN_TEXT = 4;

	ArrayList<NewsEntity> mData;
	LayoutInflater mInflater;
	/**
	 * Overwritten on every getView call, so it only holds the type of the row bound most recently.
	 */
	int mLayoutType;
	Activity mActivity;

	// 图片广告
	List<View> mViews;
	ViewPagerAdapter mLargerAdapter;
	

	Typeface font;
	/**
	 * Loading dialog shared by every fetch task; a new task dismisses any dialog still showing
	 * before it creates its own.
	 */
	Dialog dialog;

	//请求商铺JSON
	String mIsShops="1";
	//请求广告网页内容
	String mIsAd="2";
	
	public NewsAdapter(Activity pContext, ArrayList<NewsEntity> rowData) {
		mInflater = LayoutInflater.from(pContext);
		this.mActivity = pContext;
		this.mData = rowData;

		// The font is loaded only while the activity is alive; otherwise it stays null, and
		// setTypeface(null) falls back to the default typeface.
		if (mActivity != null && !mActivity.isFinishing()) {
			font = Typeface.createFromAsset(mActivity.getAssets(),
					"fonts/SIMYOU.TTF");
		}

		// An empty input list is swapped for a new list owned by the adapter, so later changes the
		// caller makes to its own empty list are not shown.
		if (EmptyUtils.isEmptyList(rowData)) {
			mData = new ArrayList<NewsEntity>();
		}
	}

	/**
	 * 替换adapter数据
	 * 
	 * @param rowData
	 */
	public void setData(ArrayList<NewsEntity> rowData) {
		if (rowData != null) {
			mData = rowData;
		} else {
			mData = new ArrayList<NewsEntity>();
		}
		notifyDataSetChanged();
	}

	// 下拉刷新adapter显示
	public void refreshData(ArrayList<NewsEntity> rowData) {
		// Unlike setData, the list is stored as given with no null check.
		this.mData = rowData;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list in place; rowData must not be null or addAll throws.
	 */
	public void addData(ArrayList<NewsEntity> rowData) {
		if (mData == null) {
			mData = new ArrayList<NewsEntity>();
		}
		mData.addAll(rowData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Row ids are just list positions, so they change whenever the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LeftImgHolderView leftImgHolder = null;
		RightImgHolderView rightImgHolder = null;
		LargeImgHolderView largeImgHolderView = null;
		OneToThrImgHolderView oneToThrImgHolderView = null;
		
		PlainTextHolderView plainTextholderView = null;

		View mView = null;

		// getLayout Type
		mLayoutType = mData.get(position).getLayoutType();

		// init resource view
		switch (mLayoutType) {
		case LEFT_IMAGE_OR_VIDEO:
			leftImgHolder = new LeftImgHolderView();
			// 初始化
			convertView = mInflater.inflate(R.layout.news_list_item_left_pic,
					parent, false);
			// 视频按钮
			leftImgHolder.icVideo = (ImageView) convertView
					.findViewById(R.id.ic_video);
			// 缩略图
			leftImgHolder.imgage = (NetworkImageView) convertView
					.findViewById(R.id.item_left_img);
			// 标题
			leftImgHolder.title = (TextView) convertView
					.findViewById(R.id.item_title);
			leftImgHolder.title.setTypeface(font);
			leftImgHolder.title.getPaint().setFakeBoldText(true);
			// 摘要
			leftImgHolder.summary = (TextView) convertView
					.findViewById(R.id.item_summary);
			leftImgHolder.summary.setTypeface(font);
			leftImgHolder.summary.getPaint().setFakeBoldText(true);
			convertView.setTag(leftImgHolder);
			break;
		case RIGHT_IMAGE_OR_VIDEO:
			rightImgHolder = new RightImgHolderView();
			// 初始化
			convertView = mInflater.inflate(R.layout.news_list_item_right_pic,
					parent, false);
			// 视频按钮
			rightImgHolder.icVideo = (ImageView) convertView
					.findViewById(R.id.ic_video);
			// 缩略图
			rightImgHolder.imgage = (NetworkImageView) convertView
					.findViewById(R.id.netiv_picture);
			// 标题
			rightImgHolder.title = (TextView) convertView
					.findViewById(R.id.text_title);
			// 副标题
			rightImgHolder.subtitle = (TextView) convertView
					.findViewById(R.id.text_subtitle);
			// 摘要
			rightImgHolder.summary = (TextView) convertView
					.findViewById(R.id.text_summary);
			// 档期评论数
			rightImgHolder.comment = (TextView) convertView
					.findViewById(R.id.text_comment);
			convertView.setTag(rightImgHolder);
			break;
		case PIC_ONE_TO_THR:
			// 一张到三张图片
			oneToThrImgHolderView = new OneToThrImgHolderView();
			convertView = mInflater.inflate(R.layout.news_list_item_one_to_thr_pic, parent, false);
			oneToThrImgHolderView.item_image_0=(NetworkImageView) convertView.findViewById(R.id.item_image_0);
			oneToThrImgHolderView.item_image_1=(NetworkImageView) convertView.findViewById(R.id.item_image_1);
			oneToThrImgHolderView.item_image_2=(NetworkImageView) convertView.findViewById(R.id.item_image_2);
			
			oneToThrImgHolderView.title=(TextView) convertView.findViewById(R.id.text_pic_title);
			convertView.setTag(oneToThrImgHolderView);
			break;
		case PIC_LIST:
			largeImgHolderView = new LargeImgHolderView();
			// 初始化
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.news_list_item_large_pic, parent, false);
			largeImgHolderView.mViewPager = (WrapContentHeightViewPager) convertView
					.findViewById(R.id.headerPager);
			largeImgHolderView.subtitle = (TextView) convertView
					.findViewById(R.id.large_title);
			largeImgHolderView.title = (TextView) convertView
					.findViewById(R.id.tv_large_title);
			// viewpager indicator viewgroup
			largeImgHolderView.mViewGroup = (ViewGroup) convertView
					.findViewById(R.id.viewGroup);

			// Only the first row keeps the layout's full pager size. Later picture-list rows get a
			// 290 px pager with fixed padding and no indicator dots.
			if (position != 0) {
				ViewGroup.LayoutParams param = largeImgHolderView.mViewPager
						.getLayoutParams();
				param.height = 290;
				largeImgHolderView.mViewPager.setLayoutParams(param);
				largeImgHolderView.mViewPager.setPadding(23, 8, 20, 0);
				convertView.findViewById(R.id.line_view).setPadding(15, 8, 8, 0);
			}

			convertView.setTag(largeImgHolderView);

			break;
		case PLAIN_TEXT:
			plainTextholderView=new PlainTextHolderView();
			convertView = mInflater.inflate(R.layout.news_list_item_plain_text, parent, false);
			plainTextholderView.title=(TextView)convertView.findViewById(R.id.item_title);
			plainTextholderView.summary=(TextView)convertView.findViewById(R.id.item_summary);
			convertView.setTag(plainTextholderView);
			break;
		// Unknown layout types get a red error label. It is returned through mView because
		// convertView is not set on this path.
		default:
			TextView tx = new TextView(mActivity);
			tx.setPadding(100, 100, 100, 100);
			tx.setText("错误的模版");
			tx.setTextColor(mActivity.getResources().getColor(R.color.red));
			mView = tx;
			break;
		}

		
		
		
		// set data to resource view
		switch (mLayoutType) {
		case LEFT_IMAGE_OR_VIDEO:
			boolean isHasVideo = mData.get(position).isVideo();
			
			if (isHasVideo) {
				leftImgHolder.icVideo.setVisibility(View.VISIBLE);
			} else {
				leftImgHolder.icVideo.setVisibility(View.GONE);
			}
			// Empty titles, summaries and URLs are skipped, leaving the freshly inflated layout's
			// defaults.
			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				leftImgHolder.title.setText(mData.get(position).getTitle());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSummary())) {
				leftImgHolder.summary.setText(mData.get(position).getSummary());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSinglePic())) {
				leftImgHolder.imgage.setImageUrl(mData.get(position).getSinglePic(),
						ImageCacheManager.getInstance().getImageLoader());
			}
			
			
			break;
		case RIGHT_IMAGE_OR_VIDEO:
			boolean hasVideo = mData.get(position).isVideo();
			
			if (hasVideo) {
				rightImgHolder.icVideo.setVisibility(View.VISIBLE);
			} else {
				rightImgHolder.icVideo.setVisibility(View.GONE);
			}

			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				rightImgHolder.title.setText(mData.get(position).getTitle());
			}

			if (!EmptyUtils.isEmptyString(mData.get(position).getSubTitle())) {
				// The subtitle goes in as hint text, not as the view's text.
				rightImgHolder.subtitle.setHint(mData.get(position)
						.getSubTitle());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSummary())) {
				rightImgHolder.summary.setText(mData.get(position).getSummary());
			}

			if (!EmptyUtils.isEmptyString(mData.get(position).getSinglePic())) {
				rightImgHolder.imgage.setImageUrl(mData.get(position).getSinglePic(),
						ImageCacheManager.getInstance().getImageLoader());
			}
			
			break;
		case PIC_ONE_TO_THR:
			// 一张到三张图片
			
			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				oneToThrImgHolderView.title.setText(mData.get(position).getTitle());
			}
			
			if (!EmptyUtils.isEmptyString(mData.get(position).getPicOne())) {
				oneToThrImgHolderView.item_image_0.setImageUrl(mData.get(position).getPicOne() , ImageCacheManager.getInstance().getImageLoader());
			} 
			if (!EmptyUtils.isEmptyString(mData.get(position).getPicTow())) {
				oneToThrImgHolderView.item_image_1.setImageUrl(mData.get(position).getPicTow() , ImageCacheManager.getInstance().getImageLoader());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getPicThr())) {
				oneToThrImgHolderView.item_image_2.setImageUrl(mData.get(position).getPicThr() , ImageCacheManager.getInstance().getImageLoader());
			} 
			
			break;
		case PIC_LIST:

			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				largeImgHolderView.title.setText(mData.get(position).getTitle());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSubTitle())) {
				largeImgHolderView.subtitle.setHint(mData.get(position)
						.getSubTitle());
			}

			if (!EmptyUtils.isEmptyList(mData.get(position).getPicList())) {
				NetworkImageView img;
				List<NewsPicEntity> picList = mData.get(position).getPicList();
				// One NetworkImageView per picture. Each image carries its NewsPicEntity as a tag,
				// so the shared click listener can read the advert id back.
				mViews = new ArrayList<View>();

				for (int i = 0; i < picList.size(); i++) {
					img = new NetworkImageView(mActivity);
					img.setErrorImageResId(R.drawable.error_image);
					img.setDefaultImageResId(R.drawable.default_image);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setImageUrl(picList.get(i).getPicUrl() ,  ImageCacheManager.getInstance().getImageLoader());
					img.setTag(picList.get(i));
					img.setOnClickListener(mShopsAdOnClicked);
					mViews.add(img);
				}

				mLargerAdapter = new ViewPagerAdapter(mViews);
				largeImgHolderView.mViewPager.setAdapter(mLargerAdapter);

				// Indicator dots are only built for the row at position 0, matching the full-size
				// pager kept above.
				if (position == 0) {
					initViewGroup(largeImgHolderView.mViewPager, mViews.size(),
							largeImgHolderView.mViewGroup);
				}
			}
			break;
		case PLAIN_TEXT:
			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				plainTextholderView.title.setText(mData.get(position).getTitle());
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSummary())) {
				plainTextholderView.summary.setHint(mData.get(position)
						.getSummary());
			}
 			break;

		default:
			break;
		}
		// mView is set only on the unknown-type path; otherwise the inflated row is returned.
		if (mView != null) {
			return mView;
		} else {
			return convertView;
		}
	}

	// indicator Dot to ViewGroup
	private void initViewGroup(ViewPager viewPager, int count,
			ViewGroup viewGroup) {
		// 判断是否添加视图控件
		int viewCount = viewGroup.getChildCount();

		if (viewCount != 0) {
			// 移除视图控件
			viewGroup.removeAllViews();
		}
		// Captured as final so the page listener below can update the same dot views.
		final ImageView[] imageViews = new ImageView[count];

		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(mActivity);

			imageViews[i] = image;

			if (i == 0) {
				image.setImageResource(R.drawable.base_indicator_dot_selected);
			} else {
				image.setImageResource(R.drawable.base_indicator_dot_normal);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					dp2Px(mActivity, 7), dp2Px(mActivity, 7));
			params.setMargins(dp2Px(mActivity, 2), 0, dp2Px(mActivity, 2), 0);
			viewGroup.addView(image, params);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					// Marks the new page's dot selected and resets every other dot. For position 2
					// of 4, dots 0, 1 and 3 become normal.
					imageViews[position]
							.setImageResource(R.drawable.base_indicator_dot_selected);
					if (position != i) {
						imageViews[i]
								.setImageResource(R.drawable.base_indicator_dot_normal);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	// change dp to px , scale_image
	public static int dp2Px(Context ctx, int dp) {
		int density = (int) ctx.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5);
	}

	/**
	 * Shared by every pager image. It starts a fetch only when the tapped image's entity has a
	 * non-empty id.
	 */
	private View.OnClickListener mShopsAdOnClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NewsPicEntity item = (NewsPicEntity) v.getTag();
			if (item != null && !EmptyUtils.isEmptyString(item.getId())) {
				new GetShopsOrAdTask().execute(item.getId());
			}
		}
	};

	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The scroll callbacks are empty.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	/**
	 * TO NewsDetailsActivity
	 */
	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
			long pId) {
		Intent mIntent = new Intent();
		mIntent.setClass(mActivity, NewsDetailsActivity.class);
		Bundle pBundle = new Bundle();
		// The entity is looked up through the parent's adapter, not mData. The position is
		// therefore resolved by whatever adapter the list actually holds. The entity is passed to
		// the detail screen as a Serializable under "InfoListKey".
		NewsEntity obj = (NewsEntity) pParent.getAdapter().getItem(pPosition);
		pBundle.putSerializable("InfoListKey", obj);
		mIntent.putExtras(pBundle);
		// 跳转到新闻详细页面
		mActivity.startActivity(mIntent);
	}

	/**
	 * Each holder keeps the views of one row layout and is stored as the row's tag.
	 */
	class LeftImgHolderView {
		ImageView icVideo;
		NetworkImageView imgage;
		TextView title;
		TextView summary;
	}

	class RightImgHolderView {
		ImageView icVideo;
		NetworkImageView imgage;
		TextView title;
		TextView subtitle;
		TextView summary;
		TextView comment;
	}

	class LargeImgHolderView {
		WrapContentHeightViewPager mViewPager;
		TextView title;
		TextView subtitle;
		ViewGroup mViewGroup;
	}
	
	class OneToThrImgHolderView{
		NetworkImageView item_image_0;
		NetworkImageView item_image_1;
		NetworkImageView item_image_2;
		TextView title;
	}
	
	class PlainTextHolderView{
		TextView title;
		TextView summary;
	}

	/**
	 * 请求广告内容
	 */
	private class GetShopsOrAdTask extends AsyncTask<String, Void, String>{
		String mContent;
		String mLayoutType;
		int mShopId;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = CommonTools.createLoadingDialog(mActivity);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			// params[0] is the advert id taken from the tapped image's entity.
			String url = Constants.URL + "mobile/Advert.do?adid="
					+ params[0];
			
			
			try {
				HttpEntity httpEntity;
				httpEntity = HttpUtils.getEntity(url, null, HttpUtils.METHOD_GET);
				String json = EntityUtils.toString(httpEntity);
				// The response is parsed as a JSON array of records. Any IOException or
				// JSONException leaves result as set so far, which is null if no record matched
				// yet.
				JSONArray jsarray = new JSONArray(json);
				for (int i = 0; i < jsarray.length(); i++) {
					JSONObject jobj = jsarray.getJSONObject(i);

					// 判断adid有效性
					if (!jobj.isNull("result") || !jobj.isNull("msg")) {
						continue;
					}
					mLayoutType = jobj.getString("layoutType");

					// JSONObject.get throws if "shopId" is missing, which ends the loop through
					// the JSONException handler. An empty string keeps the previous shop id.
					if (!jobj.get("shopId").equals("")){
						mShopId = jobj.getInt("shopId");
					}
					mContent = jobj.getString("content");

					// Every matching record overwrites result and the fields, so the last valid
					// record in the array decides which screen opens.
					if (!EmptyUtils.isEmptyString(mLayoutType)) {
						if (mLayoutType.equals(mIsShops)) {
							Log.i("", "商铺execute");
							result = mIsShops;
							
						} else if (mLayoutType.equals(mIsAd)) {
							Log.i("", "广告内容execute");
							result = mIsAd;
						}
					}
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the dialog closes even when nothing
			// matched. A null or empty result opens no screen.
			dialog.dismiss();
			if (!EmptyUtils.isEmptyString(result)) {
				if (result.equals(mIsShops)) {
					// The shop screen gets the int shop id under "shopid"; the advert screen below
					// gets the raw content string under "mWebViewContent".
					Intent intent = new Intent(mActivity, ShopActivity.class);
					intent.putExtra("shopid", mShopId);
					mActivity.startActivity(intent);
				} else if (result.equals(mIsAd)) {
					Intent intent = new Intent(mActivity, AdContentActivity.class);
					intent.putExtra("mWebViewContent", mContent);
					mActivity.startActivity(intent);
				}
			}
			
		}
	}
	
}
