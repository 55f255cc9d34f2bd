/*
 * Changes the signed-in user's password. A click validates the three fields, then calls editPwd on
 * a new thread and posts the outcome to a Handler on the main thread. A reply of "ok" saves the
 * new password in the "account" preferences under "pwd" and closes the screen. Any other reply is
 * shown as a toast, and an exception shows a failure toast.
 */
package com.quamenix.saleapp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

public class ChangePwdActivity extends BaseActivity{
	private Button btnConfirm;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdR;
	
	private Handler handler;
	/**
	 * what-codes for the handler: a reply string from the service, or an exception during the
	 * call.
	 */
	private static final int MSG_EDIT_PWD = 0;
	private static final int MSG_EDIT_PWD_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		findViewById();
		initView();
		// Created after initView, which is in time because the click thread can post only after
		// onCreate returns.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_EDIT_PWD:
					String message = (String) msg.obj;
					// Only the exact string "ok" counts as success. Any other string is shown to
					// the user as the reply's message.
					if (message.equals("ok")) {
						
						//更新本地存储的密码
						SharedPreferences sharePreference=getSharedPreferences("account", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=sharePreference.edit();
						// Saves the text currently in the new-password field when the reply is
						// handled, not the value captured at click time.
						editor.putString("pwd", etNewPwd.getText().toString());
						editor.commit();
						
						CommonTools.showShortToast(ChangePwdActivity.this,
								"修改成功");
						finish();
					} else {
						CommonTools.showShortToast(ChangePwdActivity.this,
								message);
					}
					break;
				case MSG_EDIT_PWD_FAIL:
					CommonTools
							.showShortToast(ChangePwdActivity.this, "修改失败");
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void findViewById() {
		etOldPwd=(EditText) findViewById(R.id.et_old_pwd);
		etNewPwd=(EditText) findViewById(R.id.et_new_pwd);
		etNewPwdR=(EditText) findViewById(R.id.et_new_pwd_repeat);
		btnConfirm=(Button) findViewById(R.id.btn_edit_pwd_confirm);
	}

	@Override
	protected void initView() {
		final BaseApplication applicatoin=BaseApplication.getInstance();
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPwd=etOldPwd.getText().toString();
				final  String newPwd=etNewPwd.getText().toString();
				final  String newPwdR=etNewPwdR.getText().toString();
				// Checks run in order and stop at the first failure. For example, a new password
				// of "abc12" (5 characters) is rejected before the repeat is compared.
				if (oldPwd.length()==0||oldPwd.equals("")) {
					CommonTools.showShortToast(ChangePwdActivity.this, "密码不能为空");
					return;
				}else if (newPwd.length()==0||newPwd.equals("")) {
					CommonTools.showShortToast(ChangePwdActivity.this, "密码不能为空");
					return;
				}else if (newPwd.length()<6) {
					CommonTools.showShortToast(ChangePwdActivity.this, "密码不能少于6个字符");
					return;
				}else if (!newPwd.equals(newPwdR)) {
					CommonTools.showShortToast(ChangePwdActivity.this, "两次输入密码不同，请重新输入");
					return;
				}
				//修改密码网络请求
				new Thread() {
					public void run() {
						UserService service=new UserServiceImpl();
						try {
							// Requires a current user, since its id is read inside the thread.
							String result=service.editPwd(applicatoin.getCurrentUser().getId(),oldPwd,newPwd);
							Message msg = handler.obtainMessage();
							msg.what=MSG_EDIT_PWD;
							msg.obj=result;
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(MSG_EDIT_PWD_FAIL);
							e.printStackTrace();
						}
					};
				}.start();
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key's down event is reported as unhandled and never reaches the superclass
		// dispatch. Other keys pass through normally.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
