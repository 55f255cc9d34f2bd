/*
 * Exercises the personal-centre lists against the backend at server.baseUrl(). Each test logs in
 * and opens one list screen through open, waits for rows to load, then taps rows, dialog buttons
 * and item buttons and checks how rows move between tabs. Tabbed screens inflate a list with the
 * same id on every ViewPager page, so tabList finds the right one by the page's horizontal offset.
 * Every pull-to-refresh list carries a header at position 0, which row, tap and the getChildAt(i +
 * 1) lookups step over. post and reseed change the server's data behind the app, which lets a test
 * bring about refusals or new entries.
 */
package com.quamenix.saleapp.members;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Attention;
import com.quamenix.saleapp.entity.Integral;
import com.quamenix.saleapp.entity.Notice;
import com.quamenix.saleapp.entity.Order;
import com.quamenix.saleapp.ui.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** The member lists of the personal centre (jobs M1-M6), each opened from PersonalActivity. */
public class MemberListsTest extends AppTestCase {

	/** Logs in and opens the personal centre item, as the member does. */
	private <T extends Activity> T open(String user, int item, Class<T> cls) {
		// Every member in these tests uses the same password.
		login(user, "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, item);
		return next(personal, cls);
	}

	/** Selects tab i of the screen's ViewPagerIndicatorView, as a tap on it does, and returns that page's list. */
	private static ListView tabList(Activity a, int tab, int listId) {
		((ViewGroup) a.findViewById(R.id.tab_host)).getChildAt(tab).performClick();
		// Running the queued work lets the tab click switch pages and lay them out before page
		// offsets are read below.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> lists = new ArrayList<View>();
		// findViewById would return only the first list with this id, so the whole view tree is
		// searched for every match.
		collect(a.getWindow().getDecorView(), listId, lists);
		for (View v : lists) {
			View page = v;
			// Climbs from the list to the ViewPager's direct child, which is the page that holds
			// it.
			while (!(page.getParent() instanceof ViewPager)) {
				page = (View) page.getParent();
			}
			// Pages sit side by side, so page n starts at n times the pager width; for example,
			// with a pager 480 pixels wide, tab 2's page has left 960.
			if (page.getLeft() == tab * ((View) page.getParent()).getWidth()) {
				return ((PullToRefreshListView) v).getRefreshableView();
			}
		}
		// No page matched the tab index, so the tab setup is not what the test expects.
		throw new AssertionError("no page " + tab);
	}

	private static void collect(View v, int id, ArrayList<View> out) {
		// Depth-first walk that also searches a matching view's own children.
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	private static Object row(ListView lv, int i) {
		// The header sits at position 0, so data row i is adapter item i + 1.
		return lv.getAdapter().getItem(i + 1);
	}

	/** Taps data row i (list position i + 1, under the pull header). */
	private void tap(ListView lv, int i) {
		lv.performItemClick(null, i + 1, 0);
		// The click's handlers post work to the main looper, and idling runs it before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String post(String path, String body) throws Exception {
		// Talks to the server directly, bypassing the app, to change or inspect data behind its
		// back.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The reply body is returned as UTF-8 text; getInputStream throws if the server answers
		// with an error status.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void followsMoveToUnfollowedAndOpenTheirShop() {
		AttentionActivity a = open("buyer01", R.id.ib_concentrain, AttentionActivity.class);
		ListView followed = tabList(a, 0, R.id.lv_list), unfollowed = tabList(a, 1, R.id.lv_list);
		// Each tab loads on its own, so both counts are polled together.
		waitUntil(() -> rows(followed) == 2 && rows(unfollowed) == 1);
		assertEquals("星光影城", ((Attention) row(followed, 0)).getShopName());

		// Child 1 is the view for data row 0 while the list is at its top, because child 0 is the
		// header.
		followed.getChildAt(1).findViewById(R.id.btn_attention).performClick();
		waitUntil(() -> "取消成功".equals(lastToast()));
		assertEquals(1, rows(followed));
		assertEquals("老孙家泡馍", ((Attention) row(followed, 0)).getShopName());
		assertEquals(2, rows(unfollowed));
		// The cancelled follow joins the end of the unfollowed tab with status 2.
		Attention moved = (Attention) row(unfollowed, 1);
		assertEquals("星光影城", moved.getShopName());
		assertEquals(2, moved.getStatus());

		tap(unfollowed, 1);
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		// The shop page is opened with the id of the shop behind the moved follow.
		assertEquals(4, shop.getIntExtra("shopid", 0));
	}

	@Test
	public void unfollowRefusedByTheServerKeepsTheRow() throws Exception {
		AttentionActivity a = open("buyer01", R.id.ib_concentrain, AttentionActivity.class);
		ListView followed = tabList(a, 0, R.id.lv_list), unfollowed = tabList(a, 1, R.id.lv_list);
		waitUntil(() -> rows(followed) == 2);
		// the same follow was already cancelled elsewhere: the server refuses it
		post("mobile/attentiondelete.do", "aid=" + ((Attention) row(followed, 0)).getId());
		followed.getChildAt(1).findViewById(R.id.btn_attention).performClick();
		waitUntil(() -> lastToast() != null);
		assertEquals("取消失败", lastToast());
		// A refused cancel leaves both tabs as they were.
		assertEquals(2, rows(followed));
		assertEquals(1, rows(unfollowed));
	}

	@Test
	public void scrollingALongListOfFollowsStopsWithoutFault() throws Exception {
		// five new follows (ids 4-8), two of them then cancelled: page 1 holds these five, page 2 the seed's three
		for (int shop : new int[] { 1, 5, 6, 7, 8 }) {
			post("mobile/toattention.do", "memberid=1&shopid=" + shop);
		}
		// Ids 4 and 5 are the first two of the new follows just posted.
		post("mobile/attentiondelete.do", "aid=4");
		post("mobile/attentiondelete.do", "aid=5");
		AttentionActivity a = open("buyer01", R.id.ib_concentrain, AttentionActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lv_list);
		ListView followed = pull.getRefreshableView();
		// The first page shows the three new follows that are still active.
		waitUntil(() -> rows(followed) == 3);
		pull.setRefreshing();
		// This refresh adds the next page's followed rows to the first page's three, giving five
		// in all.
		waitUntil(() -> rows(followed) == 5 && !pull.isRefreshing());
		// Tab 1 holds the two new follows cancelled above together with the one unfollowed row the
		// test started with.
		assertEquals(3, rows(tabList(a, 1, R.id.lv_list)));
		tabList(a, 0, R.id.lv_list);
		// a short drag up, held, then let go: the list stops scrolling and loads the visible logos
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
		// Six moves 10 pixels apart and 50 ms apart take the finger from y 250 up to y 190.
		for (int i = 1; i <= 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pull.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 250 - i * 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 190, 0));
		// Leaves 2000 ms of looper time for the scroll to stop and the visible logos to load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The drag must have moved the list past its top.
		assertTrue(followed.getFirstVisiblePosition() > 0);
		assertEquals(5, rows(followed));
	}

	@Test
	public void reservationsByStatusAndCancellingOneMovesIt() {
		OrderActivity o = open("buyer01", R.id.ib_order, OrderActivity.class);
		// The four tabs hold the ongoing, completed, cancelled and expired orders.
		ListView ongoing = tabList(o, 0, R.id.lv_order), done = tabList(o, 1, R.id.lv_order),
				cancelled = tabList(o, 2, R.id.lv_order), expired = tabList(o, 3, R.id.lv_order);
		waitUntil(() -> rows(ongoing) == 2);
		assertEquals(1, rows(done));
		assertEquals(1, rows(cancelled));
		assertEquals(1, rows(expired));

		// the last ongoing row: the cancel reply must move this order, not the row after it
		tap(ongoing, 1);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("订单详情", dialogText(detail, R.id.txt_title));
		assertTrue(dialogText(detail, R.id.txt_msg).contains("订单号：20240002"));
		assertTrue(dialogText(detail, R.id.txt_msg).contains("订单状态：进行中"));
		// btn_pos is the detail dialog's cancel action.
		detail.findViewById(R.id.btn_pos).performClick();
		waitUntil(() -> "取消成功".equals(lastToast()));
		assertEquals(1, rows(ongoing));
		assertEquals(20240001L, ((Order) row(ongoing, 0)).getOrderNo());
		assertEquals(2, rows(cancelled));
		// The newly cancelled order is expected at the top of the cancelled tab.
		assertEquals(20240002L, ((Order) row(cancelled, 0)).getOrderNo());

		// the moved order reads as cancelled and offers no second cancel; a completed one neither
		tap(cancelled, 0);
		Dialog moved = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(moved, R.id.txt_msg).contains("订单状态：已取消"));
		assertEquals(View.GONE, moved.findViewById(R.id.btn_pos).getVisibility());
		tap(done, 0);
		// A completed order's detail dialog also hides the cancel button.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).getVisibility());
	}

	/** M2, M3: a pull-down reloads the first page, so what arrived meanwhile shows. */
	@Test
	public void pullDownReloadsTheFirstPage() throws Exception {
		NoticeActivity n = open("buyer01", R.id.ib_notice, NoticeActivity.class);
		PullToRefreshListView notices = (PullToRefreshListView) n.findViewById(R.id.lv_list);
		waitUntil(() -> rows(notices.getRefreshableView()) == 3);
		OrderActivity o = start(OrderActivity.class);
		ListView ongoing = tabList(o, 0, R.id.lv_order);
		waitUntil(() -> rows(ongoing) == 2);
		// The first message and first order are copied with a new id or order number and
		// createtime "now", and the test expects them at the top after a pull.
		reseed(seed -> {
			JsonObject message = seed.getAsJsonArray("messages").get(0).getAsJsonObject().deepCopy();
			message.addProperty("id", 99);
			message.addProperty("createtime", "now");
			seed.getAsJsonArray("messages").add(message);
			JsonObject order = seed.getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
			order.addProperty("orderNo", 20249999);
			order.addProperty("createtime", "now");
			seed.getAsJsonArray("orders").add(order);
		});
		notices.setRefreshing();
		waitUntil(() -> rows(notices.getRefreshableView()) == 4);
		// The ListView sits somewhere inside its PullToRefreshListView, so the loop climbs until
		// it reaches that wrapper.
		View pull = ongoing;
		while (!(pull instanceof PullToRefreshListView)) {
			pull = (View) pull.getParent();
		}
		((PullToRefreshListView) pull).setRefreshing();
		// The rows > 0 guard keeps row(ongoing, 0) from failing while the list is briefly empty
		// during the reload.
		waitUntil(() -> rows(ongoing) > 0 && ((Order) row(ongoing, 0)).getOrderNo() == 20249999L);
	}

	@Test
	public void openingAnUnreadMessageMarksItRead() throws Exception {
		NoticeActivity n = open("buyer01", R.id.ib_notice, NoticeActivity.class);
		ListView list = ((PullToRefreshListView) n.findViewById(R.id.lv_list)).getRefreshableView();
		waitUntil(() -> rows(list) == 3);
		// Child 1 is data row 0's view, below the header.
		View unread = list.getChildAt(1).findViewById(R.id.tv_unread);
		assertEquals(View.VISIBLE, unread.getVisibility());

		tap(list, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("预约通知", dialogText(d, R.id.txt_title));
		assertTrue(dialogText(d, R.id.txt_msg).contains("备注：请按时到店"));
		// Marking the message read happens after a server reply, so the change in the row's status
		// is polled.
		waitUntil(() -> ((Notice) row(list, 0)).getStatus() == 1);
		waitUntil(() -> list.getChildAt(1).findViewById(R.id.tv_unread).getVisibility() == View.GONE);
		// The read status must also be stored on the server, not only shown in the list.
		assertTrue(post("mobile/mymessagelist.do", "memberid=1&page=1").contains("\"status\":1"));

		// a message without remark shows no 备注 line
		tap(list, 1);
		assertFalse(dialogText(ShadowDialog.getLatestDialog(), R.id.txt_msg).contains("备注"));
	}

	@Test
	public void subscriptionsStayWhenTheNextPageIsEmpty() {
		SubscribeActivity s = open("buyer01", R.id.ib_view, SubscribeActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) s.findViewById(R.id.lv_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) == 3);
		// The refresh asks for the next page, which is empty; the three rows stay and the empty
		// label stays hidden.
		pull.setRefreshing();
		waitUntil(() -> !pull.isRefreshing());
		assertEquals(3, rows(list));
		assertEquals(View.GONE, s.findViewById(R.id.tv_none_data).getVisibility());
	}

	@Test
	public void pointsByClassThenByState() {
		IntegrationActivity i = open("buyer01", R.id.ib_post_bus, IntegrationActivity.class);
		// Waits until the loading dialog has been shown and then dismissed, meaning the points
		// summary has arrived.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		int[] items = { R.id.post, R.id.farm, R.id.web, R.id.other };
		String[] titles = { "邮政业务积分", "农资业务积分", "网站消费积分", "其他积分" };
		String[] points = { "1200", "300", "80", "56" };
		// tabs[k] is the one state tab that holds a record for class k; for example, class 3 has
		// its single record on tab 0, and tabs 1 and 2 stay empty.
		int[] tabs = { 0, 1, 2, 0 };
		for (int k = 0; k < 4; k++) {
			click(i, items[k]);
			IntegralListActivity list = next(i, IntegralListActivity.class);
			assertEquals(titles[k], text(list, R.id.index_top_title));
			for (int t = 0; t < 3; t++) {
				ListView lv = tabList(list, t, R.id.lv_order);
				// The message names the class and tab, so a failure shows which combination broke.
				assertEquals(titles[k] + " tab " + t, t == tabs[k] ? 1 : 0, rows(lv));
			}
			assertEquals(points[k], ((Integral) row(tabList(list, tabs[k], R.id.lv_order), 0)).getPoint());
		}
	}

	@Test
	public void sellerConfirmsAnOrderWithItsAmount() {
		OrderManagerActivity m = open("seller01", R.id.ib_my_order, OrderManagerActivity.class);
		ListView list = ((PullToRefreshListView) m.findViewById(R.id.lv_list)).getRefreshableView();
		waitUntil(() -> rows(list) == 3);
		// The ongoing order is row 0 if that row's status is 0, and row 1 otherwise.
		int ongoing = ((Order) row(list, 0)).getStatus() == 0 ? 0 : 1;
		Order order = (Order) row(list, ongoing);
		assertEquals(0, order.getStatus());

		// a completed order is not confirmed again; an empty amount is refused
		int completed = -1;
		// Finds the completed row; completed stays -1 if none of the three rows has status 1.
		for (int k = 0; k < 3; k++) {
			if (((Order) row(list, k)).getStatus() == 1) {
				completed = k;
			}
		}
		tap(list, completed);
		assertEquals("该订单已完成", lastToast());
		tap(list, ongoing);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog's amount field is still empty at this point.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入金额", lastToast());

		tap(list, ongoing);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(confirm).getView()).setText("120");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "确认成功".equals(lastToast()));
		// The order object is the one held by the adapter, so the confirmation's status change
		// shows through it.
		assertEquals(1, order.getStatus());
		// The child at ongoing + 1 is the ongoing order's row view, below the header.
		TextView remark = (TextView) list.getChildAt(ongoing + 1).findViewById(R.id.tv_remark);
		waitUntil(() -> remark.getText().toString().contains("金额: 120"));
	}
}
