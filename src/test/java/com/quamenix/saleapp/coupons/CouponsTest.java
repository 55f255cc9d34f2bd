/*
 * Drives the coupon screens end to end under Robolectric against a local backend server and checks
 * what each screen shows. Small static helpers reach the pull-to-refresh list with id lv_list and
 * read its rows through the adapter. They offset every position by the header count, so index 0 is
 * the first data row. Each test logs in, opens a screen from the personal centre or starts it
 * directly, waits for the asynchronous load, then asserts on cells, toasts, dialogs and the local
 * ticket table. Tests that need other data rewrite the server seed first, and the offline test
 * starts a new server once it is done.
 */
package com.quamenix.saleapp.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.encode.EncodingHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.ui.ActivityListActivity;
import com.quamenix.saleapp.ui.ActivityRecordActivity;
import com.quamenix.saleapp.ui.BuyerExchangeLogActivity;
import com.quamenix.saleapp.ui.BuyerNonActivationActivity;
import com.quamenix.saleapp.ui.BuyerRecordDetailActivity;
import com.quamenix.saleapp.ui.CaptureActivity;
import com.quamenix.saleapp.ui.ExchangeActivity;
import com.quamenix.saleapp.ui.ExchangeListActivity;
import com.quamenix.saleapp.ui.ExchangeRecord;
import com.quamenix.saleapp.ui.InputQRCodeResult;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.ui.SalerDetailActivity;
import com.quamenix.saleapp.ui.SalerSingleExchangeLogActivity;
import com.quamenix.stub.server.BackendServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

/** Cash coupons (jobs C1-C7): the buyer's tickets online and offline, the exchange logs, the seller's redeeming. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsTest extends AppTestCase {

	/**
	 * Every list screen here keeps its rows in a PullToRefreshListView with id lv_list, and the
	 * inner ListView is the one that holds the adapter and any header or footer views.
	 */
	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_list)).getRefreshableView();
	}

	private static int rows(Activity activity) {
		ListView lv = list(activity);
		// The adapter count includes header and footer views, so both are subtracted: 5 adapter
		// items with one header and one footer give 3 data rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static View row(Activity activity, int i) {
		ListView lv = list(activity);
		// Passing null as the convertView makes the adapter build a fresh row, so the view
		// reflects only item i's data and nothing left over from a recycled row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static String cell(Activity activity, int i, int id) {
		return ((TextView) row(activity, i).findViewById(id)).getText().toString();
	}

	private static void clickRow(Activity activity, int i) {
		ListView lv = list(activity);
		// Listeners receive adapter positions, so the headers are added to i, and the data index
		// is passed as the item id.
		lv.performItemClick(row(activity, i), lv.getHeaderViewsCount() + i, i);
	}

	/**
	 * setRefreshing starts a refresh as if the user had pulled, which fires the screen's refresh
	 * listener and makes it ask for a page.
	 */
	private void pull(Activity activity) {
		((PullToRefreshListView) activity.findViewById(R.id.lv_list)).setRefreshing();
	}

	/** The ticket row carries the "new" mark (newflage) after its title. */
	private static boolean markedNew(Activity activity, int i) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and null there means the
		// mark is not shown.
		return ((TextView) row(activity, i).findViewById(R.id.tvColumn1)).getCompoundDrawables()[2] != null;
	}

	/**
	 * Clicks the personal-centre entry and takes the activity it launched, typed as cls.
	 */
	private <T extends Activity> T open(PersonalActivity personal, int item, Class<T> cls) {
		click(personal, item);
		return next(personal, cls);
	}

	/** The "my cash tickets" icon carries the red count badge (AppShortCutUtil) in its top right corner. */
	private static boolean hasBadge(PersonalActivity personal) {
		// The icon view sits inside the ib_non_activation entry, so the lookup goes through that
		// view.
		ImageView icon = (ImageView) personal.findViewById(R.id.ib_non_activation).findViewById(R.id.iv_icon);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Samples one pixel near the top right corner, which must be opaque pure red: for a 64 by
		// 64 icon that is x = 64 - 8 = 56, y = 8. This relies on the native graphics mode, so that
		// bitmaps hold real pixels.
		return shown.getPixel(shown.getWidth() - shown.getWidth() / 8, shown.getHeight() / 8) == 0xFFFF0000;
	}

	/**
	 * Copies the pixels row by row (stride = width) into an int array and decodes them with
	 * ZXing's QR reader, which throws and fails the test when no code is found.
	 */
	private static String decode(Bitmap bm) throws Exception {
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}

	/**
	 * Every account used here has the password 123456, and after login the personal centre is
	 * started directly.
	 */
	private PersonalActivity loginAndOpenPersonal(String username) {
		login(username, "123456");
		return start(PersonalActivity.class);
	}

	/** C1: the buyer's tickets from the server, and a ticket's detail with a QR code that reads back as its code. */
	@Test
	public void buyerSeesTicketsAndTicketQrCode() throws Exception {
		PersonalActivity personal = loginAndOpenPersonal("buyer01");
		BuyerNonActivationActivity tickets = open(personal, R.id.ib_non_activation, BuyerNonActivationActivity.class);
		// The list loads asynchronously, so the test waits for the three seeded tickets before
		// reading any cell.
		waitUntil(() -> rows(tickets) == 3);
		assertEquals("我的现金券", text(tickets, R.id.index_top_title));
		assertEquals("老孙家泡馍", cell(tickets, 0, R.id.tvColumn3));
		assertTrue(markedNew(tickets, 0));
		clickRow(tickets, 0);
		BuyerRecordDetailActivity detail = next(tickets, BuyerRecordDetailActivity.class);
		waitUntil(() -> text(detail, R.id.tvCode).equals("8800778899"));
		// Opening a ticket clears the new mark on that row only, and row 1 keeps its mark.
		assertFalse(markedNew(tickets, 0));
		assertTrue(markedNew(tickets, 1));
		assertEquals("20.00", text(detail, R.id.tvValue));
		assertEquals("老孙家泡馍", text(detail, R.id.tvShopname));
		ImageView qr = (ImageView) detail.findViewById(R.id.ivCode);
		// The QR image is decoded back, so the test checks the encoded content and not only that
		// an image was set.
		assertEquals("8800778899", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
	}

	/** C2: after logging out, the tickets saved at login show from the local database; the badge counts unseen ones. */
	@Test
	public void ticketsShowOfflineFromLocalDatabaseWithBadge() throws Exception {
		PersonalActivity personal = loginAndOpenPersonal("buyer01");
		// The tickets reach the local table under member id 1 in the background after login, so
		// the test waits for all three before logging out.
		waitUntil(() -> CashTicketTable.getCountByMemberId("1") == 3);
		click(personal, R.id.btn_personal_exit);
		shadowOf(personal).getNextStartedActivity(); // the logout opens the login screen
		assertTrue(hasBadge(personal));
		// With the server stopped, the list can only come from the local database, which the
		// offline title confirms.
		server.stop();
		BuyerNonActivationActivity tickets = open(personal, R.id.ib_non_activation, BuyerNonActivationActivity.class);
		waitUntil(() -> rows(tickets) == 3);
		assertEquals("我的现金券-离线", text(tickets, R.id.index_top_title));
		clickRow(tickets, 1);
		BuyerRecordDetailActivity detail = next(tickets, BuyerRecordDetailActivity.class);
		assertEquals("8800112233", text(detail, R.id.tvCode));
		// Opening a ticket offline lowers the local count for the member from 3 to 2.
		assertEquals(2, CashTicketTable.getCountByMemberId("1"));
		assertFalse(markedNew(tickets, 1));
		assertTrue(markedNew(tickets, 0));
		// A new server goes into the shared server field, so it is live again for the tests that
		// follow.
		server = BackendServer.start(0);
	}


	/** C1, C3, C5: a list whose first load fails asks for that same page on the next pull. */
	@Test
	public void failedLoadIsAskedAgainOnThePull() throws Exception {
		// Each entry holds a login name, the personal-centre button and the list screen that
		// button opens, and all three screens are held to one reload rule.
		for (Object[] screen : new Object[][] { { "buyer01", R.id.ib_non_activation, BuyerNonActivationActivity.class },
				{ "buyer02", R.id.ib_buyer_exchange_log, BuyerExchangeLogActivity.class },
				{ "seller01", R.id.ib_detail, ExchangeListActivity.class } }) {
			PersonalActivity personal = loginAndOpenPersonal((String) screen[0]);
			List<Activity> list = new ArrayList<Activity>();
			// The screen is opened and its first load fails while the server is down, and the test
			// waits until the error dialog is no longer showing.
			whileServerDown(() -> {
				list.add(open(personal, (Integer) screen[1], (Class<? extends Activity>) screen[2]));
				waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			});
			// With the server reachable again, a single pull must bring rows, which shows the
			// failed first page was asked for again and not skipped.
			pull(list.get(0));
			waitUntil(() -> rows(list.get(0)) > 0);
		}
	}

	/** C3: the buyer's exchange log, one row per shop, five a page; a pull appends the next page. */
	@Test
	public void buyerExchangeLogPages() throws Exception {
		// Adds six copies of the first seeded exchange for shop ids 2 to 7, with ids 12 to 17 and
		// their own create times, so the log later shows seven rows in all.
		reseed(seed -> {
			for (int shop = 2; shop <= 7; shop++) {
				JsonObject e = seed.getAsJsonArray("exchanges").get(0).getAsJsonObject().deepCopy();
				e.addProperty("id", 10 + shop);
				e.addProperty("shopid", String.valueOf(shop));
				e.addProperty("createtime", "now-" + (10 + shop) + "d");
				seed.getAsJsonArray("exchanges").add(e);
			}
		});
		PersonalActivity personal = loginAndOpenPersonal("buyer02");
		BuyerExchangeLogActivity log = open(personal, R.id.ib_buyer_exchange_log, BuyerExchangeLogActivity.class);
		waitUntil(() -> rows(log) == 5);
		assertEquals("西部超市高新店", cell(log, 0, R.id.tvColumn2));
		assertEquals("85.00", cell(log, 0, R.id.tvColumn6));
		// The second page holds the remaining 2 rows, appended after the first 5, which makes 7.
		pull(log);
		waitUntil(() -> rows(log) == 7);
		assertEquals("雁塔茶社", cell(log, 6, R.id.tvColumn2));
		// A third pull finds no further page, so the test waits for the refresh to end and checks
		// that no row was added.
		pull(log);
		waitUntil(() -> !((PullToRefreshListView) log.findViewById(R.id.lv_list)).isRefreshing());
		assertEquals(7, rows(log));
	}

	/**
	 * Opens the seller's activity list and checks that the second activity's redeem button is
	 * hidden as INVISIBLE. It then presses the first row's button to reach the exchange screen.
	 */
	private ExchangeActivity openExchange() throws Exception {
		PersonalActivity personal = loginAndOpenPersonal("seller01");
		ActivityListActivity activities = open(personal, R.id.ib_activity_list, ActivityListActivity.class);
		waitUntil(() -> rows(activities) == 2);
		assertEquals(View.INVISIBLE, row(activities, 1).findViewById(R.id.verity_bt).getVisibility());
		row(activities, 0).findViewById(R.id.verity_bt).performClick();
		return next(activities, ExchangeActivity.class);
	}

	/** C4: the row that showed the ended activity (step 4), reused for an open one, offers the redeem button again. */
	@Test
	public void reusedActivityRowOffersRedeem() {
		PersonalActivity personal = loginAndOpenPersonal("seller01");
		ActivityListActivity activities = open(personal, R.id.ib_activity_list, ActivityListActivity.class);
		waitUntil(() -> rows(activities) == 2);
		ListView lv = list(activities);
		// Passing row 1's view as convertView makes the adapter rebind it for row 0, so the rebind
		// has to reset the INVISIBLE state that row 1 had set.
		View reused = lv.getAdapter().getView(lv.getHeaderViewsCount(), row(activities, 1), lv);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.verity_bt).getVisibility());
	}

	/**
	 * The request intent is read before the input screen is taken, so it can go to receiveResult.
	 * That call feeds the input screen's result code and data back to the exchange screen, as
	 * onActivityResult would.
	 */
	private void typeCode(ExchangeActivity exchange, String code) {
		click(exchange, R.id.qrcode_input_bt);
		Intent asked = shadowOf(exchange).peekNextStartedActivity();
		InputQRCodeResult input = next(exchange, InputQRCodeResult.class);
		type(input, R.id.qrcode_input, code);
		click(input, R.id.confirm_button);
		shadowOf(exchange).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/**
	 * Returns the latest dialog, which is the confirmation dialog only when the amount passed the
	 * screen's checks; after a refused amount it is whatever dialog showed last.
	 */
	private Dialog submit(ExchangeActivity exchange, String amount) {
		type(exchange, R.id.amount_et, amount);
		click(exchange, R.id.sumbit_bt);
		return ShadowDialog.getLatestDialog();
	}

	/** C4, typed code: checked, amount required, the dialog shows the deduction, the exchange lowers the balance. */
	@Test
	public void sellerRedeemsTypedCode() throws Exception {
		ExchangeActivity exchange = openExchange();
		typeCode(exchange, "8800112233");
		// The code check is asynchronous and shows a 50.00 balance at a 15% rate.
		waitUntil(() -> text(exchange, R.id.allvalue_tv).equals("50.00"));
		assertEquals("15%", text(exchange, R.id.discount_tv));
		assertEquals(View.VISIBLE, exchange.findViewById(R.id.result1_linear).getVisibility());
		submit(exchange, "");
		assertEquals("请输入购买金额", lastToast());
		Dialog dialog = submit(exchange, "80");
		assertEquals("80", ((TextView) dialog.findViewById(R.id.number1_tv)).getText().toString());
		// The deduction is 15% of the amount: 80 × 0.15 = 12.
		assertEquals("12", ((TextView) dialog.findViewById(R.id.number2_tv)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		// After the exchange the remaining balance is 50.00 - 12 = 38.00.
		waitUntil(() -> text(exchange, R.id.allleavevalue_tv).equals("38.00"));
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, exchange.findViewById(R.id.result2_linear).getVisibility());
		assertTrue(text(exchange, R.id.success_tv).contains("12.00"));
		// Checking the same code again reads the lowered balance back from the server.
		typeCode(exchange, "8800112233");
		waitUntil(() -> text(exchange, R.id.allvalue_tv).equals("38.00"));
	}

	/** C4, scanned code: a camera frame holding the code's QR image is read and checked. */
	@Test
	public void sellerScansCode() throws Exception {
		ExchangeActivity exchange = openExchange();
		click(exchange, R.id.qrcode_sweep_bt);
		Intent asked = shadowOf(exchange).peekNextStartedActivity();
		CaptureActivity capture = next(exchange, CaptureActivity.class);
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Calling each registered surfaceCreated by hand lets the capture screen open its camera
		// as it would on a device.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from the private field named camera, so renaming that field in
		// CaptureActivity breaks this test.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR square is as large as the shorter preview side, for example 320 for a 480x320
		// preview.
		int side = Math.min(size.width, size.height);
		Bitmap qr = EncodingHandler.createQRCode("8800112233", side);
		// An NV21 frame is a full-size luminance plane followed by a chroma plane of half that
		// size, hence w*h*3/2 bytes, and the fill value 128 makes the chroma neutral.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the top-left side×side square carries the QR. A pixel counts as dark when
				// its low (blue) byte is under 128, and its luma is written as 0 or 255, so
				// everything outside the square stays white.
				boolean dark = x < side && y < side && (qr.getPixel(x, y) & 0xFF) < 128;
				nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Hands the frame to the capture screen's preview callback as if the camera had delivered
		// it.
		shadowOf(camera).invokePreviewCallback(nv21);
		// A decoded code finishes the capture screen, and its result is then passed to the
		// exchange screen by hand.
		waitUntil(() -> capture.isFinishing());
		shadowOf(exchange).receiveResult(asked, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("8800112233", ((TextView) exchange.findViewById(R.id.qrcode_tv)).getHint().toString());
		assertEquals("50.00", text(exchange, R.id.allvalue_tv));
	}

	/** C4 rules: no code, a wrong code, and a deduction capped at the ticket's balance (locally and by the server). */
	@Test
	public void exchangeRefusalsAndDeductionCap() throws Exception {
		login("seller01", "123456");
		// Starts the exchange screen without an intent, so no code has been read yet.
		ExchangeActivity exchange = start(ExchangeActivity.class);
		// Submitting before any code is checked is refused with a toast.
		submit(exchange, "10");
		assertEquals("获取现金券失败,请重新扫描现金券", lastToast());
		typeCode(exchange, "1234567");
		waitUntil(() -> text(exchange, R.id.result_tv).equals("无效的券码"));
		assertEquals(View.VISIBLE, exchange.findViewById(R.id.result3_linear).getVisibility());
		// 8800778899 is buyer01's ticket from the first test, and here it gets a different refusal
		// than an unknown code.
		typeCode(exchange, "8800778899");
		waitUntil(() -> text(exchange, R.id.result_tv).equals("该券不属于本店"));
		typeCode(exchange, "8800990011");
		waitUntil(() -> text(exchange, R.id.allvalue_tv).equals("35.00"));
		// At the 35.00 balance an amount of 1000 would deduct more than is left, so the deduction
		// shown is capped at 35.
		Dialog dialog = submit(exchange, "1000");
		assertEquals("35", ((TextView) dialog.findViewById(R.id.number2_tv)).getText().toString());
		dialog.findViewById(R.id.button1).performClick();
		// The balance drops to 0.00, and a later check of the same code gets the used-up refusal.
		waitUntil(() -> text(exchange, R.id.allleavevalue_tv).equals("0.00"));
		assertTrue(text(exchange, R.id.success_tv).contains("35.00"));
		typeCode(exchange, "8800990011");
		waitUntil(() -> text(exchange, R.id.result_tv).equals("该券已用完"));
	}

	/** C5: the seller's exchange query, one customer's exchanges, and one exchange's records; a pull on either ends. */
	@Test
	public void sellerExchangeQueryDownToRecords() throws Exception {
		// Builds 15:30:00 two days back and writes it into the first seeded exchange as epoch
		// millis, so the expected date text can be computed here.
		Calendar afternoon = Calendar.getInstance();
		afternoon.add(Calendar.DAY_OF_MONTH, -2);
		afternoon.set(Calendar.HOUR_OF_DAY, 15);
		afternoon.set(Calendar.MINUTE, 30);
		afternoon.set(Calendar.SECOND, 0);
		reseed(seed -> seed.getAsJsonArray("exchanges").get(0).getAsJsonObject().addProperty("createtime",
				afternoon.getTimeInMillis()));
		PersonalActivity personal = loginAndOpenPersonal("seller01");
		ExchangeListActivity customers = open(personal, R.id.ib_detail, ExchangeListActivity.class);
		waitUntil(() -> rows(customers) == 1);
		assertEquals("buyer02", cell(customers, 0, R.id.tvColumn2));
		assertEquals("85.00", cell(customers, 0, R.id.tvColumn6));
		// The pattern fixes 15:30:00 and takes only the date from the calendar, both in the
		// default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 15:30:00").format(afternoon.getTime()),
				cell(customers, 0, R.id.tvColumn3));
		clickRow(customers, 0);
		SalerSingleExchangeLogActivity single = next(customers, SalerSingleExchangeLogActivity.class);
		waitUntil(() -> rows(single) == 1);
		assertEquals("8800990011", cell(single, 0, R.id.tvColumn3));
		clickRow(single, 0);
		SalerDetailActivity detail = next(single, SalerDetailActivity.class);
		waitUntil(() -> rows(detail) == 1);
		assertEquals("buyer02", cell(detail, 0, R.id.tvColumn2));
		assertEquals("15.00", cell(detail, 0, R.id.tvColumn6));
		for (Activity screen : new Activity[] { single, detail }) { // a pull asks for the next page and ends
			pull(screen);
			waitUntil(() -> !((PullToRefreshListView) screen.findViewById(R.id.lv_list)).isRefreshing());
			// One row stays, so the next page added nothing.
			assertEquals(1, rows(screen));
		}
	}

	/** C7 -> C6: the seller's exchange record, and a row's operation records. */
	@Test
	public void sellerExchangeRecordToOperationRecords() throws Exception {
		PersonalActivity personal = loginAndOpenPersonal("seller01");
		ExchangeRecord record = open(personal, R.id.ib_record_list, ExchangeRecord.class);
		waitUntil(() -> rows(record) == 1);
		// The record row shows the coupon code in its own couponrecordid_tv cell.
		assertEquals("8800990011", cell(record, 0, R.id.couponrecordid_tv));
		clickRow(record, 0);
		ActivityRecordActivity ops = next(record, ActivityRecordActivity.class);
		waitUntil(() -> rows(ops) == 1);
		assertEquals("buyer02", cell(ops, 0, R.id.tvMemberUsername));
		assertEquals("100.00", cell(ops, 0, R.id.tvFreecount));
	}

	/** Offline paging: ten tickets a page from the first page on, a pull adds the rest. */
	@Test
	public void offlineTicketsPageByTen() throws Exception {
		// Twelve tickets for member 9, with values 1.00 to 12.00 and codes 771 to 7712.
		List<BuyerRecordDetail> all = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			BuyerRecordDetail t = new BuyerRecordDetail();
			t.setId(String.valueOf(i));
			t.setMemberid("9");
			t.setValue(i + ".00");
			t.setCode("77" + i);
			all.add(t);
		}
		CashTicketTable.insertCashTicket(all);
		// Stores 9 as the account id in the account preferences, so the screen reads that member's
		// local tickets without any login.
		context().getSharedPreferences("account", 0).edit().putString("id", "9").commit();
		assertEquals(12, CashTicketTable.getCountByMemberId("9"));
		BuyerNonActivationActivity tickets = start(BuyerNonActivationActivity.class);
		// The first page holds 10 of the 12, starting with the 1.00 ticket.
		waitUntil(() -> rows(tickets) == 10);
		assertEquals("1.00", cell(tickets, 0, R.id.tvColumn2));
		pull(tickets);
		// The pull adds the remaining 2 rows, ending with the 12.00 ticket at index 11.
		waitUntil(() -> rows(tickets) == 12);
		assertEquals("12.00", cell(tickets, 11, R.id.tvColumn2));
	}
}
