/*
 * Shows the detail items of one news entry that arrives through the launching Intent under
 * "InfoListKey". Each load runs RefreshAsyncTask. Its background step builds the request URL from
 * the entry id and the shared page counter, fetches JSON and parses it with Gson into
 * NewsDetailsEntity items. On the UI thread the result replaces newsDetailList, and the hander
 * message binds the adapter to the list view and sets pulling back to disabled. On failure the
 * text in mErrorMsg becomes the hint on item_textview, and tapping that view reloads.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.NewsDetailsAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.NewsDetailsEntity;
import com.quamenix.saleapp.entity.NewsEntity;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

/**
 * 新闻/信息内容
 * 
 */
public class NewsDetailsActivity extends BaseActivity {
	Activity activity;
	TextView ndImageTitle, nd_publishtime, ndFrom, item_textview;
	ListView mPullListView;
	PullToRefreshListView mPullRefreshListView;
	NewsDetailsAdapter newsDetailsAdapter;
	ProgressBar detail_loading;
	/**
	 * The list handed to the adapter; it is cleared and refilled in place, so the adapter keeps
	 * showing the same instance.
	 */
	ArrayList<NewsDetailsEntity> newsDetailList;
	/**
	 * Set by getRequestData on the worker thread when a request fails, reset in onPreExecute, and
	 * read in onPostExecute to become the hint.
	 */
	String mErrorMsg;
	String mEncoding = "UTF-8", mMimeType = "text/html", mContentHtml = "<embed src='http://player.video.qiyi.com/0830a31af5eddccf64f86d40ba7447e8/0/0/w_19rrvnu9nh.swf-albumId=4031785009-tvId=4031785009-isPurchase=0-cnId=25' allowFullScreen='true' quality='high' width='480' height='350' align='middle' allowScriptAccess='always' type='application/x-shockwave-flash'></embed>";
	String mHtml = "<style type='text/css'>pre {white-space:pre-wrap;word-wrap:break-word;}</style><div ><div ><div align='center'><img style='max-width:100%' src=\"http://photocdn.sohu.com/20150626/Img415660029.jpg\" alt='现场图片' align='middle' border='1' /></div><div align='center'><span>现场图片</span></div><p>　　北京晨报96101现场新闻（记者 刘洋）“好在大楼安装的是双层防弹玻璃，不然打到人身上肯定要重伤。”昨天早上，宣武门大街庄胜广场中央办公楼北翼东侧15层至17层多块玻璃被不明物击破，出现裂纹并留下窟窿。据物业称，此现象已持续3天，共4块玻璃被击破，均在15层以上。目前，警方已经介入调查。</p><p>　　昨天中午，北京晨报记者来到事发现场，此时庄胜广场中央办公楼北翼东侧的地上还散落着很多碎玻璃碴，周围拉上了警戒线，物业人员写上了“危险勿近”的警示语。记者发现，在大厦东侧并没有高层建筑。</p><p>　　随后，记者来到15层，跟随工作人员来到破碎的玻璃前，只见玻璃上有一个明显的圆孔，直径有大约10厘米，周围的玻璃裂成“蜘蛛网状”（如图）。坐在玻璃附近的一名员工称，昨天晚上自己12点多才离开单位，那时候玻璃还没有碎。“我们也不知道是什么将玻璃打碎，但从玻璃上的弹孔看起来应该是钢珠打的。好在大厦的玻璃是双层的，只是将外层的玻璃击碎了，不然要是直接打到我们身上肯定受伤。”这名员工称，此前15层的其他玻璃也被打碎过。“这里附近没有高层的建筑，不知道谁这么缺德，专门挑我们这打。”</p><p>　　而在16层的工作人员也表示，这层的玻璃应该是后半夜被打碎的。“我们单位有人加班到凌晨一两点，当时玻璃还没有被打碎。物业今天早上来量了玻璃的尺寸，但没有说什么时候换玻璃，我们现在看着玻璃上的裂纹，心里还挺害怕的。”</p><p>　　对此，大厦物业表示已经报警，警方目前正在调查。至于何时能够将破碎的玻璃换上，物业人员表示，要等警方调查完毕之后才能更换。</p><p>　　刘洋/摄</p><br /><video style='max-width:100%' controls autobuffer><source src='http://media.w3.org/2010/05/sintel/trailer.mp4' type='video/mp4' /><object data='http://media.w3.org/2010/05/sintel/trailer.mp4' ><embed src='http://media.w3.org/2010/05/sintel/trailer.mp4' allowFullScreen='true' quality='high' align='middle' allowScriptAccess='always' type='application/x-shockwave-flash' /></object></video>    </div>";
	AttributeSet mAttrs = null;
	NewsEntity obj = null;
	public static final int SET_NEWLIST = 0;
	/**
	 * Page sent with each request; it starts at 0 and rises by one only after a request finishes
	 * without a caught exception, so the first successful load asks for page 0 and the next for
	 * page 1.
	 */
	int page = 0;
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_details);
		activity = this;
		newsDetailList = new ArrayList<NewsDetailsEntity>();
		Intent mIntent = this.getIntent();
		if (mIntent != null) {
			// Stays null when there is no Intent or no such extra, and then initView starts no
			// load.
			obj = (NewsEntity) mIntent.getSerializableExtra("InfoListKey");
		}
		// findViewById must come before initView, because the task's onPreExecute already uses
		// detail_loading and item_textview.
		findViewById();
		initView();

	}

	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWLIST:
				item_textview.setHint("");
				detail_loading.setVisibility(View.GONE);

				// Created only once and then reused; since it wraps newsDetailList, later loads
				// reach the screen through the same adapter.
				if (newsDetailsAdapter == null) {
					newsDetailsAdapter = new NewsDetailsAdapter(activity,
							newsDetailList);
				}
				mPullListView.setAdapter(newsDetailsAdapter);
				// ListView加上滑动监听器
				mPullListView.setOnScrollListener(newsDetailsAdapter);
				mPullListView.setOnItemClickListener(newsDetailsAdapter);
				mPullRefreshListView.setOnRefreshListener(refresh);
				mPullRefreshListView.onRefreshComplete();
				// Set back to DISABLED after each completed load, matching the mode chosen in
				// findViewById.
				mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	protected void findViewById() {
		ndImageTitle = (TextView) findViewById(R.id.nd_image_title);
		nd_publishtime = (TextView) findViewById(R.id.nd_publishtime);
		ndFrom = (TextView) findViewById(R.id.nd_from);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 先调用getRefreshableView()获取Listview，然后再进行操作
		mPullListView = mPullRefreshListView.getRefreshableView();

		detail_loading = (ProgressBar) findViewById(R.id.detail_loading);
		detail_loading.setVisibility(View.VISIBLE);
		item_textview = (TextView) findViewById(R.id.item_textview);
		item_textview.setText("");
		item_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// Retrying from the error hint forces page 1 before reloading, whatever value page
				// had reached.
				page = 1;
				initView();
			}
		});
	}

	/** 控件赋值 **/
	@Override
	protected void initView() {
		// No request is made unless the entry has a non-empty id.
		if (obj != null && !TextUtils.isEmpty(obj.getId())) {
			new RefreshAsyncTask().execute(obj.getId());
		}
	}

	// 加载下一页数据
	PullToRefreshBase.OnRefreshListener<ListView> refresh = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (obj != null && !TextUtils.isEmpty(obj.getId())) {
				new RefreshAsyncTask().execute(obj.getId());
			} else {
				CommonTools.showShortToast(activity, "没有刷新数据");
			}
		}
	};
	

	/** 下拉刷新 异步加载 **/
	private class RefreshAsyncTask extends
			AsyncTask<String, Void, ArrayList<NewsDetailsEntity>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mErrorMsg = "";
			detail_loading.setVisibility(View.VISIBLE);
			item_textview.setHint(mErrorMsg);
		}

		@Override
		protected ArrayList<NewsDetailsEntity> doInBackground(String... parmas) {
			return getRequestData(parmas[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<NewsDetailsEntity> result) {
			// A null or empty result keeps the earlier items; if earlier items exist the list is
			// still rebound, otherwise the error hint is shown.
			if (!EmptyUtils.isEmptyList(result)) {
				newsDetailList.clear();
				newsDetailList.addAll(result);
			}
			if (!EmptyUtils.isEmptyList(newsDetailList)) {
				hander.obtainMessage(SET_NEWLIST).sendToTarget();
			} else {
				// 隐藏加载进度
				detail_loading.setVisibility(View.GONE);
				item_textview.setHint(mErrorMsg);
				// onRefreshComplete is posted to the view's queue so it runs after the current UI
				// work has finished.
				mPullRefreshListView.post(new Runnable() {
					@Override
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				});
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param item
	 * @return
	 */
	private ArrayList<NewsDetailsEntity> getRequestData(String item) {
		// This shadows the field. It stays null when an I/O or parse exception is caught, which
		// onPostExecute treats as "no new data".
		ArrayList<NewsDetailsEntity> newsDetailList = null;
		// With id 12 and page 0 this yields Constants.URL followed by
		// mobile/Infodetail.do?infoid=12&page=0.
		String url = Constants.URL + "mobile/Infodetail.do?infoid=" + item + "&page=" + page;
		try {
			HttpEntity httpEntity = HttpUtils.getEntity(url, null, HttpUtils.METHOD_GET);
			String json = EntityUtils.toString(httpEntity);
			if (!EmptyUtils.isEmptyString(json)) {
				// The TypeToken keeps the element type of the generic list for Gson; a body that
				// is not an array of matching objects raises JsonParseException, caught below.
				newsDetailList = gson.fromJson(json,
						new TypeToken<List<NewsDetailsEntity>>() {
						}.getType());
			} else {
				// An empty body counts as success: an empty list is returned and page still
				// advances.
				newsDetailList = new ArrayList<NewsDetailsEntity>();
			}
			page++;
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
			mErrorMsg = "连接超时,点击刷新";
		} catch (IOException e) {
			e.printStackTrace();
			mErrorMsg = "IO异常,点击刷新";
		} catch (JsonParseException e) {
			e.printStackTrace();
			mErrorMsg = "数据异常,点击刷新";
		}
		return newsDetailList;
	};
}
