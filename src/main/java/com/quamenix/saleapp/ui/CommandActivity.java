/*
 * Lets the user rate a shop and write a comment on it, then posts both through UserService on a
 * worker thread. initView reads the shop name and id from the launching intent and wires the
 * submit button. The Handler built afterwards in onCreate turns the service reply into a toast
 * and, on success, returns RESULT_OK to the caller and closes. The worker thread reports only
 * through that handler, which is in place once onCreate has finished.
 */
package com.quamenix.saleapp.ui;

import ademar.phasedseekbar.PhasedSeekBar;
import ademar.phasedseekbar.SimplePhasedAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

public class CommandActivity extends BaseActivity {

	private TextView tvTitle;

	private PhasedSeekBar psbStar;

	private EditText etCommand;

	private Button btnCommit;

	private BaseApplication app;

	/**
	 * Taken from the "shopid" intent extra, and stays 0 when the extra is missing.
	 */
	private int shopId;

	/**
	 * Message codes for the handler: one for a completed call carrying the server reply, one for a
	 * call that threw.
	 */
	private final int MSG_COMMAND = 0;
	private final int MSG_COMMAND_FAIL = 1;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_command);
		findViewById();
		initView();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_COMMAND:
					String res = (String) msg.obj;
					// Only the exact reply "ok" counts as success; null or any other text shows
					// the failure toast and keeps the screen open.
					if (res != null && res.equals("ok")) {
						CommonTools.showShortToast(CommandActivity.this, "评论成功");
						setResult(RESULT_OK);
						finish();
					} else {
						CommonTools.showShortToast(CommandActivity.this, "评论失败");
					}
					break;
				case MSG_COMMAND_FAIL:
					CommonTools.showShortToast(CommandActivity.this, "评论失败");
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		etCommand = (EditText) findViewById(R.id.et_command);
		btnCommit = (Button) findViewById(R.id.btn_command_commit);
		psbStar = (PhasedSeekBar) findViewById(R.id.psb_star);
	}

	@Override
	protected void initView() {
		String name = getIntent().getStringExtra("shopname");
		shopId = getIntent().getIntExtra("shopid", 0);
		tvTitle.setText("对“" + name + "”评价");
		app = BaseApplication.getInstance();
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						try {
							int rating = psbStar.getCurrentItem();
							final String content = etCommand.getText().toString();
							// Blank or whitespace-only text never reaches the service; the warning
							// toast is posted to the handler so it runs on the UI thread.
							if (EmptyUtils.isEmptyString(content.trim())) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										CommonTools.showShortToast(CommandActivity.this, "说点什么吧!");
									}
								});
								return;
							}
							UserService service = new UserServiceImpl();
							// The bar position is zero-based while the service gets a one-based
							// score, so the default position 4 is sent as 5.
							String result = service.makeCommand(rating + 1, content, shopId, app.getCurrentUser().getId());
							Message msg = handler.obtainMessage();
							msg.obj = result;
							msg.what = MSG_COMMAND;
							handler.sendMessage(msg);
						} catch (Exception e) {
							handler.sendEmptyMessage(MSG_COMMAND_FAIL);
							e.printStackTrace();
						}
					};
				}.start();
			}
		});

		// 设置点星的样式
		psbStar.setAdapter(new SimplePhasedAdapter(getResources(), new int[] { R.drawable.btn_star1_selector,
				R.drawable.btn_star2_selector, R.drawable.btn_star3_selector, R.drawable.btn_star4_selector,
				R.drawable.btn_star5_selector }));
		// Starts on the fifth of the five star drawables, so an untouched bar submits the highest
		// rating.
		psbStar.setPosition(4);
	}
}
