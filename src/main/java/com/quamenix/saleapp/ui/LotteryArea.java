/*
 * Lists departments as radio buttons built from the LotteryAreaDto list in the launch intent and
 * keeps the checked department's tbdeptid. The next button shows a loading dialog and asks the
 * server for the branch list for recordid and tbdeptid. The reply closes the dialog and either
 * shows a toast saying there is no draw, or opens LotteryBank with the parsed LotteryBankDto list,
 * isLottery and drawandgiftclassid. isLottery is replaced by whatever a launched screen returns,
 * and it is handed back to the caller when this screen finishes.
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
import com.quamenix.saleapp.entity.LotteryAreaDto;
import com.quamenix.saleapp.entity.LotteryBankDto;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;

/**
 * 显示抽奖省份,分行列表
 */
public class LotteryArea extends Activity {

	private Button nextButton = null;
	private RadioGroup areasGroup = null;
	private RadioButton newRadioButton = null;
	private ArrayList<LotteryAreaDto> areaList = null;
	/** json解析工具 */
	private Gson gson = new Gson();
	private Context context = null;
	private RequestQueue request = null;
	private boolean isLottery = false;
	/** 接受其他界面传来的参数 */
	private Intent intent = null;
	/** 当前选中区域的编号 */
	private String tbdeptid = "";
	/**
	 * Set in onCreate to the recordid of the last LotteryAreaDto. Unlike tbdeptid, it does not
	 * change when another button is checked.
	 */
	private String recordid = "";
	private String drawandgiftclassid = "";
	/**
	 * 等待提示信息
	 */
	private ProgressDialog progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		request = Volley.newRequestQueue(context);
		setContentView(R.layout.lottery_area);
		areasGroup = (RadioGroup) findViewById(R.id.areas_group);
		nextButton = (Button) findViewById(R.id.next_bt);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters here: the dialog opens now, and the response or error handler
				// calls showProgressDialog again, which closes it and stops the queue.
				showProgressDialog();
				submitNext(Request.Method.GET, recordid, tbdeptid);
			}

		});

		intent = getIntent();
		isLottery = intent.getBooleanExtra("isLottery", false);
		// 获取区域数据
		areaList = (ArrayList<LotteryAreaDto>) intent.getExtras().getSerializable("LotteryAreaDtokey");
		drawandgiftclassid = intent.getStringExtra("drawandgiftclassid");
		// Each area's first department is checked and stored, so after the loop tbdeptid holds the
		// first department of the last area that has any departments.
		for (LotteryAreaDto obj : areaList) {
			recordid=obj.getRecordid();
			for (int i = 0; i < obj.getDepts().size(); i++) {
				newRadioButton = new RadioButton(this);
				// The id is the numeric department id times 100, e.g. tbdeptid "12" gives 1200,
				// and a non-numeric id makes parseInt throw NumberFormatException. The hint keeps
				// the id string so the change listener can read it back.
				newRadioButton.setId(Integer.parseInt(obj.getDepts().get(i).getTbdeptid()) * 100);
				newRadioButton.setHint(obj.getDepts().get(i).getTbdeptid());
				newRadioButton.setText(obj.getDepts().get(i).getTbdeptname());
				newRadioButton.setPadding(8, 8, 8, 8);
				if (i == 0) {
					newRadioButton.setChecked(true);
					tbdeptid = obj.getDepts().get(i).getTbdeptid();
				}
				areasGroup.addView(newRadioButton, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			}
		}
		// It is registered after the buttons are added, so the initial setChecked calls do not
		// pass through it. Later taps copy the tapped button's hint into tbdeptid.
		areasGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton tempButton = (RadioButton) findViewById(checkedId);
				tbdeptid = tempButton.getHint().toString();
			}
		});

	}

	/**
	 * 进入银行列表
	 * @param method 请求方式
	 * @param parms recordid, tbdeptid
	 */
	private void submitNext(int method, String... parms) {
		String url = Constants.URL + "mobile/couponBranchList.do?recordid=" + parms[0] + "&tbdeptid=" + parms[1];

		StringRequest strRequest = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ArrayList<LotteryBankDto> bankList = gson.fromJson(response,
						new TypeToken<ArrayList<LotteryBankDto>>() {}.getType());
				/**
				 * 只要有一项拥有分行列表即可进入下一步
				 */
				boolean isBank = true;
				// When the list has entries, isBank ends true only if at least one entry has a
				// nonempty depts list, e.g. depts [] and [a] pass, while [] and [] do not.
				if (!EmptyUtils.isEmptyList(bankList)) {
					isBank = false;
					for (LotteryBankDto obj : bankList) {
						if (!EmptyUtils.isEmptyList(obj.getDepts())) {
							isBank = true;
							break;
						}
					}
				}

				if (!isBank) {
					showProgressDialog();
					CommonTools.showShortToast(context, "该项没有抽奖活动", Toast.LENGTH_LONG);
				} else {

					showProgressDialog();

					Intent intent = new Intent(LotteryArea.this, LotteryBank.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("LotteryBankDtokey", bankList);
					bundle.putBoolean("isLottery", isLottery);
					bundle.putString("drawandgiftclassid", drawandgiftclassid);

					intent.putExtras(bundle);
					// Stays open, so onActivityResult receives isLottery from the branch screen.
					startActivityForResult(intent, 5);

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonTools.showShortToast(context, "网络错误,无法进行下一步");
				showProgressDialog();
			}
		});
		// start() is needed because closing the dialog stops this queue after every reply.
		request.add(strRequest);
		request.start();
	}

	/**
	 * 显示或关闭等待对话框
	 */
	private void showProgressDialog() {
		if (progress == null) {
			progress = new ProgressDialog(context);
			progress.setMessage("正在载入中...");
			progress.setIndeterminate(true);
			// Dismissal by any route, including cancelling the dialog, stops the queue and so
			// drops a pending request.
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
	 * requestCode and resultCode are ignored: any non-null data replaces isLottery, and a missing
	 * extra gives false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			isLottery = data.getExtras().getBoolean("isLottery", false);
		}

	}
}
