/*
 * Shows one favour (title, content, start, stop and create times, remark) beside the shop logo.
 * Both are read from the launching intent's extras in onCreate, before the views are bound and
 * filled in initView.
 */
package com.quamenix.saleapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.Favour;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.sql.Date;

/**
 * 优惠信息Activity: shows the favour that ShopActivity.onHui hands over ("favour") with the
 * shop's logo ("logo", an upload URL).
 */
public class FavourActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvContent, tvStart, tvEnd, tvCreate, tvRemark;
	private ImageView ivLogo;
	private Favour favour;
	private String logo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favour);
		Bundle b = getIntent().getExtras();
		// Without extras both fields stay null, and initView then shows the no-info text.
		if (b != null) {
			favour = (Favour) b.getSerializable("favour");
			logo = b.getString("logo");
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.index_top_title);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvContent = (TextView) findViewById(R.id.tv_hui_content);
		tvStart = (TextView) findViewById(R.id.tv_start_time);
		tvEnd = (TextView) findViewById(R.id.tv_end_time);
		tvCreate = (TextView) findViewById(R.id.tv_create_time);
		tvRemark = (TextView) findViewById(R.id.tv_hui_remark);
		findViewById(R.id.btn_exit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		if (!EmptyUtils.isEmptyString(logo)) {
			// Loaded whether or not a favour came along, so the logo appears even when the favour
			// is missing.
			ImageLoadUtil.getInstance().loadImage(ivLogo, logo);
		}
		if (favour == null) {
			// Only the content text is set; the title, times and remark keep the layout's own
			// defaults.
			tvContent.setText(getString(R.string.favour_no_info));
			return;
		}
		tvTitle.setText(favour.getTitle());
		tvContent.setText(favour.getContent());
		tvStart.setText(date(favour.getStarttime()));
		tvEnd.setText(date(favour.getStoptime()));
		tvCreate.setText(date(favour.getCreatetime()));
		// The literal text "null" counts as no remark, and the layout's own remark text is left in
		// place.
		if (!EmptyUtils.isEmptyString(favour.getRemark()) && !"null".equals(favour.getRemark())) {
			tvRemark.setText(favour.getRemark());
		}
	}

	/**
	 * The favour's times arrive as epoch milliseconds; anything else is shown as sent.
	 */
	private String date(String ms) {
		// Both an empty value and the literal text "null" mean no time.
		if (EmptyUtils.isEmptyString(ms) || "null".equals(ms)) {
			return "无";
		}
		try {
			// Trimmed before parsing, so " 1000 " still counts as a number; java.sql.Date prints
			// it as a date only, in the form yyyy-mm-dd.
			return new Date(Long.parseLong(ms.trim())).toString();
		} catch (NumberFormatException e) {
			return ms;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
