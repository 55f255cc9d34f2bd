/*
 * Shows one news article as a list of rows, each row's look picked by the item's layout type: 1 is
 * an article in a web view with title, time, source and summary, 2 is a swipeable pager of ad
 * images, 3 is a comment row, and any other type shows a placeholder. getItemViewType and getView
 * both read the same layout type, so a reused row always has the holder its type expects. Tapping
 * an ad image starts GetShopsOrAdTask with the picture's id. The task fetches that advert from the
 * server off the main thread, then opens either a shop screen or an ad content screen, with a
 * shared loading dialog shown in between.
 */
package com.quamenix.saleapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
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
import com.quamenix.saleapp.entity.NewsDetailsEntity;
import com.quamenix.saleapp.entity.NewsPicEntity;
import com.quamenix.saleapp.ui.AdContentActivity;
import com.quamenix.saleapp.ui.ShopActivity;
import com.quamenix.saleapp.ui.ViewPagerAdapter;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.widgets.VideoEnabledWebChromeClient;
import com.quamenix.saleapp.widgets.VideoEnabledWebView;
import com.quamenix.saleapp.widgets.WrapContentHeightViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsAdapter extends BaseAdapter implements
		SectionIndexer, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public static final int LAYOUT_TYPE_WEB = 1;
	public static final int LAYOUT_TYPE_ADV_IMAGE = 2;
	public static final int LAYOUT_TYPE_COMMENT = 3;
	/**
	 * Value sent in the server's layoutType for a shop; it is compared as a string, so "1" matches
	 * and 1 parsed as text also matches.
	 */
	String mIsShops = "1";// 只有LayoutType=1的时候，店铺id才有数据，否则为空&返回数据里若有result与msg两个属性，则不解析
	/**
	 * Server layoutType value meaning ad content; any other value leaves the task's result null
	 * and nothing is opened.
	 */
	String mIsAd = "2";
	/**
	 * Set again at the start of every getView call and read by both switches in that call, so it
	 * holds only the type of the row bound last.
	 */
	int mLayoutType;
	/**
	 * Encoding and MIME type handed to every loadDataWithBaseURL call for web rows.
	 */
	String encoding = "UTF-8";
	String mimeType = "text/html";
	/**
	 * One dialog shared by all task runs; onPreExecute closes any dialog still showing before it
	 * makes a new one, so quick repeated taps leave only one on screen.
	 */
	Dialog dialog;

	LayoutInflater mInflater;
	ArrayList<NewsDetailsEntity> mData;
	Activity mActivity;
	/**
	 * Replaced on each ad row bind, so these fields hold the pages and adapter of the ad row bound
	 * last.
	 */
	List<View> mViews;
	ViewPagerAdapter mLargerAdapter;
	/**
	 * Each ad image carries its NewsPicEntity as its view tag; a tap with a non-empty id starts a
	 * new task, and otherwise shows a "no data" toast.
	 */
	private View.OnClickListener showDetailClickListsener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NewsPicEntity item = (NewsPicEntity) v.getTag();
			if (item != null && !EmptyUtils.isEmptyString(item.getId())) {
				GetShopsOrAdTask task = new GetShopsOrAdTask();
				task.execute(item.getId());
			} else {
				CommonTools.showShortToast(mActivity, "没有数据");
			}

		}
	};

	public static final String WEB_STYLE = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/common.css\">";
	public static final String WEB_LOAD_IMAGES = "<script type=\"text/javascript\"> var allImgUrls = getAllImgSrc(document.body.innerHTML);</script>";

	/**
	 * A null or empty list is swapped for a fresh empty list, so getCount never meets null after
	 * construction.
	 */
	public NewsDetailsAdapter(Activity activity,
			ArrayList<NewsDetailsEntity> results) {
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;
		mData = results;
		if (EmptyUtils.isEmptyList(results))
			mData = new ArrayList<NewsDetailsEntity>();
	}

	/**
	 * Unlike refreshData, this turns null into an empty list before redrawing.
	 */
	public void setData(ArrayList<NewsDetailsEntity> results) {
		if (results != null) {
			mData = results;

		} else {
			mData = new ArrayList<NewsDetailsEntity>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the list exactly as given, null included, and redraws.
	 */
	public void refreshData(ArrayList<NewsDetailsEntity> results) {
		mData = results;
		notifyDataSetChanged();
	}

	/**
	 * The list passed in must not be null, since ArrayList.addAll throws on null; the items are
	 * appended to the current data in order.
	 */
	public void addData(ArrayList<NewsDetailsEntity> results) {
		if (mData == null) {
			mData = new ArrayList<NewsDetailsEntity>();
		}

		mData.addAll(results);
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		int type = mData.get(position).getLayoutType();
		return type >= LAYOUT_TYPE_WEB && type <= LAYOUT_TYPE_COMMENT ? type : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built once per recycled view: a new row is inflated and its holder stored as
		// the tag, and a reused row gets its holder back from the tag. The second switch then
		// fills in the data.
		View view = null;
		WebHodler mWebHodler = null;
		AdvHodler mAdvHodler = null;
		CommentHodler mCommentHodler = null;

		mLayoutType = mData.get(position).getLayoutType();
		if (convertView == null) {
			switch (mLayoutType) {
			case LAYOUT_TYPE_WEB:
				mWebHodler = new WebHodler();
				view = mInflater.inflate(R.layout.news_list_detail_webview,
						parent, false);
				mWebHodler.mNdImageTitle = (TextView) view
						.findViewById(R.id.nd_image_title);
				mWebHodler.mNdPublishtime = (TextView) view
						.findViewById(R.id.nd_publishtime);
				mWebHodler.mNdSource = (TextView) view
						.findViewById(R.id.nd_from);
				mWebHodler.mNdSummary = (TextView) view
						.findViewById(R.id.tvSummary);
				mWebHodler.mWebView = (VideoEnabledWebView) view
						.findViewById(R.id.webView);
				// Layout that contains the WebView
				View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
				// Layout that shows the video when the WebView goes fullscreen
				ViewGroup videoLayout = (ViewGroup) view
						.findViewById(R.id.videoLayout);
				// View shown while the video is loading
				View loadingView = mInflater.inflate(
						R.layout.view_loading_video, null);
				// Progress updates are ignored here. The client is given both layouts so it can
				// move video between the inline area and the full-screen area.
				mWebHodler.webChromeClient = new VideoEnabledWebChromeClient(
						nonVideoLayout, videoLayout, loadingView,
						mWebHodler.mWebView)
				{
					@Override
					public void onProgressChanged(WebView view, int progress) {
					}
				};
				mWebHodler.webChromeClient
						.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
							@Override
							public void toggledFullscreen(boolean fullscreen) {
								CommonTools.showShortToast(mActivity,
										"toggleFullScreen" + new Random());
								// Going full screen sets the full-screen and keep-screen-on window
								// flags and dims the system bars on API 14 and up. Leaving full
								// screen clears the same flags and shows the bars again.
								if (fullscreen) {
									WindowManager.LayoutParams attrs = mActivity
											.getWindow().getAttributes();
									attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
									attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
									mActivity.getWindow().setAttributes(attrs);
									if (android.os.Build.VERSION.SDK_INT >= 14) {
										mActivity.getWindow().getDecorView()
												.setSystemUiVisibility(
														View.SYSTEM_UI_FLAG_LOW_PROFILE);
									}
								} else {
									WindowManager.LayoutParams attrs = mActivity
											.getWindow().getAttributes();
									attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
									attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
									mActivity.getWindow().setAttributes(attrs);
									if (android.os.Build.VERSION.SDK_INT >= 14) {
										mActivity.getWindow().getDecorView()
												.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
									}

								}
							}
						});
				mWebHodler.mWebView.setWebChromeClient(mWebHodler.webChromeClient);
				view.setTag(mWebHodler);
				break;
			case LAYOUT_TYPE_ADV_IMAGE:
				mAdvHodler = new AdvHodler();
				view = mInflater.inflate(
						R.layout.news_list_detail_large_adv_image, parent,
						false);
				mAdvHodler.mViewPager = (WrapContentHeightViewPager) view
						.findViewById(R.id.headerPager);
				mAdvHodler.subtitle = (TextView) view.findViewById(R.id.large_title);
				view.setTag(mAdvHodler);
				break;
			case LAYOUT_TYPE_COMMENT:
				view = mInflater.inflate(R.layout.news_list_detail_comment,
						parent, false);
				// Comment rows store a null holder as their tag, and the comment case of the
				// second switch uses no holder.
				view.setTag(mCommentHodler);
				break;
			default:
				// Placeholder row for unknown layout types: a centred text view, full width and
				// 200 pixels tall, showing a hint that says the data is wrong.
				TextView textView = new TextView(mActivity);
				textView.setHint("错误的数据");
				AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 200);
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				view = textView;
				break;
			}
		} else {
			view = convertView;
			switch (mLayoutType) {
			case LAYOUT_TYPE_WEB:
				mWebHodler = (WebHodler) view.getTag();
				break;
			case LAYOUT_TYPE_ADV_IMAGE:
				mAdvHodler = (AdvHodler) view.getTag();
				break;

			case LAYOUT_TYPE_COMMENT:
				mCommentHodler = (CommentHodler) view.getTag();
				break;
			default:
				break;
			}

		}

		switch (mLayoutType) {
		case LAYOUT_TYPE_WEB:
			// Empty fields are cleared, so a recycled row shows none of its last item's text.
			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				mWebHodler.mNdImageTitle.setText(mData.get(position)
						.getTitle());
			} else {
				mWebHodler.mNdImageTitle.setText("");
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getPublishtime()))
				mWebHodler.mNdPublishtime.setText(mData.get(position)
						.getPublishtime());
			else
				mWebHodler.mNdPublishtime.setText("");
			if (!EmptyUtils.isEmptyString(mData.get(position).getSource())) {
				
				// The source is shown as hint text with a "来源：" prefix. When there is no source it
				// reads "来源：未知".
				mWebHodler.mNdSource.setHint("来源："
						+ mData.get(position).getSource());
			} else {
				mWebHodler.mNdSource.setHint("来源：未知");
			}
			if (!EmptyUtils.isEmptyString(mData.get(position).getSummary())) {
				mWebHodler.mNdSummary.setText(mData.get(position)
						.getSummary());
			} else {
				mWebHodler.mNdSummary.setText("");
			}
			// Non-empty content is wrapped by getWebViewBody and loaded with an empty base URL.
			// Empty content loads an empty page, so a reused web view does not keep the last
			// article.
			if (!EmptyUtils.isEmptyString(mData.get(position).getContent())) {
				mWebHodler.mWebView.loadDataWithBaseURL("",
						getWebViewBody(mData.get(position)),
						mimeType, encoding, "");
			} else {
				mWebHodler.mWebView.loadDataWithBaseURL("", "", mimeType,
						encoding, "");
			}
			
			break;
		case LAYOUT_TYPE_ADV_IMAGE:
			
			// The title is written only when it is present, so a row with no title leaves the
			// subtitle hint as it was.
			if (!EmptyUtils.isEmptyString(mData.get(position).getTitle())) {
				mAdvHodler.subtitle.setHint(mData.get(position)
						.getTitle());
			}
			if (!EmptyUtils.isEmptyList(mData.get(position).getPicList())) {
				List<NewsPicEntity> list = mData.get(position).getPicList();
				// Each bind makes a new image view for every picture and a new pager adapter. The
				// images load through the shared Volley ImageLoader, are stretched with FIT_XY,
				// and keep their picture entity for the click listener.
				mViews = new ArrayList<View>();
				for (int i = 0; i < list.size(); i++) {
					NetworkImageView iv = new NetworkImageView(mActivity, null);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setImageUrl(list.get(i).getPicUrl(), ImageCacheManager.getInstance()
							.getImageLoader());
					iv.setTag(list.get(i));
					iv.setOnClickListener(showDetailClickListsener);
					mViews.add(iv);
				}
				mLargerAdapter = new ViewPagerAdapter(mViews);
				mAdvHodler.mViewPager.setAdapter(mLargerAdapter);
			}
			break;
		case LAYOUT_TYPE_COMMENT:
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {

		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Fills the group with one dot per page, after removing any old children. The first dot starts
	 * out selected, and each dot is 7dp square with 2dp margins on the left and right. The page
	 * listener then marks only the selected page's dot.
	 */
	private void initViewGroup(ViewPager viewPager, int size, ViewGroup group) {
		int count = group.getChildCount();
		if (count != 0) {
			group.removeAllViews();
		}

		final ImageView imageViews[] = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mActivity);
			imageViews[i] = imageView;
			if (i == 0) {
				imageView
						.setImageResource(R.drawable.base_indicator_dot_selected);
			} else {
				imageView.setImageResource(R.drawable.base_indicator_dot_normal);
			}
			LinearLayout.LayoutParams requestParams = new LinearLayout.LayoutParams(
					dp2Px(mActivity, 7), dp2Px(mActivity, 7));
			requestParams.setMargins(dp2Px(mActivity, 2), 0,
					dp2Px(mActivity, 2), 0);
			group.addView(imageView, requestParams);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					// position must be below size, or the array index throws.
					imageViews[position]
							.setImageResource(R.drawable.base_indicator_dot_selected);
					if (position != i) {
						imageViews[i]
								.setImageResource(R.drawable.base_indicator_dot_normal);
					}
				}
			}
		});
	}

	/**
	 * The density is cast to int before it is multiplied, and 0.5 is added before truncating.
	 * Example: density 3.0 gives 7dp = 21 + 0.5 = 21.5, which becomes 21 pixels.
	 */
	public static int dp2Px(Context context, int dp) {
		int density = (int) context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5);
	}

	/**
	 * 返回WebView要显示的数据
	 * 
	 * @param mDetail
	 *            新闻详情类
	 * @return
	 */
	private String getWebViewBody(NewsDetailsEntity mDetail) {
		// Builds the page as the stylesheet link, then a body div with id article_body holding the
		// content after the img size attributes are removed, then a trailing line break.
		StringBuffer mBody = new StringBuffer();
		mBody.append(WEB_STYLE);
		mBody.append("<body><div class='contentstyple' "
				+ "" + "id='article_body'" + ">");

		mBody.append(setHtmlCotentSupportImagePreview(mDetail.getContent()));
		mBody.append("<br/>");
		mBody.append("</div></body>");
		return mBody.toString();
	}

	/**
	 * 处理服务器返回的html格式的文本，使其兼容webview的图片预览功能
	 * 
	 * @param paramString
	 *            原始的后台返回的文本数据
	 * @return String 处理完的格式化数据
	 */
	public static String setHtmlCotentSupportImagePreview(String paramString) {
		// 过滤掉img标签的width,height属性
		paramString = paramString.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s/>]+",
				"$1");
		// Runs on the output of the width pass. Example: <img width="300" src="a.png"> becomes
		// <img src="a.png">, and <img src="a.png" height="300"/> becomes <img src="a.png"/>.
		paramString = paramString.replaceAll(
				"(<img[^>]*?)\\s+height\\s*=\\s*[^\\s/>]+", "$1");
		// Because each value pattern stops at whitespace, '/' or '>', only the size attribute is
		// dropped and the rest of the tag stays. The images can then take their size from the
		// stylesheet.
		return paramString;
	}

	class AdvHodler {
		WrapContentHeightViewPager mViewPager;
		TextView title;
		TextView subtitle;
	}

	class CommentHodler {
	}

	class WebHodler {
		TextView mNdImageTitle;
		TextView mNdPublishtime;
		TextView mNdSource;
		TextView mNdSummary;
		VideoEnabledWebView mWebView;
		VideoEnabledWebChromeClient webChromeClient;
	}

	/**
	 * Takes an advert id as its one parameter and returns "1" for a shop, "2" for ad content, or
	 * null. The shop id and content it parses stay in the task's fields for onPostExecute. Its own
	 * mLayoutType field is separate from the adapter's field of the same name.
	 */
	private class GetShopsOrAdTask extends AsyncTask<String, Void, String> {
		String mLayoutType;
		int mShopId;
		String mContent;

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
			String result = null;
			// The id is appended to the server's advert path as the adid query parameter. Example:
			// id 12 gives Constants.URL + "mobile/Advert.do?adid=12".
			String url = Constants.URL + "mobile/Advert.do?adid=" + params[0];
			HttpEntity httpEntity;
			try {
				httpEntity = HttpUtils.getEntity(url, null, HttpUtils.METHOD_GET);
				String HttpEntitiesResult = EntityUtils
						.toString(httpEntity);
				JSONArray jsarray = new JSONArray(HttpEntitiesResult);
				// Objects that have a non-null result or msg are skipped. For each other object,
				// the last one whose layoutType is "1" or "2" sets the result. The shopId is read
				// only when it is not an empty string, and the content is overwritten by each
				// object in turn.
				for (int i = 0; i < jsarray.length(); i++) {
					JSONObject jobj = jsarray.getJSONObject(i);
					if (!jobj.isNull("result") || !jobj.isNull("msg")) {
						continue;
					}

					mLayoutType = jobj.getString("layoutType");
					if (!jobj.get("shopId").equals("")) {
						mShopId = jobj.getInt("shopId");
					}
					mContent = jobj.getString("content");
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
			// The dialog is closed first. Then "1" opens ShopActivity with the int extra "shopid",
			// and "2" opens AdContentActivity with the parsed HTML in "mWebViewContent".
			dialog.dismiss();
			if (!EmptyUtils.isEmptyString(result)) {
				if (result.equals(mIsShops)) {
					Intent intent = new Intent(mActivity, ShopActivity.class);
					intent.putExtra("shopid", mShopId);
					mActivity.startActivity(intent);
				} else if (result.equals(mIsAd)) {
					Intent intent = new Intent(mActivity,
							AdContentActivity.class);
					intent.putExtra("mWebViewContent", mContent);
					mActivity.startActivity(intent);
				}
			}

		}

	}
}
