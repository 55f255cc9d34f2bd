/*
 * Signs a user in against the server and routes them onward. A tap on login shows a loading dialog
 * and starts a worker thread that checks the fields and calls UserService.login. The outcome
 * returns to the main thread through the handler as MSG_LOGIN or MSG_LOGIN_FAIL. MSG_LOGIN stores
 * the user in the application and in shared preferences, then queues MSG_LOGIN_SUCCESS, which
 * decides where to go next, and starts a background refresh of the user's cash tickets. The saved
 * user name is put back into the field when the screen opens.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.net.UnknownHostException;
import java.util.List;

/**
 * 用户登录
 * 
 * @category activity_login
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the handler's message codes: the worker posts MSG_LOGIN with the returned user or
	 * posts MSG_LOGIN_FAIL, and MSG_LOGIN itself posts the other two.
	 */
	private static final int MSG_LOGIN = 0;
	private static final int MSG_LOGIN_SUCCESS = 1;
	private static final int MSG_LOGIN_FAIL = 2;

	// 登录按钮、注册按钮
	private Button btnLogin, btnRegister;
	// 账号编辑框
	private EditText edUserName;
	// 密码编辑框
	private EditText edPassWord;

	private ToggleButton tgShowPwd;

	private UserService userService;
	private Handler handler;
	private Dialog dialog;
	private SharedPreferences sharePreference;
	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The handler reads app and dialog, which are set only when the login button is
				// tapped, so each message assumes that tap came first.
				switch (msg.what) {
				case MSG_LOGIN:
					dialog.dismiss();
					User result = (User) msg.obj;
					// A null user from login counts as a failure and is turned into
					// MSG_LOGIN_FAIL.
					if (result != null) {
						setAlias(edUserName.getText().toString().trim());
						app.setUser(result);
						// 将用户名密码写入SharePreference

						SharedPreferences.Editor editor = sharePreference
								.edit();
						editor.putString("id", String.valueOf(result.getId()));
						editor.putString("username", edUserName.getText()
								.toString());
						editor.putString("pwd", edPassWord.getText().toString());
						editor.commit();
						
						handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
						
						//查询该用户的消费券(离线消费券)
						offlineCashTicket(String.valueOf(result.getId()));
						
					} else {
						handler.sendEmptyMessage(MSG_LOGIN_FAIL);
					}
					break;
				case MSG_LOGIN_SUCCESS:
					// A login count of 0 or below sends the user to ChangePwdActivity first; for
					// example, "0" opens password change while "3" just closes this screen. A
					// missing user or an empty count leaves the login screen open.
					if (app.getCurrentUser() != null && !EmptyUtils.isEmptyString(app.getCurrentUser().getLognum())) {
						if (Integer.parseInt(app.getCurrentUser().getLognum()) <= 0) { // 首次登录需要修改密码
							Intent intent = new Intent(LoginActivity.this,
									ChangePwdActivity.class);
							startActivity(intent);
							LoginActivity.this.finish();
						} else {
							LoginActivity.this.finish();
						}
					}
					break;
				case MSG_LOGIN_FAIL:
					dialog.dismiss();
					// Shows the message stored in the application, such as the one set for an
					// unknown host, which may be left over from an earlier attempt; when none is
					// stored it falls back to the default text.
					if (app.getLoginMessage() != null) {
						CommonTools
								.showShortToast(LoginActivity.this, app.getLoginMessage());
					} else {
						CommonTools.showShortToast(LoginActivity.this, "登录失败");
					}
					break;
				}
			}
		};

		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		this.btnLogin = (Button) this.findViewById(R.id.login);
		this.btnRegister = (Button) this.findViewById(R.id.register);
		this.edUserName = (EditText) this.findViewById(R.id.loginaccount);
		this.edPassWord = (EditText) this.findViewById(R.id.loginpassword);
		this.tgShowPwd = (ToggleButton) this.findViewById(R.id.isShowPassword);
	}

	@Override
	protected void initView() {
		this.btnLogin.setOnClickListener(this);
		this.btnRegister.setOnClickListener(this);

		tgShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means masked: the checked state hides the password as dots and the
				// unchecked state reveals it.
				if (isChecked == true) {
					edPassWord
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				} else {
					edPassWord
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				}
			}

		});
		// 如果已经登录过则取出保存数据
		sharePreference = this.getSharedPreferences("account", MODE_PRIVATE);
		String userName = sharePreference.getString("username", "");
		this.edUserName.setText(userName);

	}
	
	/**
	 * 查询消费券
	 * @param memberid
	 */
	private void offlineCashTicket(final String memberid){
		// Refreshes the locally stored tickets for this member. It calls deleteCashTicket with a
		// record holding this member id and then inserts the fresh list, but only when the server
		// returned at least one record, so an empty or failed fetch keeps the earlier tickets.
		if (!EmptyUtils.isEmptyString(memberid)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UserService service = new UserServiceImpl();
					try {
						
						List<BuyerRecordDetail> objList = service.allRecordsForBuyer(memberid);
						if (!EmptyUtils.isEmptyList(objList)) {
							BuyerRecordDetail obj = new BuyerRecordDetail();
							obj.setMemberid(memberid);
							CashTicketTable.deleteCashTicket(obj);
							CashTicketTable.insertCashTicket(objList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login:

			// 登录按钮 验证账号密码

			// 显示加载框
			app = BaseApplication.getInstance();
			dialog = CommonTools.createLoadingDialog(LoginActivity.this);
			dialog.show();
			new Thread() {

				public void run() {

					String username = edUserName.getText().toString().trim();
					String password = edPassWord.getText().toString().trim();

					// 验证输入非空
					if (!EmptyUtils.isEmptyString(username)
							&& !EmptyUtils.isEmptyString(password)) {
						// Emptiness is checked on the trimmed text, while the User is built from
						// the untrimmed field text.
						User user = new User(0,
								edUserName.getText().toString(),
								edPassWord.getText().toString(), null, null);
						userService = new UserServiceImpl();
						
						try {
							
							User result = userService.login(user);
							
							Message msg = handler.obtainMessage();
							msg.what = MSG_LOGIN;
							msg.obj = result;
							handler.sendMessage(msg);
							
						} catch (UnknownHostException e) {
							app.setLoginMessage("无法连接到服务器,请检查你的网络");
							handler.sendEmptyMessage(MSG_LOGIN_FAIL);
							e.printStackTrace();
						} catch (Exception e) {
							handler.sendEmptyMessage(MSG_LOGIN_FAIL);
							e.printStackTrace();
						}

					} else {
						dialog.dismiss();
						handler.post(new Runnable() {

							@Override
							public void run() {
								CommonTools.showShortToast(LoginActivity.this,
										"用户名或密码不能为空");
							}
						});
					}
				}
			}.start();

			break;

		case R.id.register:
			// Going to registration closes this screen instead of keeping it on the back stack.
			Intent intent = new Intent(LoginActivity.this,
					RegistActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}
}
