/*
 * Shows each branch from the LotteryBankDto list passed by the caller as a radio button, with the
 * branch's couponactivityid as its hint and its entry's recordid as its tag, and tracks the
 * checked one. The next button opens LotteryStart with isLottery, recordid, drawandgiftclassid and
 * couponactivityid. isLottery is refreshed from that screen's result and returned to the caller
 * when back is pressed.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.LotteryBankDto;

import java.util.ArrayList;

/**
 * 显示抽奖分行列表
 */
public class LotteryBank extends Activity {

	private RadioGroup bankGroup = null;
	private Button nextButton = null;
	/** json解析工具 */
	private Gson gson = new Gson();
	private RequestQueue requestQueue = null;
	private Context context = null;
	private ArrayList<LotteryBankDto> bankList = null;
	private RadioButton newRadioButton = null;
	private boolean isLottery = false;
	/** 接受其他界面传来的参数 */
	private Intent intent = null;
	private String recordid;
	private String drawandgiftclassid;
	/** 当前选中分行的活动编号 */
	private String couponactivityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_area);
		context = this;
		bankGroup = (RadioGroup) findViewById(R.id.areas_group);
		nextButton = (Button) findViewById(R.id.next_bt);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LotteryBank.this, LotteryStart.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean("isLottery", isLottery);
				bundle.putString("recordid", recordid);
				bundle.putString("drawandgiftclassid", drawandgiftclassid);
				bundle.putString("couponactivityid", couponactivityid);
				intent.putExtras(bundle);
				// Stays open, so onActivityResult receives isLottery from the draw screen and back
				// returns it to the caller.
				startActivityForResult(intent, 6);
			}

		});

		intent = getIntent();
		isLottery = intent.getBooleanExtra("isLottery", false);
		// 获取分行数据
		bankList = (ArrayList<LotteryBankDto>) intent.getExtras().getSerializable("LotteryBankDtokey");

		drawandgiftclassid = intent.getStringExtra("drawandgiftclassid");

		for (LotteryBankDto obj : bankList) {
			// Ends as the recordid of the last entry in bankList, whose first dept stays checked;
			// each button also carries its own entry's recordid.
			recordid = obj.getRecordid();
			for (int i = 0; i < obj.getDepts().size(); i++) {
				newRadioButton = new RadioButton(context);
				// The button id is deptid times 100, e.g. "7" gives 700, and a non-numeric deptid
				// throws NumberFormatException.
				newRadioButton.setId(Integer.parseInt(obj.getDepts().get(i).getDeptid()) * 100);
				newRadioButton.setHint(obj.getDepts().get(i).getCouponactivityid());
				newRadioButton.setText(obj.getDepts().get(i).getDeptname());
				newRadioButton.setTag(obj.getRecordid());
				newRadioButton.setPadding(8, 8, 8, 8);
				// Every entry's first dept is checked and stored, so couponactivityid starts as
				// that of the last entry with depts, paired with the recordid noted above.
				if (i == 0) {
					newRadioButton.setChecked(true);
					couponactivityid = obj.getDepts().get(i).getCouponactivityid();
				}
				bankGroup.addView(newRadioButton, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			}
		}
		// It is set after the loop, so building the list does not fire it. A tap updates
		// couponactivityid and recordid together from the same button, so both always belong to
		// one entry.
		bankGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				couponactivityid = tempButton.getHint().toString();
				recordid = (String) tempButton.getTag();
			}
		});

	}

	/**
	 * Returns the launch intent, carrying the current isLottery, as the RESULT_OK data. The View
	 * argument is unused, so the back key passes null.
	 */
	public void finishActivity(View v) {
		intent.putExtra("isLottery", isLottery);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any non-null result replaces isLottery, whatever its request code, and a missing extra gives
	 * false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			isLottery = data.getExtras().getBoolean("isLottery", false);
		}
	}
}
