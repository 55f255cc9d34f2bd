/*
 * Lets the current user book an appointment at a shop whose id arrives as the intent extra shopid.
 * initView fills the contact fields from the current user and validates input on click. A
 * background thread then calls UserService.makeAppoint and posts the outcome to a Handler built in
 * onCreate. The Handler closes the loading dialog and shows a toast, finishing the screen only
 * when the service returns ok.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

//预约请求完成时发送的消息 what 为0
public class MakeAppointActivity extends BaseActivity {
	
	/**
	 * Message what values sent from the worker thread to handler.
	 */
	private static final int MSG_MAKE_APPOINT = 0;//预约请求返回结果
	private static final int MSG_MAKE_APPOINT_FAIL = 1;//预约失败
	private EditText etLink,etTele,etMessage,etRemark;
	private TextView tvTitle;
	private Button btnMake;
	private UserService service;
	private BaseApplication application;
	private Handler handler;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_appoint);
		/** 初始化 **/
		findViewById();
		initView();
		
		/** 创建消息处理者 **/
		handler = new Handler(){
			// Runs on the thread that created the Handler, so UI calls are safe here; the loading
			// dialog is closed first for either outcome.
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case MSG_MAKE_APPOINT:
					String result = (String) msg.obj;
					// Any reply other than ok is shown to the user as the message text.
					if(result.equals("ok")){
						CommonTools.showShortToast(MakeAppointActivity.this, "预约成功");
						finish();
					}else {
						CommonTools.showShortToast(MakeAppointActivity.this, result);
					}
				
					break;
			
				case MSG_MAKE_APPOINT_FAIL:
					CommonTools.showShortToast(MakeAppointActivity.this, "预约失败");
					break;
				}
			};
		};
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		etLink = (EditText) findViewById(R.id.et_user_name);
		etTele = (EditText) findViewById(R.id.et_telephone);
		etMessage = (EditText) findViewById(R.id.et_message);
		etRemark = (EditText) findViewById(R.id.et_remark);
		btnMake = (Button) findViewById(R.id.btn_make_appoint);
	}

	@Override
	protected void initView() {
		// Falls back to 0 when the launching intent has no shopid extra.
		final int shopId = getIntent().getIntExtra("shopid", 0);
		
		/** 获取baseapplication对象；获取用户对象 **/		
		application = BaseApplication.getInstance();
		User u=application.getCurrentUser();
		
		// The user's stored name and phone are copied in only when they are not the literal 点击设置
		// text.
		if(!u.getRealName().equals("点击设置")){
			etLink.setText(BaseApplication.getInstance().getCurrentUser().getRealName());
		}
		if(!u.getTelephone().equals("点击设置")){
			etTele.setText(BaseApplication.getInstance().getCurrentUser().getTelephone());
		}
		
		/** 创建UserServiceImpl对象；设置标题 **/
		service = new UserServiceImpl();
		tvTitle.setText("预约店铺");
		/** 创建加载框对象 **/
		dialog = CommonTools.createLoadingDialog(this);
		
		/** 给btnMake设置监听 ，判断数据是否正确**/
		btnMake.setOnClickListener(new OnClickListener() {//按钮设置监听
			@Override
			public void onClick(View v) {
				final String linkMan = etLink.getText().toString();
				final String tele = etTele.getText().toString();
				final String message = etMessage.getText().toString();
				final String remark = etRemark.getText().toString();
		//校验后提交到服务器	
		if(isNull(linkMan)){
			CommonTools.showShortToast(MakeAppointActivity.this, "联系人不能为空");
		}else if (isNull(tele)) {
			CommonTools.showShortToast(MakeAppointActivity.this, "联系方式不能为空");
		}else if (tele.length() != 11) {
			CommonTools.showShortToast(MakeAppointActivity.this, "联系电话必须11位数");
		}else {
			dialog.show();
			// The service call runs off the main thread; the handler exists by then because the
			// thread can start only after onCreate finished.
			Thread t=new Thread(){
				@Override
				public void run() {
					try {
						//获取uId
						String result = service.makeAppoint(shopId, application.getCurrentUser().getId(), linkMan, tele, message, remark);						
						Message msg = handler.obtainMessage();
						msg.what = MSG_MAKE_APPOINT;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (Exception e) {e.printStackTrace();
						// Any exception from the service, including a failed request, is reported
						// as the generic failure message.
						handler.sendEmptyMessage(MSG_MAKE_APPOINT_FAIL);
					}
				}
			};
			t.start();
			}
			}
		});	
	}
		
		
		//用户点击确定以后 进行非空判断
		public boolean isNull(String value){
			// Returns true for empty text; both tests are true in exactly the same cases.
			return value.length() == 0 || value.equals("");
		}
		

}
