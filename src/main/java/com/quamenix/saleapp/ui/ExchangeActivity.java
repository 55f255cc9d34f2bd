/*
 * Looks up a cash coupon and redeems part of a purchase amount against it. A coupon arrives either
 * as a CheckBycode returned by CaptureActivity, or as a code typed in InputQRCodeResult that
 * InputQRCodeTask resolves for the current shop. Both paths end in setResultView, which fills the
 * detail views and stores recordid and the discount rate. Submitting computes the deduction from
 * the typed amount and asks for confirmation in an ExchangeDialog; on confirm, ExchangeTask sends
 * the shop, amount, recordid and member id to UserService. Each update of the three result panels
 * leaves exactly one visible: coupon details, exchange outcome, or a red message.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.CheckBycode;
import com.quamenix.saleapp.entity.CouponExchange;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.widgets.ExchangeDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 获取cp卡余额Activity
 */
public class ExchangeActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Purchase amount typed by the user; it is read and trimmed only on submit, and cleared once
	 * an exchange returns a result.
	 */
	private EditText amount_et;
	/**
	 * Source of the logged-in user whose shop id and member id are sent with both requests.
	 */
	private BaseApplication application;
	/**
	 * Shared by both tasks: each creates and shows a new dialog in onPreExecute and dismisses it
	 * in onPostExecute, so this field holds the most recent task's dialog.
	 */
	private Dialog loadingDialog;
	/**
	 * result1 holds coupon details after a check, result2 the exchange outcome, and result3 a red
	 * message.
	 */
	private RelativeLayout result1_linear, result2_linear, result3_linear;
	private TextView qrcode, ticketAmount, recordvalue_tv, recordnum_tv,
			allvalue_tv, discount_tv, allUsedNum_tv, allSubtract_tv,
			leaveUsedNum_tv, allLeaveValue_tv, success_tv, result_tv;
	/**
	 * Kept as a field so that the confirm path can leave the dialog open during the request and
	 * ExchangeTask.onPostExecute can dismiss it.
	 */
	private ExchangeDialog dialogBuilder;
	/**
	 * Id of the coupon currently loaded. Null means there is no usable coupon, which blocks
	 * submit. It is reset to null after every non-null exchange result.
	 */
	private String recordid = null;
	/**
	 * Request codes for onActivityResult: REQUEST_SCAN for the camera scan, REQUEST_INPUT for manual
	 * code entry.
	 */
	private final int REQUEST_SCAN = 0;
	private final int REQUEST_INPUT = 1;
	/**
	 * Trimmed amount text and discount percentage string from the last submit; inputNumber is also
	 * the amount that the confirm button sends.
	 */
	private String inputNumber = "", discount = "";
	/**
	 * Divisor that turns a percentage such as 15 into the rate 0.15.
	 */
	private BigDecimal bdPercent = new BigDecimal("100.0");
	private BigDecimal bdInputNumber, bdDiscount, bdDiscountPercent;
	/**
	 * allvalue caps the deduction and is parsed from allvalue_tv; disCount holds the computed
	 * deduction.
	 */
	private float allvalue, disCount = 0;
	/**
	 * Formats the deduction with at most one decimal place and drops a trailing zero, so 30.0
	 * shows as 30.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		application = BaseApplication.getInstance();
		// Views must be bound before initView attaches listeners to them.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		amount_et = (EditText) findViewById(R.id.amount_et);
		result1_linear = (RelativeLayout) findViewById(R.id.result1_linear);
		result2_linear = (RelativeLayout) findViewById(R.id.result2_linear);
		result3_linear = (RelativeLayout) findViewById(R.id.result3_linear);
		qrcode = (TextView) findViewById(R.id.qrcode_tv);
		ticketAmount = (TextView) findViewById(R.id.ticket_amount_tv);
		recordvalue_tv = (TextView) findViewById(R.id.recordvalue_tv);
		recordnum_tv = (TextView) findViewById(R.id.recordnum_tv);
		allvalue_tv = (TextView) findViewById(R.id.allvalue_tv);
		discount_tv = (TextView) findViewById(R.id.discount_tv);

		allUsedNum_tv = (TextView) findViewById(R.id.allusednum_tv);
		allSubtract_tv = (TextView) findViewById(R.id.allsubtract_tv);
		leaveUsedNum_tv = (TextView) findViewById(R.id.leaveusednum_tv);
		allLeaveValue_tv = (TextView) findViewById(R.id.allleavevalue_tv);
		success_tv = (TextView) findViewById(R.id.success_tv);
		result_tv = (TextView) findViewById(R.id.result_tv);

	}

	@Override
	protected void initView() {
		// 返回退出
		((ImageView) findViewById(R.id.btn_exit)).setOnClickListener(this);
		// 调用扫描按钮监听
		((Button) findViewById(R.id.qrcode_sweep_bt)).setOnClickListener(this);
		((Button) findViewById(R.id.qrcode_input_bt)).setOnClickListener(this);
		// 提交兑换
		((Button) findViewById(R.id.sumbit_bt)).setOnClickListener(this);
		// The watcher reacts to nothing; all amount handling happens on submit.
		amount_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});
	}

	/**
	 * Fills the coupon views from a check result and shows 无 or 0 for missing values. The amount
	 * and the code go into hints rather than text, and ExchangeTask later resets those hints.
	 */
	private void setResultView(CheckBycode result) {
		if (!EmptyUtils.isEmptyString(result.getRecordvalue())) {
			ticketAmount.setHint(result.getRecordvalue());
		} else {
			ticketAmount.setHint("无");
		}

		if (!EmptyUtils.isEmptyString(result.getQrcode())) {
			qrcode.setHint(result.getQrcode());
		} else {
			qrcode.setHint("无");
		}

		if (!EmptyUtils.isEmptyString(result.getRecordvalue())) {
			recordvalue_tv.setText(result.getRecordvalue());
		} else {
			recordvalue_tv.setText("0");
		}

		if (!EmptyUtils.isEmptyString(result.getAllvalue())) {
			allvalue_tv.setText(result.getAllvalue());
		} else {
			allvalue_tv.setText("0");
		}

		if (!EmptyUtils.isEmptyString(result.getRecordnum())) {
			recordnum_tv.setText(result.getRecordnum());
		} else {
			recordnum_tv.setText("0");
		}

		if (!EmptyUtils.isEmptyString(result.getDiscount())) {
			discount_tv.setText(new StringBuilder(String.valueOf(result
					.getDiscount())).append("%").toString());
			// The discount is kept twice: as "15%" text for display and as the raw "15" in the
			// tag, which is the value submit parses.
			discount_tv.setTag(result.getDiscount());
		} else {
			discount_tv.setText("0");
			discount_tv.setTag("0");
		}

		// A missing record id leaves recordid null, so submit refuses until a new coupon is
		// loaded.
		if (!EmptyUtils.isEmptyString(result.getRecordid())) {
			recordid = result.getRecordid();
		} else {
			recordid = null;
		}

		// 简单的校验时否正确,正确跳转成功 界面 ,
		if (!EmptyUtils.isEmptyString(result.getMsg())) {
			// 不正确 跳转提示界面
			result1_linear.setVisibility(RelativeLayout.GONE);
			result2_linear.setVisibility(RelativeLayout.GONE);
			result3_linear.setVisibility(RelativeLayout.VISIBLE);
			result_tv.setText(result.getMsg());
			result_tv.setTextColor(Color.RED);
		} else {
			// With no message, the coupon details panel is shown alone.
			result1_linear.setVisibility(RelativeLayout.VISIBLE);
			result2_linear.setVisibility(RelativeLayout.GONE);
			result3_linear.setVisibility(RelativeLayout.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// 点击返回退出
		switch (view.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		// 调用二维码扫描
		case R.id.qrcode_sweep_bt:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_SCAN);
			break;
		case R.id.qrcode_input_bt:
			Intent inputIntent = new Intent(view.getContext(),
					InputQRCodeResult.class);
			startActivityForResult(inputIntent, REQUEST_INPUT);
			break;
		// 提交兑换
		case R.id.sumbit_bt:
			inputNumber = amount_et.getText().toString().trim();
			// Submit needs a loaded coupon first and then a non-empty amount. A lone "." is
			// rejected because it cannot be parsed as a number.
			if (EmptyUtils.isEmptyString(recordid)) {
				CommonTools.showShortToast(getBaseContext(), "获取现金券失败,请重新扫描现金券");
			} else {
				if (EmptyUtils.isEmptyString(inputNumber)
						|| inputNumber.equalsIgnoreCase(".")) {
					CommonTools.showShortToast(view.getContext(), "请输入购买金额");
				} else {
					// Deduction = amount × discount / 100, capped at the coupon's total value. For
					// example, amount 200 with tag 15 gives 15 / 100.0 = 0.15 and 200 × 0.15 = 30;
					// with allvalue 20 the deduction becomes 20.
					bdInputNumber = new BigDecimal(inputNumber);
					// 计算扣除的金额
					discount = discount_tv.getTag().toString().trim();
					bdDiscount = new BigDecimal(discount);
					bdDiscountPercent = bdDiscount.divide(bdPercent);
					disCount = bdInputNumber.multiply(bdDiscountPercent)
							.floatValue();

					// allvalue is refreshed only when the view holds text; otherwise the last
					// parsed value, initially 0, serves as the cap.
					if (!EmptyUtils.isEmptyString(allvalue_tv.getText()
							.toString())) {
						allvalue = Float.valueOf(allvalue_tv.getText()
								.toString());
					}
					
					if (disCount > allvalue) {
						disCount = allvalue;
					}
					// 计算成功 并提交兑换
					if (!EmptyUtils.isEmptyString(discount)
							&& !discount.equals("无")) {
						dialogBuilder = ExchangeDialog
								.getInstance(view.getContext());
						dialogBuilder.setNumber1Value(inputNumber);
						dialogBuilder.setNumber2Value(decimalFormat.format(disCount).toString());
                
						// The dialog is shown only while the activity is not finishing, so it is
						// never attached to a closing window.
						if (!ExchangeActivity.this.isFinishing()) {
							dialogBuilder.setButton1Click(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Confirm does not close the dialog; it stays up until
											// ExchangeTask finishes. The arguments go in the order
											// shop id, amount, record id, member id, matching
											// params[0..3] in doInBackground.
											String shopId = String
													.valueOf(application
															.getCurrentUser()
															.getShopId());
											int memberid = application
													.getCurrentUser().getId();
											
											
											new ExchangeTask().execute(shopId,
													inputNumber, recordid, String.valueOf(memberid));
										}
									})
									.setButton2Click(
											new View.OnClickListener() {
												public void onClick(View v) {
													// Cancel only closes the dialog; the coupon and the
													// amount stay in place.
													dialogBuilder.dismiss();
												}
											}).show();
						}
					}
				}
			}
		default:
			break;
		}
	}

	/**
	 * Runs the exchange off the main thread. A caught exception yields null and a timeout toast,
	 * and onPostExecute then only closes both dialogs, keeping the coupon loaded for a retry.
	 */
	private class ExchangeTask extends AsyncTask<String, Void, CouponExchange> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = CommonTools.createLoadingDialog(ExchangeActivity.this);
			loadingDialog.show();
		}

		@Override
		protected CouponExchange doInBackground(String... params) {
			CouponExchange obj = null;
			try {
				UserService service = new UserServiceImpl();
				obj = service.getExchange(params[0], params[1], params[2], params[3]);
			} catch (final Exception e) {
				e.printStackTrace();
				// Toasts must run on the UI thread, so they are posted from the background method
				// through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonTools.showShortToast(ExchangeActivity.this, "连接超时");
					}
				});
			}
			return obj;
		}

		@Override
		protected void onPostExecute(CouponExchange result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			dialogBuilder.dismiss();
			// Any non-null result, whether a success or a message, clears the amount, the code and
			// recordid, so the next exchange needs a new coupon.
			if (result != null) {
				amount_et.setText("");
				ticketAmount.setText("");
				qrcode.setText("");
				ticketAmount.setHint("无");
				qrcode.setHint("无");
				recordid = null;
				// success_tv is overwritten only when result text is present, so an older success
				// text can remain.
				if (!EmptyUtils.isEmptyString(result.getResult())) {
					success_tv.setText(result.getResult());
					success_tv.setTextColor(Color.BLUE);
				}

				if (!EmptyUtils.isEmptyString(result.getAllusednum())) {
					allUsedNum_tv.setText(result.getAllusednum());
				} else {
					allUsedNum_tv.setText("0");
				}

				if (!EmptyUtils.isEmptyString(result.getAllsubtract())) {
					allSubtract_tv.setText(result.getAllsubtract());
				} else {
					allSubtract_tv.setText("0");
				}

				if (!EmptyUtils.isEmptyString(result.getLeaveusednum())) {
					leaveUsedNum_tv.setText(result.getLeaveusednum());
				} else {
					leaveUsedNum_tv.setText("0");
				}

				if (!EmptyUtils.isEmptyString(result.getAllleavevalue())) {
					allLeaveValue_tv.setText(result.getAllleavevalue());
				} else {
					allLeaveValue_tv.setText("0");
				}

				// 简单的校验时否正确,正确跳转成功 界面 ,
				if (!EmptyUtils.isEmptyString(result.getMsg())) {
					// 不正确 跳转提示界面
					result1_linear.setVisibility(RelativeLayout.GONE);
					result2_linear.setVisibility(RelativeLayout.GONE);
					result3_linear.setVisibility(RelativeLayout.VISIBLE);
					result_tv.setText(result.getMsg());
					result_tv.setTextColor(Color.RED);
				} else {
					result1_linear.setVisibility(RelativeLayout.GONE);
					result2_linear.setVisibility(RelativeLayout.VISIBLE);
					result3_linear.setVisibility(RelativeLayout.GONE);
				}
			}
		}

	}

	/**
	 * Resolves a typed code for the current shop into coupon details. The typed code is copied
	 * into the result so that setResultView can show it as the code hint. Any exception produces
	 * null and a toast, and the views are left unchanged.
	 */
	private class InputQRCodeTask extends AsyncTask<String, Void, CheckBycode> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = CommonTools.createLoadingDialog(ExchangeActivity.this);
			loadingDialog.show();
		}

		@Override
		protected CheckBycode doInBackground(String... params) {
			CheckBycode obj = null;
			try {
				UserService service = new UserServiceImpl();
				// Arguments are the shop id and then the typed code, as passed in
				// onActivityResult.
				obj = service.getCheckBycode(params[0], params[1]);
				obj.setQrcode(params[1]);
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CommonTools.showShortToast(ExchangeActivity.this, "获取验证码失败,请重新输入");
					}
				});
			}
			return obj;
		}

		@Override
		protected void onPostExecute(CheckBycode result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			if (result != null) {
				setResultView(result);
			}
		}
	}

	/**
	 * Returns with null data are ignored. A scan already carries the checked coupon and goes
	 * straight to setResultView, while a typed code still has to be checked by InputQRCodeTask.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundles = data.getExtras();
			switch (requestCode) {
			case REQUEST_SCAN:
				CheckBycode result = (CheckBycode) bundles.getSerializable("result");
				setResultView(result);
				break;
			case REQUEST_INPUT:
				String code = bundles.getString("qrcode");
				String shopId = String.valueOf(application.getCurrentUser().getShopId());
				new InputQRCodeTask().execute(shopId, code);
				break;
			default:
				break;
			}
		}
	}
}
