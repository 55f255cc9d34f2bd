/*
 * Shows one lottery activity's title, description and date range, and lets the user go on to its
 * gift class list. The caller supplies the row dto, the detail object and optionally an isLottery
 * flag in the intent. The Next button is hidden when the row's record status is 已抽. Pressing Next
 * requests the gift classes and starts GiftclassActivity for a result, and the isLottery value it
 * returns replaces the local flag. The flag goes back to the caller with RESULT_OK when the screen
 * closes through finishActivity or the back key.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.GiftClassDto;
import com.quamenix.saleapp.entity.LotteryActivityDto;
import com.quamenix.saleapp.entity.LotteryDetailVo;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LotteryActivityDetail extends Activity {
	private TextView tv1, tv2, tv3, tv4;
	private Button next;
	private Intent intent = null;
	private ProgressDialog progress = null;
	private LotteryDetailVo vo;
	private Gson gson = new Gson();
	private LotteryActivityDto dto;
	private Context context = null;
	private RequestQueue request = null;
	private Intent itemIntent = null;
	private Bundle bundle = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_activity_detail);
		context = this;
		intent = getIntent();
		request = Volley.newRequestQueue(context);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// The keys match the ones LotteryActivity puts in its bundle; either value is null when
		// its key is absent.
		vo = (LotteryDetailVo) intent.getSerializableExtra("LotteryDetailVoKey");
		dto = (LotteryActivityDto) intent.getSerializableExtra("LotteryActivityDtoKey");
		// LotteryActivity's bundle has no such key, so when started from there the flag begins
		// false.
		isLottery = intent.getBooleanExtra("isLottery", false);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shows the dialog; the request callbacks or the else branch below toggle
						// it off again.
						showProgressDialog();
						if (dto != null) {
							giftclassRequest(Method.GET, dto.getActivityid(), dto.getRecordid());
						} else {
							showProgressDialog();
							CommonTools.showShortToast(context, "没有数据");
						}

					}
		});
		// Status 已抽, compared ignoring case, hides Next; onResume repeats the check each time the
		// screen comes back.
		if(dto != null && dto.getRecordstatus().equalsIgnoreCase("已抽")){
			next.setVisibility(View.GONE);
		}else{
			next.setVisibility(View.VISIBLE);
		}
		if(vo == null){
			tv1.setText("");
			tv2.setText("");
			tv3.setText("");
			tv4.setText("");
		}else {
			tv1.setText(vo.getActivitytitle());
			tv2.setText(vo.getActivityinfo());
			if (!EmptyUtils.isEmptyString(vo.getActivitystartdate())) {
				// Dates arrive as millisecond timestamps in text, so "0" formats as 1970-01-01 in
				// a UTC time zone; an empty value shows 无 instead.
				tv3.setText(sdf.format(new Date(Long.parseLong(vo.getActivitystartdate()))));
			} else {
				tv3.setText("无");
			}
			if (!EmptyUtils.isEmptyString(vo.getActivityenddate())) {
				tv4.setText(sdf.format(new Date(Long.parseLong(vo.getActivityenddate()))));
			} else {
				tv4.setText("无");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(dto!=null){
			if(dto.getRecordstatus().equalsIgnoreCase("已抽")){
				next.setVisibility(View.GONE);
			}else{
				next.setVisibility(View.VISIBLE);
			}
		}

	}
	private void giftclassRequest(int method, String... params) {
		// The activity id and record id come from the row dto, in that order.
		String url = Constants.URL + "mobile/giftclassList.do?activityid=" + params[0] + "&recordid=" + params[1];
		StringRequest sq = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				showProgressDialog();
				ArrayList<GiftClassDto> giftClasses = gson.fromJson(json, new TypeToken<ArrayList<GiftClassDto>>() {
				}.getType());
				itemIntent = new Intent(context, GiftclassActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("GiftClassDtokey", giftClasses);
				// Passes the current flag on so the gift list can report back an updated one.
				bundle.putBoolean("isLottery", isLottery);
				itemIntent.putExtras(bundle);
				// Opens the gift list with request code 1 and stays open for its isLottery.
				startActivityForResult(itemIntent, 1);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgressDialog();
				CommonTools.showShortToast(context, "网络连接失败");
			}
		});
		request.add(sq);
		request.start();
	}

	/**
	 * Whether a draw has happened; it is carried from the starting intent, through the gift list
	 * and back to the caller.
	 */
	private boolean isLottery = false;
	/**
	 * Same toggle as in LotteryActivity: one call shows the dialog, and the next dismisses it and
	 * stops the queue.
	 */
	private void showProgressDialog() {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setMessage("正在载入中...");
			progress.setIndeterminate(true);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					request.stop();
				}
			});
		}

		if (progress.isShowing()) {
			progress.dismiss();
			progress = null;
			request.stop();
		} else {
			progress.show();
		}

	}

	public void finishActivity(View v) {
		// Reuses the starting intent as the result and adds the current flag so the caller can
		// read isLottery.
		intent.putExtra("isLottery", isLottery);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key sets the result first, then default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(null);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any request code is accepted; the returned flag overwrites the local one and
			// defaults to false when the key is missing.
			LotteryActivityDetail.this.isLottery = data.getExtras().getBoolean("isLottery", false);
		}
	}
	
}
