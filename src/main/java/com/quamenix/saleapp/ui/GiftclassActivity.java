/*
 * Lets the user pick one gift class of a draw and enter a card number, real name and phone. It
 * then asks the server for that class's areas and opens LotteryArea with them. The classes arrive
 * as a serialized list in the intent and become radio buttons whose ids are their list index plus
 * one, and the check listener maps an id back to checked. Next validates the inputs, shows the
 * progress dialog and sends a GET through the Volley queue; the reply must pass a refusal check
 * and then a check that some area has departments. isLottery is passed to LotteryArea, read back
 * in onActivityResult and returned to the caller on exit.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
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
import com.quamenix.saleapp.entity.LotteryAreaDto;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择礼品类别: the gift classes of the draw ("GiftClassDtokey"), the card number, real name and
 * phone of the drawer; the chosen class's areas then open LotteryArea.
 */
public class GiftclassActivity extends Activity {

	private RadioGroup giftGroup = null;
	private EditText cardNumberEt, realnameEt, phoneEt;
	private Button nextButton = null;
	private ArrayList<GiftClassDto> giftList = null;
	private Gson gson = new Gson();
	private Context context = null;
	private RequestQueue request = null;
	/**
	 * Passed on to LotteryArea, updated from its result and returned by finishActivity; nothing
	 * else on this screen reads it.
	 */
	private boolean isLottery = false;
	/** 接受其他界面传来的参数 */
	private Intent intent = null;
	/** 当前选中的礼品类别 */
	private GiftClassDto checked = null;
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		request = Volley.newRequestQueue(context);
		setContentView(R.layout.lottery_giftclass);
		giftGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		cardNumberEt = (EditText) findViewById(R.id.card_number_et);
		realnameEt = (EditText) findViewById(R.id.card_realname_et);
		phoneEt = (EditText) findViewById(R.id.mobile_phone_et);
		nextButton = (Button) findViewById(R.id.next_bt);

		intent = getIntent();
		isLottery = intent.getBooleanExtra("isLottery", false);
		// The extras must be present; the list itself may be empty, which only shows a toast and
		// offers no choice.
		giftList = (ArrayList<GiftClassDto>) intent.getExtras().getSerializable("GiftClassDtokey");
		if (EmptyUtils.isEmptyList(giftList)) {
			CommonTools.showShortToast(context, "没有可选的礼品类别");
		} else {
			for (int i = 0; i < giftList.size(); i++) {
				GiftClassDto dto = giftList.get(i);
				RadioButton rb = new RadioButton(this);
				// Ids start at 1 and the listener below subtracts 1, so id 1 is giftList.get(0)
				// and id 3 is giftList.get(2).
				rb.setId(i + 1);
				String text = dto.getGiftclassname();
				if (!EmptyUtils.isEmptyString(dto.getGiftinfo())) {
					text += "(" + dto.getGiftinfo() + ")";
				}
				rb.setText(text);
				rb.setPadding(8, 8, 8, 8);
				giftGroup.addView(rb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			giftGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					checked = giftList.get(checkedId - 1);
				}
			});
			// Checking the first button fires the listener, so checked already holds the first
			// class before the user touches anything.
			giftGroup.check(1);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardno = cardNumberEt.getText().toString().trim();
				String realname = realnameEt.getText().toString().trim();
				String phone = phoneEt.getText().toString().trim();
				// The checks run in this order and stop at the first that fails, each with its own
				// toast.
				if (checked == null) {
					CommonTools.showShortToast(context, "请选择礼品类别");
				} else if (EmptyUtils.isEmptyString(cardno)) {
					CommonTools.showShortToast(context, "请输入卡号");
				} else if (EmptyUtils.isEmptyString(realname)) {
					CommonTools.showShortToast(context, "请输入真实姓名");
				} else if (EmptyUtils.isEmptyString(phone)) {
					CommonTools.showShortToast(context, "请输入手机号码");
				} else {
					showProgressDialog();
					// The dialog stays up until the response or error listener calls
					// showProgressDialog again, which turns it off.
					submitNext(Request.Method.GET, checked.getRecordid(), checked.getDrawandgiftclassid(), cardno,
							realname, phone);
				}
			}
		});
	}

	/**
	 * 获取礼品类别的区域列表
	 * @param parms recordid, drawandgiftclassid, cardno, realname, phone
	 */
	private void submitNext(int method, final String... parms) {
		// Each value is URL-encoded as UTF-8, so "a b" is sent as "a+b"; a null value is sent as
		// an empty string.
		String url = Constants.URL + "mobile/giftclassAreaList.do?recordid=" + encode(parms[0])
				+ "&drawandgiftclassid=" + encode(parms[1]) + "&cardno=" + encode(parms[2]) + "&realname="
				+ encode(parms[3]) + "&phone=" + encode(parms[4]);
		StringRequest strRequest = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The dialog is showing at this point, so this call dismisses it.
				showProgressDialog();
				// 拒绝时返回 [{"result":"false","msg":"…"}]
				try {
					JSONArray arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						// Any element with a non-null "result" counts as a refusal: its msg, or a
						// default text, is shown and no screen is opened.
						if (!obj.isNull("result")) {
							CommonTools.showShortToast(context, obj.isNull("msg") ? "获取数据失败" : obj.getString("msg"));
							return;
						}
					}
				} catch (JSONException e) {
					CommonTools.showShortToast(context, "数据格式错误");
					return;
				}
				// The reply is read a second time, now into the typed list, only after the JSON
				// check has passed.
				ArrayList<LotteryAreaDto> areaList = gson.fromJson(response,
						new TypeToken<ArrayList<LotteryAreaDto>>() {}.getType());
				boolean hasDept = false;
				for (LotteryAreaDto obj : areaList) {
					if (!EmptyUtils.isEmptyList(obj.getDepts())) {
						hasDept = true;
						break;
					}
				}
				// A draw needs at least one area with departments; when no area has any, the user
				// stays on this screen.
				if (!hasDept) {
					CommonTools.showShortToast(context, "该项没有抽奖活动", Toast.LENGTH_LONG);
					return;
				}
				Intent next = new Intent(GiftclassActivity.this, LotteryArea.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("LotteryAreaDtokey", areaList);
				bundle.putBoolean("isLottery", isLottery);
				// Sent along with the areas; request code 2 brings LotteryArea's isLottery back
				// through onActivityResult.
				bundle.putString("drawandgiftclassid", parms[1]);
				next.putExtras(bundle);
				startActivityForResult(next, 2);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgressDialog();
				CommonTools.showShortToast(context, "网络错误,无法进行下一步");
			}
		});
		request.add(strRequest);
		// dismissing the dialog stops the queue, so it is started again for every submit
		request.start();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 显示或关闭等待对话框
	 */
	private void showProgressDialog() {
		// Works as a toggle: one call builds and shows the dialog, the next dismisses it and drops
		// it, so a fresh one is built next time.
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setMessage("正在载入中...");
			progress.setIndeterminate(true);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing in any way, the back key included, stops the queue; queued
					// requests then wait until start is called again.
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
		// The launching intent is reused as the result, so the caller gets its own extras back
		// with the current isLottery.
		intent.putExtra("isLottery", isLottery);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before super handles the key, so the caller receives isLottery
			// when the user leaves with back as well.
			finishActivity(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// data comes from LotteryArea; a missing flag falls back to false.
			isLottery = data.getExtras().getBoolean("isLottery", false);
		}
	}
}
