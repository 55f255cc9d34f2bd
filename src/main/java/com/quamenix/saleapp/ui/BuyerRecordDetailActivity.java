/*
 * Shows one cash ticket record: face value, activity dates, confirmation code, gift text, shop
 * details and a QR code of the code. The record either arrives as a Parcelable extra and is shown
 * at once, or is fetched by id through RecordDetailTask. That task stores the result in obj and
 * calls initView only on success. Each time initView renders a non-empty code, it also inserts
 * that code into NewTicketTable.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtr.zxing.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.common.database.table.NewTicketTable;
import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;

import java.io.IOException;
import java.net.SocketException;
import java.sql.Date;

import org.json.JSONException;

/**
 * 买家端：兑换现金券记录详情
 *
 */
public class BuyerRecordDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btExit;
	private TextView tvValue,//现金券面值
    tvActivitystartdate,//活动开始时间
    tvActivityenddate,//结束时间
    tvCode,//确认码
    tvGiftinfo,//现金券信息
    tvShopname,//店铺名称
    tvShopaddress,//店铺地址
    tvShopinfo,//店铺简介
    tvShoptell;//店铺电话
	private ImageView ivCode;//二维码
	private UserService service;
	private BuyerRecordDetail obj;
	private Dialog loadingDialog;
	private String id;
	private ImageLoadUtil loader;
	/**
	 * Side length in pixels passed to createQRCode, so the QR bitmap is 500 by 500.
	 */
	private int widthAndHeight=500;
	private BuyerRecordDetail detailItem;
	private Bitmap bm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		DBHelperUtil.initializeInstance(this);
		loader=ImageLoadUtil.getInstance();
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// Both extras are optional. When "BuyerRecordDetailItem" is absent, only the id is
			// used to fetch the record.
			id=bundle.getString("BuyerExchangeLogKey");
			detailItem = bundle.getParcelable("BuyerRecordDetailItem");
		}
		findViewById();
	}

	@Override
	protected void findViewById() {
		tvValue=(TextView) findViewById(R.id.tvValue);
		tvActivitystartdate=(TextView) findViewById(R.id.tvActivitystartdate);
		tvActivityenddate=(TextView) findViewById(R.id.tvActivityenddate);
		tvCode=(TextView) findViewById(R.id.tvCode);
		tvGiftinfo=(TextView) findViewById(R.id.tvGiftinfo);
		tvShopname=(TextView) findViewById(R.id.tvShopname);
		tvShopaddress=(TextView) findViewById(R.id.tvShopaddress);
		tvShopinfo=(TextView) findViewById(R.id.tvShopinfo);
		tvShoptell=(TextView) findViewById(R.id.tvShoptell);
		ivCode=(ImageView) findViewById(R.id.ivCode);
		tvShopinfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		btExit=(ImageView) findViewById(R.id.btn_exit);
		btExit.setOnClickListener(this);
		// Loading starts here rather than in onCreate so that every view is bound before initView
		// writes to it.
		if (detailItem!=null) {
			obj=detailItem;
			initView();
		}else{
			new RecordDetailTask().execute(String.valueOf(id));
		}
		
	}

	@Override
	protected void initView() {
		if (!EmptyUtils.isEmptyString(obj.getValue())) {
			tvValue.setText(obj.getValue());
		}
		if (!EmptyUtils.isEmptyString(obj.getActivitystartdate())) {
			// Each date is held as a string of epoch milliseconds. java.sql.Date.toString formats
			// it as yyyy-mm-dd in the default time zone.
			tvActivitystartdate.setText(new Date(Long.parseLong(obj.getActivitystartdate())).toString());
		}
		if (!EmptyUtils.isEmptyString(obj.getActivityenddate())) {
			tvActivityenddate.setText(new Date(Long.parseLong(obj.getActivityenddate())).toString());
		}
		if (!EmptyUtils.isEmptyString(obj.getCode())) {
			tvCode.setText(obj.getCode());
		}
		if (!EmptyUtils.isEmptyString(obj.getGiftinfo())) {
			tvGiftinfo.setText(obj.getGiftinfo());
		}
		if (!EmptyUtils.isEmptyString(obj.getShopname())) {
			tvShopname.setText(obj.getShopname());
		}
		if (!EmptyUtils.isEmptyString(obj.getShopaddress())) {
			tvShopaddress.setText(obj.getShopaddress());
		}
		if (!EmptyUtils.isEmptyString(obj.getShopinfo())) {
			// Shop info is rendered as HTML. The ScrollingMovementMethod set earlier lets long
			// text scroll inside the view.
			tvShopinfo.setText(Html.fromHtml(obj.getShopinfo()));
		}
		if (!EmptyUtils.isEmptyString(obj.getShoptell())) {
			tvShoptell.setText(obj.getShoptell());
		}
		if (obj.getCode() != null) {
			// The raw code is stored as the image's tag even when it is empty, before the empty
			// check below.
			ivCode.setTag(obj.getCode());
			if (!EmptyUtils.isEmptyString(obj.getCode())) {
				try {
					// If encoding throws, bm keeps its earlier value (null on first render), so
					// the image is left unchanged.
					bm = EncodingHandler.createQRCode(obj.getCode(), this.widthAndHeight);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if (bm != null) {
					ivCode.setImageBitmap(bm);
				}
				
				//保存新兑换券
				NewTicketTable.insertNewTicket(obj.getCode());
			}
			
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

	/**
	 * Writes the fetched record straight into obj on the background thread and also returns it.
	 * onPostExecute relies on obj being set when it calls initView.
	 */
	private class RecordDetailTask extends AsyncTask<String, Void, BuyerRecordDetail>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = CommonTools.createLoadingDialog(BuyerRecordDetailActivity.this);
			loadingDialog.show();
		}

		@Override
		protected BuyerRecordDetail doInBackground(String... params) {
			// Reset first so that any caught exception leaves the result null.
			obj=null;
			service=new UserServiceImpl();
			try {
				obj=service.getRecordDetailForBuyer(params[0]);
			} catch (SocketException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(BuyerRecordDetailActivity.this, "连接超时");
					}
				});
			} catch (IOException | JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(BuyerRecordDetailActivity.this, "连接超时");
					}
				});
			}
			return obj;
		}

		@Override
		protected void onPostExecute(BuyerRecordDetail result) {
			super.onPostExecute(result);
			loadingDialog.dismiss();
			// The dialog is dismissed in every case, but the fields are filled only when a record
			// arrived.
			if (result!=null) {
				initView();
			}
		}
	}
}
