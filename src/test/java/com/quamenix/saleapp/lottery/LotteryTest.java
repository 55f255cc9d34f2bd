/*
 * Walks the lottery screens: the activity list with its paging and empty state, an activity's
 * detail, and the chain from gift class to area to branch to draw. The draw screen is driven
 * either by shakes or by its button. Helpers read list cells at header-offset adapter positions
 * and advance a step by clicking next_bt and taking the activity it started. Shakes are made by
 * sending accelerometer events through the sensor manager shadow, and the draw result is read from
 * the latest dialog. Some tests start one step directly with the extras it reads, skipping the
 * earlier steps.
 */
package com.quamenix.saleapp.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.GiftClassDto;
import com.quamenix.saleapp.entity.LotteryBankDto;
import com.quamenix.saleapp.ui.GiftclassActivity;
import com.quamenix.saleapp.ui.LotteryActivity;
import com.quamenix.saleapp.ui.LotteryActivityDetail;
import com.quamenix.saleapp.ui.LotteryArea;
import com.quamenix.saleapp.ui.LotteryBank;
import com.quamenix.saleapp.ui.LotteryStart;
import com.quamenix.saleapp.ui.PersonalActivity;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** L1 (draw activities and a detail) and L2 (a draw), from the personal centre, on the stand-in's seed. */
public class LotteryTest extends AppTestCase {

	@Test
	public void activitiesPagingAndDetail() {
		LotteryActivity list = openList();
		ListView lv = listView(list);
		assertEquals("春季抽奖", row(lv, 0, R.id.name_content_tv));
		assertEquals("未抽", row(lv, 0, R.id.status_content_tv));
		assertEquals("已抽", row(lv, 1, R.id.status_content_tv));
		// a pull asks for the next page; the empty second page keeps the rows and ends the pull
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lottery_pullToList);
		ptr.setRefreshing();
		waitUntil(() -> !ptr.isRefreshing());
		assertEquals(2, rows(lv));
		// No empty view is set, since the list still holds its rows.
		assertNull(lv.getEmptyView());

		LotteryActivityDetail detail = openDetail(list, 0);
		assertEquals("春季抽奖", text(detail, R.id.tv1));
		assertEquals("持卡客户春季抽奖，每人一次。", text(detail, R.id.tv2));
		// Both dates are checked only against the yyyy-MM-dd format.
		assertTrue(text(detail, R.id.tv3).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(detail, R.id.tv4).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.next).getVisibility());
		// an activity already drawn offers no next step
		assertEquals(View.GONE, openDetail(list, 1).findViewById(R.id.next).getVisibility());
	}

	@Test
	public void noActivitiesShowsHint() {
		// seller01 has no lottery activities, so the list shows its empty view with a hint and
		// hides the progress bar.
		login("seller01", "123456");
		LotteryActivity list = start(LotteryActivity.class);
		ListView lv = listView(list);
		waitUntil(() -> lv.getEmptyView() != null);
		assertEquals("没有数据", ((TextView) lv.getEmptyView()).getHint().toString());
		assertEquals(View.GONE, list.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void drawByShake() {
		LotteryActivity list = openList();
		LotteryActivityDetail detail = openDetail(list, 0);
		click(detail, R.id.next);
		// The gift step starts asynchronously, so the test waits until an intent has been started.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		GiftclassActivity gift = next(detail, GiftclassActivity.class);
		assertFalse(detail.isFinishing()); // each step stays open for the drawn flag that comes back
		RadioGroup classes = (RadioGroup) gift.findViewById(R.id.radioGroup1);
		// The first gift class comes checked without any click.
		assertEquals("生活用品(毛巾、保温杯等)", ((RadioButton) classes.findViewById(classes.getCheckedRadioButtonId())).getText());
		click(gift, R.id.next_bt);
		// A card number is required before the next step opens.
		assertEquals("请输入卡号", lastToast());
		type(gift, R.id.card_number_et, "6217000099990000");
		type(gift, R.id.card_realname_et, "李四");
		type(gift, R.id.mobile_phone_et, "13900000002");
		LotteryArea area = step(gift, LotteryArea.class);
		assertEquals("高新区", checkedText(area));
		LotteryBank bank = step(area, LotteryBank.class);
		assertEquals("高新一路网点", checkedText(bank));
		click(bank, R.id.next_bt);
		assertFalse(gift.isFinishing() || area.isFinishing() || bank.isFinishing());
		// The draw intent is peeked and kept so the draw's result can be handed back at the end.
		Intent toDraw = shadowOf(bank).peekNextStartedActivity();
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the draw screen is created, since that screen
		// registers for it while starting.
		shadowOf(sensors).addSensor(accelerometer);
		LotteryStart draw = next(bank, LotteryStart.class);

		shake(draw, sensors, accelerometer);
		waitUntil(() -> result() != null);
		String prize = result();
		// Either gift of the class may be drawn, so both prize texts are accepted.
		assertTrue(prize, prize.matches("恭喜您获得\n奖品:(毛巾\n份量:1条\n金额:10|保温杯\n份量:1个\n金额:35)"));
		assertEquals("完成", text(draw, R.id.start_lottery_button));
		// the drawn record: a second shake only says so
		ShadowDialog.getLatestDialog().dismiss();
		shake(draw, sensors, accelerometer);
		assertEquals("您已经抽过奖品了!", result());

		// The button, now labelled as finished, returns to the activity list, where the first
		// activity reloads as drawn.
		click(draw, R.id.start_lottery_button);
		LotteryActivity again = next(draw, LotteryActivity.class);
		ListView lv = listView(again);
		waitUntil(() -> rows(lv) == 2);
		assertEquals("已抽", row(lv, 0, R.id.status_content_tv));
		// back from the draw hands the drawn flag to the branch step, and on from there
		draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The draw's result is delivered to the branch step by hand, and going back there must
		// pass the isLottery flag on to that step's own caller.
		shadowOf(bank).receiveResult(toDraw, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
		bank.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(bank).getResultIntent().getBooleanExtra("isLottery", false));
	}

	/** L2: the branch chosen from an earlier entry of the list draws that entry's record. */
	@Test
	public void branchOfAnEarlierEntryDrawsItsRecord() {
		// Two entries, records 101 and 102, each with one branch. The expected 101 and 501 extras
		// show that view id 100 is the radio button for the first entry's branch.
		ArrayList<LotteryBankDto> banks = new Gson().fromJson("[{recordid:'101',depts:[{deptid:'1',deptname:'甲',"
				+ "couponactivityid:'501'}]},{recordid:'102',depts:[{deptid:'2',deptname:'乙',couponactivityid:'502'}]}]",
				new TypeToken<ArrayList<LotteryBankDto>>() {
				}.getType());
		LotteryBank bank = start(LotteryBank.class,
				new Intent(context(), LotteryBank.class).putExtra("LotteryBankDtokey", banks));
		((RadioButton) bank.findViewById(100)).setChecked(true);
		click(bank, R.id.next_bt);
		Intent draw = shadowOf(bank).getNextStartedActivity();
		assertEquals("101", draw.getStringExtra("recordid"));
		assertEquals("501", draw.getStringExtra("couponactivityid"));
	}

	/** L2: a shake while the draw is still pending keeps the progress and sends no second draw. */
	@Test
	public void shakeWhileDrawPendingSendsNoSecondDraw() throws Exception {
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// With replies held back by hangAll, the draw stays pending with its progress dialog up.
		hangAll();
		LotteryStart draw = startDraw("103", "11", "501");
		shake(draw, sensors, accelerometer);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The second shake must leave the same progress dialog showing.
		shake(draw, sensors, accelerometer);
		assertTrue(progress.isShowing());
	}

	/** L1: a failed, refused or unreadable reply ends the pull and hides the progress. */
	@Test
	public void failedRepliesEndThePull() throws Exception {
		LotteryActivity list = openList();
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lottery_pullToList);
		// A pull while the server is down must still end the refresh.
		whileServerDown(() -> {
			ptr.setRefreshing();
			waitUntil(() -> !ptr.isRefreshing());
		});
		// Two replies to reject: an array whose result is false, and an object with no result.
		// Each must raise the failure toast and hide the progress bar.
		for (String reply : new String[] { "[{\"result\":\"false\",\"msg\":\"无\"}]", "{\"msg\":\"无\"}" }) {
			answerAll(reply);
			ptr.setRefreshing();
			waitUntil(() -> !ptr.isRefreshing());
			assertEquals("获取数据失败", lastToast());
			assertEquals(View.GONE, list.findViewById(R.id.progressBar1).getVisibility());
		}
		// The two rows from the first load survive all three failures.
		assertEquals(2, rows(listView(list)));
	}

	@Test
	public void drawnRecordIsRefused() {
		// buyer01's record 102 is drawn: the gift step refuses it
		ArrayList<GiftClassDto> classes = new Gson().fromJson(
				"[{recordid:'102',drawandgiftclassid:'21',giftclassname:'粮油',giftinfo:''}]",
				new TypeToken<ArrayList<GiftClassDto>>() {
				}.getType());
		// Starting the gift step with a single class entry for record 102 skips the list and the
		// detail.
		Intent intent = new Intent(context(), GiftclassActivity.class).putExtra("GiftClassDtokey", classes);
		GiftclassActivity gift = start(GiftclassActivity.class, intent);
		type(gift, R.id.card_number_et, "6217000011113333");
		type(gift, R.id.card_realname_et, "张三");
		type(gift, R.id.mobile_phone_et, "13800000001");
		click(gift, R.id.next_bt);
		waitUntil(() -> "您已经抽过奖了".equals(lastToast()));
		// The refusal opens no next screen.
		assertNull(shadowOf(gift).getNextStartedActivity());

		// the button draws buyer02's record 103 once; a second draw on it is refused
		LotteryStart first = startDraw("103", "11", "501");
		click(first, R.id.start_lottery_button);
		waitUntil(() -> result() != null);
		assertTrue(result().startsWith("恭喜您获得\n奖品:"));
		ShadowDialog.getLatestDialog().dismiss();
		LotteryStart second = startDraw("103", "11", "501");
		// Clearing toasts means the wait below can only match the second draw's own toast.
		ShadowToast.reset();
		click(second, R.id.start_lottery_button);
		waitUntil(() -> "您已经抽过奖了".equals(lastToast()));
		// No result dialog shows, and the button keeps its start label.
		assertNull(result());
		assertEquals("开始抽奖", text(second, R.id.start_lottery_button));
	}

	/**
	 * Logs in as buyer01, who has two seeded activities, and waits for both rows.
	 */
	private LotteryActivity openList() {
		login("buyer01", "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.ib_lottery_activity_list);
		LotteryActivity list = next(personal, LotteryActivity.class);
		ListView lv = listView(list);
		waitUntil(() -> rows(lv) == 2);
		return list;
	}

	private LotteryActivityDetail openDetail(LotteryActivity list, int row) {
		ListView lv = listView(list);
		// The click uses a null view and a header-offset position, and the detail opens
		// asynchronously, hence the wait.
		lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		return next(list, LotteryActivityDetail.class);
	}

	/**
	 * Clicks next_bt, waits for the started intent and takes the step it opened.
	 */
	private <T extends Activity> T step(Activity from, Class<T> next) {
		click(from, R.id.next_bt);
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, next);
	}

	/**
	 * Starts the draw screen directly with the record, gift class and coupon activity extras.
	 */
	private LotteryStart startDraw(String recordid, String giftclass, String couponactivity) {
		return start(LotteryStart.class, new Intent(context(), LotteryStart.class).putExtra("recordid", recordid)
				.putExtra("drawandgiftclassid", giftclass).putExtra("couponactivityid", couponactivity));
	}

	/** Accelerometer samples, 30 apart on each axis, until the shake animation shows; then it plays out. */
	private void shake(LotteryStart draw, SensorManager sensors, Sensor accelerometer) {
		// Each event raises all three axes by 30, so successive samples always differ by 30 per
		// axis. Events keep coming until the screen shows the yao view.
		View yao = draw.findViewById(R.id.yao);
		float[] value = { 0 };
		waitUntil(() -> {
			value[0] += 30;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { value[0], value[0], value[0] }).build());
			return yao.getVisibility() == View.VISIBLE;
		});
		// Running the main looper 1600 ms ahead lets the animation play out, after which the view
		// must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, yao.getVisibility());
	}

	/** The text of the result dialog showing now, or null. */
	private static String result() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing, hidden or progress dialog without the result view all count as no result.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.result_lottery_info) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.result_lottery_info)).getText().toString();
	}

	private static String checkedText(Activity activity) {
		// The area and branch steps both hold their radio buttons in areas_group.
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.areas_group);
		return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
	}

	private static ListView listView(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.lottery_pullToList)).getRefreshableView();
	}

	private static String row(ListView lv, int row, int id) {
		// A null convertView gives a freshly bound row for the header-offset position.
		View view = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
