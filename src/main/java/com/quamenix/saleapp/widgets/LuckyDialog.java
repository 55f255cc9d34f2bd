/*
 * A dialog whose constructor picks its mode: a claim form or a view of an already claimed amount.
 * In form mode the claim button checks login and four non-empty fields, disables itself, and sends
 * the request on a new thread. Only the first object of the returned JSON array is read. The
 * outcome goes back to the main thread through a main-looper Handler, which re-enables the button.
 * On success it also stores the per-user flag, tells the application, and swaps the content to the
 * success layout.
 */
package com.quamenix.saleapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包对话框。
 * 
 * (context, style, width, height)：领取红包。填写会员卡号、IC卡号、姓名和手机号后，在后台线程
 * POST Constants.URL+"mobile/luckyMoney.do"（memberid, cardno, iccardno, realname, phone）；
 * 成功后在 "lucky" 里按用户 id 记下已领取，并显示领取成功（lucky_money_get_layout）。
 * 
 * (context, style, width, amount)：显示已领取的红包金额（lucky_money_view）。
 */
public class LuckyDialog extends Dialog {
	private Context context;
	private EditText etCardNum;
	private EditText etIcCardNum;
	private EditText etName;
	private EditText etPhone;
	private Button btnLucky;
	/**
	 * Bound to the main looper so the result from the background thread is handled where views may
	 * be touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LuckyDialog(Context context, int style, int width, int height) {
		super(context, style);
		this.context = context;
		setContentView(R.layout.lucky_money);
		// The width and height given to the constructor set the window size directly.
		getWindow().setLayout(width, height);
		etCardNum = (EditText) findViewById(R.id.et_lucky_card_num);
		etIcCardNum = (EditText) findViewById(R.id.et_lucky_ic_card_num);
		etName = (EditText) findViewById(R.id.et_lucky_name);
		etPhone = (EditText) findViewById(R.id.et_lucky_phone);
		btnLucky = (Button) findViewById(R.id.btn_lucky);
		findViewById(R.id.btn_lucky_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnLucky.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				claim();
			}
		});
	}

	public LuckyDialog(Context context, int style, int width, String amount) {
		super(context, style);
		this.context = context;
		setContentView(R.layout.lucky_money_view);
		// Only the width is fixed; the height wraps the amount layout.
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.tv_count)).setText(amount);
		findViewById(R.id.iv_lucky_money_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void claim() {
		// Checked before anything is read. With no user a toast is shown and nothing is sent.
		final User user = BaseApplication.getInstance().getCurrentUser();
		if (user == null) {
			CommonTools.showShortToast(context, "请登录");
			return;
		}
		// Leading and trailing spaces are dropped before the empty checks and before sending.
		final String cardno = etCardNum.getText().toString().trim();
		final String iccardno = etIcCardNum.getText().toString().trim();
		final String realname = etName.getText().toString().trim();
		final String phone = etPhone.getText().toString().trim();
		if (EmptyUtils.isEmptyString(cardno) || EmptyUtils.isEmptyString(iccardno)
				|| EmptyUtils.isEmptyString(realname) || EmptyUtils.isEmptyString(phone)) {
			CommonTools.showShortToast(context, "请填写完整的会员信息");
			return;
		}
		// 防止重复提交
		btnLucky.setEnabled(false);
		// Network work runs off the main thread, using only the final copies captured above.
		new Thread() {
			public void run() {
				String result;
				try {
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("memberid", String.valueOf(user.getId())));
					pairs.add(new BasicNameValuePair("cardno", cardno));
					pairs.add(new BasicNameValuePair("iccardno", iccardno));
					pairs.add(new BasicNameValuePair("realname", realname));
					pairs.add(new BasicNameValuePair("phone", phone));
					HttpEntity entity = HttpUtils.getEntity(Constants.URL + "mobile/luckyMoney.do", pairs, HttpUtils.METHOD_POST);
					// The body must parse as a JSON array. An empty array or any other body throws
					// and ends in the catch.
					JSONArray jArr = new JSONArray(EntityUtils.toString(entity, "UTF-8"));
					JSONObject jObj = jArr.getJSONObject(0);
					// A "true" result maps to "ok". Otherwise the server's msg is used, or the
					// default failure text when msg is absent. For example,
					// {"result":"false","msg":"X"} yields "X".
					result = "true".equals(jObj.optString("result")) ? "ok" : jObj.optString("msg", "领取失败");
				} catch (Exception e) {
					e.printStackTrace();
					// null stands for any network or parse failure, as distinct from a message
					// sent by the server.
					result = null;
				}
				final String res = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onClaimResult(user, res);
					}
				});
			}
		}.start();
	}

	private void onClaimResult(User user, String result) {
		// Re-enabled in every outcome, so a failed claim can be tried again.
		btnLucky.setEnabled(true);
		if (result == null) {
			CommonTools.showShortToast(context, "连接失败");
		} else if (result.equals("ok")) {
			// 记下该用户已领取，启动页和个人中心据此不再弹出
			SharedPreferences.Editor editor = context.getSharedPreferences("lucky", Context.MODE_PRIVATE).edit();
			// The key is the user id as text; for example, id 42 stores "42" → true.
			editor.putBoolean(String.valueOf(user.getId()), true);
			// commit writes synchronously, so the flag is saved before the success layout appears.
			editor.commit();
			BaseApplication.getInstance().setHadGetLucky(true);
			showClaimed();
		} else {
			CommonTools.showShortToast(context, result);
		}
	}

	private void showClaimed() {
		// Replaces the whole form; the field references then point at views that are no longer
		// shown.
		setContentView(R.layout.lucky_money_get_layout);
		((TextView) findViewById(R.id.tv_lucky_count)).setText("红包领取成功");
		findViewById(R.id.btn_lucky_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
