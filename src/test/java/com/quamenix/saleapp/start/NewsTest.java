/*
 * Robolectric tests of the news screens: the class tabs and paged pull-to-refresh lists, the
 * detail list, the header ad pictures, publishing from the personal centre, and the detail service
 * call. Helpers open the news screen with MainTabsTest's three classes and find a page's list in
 * the pager. They count and read rows while skipping the header row that the pull list adds.
 * pullUp scrolls to the end and dispatches a synthetic upward drag so the list's pull-up load
 * fires. Most checks poll for row counts, hints or started activities, because loading runs on
 * Volley dispatcher threads against the test server.
 */
package com.quamenix.saleapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.NewsDetailsEntity;
import com.quamenix.saleapp.entity.NewsEntity;
import com.quamenix.saleapp.entity.NewsPicEntity;
import com.quamenix.saleapp.ui.AdContentActivity;
import com.quamenix.saleapp.ui.NewsDetailsActivity;
import com.quamenix.saleapp.ui.NewsInfoActivity;
import com.quamenix.saleapp.ui.NewsPublishActivity;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.widgets.VideoEnabledWebChromeClient;
import com.quamenix.stub.server.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestCase {

	/**
	 * Opened with the three classes, so the pager gets three pages.
	 */
	private NewsInfoActivity news() {
		return start(NewsInfoActivity.class,
				new Intent(context(), NewsInfoActivity.class).putExtra("NewsClassesKey", MainTabsTest.classes()));
	}

	/** The list of the pager's page (pages are created in order). */
	private PullToRefreshListView page(NewsInfoActivity news, int index) {
		ViewGroup pager = (ViewGroup) news.findViewById(R.id.mViewPager);
		// getChildAt returns null for an index with no page yet, so the following findViewById
		// would throw.
		return (PullToRefreshListView) pager.getChildAt(index).findViewById(R.id.pull_refresh_list);
	}

	/** News rows shown (the pull list adds a header and a footer row). */
	private int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// For example, an adapter count of 7 means 5 news rows. With no adapter yet the count is
		// 0, so waits can poll before anything has loaded.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - 2;
	}

	private NewsEntity row(PullToRefreshListView list, int i) {
		// Position i + 1 skips the header row, so row 0 is the first news item.
		return (NewsEntity) list.getRefreshableView().getAdapter().getItem(i + 1);
	}

	private void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// Selecting the last adapter position scrolls to the footer end, where a pull up starts.
		view.setSelection(view.getAdapter().getCount() - 1);
		waitUntil(() -> true);
		// All events share down time t. Each of ten moves lifts the pointer 60 px every 10 ms, so
		// the up event at y - 600 completes a 600 px upward drag that starts 10 px above the
		// list's bottom edge.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** N1: the classes are tabs over pages of lists; the first page loads, a pull up adds the next page. */
	@Test
	public void newsClassesListAndPaging() {
		NewsInfoActivity news = news();
		ViewGroup tabs = (ViewGroup) news.findViewById(R.id.mRadioGroup_content);
		// There is one tab per class, in JSON order, so child 1 is the second class.
		assertEquals(3, tabs.getChildCount());
		assertEquals("本地", ((TextView) tabs.getChildAt(1)).getText().toString());
		PullToRefreshListView first = page(news, 0);
		// The first page loads 5 rows and the pull up adds 2 more. The second wait also requires
		// the refresh to have ended.
		waitUntil(() -> rows(first) == 5);
		pullUp(first);
		waitUntil(() -> rows(first) == 7 && !first.isRefreshing());
		assertEquals("高新区春季消费节开幕", row(first, 0).getTitle());
		// the 1-3 picture row shows the pictures in their order
		ListView view = first.getRefreshableView();
		// Adapter position 4 is news row 3 once the header is counted; getView builds a fresh row
		// view so its pictures can be inspected.
		View three = view.getAdapter().getView(4, null, view);
		assertEquals(2, row(first, 3).getLayoutType());
		assertTrue(((NetworkImageView) three.findViewById(R.id.item_image_1)).getImageURL().endsWith("n2.png"));
		assertTrue(((NetworkImageView) three.findViewById(R.id.item_image_2)).getImageURL().endsWith("n3.png"));

		// Clicking the third tab loads the third page, whose class has a single news row.
		tabs.getChildAt(2).performClick();
		waitUntil(() -> rows(page(news, 2)) == 1);
	}

	/** N1: a pull down that fails ends the pull and shows the hint; tapping the hint reloads. */
	@Test
	public void newsErrorHintReloads() throws Exception {
		NewsInfoActivity news = news();
		PullToRefreshListView first = page(news, 0);
		waitUntil(() -> rows(first) == 5);
		server.stop();
		// With the server stopped, setRefreshing starts a pull-down reload that must fail.
		first.setRefreshing();
		View hint = news.findViewById(R.id.item_textview);
		// The error text is set as the view's hint, not its text, and contentEquals compares it as
		// a CharSequence.
		waitUntil(() -> "IO流错误,点击刷新.".contentEquals(((TextView) hint).getHint()));
		assertTrue(!first.isRefreshing());
		// The server restarts on the same port, so the screen's saved addresses reach it again.
		server = BackendServer.start(server.port());
		hint.performClick();
		waitUntil(() -> rows(page(news, 0)) == 5);
	}

	/** N1: the pages' request queues stop with the screen, so their dispatcher threads end. */
	@Test
	public void newsPagesStopTheirQueuesWithTheScreen() {
		// Live dispatcher threads are counted first, so the check compares against the starting
		// number rather than zero.
		long before = dispatchers();
		// The activity is built through a controller so the test can destroy it itself.
		ActivityController<NewsInfoActivity> news = Robolectric.buildActivity(NewsInfoActivity.class,
				new Intent(context(), NewsInfoActivity.class).putExtra("NewsClassesKey", MainTabsTest.classes())).setup();
		assertTrue(dispatchers() > before);
		news.destroy();
		waitUntil(() -> dispatchers() == before);
	}

	private static long dispatchers() {
		// Walks every live thread from getAllStackTraces and counts the ones that are Volley
		// NetworkDispatcher instances.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** N2: a news row opens its detail with the article, picture and comment rows. */
	@Test
	public void newsDetailRows() {
		NewsInfoActivity news = news();
		PullToRefreshListView first = page(news, 0);
		waitUntil(() -> rows(first) == 5);
		ListView view = first.getRefreshableView();
		// List position 2 is news row 1, because the header sits at position 0.
		view.performItemClick(view, 2, 2);
		NewsDetailsActivity detail = next(news, NewsDetailsActivity.class);
		ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The 5 adapter items are the header, three content rows and the footer, so items 1 to 3
		// are read for their layout types.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
		List<Integer> types = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			types.add(((NewsDetailsEntity) rows.getAdapter().getItem(i)).getLayoutType());
		}
		assertEquals("[1, 2, 3]", types.toString());
		assertEquals("西部超市新店开业", ((TextView) rows.findViewById(R.id.nd_image_title)).getText().toString());
		// the article's picture loses its size attributes, and nothing after them
		WebView web = (WebView) rows.findViewById(R.id.webView);
		// The check is on the data last passed to loadDataWithBaseURL, where the image tag must
		// close right after n1.png.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("n1.png\"/></p><br/></div>"));
	}

	/** N2: a detail reply that is not a list of rows shows the data error hint. */
	@Test
	public void newsDetailUnreadableReplyShowsHint() throws Exception {
		NewsInfoActivity news = news();
		PullToRefreshListView first = page(news, 0);
		waitUntil(() -> rows(first) == 5);
		first.getRefreshableView().performItemClick(first.getRefreshableView(), 2, 2);
		// The detail request is answered with an HTML page, which is not a list of rows.
		answerAll("<html>服务器错误</html>");
		NewsDetailsActivity detail = next(news, NewsDetailsActivity.class);
		TextView hint = (TextView) detail.findViewById(R.id.item_textview);
		// String.valueOf turns a missing hint into the text null, so the comparison fails instead
		// of throwing until the hint is set.
		waitUntil(() -> "数据异常,点击刷新".equals(String.valueOf(hint.getHint())));
	}

	/** N3: the pictures of a large-picture row open an HTML ad or a shop. */
	@Test
	public void newsAdPictureOpensAdOrShop() {
		NewsInfoActivity news = news();
		PullToRefreshListView first = page(news, 0);
		waitUntil(() -> rows(first) == 5);
		// The ad pager sits in the list's header, and its two picture pages are awaited before
		// clicking.
		ViewGroup pager = (ViewGroup) first.getRefreshableView().findViewById(R.id.headerPager);
		waitUntil(() -> pager.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View picture = pager.getChildAt(i);
			picture.performClick();
			waitUntil(() -> shadowOf(news).peekNextStartedActivity() != null);
			// Each picture's tag holds its NewsPicEntity. Id 3 opens the HTML ad and the other
			// opens a shop with shopid 1.
			if (((NewsPicEntity) picture.getTag()).getId().equals("3")) {
				AdContentActivity ad = next(news, AdContentActivity.class);
				assertTrue(ad.getIntent().getStringExtra("mWebViewContent").contains("消费节活动说明"));
				// back first leaves a full-screen video, then goes back a page, then closes the ad
				((VideoEnabledWebChromeClient) ReflectionHelpers.getField(ad, "mWebChromeClient"))
						.onShowCustomView(new View(ad), null);
				ad.onBackPressed();
				// Two history entries give the web view a page to go back to on the next Back.
				shadowOf((WebView) ad.findViewById(R.id.ad_webview)).pushEntryToHistory("about:blank");
				shadowOf((WebView) ad.findViewById(R.id.ad_webview)).pushEntryToHistory("about:blank#2");
				ad.onBackPressed();
				assertFalse(ad.isFinishing());
				ad.onBackPressed();
				assertTrue(ad.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
			} else {
				// getNextStartedActivity consumes the started Intent, so the next loop pass waits
				// for a new one.
				assertEquals(1, shadowOf(news).getNextStartedActivity().getIntExtra("shopid", 0));
			}
		}
	}

	/** N4: news published from the personal centre shows first in its class's list. */
	@Test
	public void publishedNewsAppearsInItsClass() {
		login("buyer01", "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.ib_newsinfo);
		NewsPublishActivity publish = next(personal, NewsPublishActivity.class);
		type(publish, R.id.et_title, "社区义诊周六举行");
		type(publish, R.id.editor, "社区医院周六上午义诊。");
		// The publish tap is repeated on each check of the wait until the class-choice dialog
		// exists.
		waitUntil(() -> {
			click(publish, R.id.bt_publish);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the second class, which is opened below as tab child 1 and page 1.
		shadowOf(classes).clickOnItem(1);
		waitUntil(publish::isFinishing);
		assertEquals("发布成功", lastToast());
		NewsInfoActivity news = news();
		((ViewGroup) news.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		// That class's page now has 3 rows, with the published item first.
		waitUntil(() -> rows(page(news, 1)) == 3);
		assertEquals("社区义诊周六举行", row(page(news, 1), 0).getTitle());
		assertEquals("社区医院周六上午义诊。", row(page(news, 1), 0).getSummary());
	}

	/** N5: getNewsDetailsById gives the rows of a news item. */
	@Test
	public void newsDetailsById() {
		// Calls the service directly, outside any activity, against the test server.
		List<NewsDetailsEntity> rows = new UserServiceImpl().getNewsDetailsById("2");
		assertEquals(3, rows.size());
		assertEquals("西部超市新店开业", rows.get(0).getTitle());
		assertEquals(2, rows.get(1).getPicList().size());
	}
}
