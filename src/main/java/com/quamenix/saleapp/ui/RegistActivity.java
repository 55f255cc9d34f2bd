/*
 * Runs the account-registration screen. A click on the register button checks the form on the UI
 * thread, then a worker thread sends a User built from the form, device identifiers and a JSON
 * push payload to UserServiceImpl.regist. Results come back through handler as a chain of
 * messages: MSG_REGISTER sorts the server reply into MSG_REGISTER_SUCCESS or MSG_REGISTER_FAIL,
 * and success starts a second thread that logs in with the same credentials and posts MSG_LOGIN,
 * which stores the session and closes the screen. The user and userService fields are shared by
 * the two threads, so login only runs after a registration attempt has set them.
 */
package com.quamenix.saleapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.GetCodeUtil;
import com.quamenix.saleapp.utils.PropertiesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 开户注册界面
 */
public class RegistActivity extends BaseActivity {

	private RequestQueue mQueue;
	private EditText etAccount, etTell, etEmail, etPwd, etPwdC, etCode, etRandom;
	private Button btnRegister;
	private Button getButton;
	private ImageView ivCode;
	
	private LinearLayout randomCodeLayout;
	
	/**
	 * Singleton captcha source: createBitmap supplies the image shown in ivCode, and getCode is
	 * compared, ignoring case, against etCode on each register click.
	 */
	private GetCodeUtil getCodeUtil;
	/**
	 * Created in onCreate after initView; no click is dispatched before onCreate returns, so the
	 * register listener finds it set. Worker threads post here so every view change runs on the
	 * main thread.
	 */
	private Handler handler;
	private Dialog dialog;

	/**
	 * MSG_REGISTER carries the raw server reply, MSG_REGISTER_FAIL an optional message, and
	 * MSG_LOGIN a User or null.
	 */
	private final static int MSG_REGISTER = 0;
	private final static int MSG_REGISTER_SUCCESS = 1;
	private final static int MSG_REGISTER_FAIL = 2;
	private final static int MSG_LOGIN = 3;
	
	/**
	 * Written by the registration thread; the auto-login thread reads its name, password and phone
	 * after success.
	 */
	private User user;
	private UserServiceImpl userService;
	
	private CheckBox randomCodeCheckBox;
	
	/*
	 * Button 邀请码说明 事件监听器
	 */
	private View.OnClickListener getButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			String message = TextUtils.htmlEncode(getString(R.string.hint));
			new AlertDialog.Builder(context).setTitle("如何获取邀请码?")
					.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setMessage(message).create().show();
		}
	};
	// 密码的正则表达式
	private String regularExpression="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_normal);
		mQueue = Volley.newRequestQueue(this);
		// Views must be bound before initView attaches listeners to them.
		findViewById();
		initView();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REGISTER:
					// A null reply goes to FAIL without text, giving the timeout toast; exactly
					// "ok" means success; any other string is forwarded as the FAIL message so the
					// server text is shown.
					if (msg.obj != null) {						
						String result = (String) msg.obj;
						if (result != null) {
							if (result.equals("ok")) {							
								handler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
							} else {					
								Message message = handler.obtainMessage();
								message.what = MSG_REGISTER_FAIL;
								message.obj = msg.obj;
								handler.sendMessage(message);							
							}
						}
					} else {
						handler.sendEmptyMessage(MSG_REGISTER_FAIL);
					}
					break;

				case MSG_REGISTER_SUCCESS:
					// The loading dialog stays up here and is dismissed only once MSG_LOGIN
					// arrives.
					CommonTools.showShortToast(RegistActivity.this, "注册成功");
					new Thread() {// 自动登陆线程
						public void run() {
							try {
								// 账号登录
								User userL = userService.login(new User(0, user.getUserName(),user.getPwd(), null, user.getTelephone()));
								Message messgae = handler.obtainMessage();
								messgae.what = MSG_LOGIN;
								messgae.obj = userL;
								handler.sendMessage(messgae);
							} catch (Exception e) {
								e.printStackTrace();
								// No member: the dialog closes and the screen finishes, as registered.
								handler.sendEmptyMessage(MSG_LOGIN);
							}
						}
					}.start();
					break;
				case MSG_REGISTER_FAIL:
					dialog.dismiss();
					if(null != msg.obj)
					{
						CommonTools.showShortToast(RegistActivity.this, "服务器信息:" + msg.obj);
					}else{
						CommonTools.showShortToast(RegistActivity.this, "注册失败,网络连接超时");
					}
					// Draws a new captcha after each failure, so the next attempt is checked
					// against a fresh image.
					ivCode.setImageBitmap(getCodeUtil.createBitmap());
					break;
				case MSG_LOGIN:
					dialog.dismiss();
					// Null when login threw or returned null; then nothing is saved, but the
					// screen still finishes.
					User res = (User) msg.obj;
					if (res != null) {
						BaseApplication app = BaseApplication.getInstance();
						app.setUser(res);
						//登陆成功标识
						SharedPreferences sharePreference = RegistActivity.this.getSharedPreferences("account",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharePreference.edit();
						editor.putString("id", String.valueOf(res.getId()));
						editor.putString("username", etAccount.getText().toString());
						editor.putString("pwd", etPwd.getText().toString());
						editor.commit();  
						// Uses the same trimmed account that was sent as the alias in the
						// registration JSON.
						setAlias(etAccount.getText().toString().trim());
					}
					finish();
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		etAccount = (EditText) findViewById(R.id.et_account);
		
		etTell = (EditText) findViewById(R.id.et_tel);
		etTell.setText(this.getPhoneNumber());
		
		etEmail = (EditText) findViewById(R.id.et_email);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdC = (EditText) findViewById(R.id.et_pwd_comf);
		etCode = (EditText) findViewById(R.id.et_indentify_code);
		
		etRandom = (EditText)findViewById(R.id.et_random_code);
		btnRegister = (Button) findViewById(R.id.btn_register);
		ivCode = (ImageView)findViewById(R.id.iv_code);
		
		randomCodeCheckBox = (CheckBox)findViewById(R.id.random_code_cb);
		randomCodeLayout = (LinearLayout)findViewById(R.id.random_code_layout);
		getButton = (Button) this.findViewById(R.id.getButton);
	}

	@Override
	protected void initView() {
		
		//初始加载配置文件
		PropertiesUtils.initConfigProerties(this);
		
		// One loading dialog is created here and reused for every attempt.
		dialog = CommonTools.createLoadingDialog(RegistActivity.this);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in this order and only the first failure is shown; lengths count
				// untrimmed text, so an account of "ab" falls through to the message at the end.
				if (etAccount.getText().toString().length() >= 4
						&& etAccount.getText().toString().length() <= 25) {
					// Only a minimum of 11 characters is enforced for the phone.
					if (etTell.getText().toString().length() < 11) {
						CommonTools.showShortToast(RegistActivity.this, "手机号最少11个字符");
					} else if (etPwd.getText().toString().length() < 6) {
						CommonTools.showShortToast(RegistActivity.this, "密码最少6个字符");
					} else if(etPwd.getText().toString().length()>16){
						CommonTools.showShortToast(RegistActivity.this, "密码必须小于16个字符");
					} else if(!etPwd.getText().toString().matches(regularExpression)){
						CommonTools.showShortToast(RegistActivity.this, "密码必须包含字母和数字",Toast.LENGTH_LONG);
					} else if (!etPwd
							.getText()
							.toString()
							.equals(etPwdC.getText()
									.toString())) {
						CommonTools.showShortToast(RegistActivity.this, "两次输入的密码不同");
					} else if (!etCode.getText().toString().toLowerCase()
							.equals(getCodeUtil.getCode().toLowerCase())) {
						// The comparison ignores case, so typing "aB3d" matches a code of "Ab3D".
						CommonTools.showShortToast(RegistActivity.this, "验证码错误");						
					} else {
						// Every path after this ends in MSG_REGISTER_FAIL or MSG_LOGIN, and both
						// of those dismiss the dialog.
						dialog.show();
						//进行账号注册---------------------------------------
						new Thread() {

							public void run() {
								// Push payload stored in the User as a JSON string: trimmed
								// account as alias, empty tag and memberid, status "1". A put
								// failure is only logged, and registration still goes ahead.
								JSONObject ojson = new JSONObject();
								try {
									// 设置注册账号作为alias
									ojson.put("alias", etAccount.getText().toString().trim());
									ojson.put("tag", "");
									ojson.put("status", "1");
									ojson.put("memberid", "");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String imeiAndmac = getImeiAndMac();
							    String mobilemac = getMacAddress();
							    String simSerialNumber = getSimSerialNumber();
								user = new User(0, etAccount.getText().toString(), etPwd
										.getText().toString(), etEmail.getText().toString(),
										etTell.getText().toString(), etRandom.getText().toString().trim(),imeiAndmac,mobilemac,simSerialNumber,ojson
												.toString());
								
								// Kept in the field so the auto-login thread reuses this instance.
								userService = new UserServiceImpl();
								try {
									String result = userService.regist(user);									
									Message msg = handler.obtainMessage();
									msg.what = MSG_REGISTER;
									msg.obj = result;
									handler.sendMessage(msg);
									
								} catch (Exception e) {
									// An exception posts FAIL with no text, which shows the
									// network-timeout toast.
									handler.sendEmptyMessage(MSG_REGISTER_FAIL);
									e.printStackTrace();
								}
							}
						}.start();
					}
				} else {
					CommonTools.showShortToast(
							RegistActivity.this, "用户名最少4个字符最长25个字符");
				}
			}
		});
		
		getCodeUtil = GetCodeUtil.getInstance();
		// First captcha image; tapping ivCode draws a new one.
		ivCode.setImageBitmap(getCodeUtil.createBitmap());

		ivCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ivCode.setImageBitmap(getCodeUtil.createBitmap());
			}
		});
		
		randomCodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox only shows or hides randomCodeLayout.
				if(isChecked){
					randomCodeLayout.setVisibility(View.VISIBLE);
				}else{
					randomCodeLayout.setVisibility(View.GONE);
				}
				
			}
		});
		
		getButton.setOnClickListener(getButtonListener);
		
	}

}
