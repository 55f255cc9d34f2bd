/*
 * Checks the draw history screen: the one seeded record and the detail it opens, then a pull-down
 * that picks up a record added to the server seed after the first load.
 */
package com.quamenix.saleapp.lottery;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.ui.LotteryLog;
import com.quamenix.saleapp.ui.LotteryLogDetail;
import com.quamenix.saleapp.ui.PersonalActivity;

import org.junit.Test;

/** L3: the draw history from the personal centre, and one record's detail. */
public class LotteryLogTest extends AppTestCase {

	@Test
	public void historyAndDetail() {
		login("buyer01", "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.ib_lottery_log);
		LotteryLog log = next(personal, LotteryLog.class);
		// The history uses its own list id, pullToRefreshListView.
		ListView lv = ((PullToRefreshListView) log.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		waitUntil(() -> rows(lv) == 1);
		// A null view is enough for the click, as long as the position is offset by the header
		// count.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		LotteryLogDetail detail = next(log, LotteryLogDetail.class);
		assertEquals("迎新抽奖", text(detail, R.id.tv1));
		assertEquals("大米", text(detail, R.id.tv2));
		assertEquals("5公斤", text(detail, R.id.tv3));
		assertEquals("40", text(detail, R.id.tv4));
		assertEquals("锦业路网点", text(detail, R.id.tv5));
		assertEquals("6217000011113333", text(detail, R.id.tv6));
		assertEquals("张三", text(detail, R.id.tv7));
		assertEquals("13800000001", text(detail, R.id.tv8));
		// Only the length of the last field is checked, 16 characters, and not its value.
		assertEquals(16, text(detail, R.id.tv9).length());
	}

	/** L3: a pull-down reloads the history from its first page, so a draw made meanwhile shows. */
	@Test
	public void pullDownReloadsTheHistory() throws Exception {
		login("buyer01", "123456");
		LotteryLog log = start(LotteryLog.class);
		PullToRefreshListView pull = (PullToRefreshListView) log.findViewById(R.id.pullToRefreshListView);
		ListView lv = pull.getRefreshableView();
		waitUntil(() -> rows(lv) == 1);
		// The new draw copies the first one with id 2 and create time now. It is added only after
		// the first load, so only a reload from page one can show it.
		reseed(seed -> {
			JsonObject draw = seed.getAsJsonArray("drawlogs").get(0).getAsJsonObject().deepCopy();
			draw.addProperty("id", 2);
			draw.addProperty("createtime", "now");
			seed.getAsJsonArray("drawlogs").add(draw);
		});
		pull.setRefreshing();
		waitUntil(() -> rows(lv) == 2);
	}
}
