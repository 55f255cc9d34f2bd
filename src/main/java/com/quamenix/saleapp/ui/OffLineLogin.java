/*
 * Checks a typed username and password against the pair saved in the private "account"
 * preferences, letting a user sign in without the network. On a match it sets RESULT_OK with a
 * boolean "result" extra of true and finishes. Otherwise it shows a toast.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

public class OffLineLogin extends Activity implements View.OnClickListener {

	private Button btnLogin;

	private EditText edUserName;

	private EditText edPassWord;

	private SharedPreferences sharePreference;

	/**
	 * Created with the activity on the main thread, so runnables posted from the login thread show
	 * their toasts there.
	 */
	private Handler handler = new Handler();

	private boolean isOffline = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_login);
		edUserName = (EditText) findViewById(R.id.loginaccount);
		edPassWord = (EditText) findViewById(R.id.loginpassword);
		btnLogin = (Button) findViewById(R.id.login);
		sharePreference = getSharedPreferences("account", Activity.MODE_PRIVATE);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			new Thread() {
				@Override
				public void run() {
					// Both fields are trimmed first, so input made only of spaces counts as empty.
					String username = edUserName.getText().toString().trim();
					String password = edPassWord.getText().toString().trim();

					if (EmptyUtils.isEmptyString(username)
							|| EmptyUtils.isEmptyString(password)) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								CommonTools.showShortToast(OffLineLogin.this,
										"用户名或密码不能为空");
							}
						});
					} else {
						String userName = sharePreference.getString(
								"username", "");
						String pwd = sharePreference.getString("pwd", "");
						// The stored values are read under the keys "username" and "pwd" and must
						// match exactly, case included.
						if (username.equals(userName) && password.equals(pwd)) {
							isOffline = true;
							// The caller learns the outcome through the "result" extra; a mismatch
							// sets no result and keeps this screen open.
							Intent intent = new Intent(OffLineLogin.this,
									PersonalActivity.class).putExtra("result",
									isOffline);
							setResult(Activity.RESULT_OK, intent);
							OffLineLogin.this.finish();
						} else {
							isOffline = false;
							handler.post(new Runnable() {

								@Override
								public void run() {
									CommonTools.showShortToast(
											OffLineLogin.this, "用户名或密码不正确");
								}
							});
						}
					}
				}
			}.start();
			break;

		default:
			break;
		}

	}

}
