/*
 * Shows the fields of one draw record passed in as "vo", each in its own text view, with "无" for
 * empty values and the creation time formatted from epoch milliseconds.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.LotteryLogVo;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 抽奖记录详情: the draw record that LotteryLog hands over ("vo").
 */
public class LotteryLogDetail extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_log_detail);
		LotteryLogVo vo = (LotteryLogVo) getIntent().getExtras().getSerializable("vo");
		// Without a record, the layout stays as inflated.
		if (vo == null) {
			return;
		}
		setText(R.id.tv1, vo.getActivitytitle());
		setText(R.id.tv2, vo.getGiftname());
		setText(R.id.tv3, vo.getGiftcount());
		setText(R.id.tv4, vo.getGiftprice());
		setText(R.id.tv5, vo.getDeptname());
		setText(R.id.tv6, vo.getCardno());
		setText(R.id.tv7, vo.getRealname());
		setText(R.id.tv8, vo.getPhone());
		String time = vo.getCreatetime();
		if (!EmptyUtils.isEmptyString(time)) {
			try {
				// Uses the device's default locale and time zone; a number becomes year-month-day
				// hour:minute, and any other text is shown unchanged.
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time)));
			} catch (NumberFormatException e) {
				// shown as sent
			}
		}
		setText(R.id.tv9, time);
	}

	/**
	 * Empty values show "无" rather than a blank field.
	 */
	private void setText(int id, String value) {
		((TextView) findViewById(id)).setText(EmptyUtils.isEmptyString(value) ? "无" : value);
	}

	public void finishActivity(View v) {
		finish();
	}
}
