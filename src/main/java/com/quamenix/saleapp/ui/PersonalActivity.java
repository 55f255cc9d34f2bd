/*
 * Runs the personal-center screen. initView builds a set of menu rows, and onResume shows or hides
 * the login, seller and avatar views depending on BaseApplication's current user. Most clicks go
 * through onClick, which lets a few items work without a login and sends the rest to LoginActivity
 * with a prompt when no user is set. A version check runs CheckVersionTask on a worker thread and
 * posts result codes to handler on the UI thread, which can lead to downLoadApk, a signature
 * comparison and installApk. The promotion item fetches a random code with Volley and shows it as
 * a QR code, wrapped by showLoadDialog and closeLoadDialog, which share the request queue.
 */
package com.quamenix.saleapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dtr.zxing.encode.EncodingHandler;
import com.google.zxing.WriterException;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.GetDataBiz;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.UpdataInfo;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.AppShortCutUtil;
import com.quamenix.saleapp.utils.BitmapUtils;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.DownLoadManager;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;
import com.quamenix.saleapp.utils.UpdataInfoParser;
import com.quamenix.saleapp.widgets.CircleImageView;
import com.quamenix.saleapp.widgets.ItemButton;
import com.quamenix.saleapp.widgets.LuckyDialog;
import com.quamenix.saleapp.widgets.NiftyDialogBuilder;
import com.quamenix.saleapp.widgets.SpreadDialogBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	private Button btnLogin, btnLogout;
	/**
	 * Menu rows. Each is styled and wired in initView, and every one except ibPostBus ends up
	 * sending its clicks to onClick.
	 */
	private ItemButton ibMyOrder, ibMyShop, ib_qrcode,
			ib_version_up, ibSpread, ibNotice, ibOrder, ibCon, ibView,
			ibLuckyMoney, ibPostBus, ibRecorList, ib_newsinfo,
			ib_non_activation, ib_buyer_exchange_log,ib_detail,
			ibSerC,ib_config,ib_questionnaire, ibActivityList,ib_lottery_activity_list, ib_lottery_log;
	/**
	 * sharedPreAccess reads the "account" file, whose "id" entry keys the cash-ticket badge count.
	 * sharedPrefer reads "config", which holds the "localhost" value edited in the config dialog.
	 */
	private SharedPreferences sharedPreAccess,sharedPrefer;
	private BaseApplication application;
	private TextView tvUserName, llSelerTitle;
	private LinearLayout llSeler;
	private String appName, localVersion;
	private CircleImageView ivLogo;
	private ImageLoadUtil loader;
	private UpdataInfo info;
	/**
	 * Codes for messages that worker threads post to handler. handleMessage acts on UPDATA_NONEED,
	 * UPDATA_CLIENT, GET_UNDATAINFO_ERROR and DOWN_ERROR.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;
	private final int DIALOG_SHOW = 5;
	private final int DIALOG_DISMISS = 6;
	private ProgressDialog progress = null;
	/**
	 * Holds the current update prompt so showUpdataDialog can dismiss an earlier one before it
	 * shows a new one.
	 */
	private AlertDialog dialog;
	/**
	 * Spinner shown while the promotion request is pending. closeLoadDialog sets it back to null.
	 */
	private Dialog loadDialog = null;
	/**
	 * Created once in onCreate. requestSpread starts it, and it is stopped whenever the loading
	 * dialog closes or is dismissed.
	 */
	private RequestQueue request = null;
	/**
	 * Last random code returned by the promotion request. It is kept between requests and is what
	 * the copy button puts on the clipboard.
	 */
	private String randomMsgString = "";
	private NiftyDialogBuilder dialogBuilder;
	/**
	 * Content encoded into the QR code of the scan item. This is the same endpoint as the
	 * promotion code, but without member id or random parameters.
	 */
	private String qrcode = Constants.URL
			+ "adminUploadApk.do?type=1";
	private SpreadDialogBuilder spreadDialogBuilder;
	/**
	 * Cleared in onClick before the worker starts and set back in CheckVersionTask's finally
	 * block, so the item works again after both success and failure.
	 */
	private boolean isShowDialog = true;	//是否显示版本升级是进度框dialog   防止连续点击
	/**
	 * Context of the promotion click. showLoadDialog and SpreadDialogBuilder use it, so it must be
	 * assigned before requestSpread runs.
	 */
	private Context dialogContext = null;
	/**
	 * Context of the version-update click, used for the update prompt and the download progress
	 * dialog. showUpdataDialog does nothing while it is null.
	 */
	private Context mProgressContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		DBHelperUtil.initializeInstance(this);
		request = Volley.newRequestQueue(this);
		//初始化本地版本
		try {
			// This runs before findViewById because the title text is built from localVersion. If
			// getVersionName throws, localVersion stays null and the string concatenation shows
			// "null" in the title.
			localVersion = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		btnLogin = (Button) findViewById(R.id.personal_login_button);
		btnLogout = (Button) findViewById(R.id.btn_personal_exit);
		ibOrder = (ItemButton) findViewById(R.id.ib_order);
		ibCon = (ItemButton) findViewById(R.id.ib_concentrain);
		ibView = (ItemButton) findViewById(R.id.ib_view);
		ibNotice = (ItemButton) findViewById(R.id.ib_notice);
		ibSerC = (ItemButton) findViewById(R.id.ib_service);
		ibPostBus = (ItemButton) findViewById(R.id.ib_post_bus);
		ibLuckyMoney = (ItemButton)findViewById(R.id.ib_lucky_money);
		ibActivityList = (ItemButton)findViewById(R.id.ib_activity_list);
		ibRecorList = (ItemButton)findViewById(R.id.ib_record_list);
		// 设置版本号位置
		if (Constants.URL.equalsIgnoreCase("http://sale.example/")) {
			appName = getString(R.string.app_name) + " " + localVersion;
		} else {
			appName = getString(R.string.app_name) + "(测试版) " + localVersion;
		}

		((TextView) findViewById(R.id.personal_main_title)).setText(appName);

		((RelativeLayout) this.findViewById(R.id.login)).setBackgroundResource(R.drawable.text_pressed);

		tvUserName = (TextView) findViewById(R.id.tv_persional_username);
		llSelerTitle = (TextView) findViewById(R.id.ll_seler_title);

		llSeler = (LinearLayout) findViewById(R.id.ll_seler);
		ibMyOrder = (ItemButton) findViewById(R.id.ib_my_order);
		ibMyShop = (ItemButton) findViewById(R.id.ib_my_shop);
		ib_qrcode = (ItemButton) findViewById(R.id.ib_qrcode);
		ib_version_up = (ItemButton) findViewById(R.id.ib_version_up);
		ibSpread = (ItemButton) findViewById(R.id.ib_spread);
		ib_newsinfo=(ItemButton)findViewById(R.id.ib_newsinfo);
		ib_questionnaire=(ItemButton)findViewById(R.id.ib_questionnaire);
		ib_detail = (ItemButton)findViewById(R.id.ib_detail);
		ib_non_activation = (ItemButton)findViewById(R.id.ib_non_activation);
		ib_buyer_exchange_log = (ItemButton)findViewById(R.id.ib_buyer_exchange_log);
		ivLogo = (CircleImageView) findViewById(R.id.iv_logo);
		ib_config = (ItemButton) findViewById(R.id.ib_config);
		ib_lottery_activity_list=(ItemButton)findViewById(R.id.ib_lottery_activity_list);
		ib_lottery_log=(ItemButton)findViewById(R.id.ib_lottery_log);
		
		// The share button is kept only as a local variable; its listener sends clicks to onClick.
		Button shareButtom=(Button)findViewById(R.id.share_buttom);
		shareButtom.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// Must run after findViewById, because every row set up below is dereferenced here.
		sharedPreAccess = getSharedPreferences("account", MODE_PRIVATE);
		sharedPrefer = getSharedPreferences("config", MODE_PRIVATE);
		application = BaseApplication.getInstance();
		btnLogin.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		ibOrder.setImgResource(R.drawable.ribbon);
		ibOrder.setStyle(ItemButton.STYLE_PERSONAL);
		ibOrder.setName("预约订单");
		ibOrder.setOnClickListener(this);
		ibCon.setImgResource(R.drawable.star);
		ibCon.setStyle(ItemButton.STYLE_PERSONAL);
		ibCon.setName("我的关注");
		ibCon.setOnClickListener(this);
		ibView.setImgResource(R.drawable.pin);
		ibView.setStyle(ItemButton.STYLE_PERSONAL);
		ibView.setName("我的订阅");
		ibView.setOnClickListener(this);
		ibNotice.setImgResource(R.drawable.chat);
		ibNotice.setStyle(ItemButton.STYLE_PERSONAL);
		ibNotice.setName("消息中心");
		ibNotice.setOnClickListener(this);
		ibPostBus.setImgResource(R.drawable.profle);
		ibPostBus.setStyle(ItemButton.STYLE_PERSONAL);
		ibPostBus.setName("会员积分");
		ibPostBus.setOnClickListener(this);
		ibLuckyMoney.setImgResource(R.drawable.volume);
		ibLuckyMoney.setStyle(ItemButton.STYLE_PERSONAL);
		ibLuckyMoney.setName("我的红包");
		ibLuckyMoney.setOnClickListener(this);
		// ARGB value with full alpha, so this label is drawn opaque in a light red.
		ibLuckyMoney.setTextColor(0xFFFF6666);
		
		ib_lottery_activity_list.setImgResource(R.drawable.present);
		ib_lottery_activity_list.setStyle(ItemButton.STYLE_PERSONAL);
		ib_lottery_activity_list.setName("抽奖活动");
		ib_lottery_activity_list.setOnClickListener(this);
		
		ib_lottery_log.setImgResource(R.drawable.compose);
		ib_lottery_log.setStyle(ItemButton.STYLE_PERSONAL);
		ib_lottery_log.setName("抽奖记录");
		ib_lottery_log.setOnClickListener(this);
		
		ibActivityList.setImgResource(R.drawable.present);
		ibActivityList.setStyle(ItemButton.STYLE_PERSONAL);
		ibActivityList.setName("现金券活动");
		ibActivityList.setOnClickListener(this);
		ibRecorList.setImgResource(R.drawable.present);
		ibRecorList.setStyle(ItemButton.STYLE_PERSONAL);
		ibRecorList.setName("卖家兑换记录");
		ibRecorList.setOnClickListener(this);
		
		// Replaces the listener set a few lines above, so clicks on this row are handled here and
		// never reach onClick. A logged-in user goes to IntegrationActivity; anyone else gets
		// LoginActivity and a login prompt.
		ibPostBus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (application.getCurrentUser() != null) {
					Intent intetn = new Intent(PersonalActivity.this, IntegrationActivity.class);
					startActivity(intetn);
				} else {
					Intent intent = new Intent(PersonalActivity.this, LoginActivity.class);
					startActivity(intent);
					CommonTools.showShortToast(PersonalActivity.this, "请登录");
				}
				
			}
		});
		
		ib_buyer_exchange_log.setImgResource(R.drawable.clipboard);
		ib_buyer_exchange_log.setStyle(ItemButton.STYLE_PERSONAL);
		ib_buyer_exchange_log.setName("我的兑换记录");
		ib_buyer_exchange_log.setOnClickListener(this);
		
		ib_non_activation.setImgResource(R.drawable.swatches);
		ib_non_activation.setStyle(ItemButton.STYLE_PERSONAL);
		ib_non_activation.setName("我的现金券");
		ib_non_activation.setOnClickListener(this);
		
		ib_detail.setImgResource(R.drawable.clipboard);
		ib_detail.setStyle(ItemButton.STYLE_PERSONAL);
		ib_detail.setName("我的兑换记录");
		ib_detail.setOnClickListener(this);

		ibMyOrder.setImgResource(R.drawable.document);
		ibMyOrder.setStyle(ItemButton.STYLE_PERSONAL);
		ibMyOrder.setName("订单管理");
		ibMyOrder.setOnClickListener(this);
		
		ibMyShop.setImgResource(R.drawable.flag);
		ibMyShop.setStyle(ItemButton.STYLE_PERSONAL);
		ibMyShop.setName("我的店铺");
		ibMyShop.setOnClickListener(this);
		ibSerC.setImgResource(R.drawable.phone);
		ibSerC.setStyle(ItemButton.STYLE_PERSONAL);
		ibSerC.setName("服务中心");
		ibSerC.setOnClickListener(this);
		
		ib_config.setImgResource(R.drawable.tools);
		ib_config.setStyle(ItemButton.STYLE_PERSONAL);
		ib_config.setName("配置路由");
		ib_config.setOnClickListener(this);
		
		ib_newsinfo.setImgResource(R.drawable.tools);
		ib_newsinfo.setStyle(ItemButton.STYLE_PERSONAL);
		ib_newsinfo.setName("新闻发布");
		ib_newsinfo.setOnClickListener(this);
		
		
		ib_questionnaire.setImgResource(R.drawable.document);
		ib_questionnaire.setStyle(ItemButton.STYLE_PERSONAL);
		ib_questionnaire.setName("问卷调查");
		ib_questionnaire.setOnClickListener(this);

		ib_qrcode.setImgResource(R.drawable.focus);
		ib_qrcode.setStyle(ItemButton.STYLE_PERSONAL);
		ib_qrcode.setName("扫一扫");
		ib_qrcode.setOnClickListener(this);

		ibSpread.setImgResource(R.drawable.aperture);
		ibSpread.setStyle(ItemButton.STYLE_PERSONAL);
		ibSpread.setName("我要推广");
		ibSpread.setOnClickListener(this);

		ib_version_up.setImgResource(R.drawable.download);
		ib_version_up.setStyle(ItemButton.STYLE_PERSONAL);
		ib_version_up.setName("版本更新");
		ib_version_up.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so returning from LoginActivity or from a logout switches
		// the visible views without rebuilding the screen.
		if (application.getCurrentUser() != null) {
			btnLogin.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);
			ivLogo.setVisibility(View.VISIBLE);
			tvUserName.setVisibility(View.VISIBLE);
			tvUserName.setText(application.getCurrentUser().getUserName());
			// User type 2 reveals the seller section (order management and shop); any other type
			// hides it.
			if (application.getCurrentUser().getType() == 2) {
				llSeler.setVisibility(View.VISIBLE);
				llSelerTitle.setVisibility(View.VISIBLE);
			} else {
				llSeler.setVisibility(View.GONE);
				llSelerTitle.setVisibility(View.GONE);
			}

			// The logo is only requested when the user has a non-empty logo value. Otherwise
			// ivLogo keeps whatever image it already shows.
			if (!EmptyUtils.isEmptyString(application.getCurrentUser().getLogo())) {
				loader = ImageLoadUtil.getInstance();
				loader.loadLogo(ivLogo, application.getCurrentUser().getLogo());
			}
			
			//是否显示红包
	        SharedPreferences shareprefernce = getSharedPreferences("lucky", Context.MODE_PRIVATE);
	        if (application.getCurrentUser() != null)
	        	application.setHadGetLucky(shareprefernce.getBoolean(application.getCurrentUser().getId()+"", false));
	        // The lucky dialog appears at most once per login. isShowedDialog is set true below
	        // and reset to false by the logout branch of onClick.
	        if (application.getCurrentUser() != null && !application.getIsShowedDialog() && !application.getIsHadGetLucky()) {
	        	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm");  
	    		try {  
	    			Date start = sf.parse("2015-02-28 08:30");
	    			Date end = sf.parse("2015-03-05 18:00");
	    			Date current = new Date(System.currentTimeMillis());
	    			
	    			String card = "";
	    			if (application.getCurrentUser() != null)
	    				card = application.getCurrentUser().getCardN();
	    			
	    			// Date.compareTo returns -1, 0 or 1, so this requires the current time to fall
	    			// strictly between start and end. A card number containing "<" suppresses the
	    			// dialog; that is the form the lucky-money row splits on.
	    			if (current.compareTo(start)==1 && current.compareTo(end)==-1 && !card.contains("<")) {
	    				DisplayMetrics dm = new DisplayMetrics();  
	    				getWindowManager().getDefaultDisplay().getMetrics(dm);
	    				 // Sized to the full display metrics. setCancelable(false) means the back
	    				 // key does not close it.
	    				 LuckyDialog luckyDialog = new LuckyDialog(this, R.style.dialog, dm.widthPixels, dm.heightPixels);
	    				 luckyDialog.setCancelable(false);
	    				 luckyDialog.show();
	    				 application.setIsShowedDialog(true);
	    			}
	    		} catch (ParseException e) {
	    			e.printStackTrace();
	    		}  
	           
	        }
		} else {
			// Logged-out state. The avatar is reset to the default image so a previous user's logo
			// is not left in the view.
			btnLogin.setVisibility(View.VISIBLE);
			btnLogout.setVisibility(View.GONE);
			ivLogo.setVisibility(View.GONE);
			tvUserName.setVisibility(View.GONE);
			llSeler.setVisibility(View.GONE);
			llSelerTitle.setVisibility(View.GONE);

			// 设置默认图片
			ivLogo.setImageResource(R.drawable.brand_default_head);
		}
		
		
		/*
		 * 未激活现金券图标显示
		 */
		String memberId=sharedPreAccess.getString("id", "");
		// The badge count is recomputed on every resume from the member id stored in the "account"
		// file, whether or not a user is logged in.
		int newCount = CashTicketTable.getCountByMemberId(memberId);
    	// A positive count outside offline mode draws the count onto the icon. Otherwise the same
    	// icon is regenerated with the flag false and "0".
    	if (newCount>0 && !Constants.isOfflineModel) {
			Bitmap sourceBm = BitmapUtils.getBitmapFromResources(this,R.drawable.swatches);
	   	 	Bitmap bm = AppShortCutUtil.generatorNumIcon3(getBaseContext(),sourceBm,true, String.valueOf(newCount));
	   	 	ib_non_activation.setImgBitmap(bm);
		} else {
			Bitmap sourceBm = BitmapUtils.getBitmapFromResources(this,R.drawable.swatches);
	   	 	Bitmap bm = AppShortCutUtil.generatorNumIcon3(getBaseContext(),sourceBm,false, "0");
	   	 	ib_non_activation.setImgBitmap(bm);
		}
	}

	@Override
	public void onClick(View v) {
		// The first branches (version, config, share, QR, news, cash tickets, login) are handled
		// before the login check, so they work without a current user.
		if (v.getId() == R.id.ib_version_up) {
			// Clicks while a check thread is still running are ignored.
			if (isShowDialog) {
				try {
					// 防止连续点击
					isShowDialog = false;
					// The worker thread is started in finally, so a failure to re-read the version
					// still runs the check, against the old localVersion.
					mProgressContext = v.getContext();
					localVersion = getVersionName();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					CheckVersionTask cv = new CheckVersionTask();
					new Thread(cv).start();
				}
			}
		} else if (v.getId() == R.id.ib_config) {
			// Dialog for editing the "localhost" config value. The EditText is prefilled with the
			// stored value, or with the default given here.
			AlertDialog.Builder dialog = new AlertDialog.Builder(v.getContext());
			
			final EditText et = new EditText(v.getContext());
			et.setText(sharedPrefer.getString("localhost","203.0.113.10:3344"));
			TextView tv = new TextView(v.getContext());
			tv.setText("保存立即生效,每10秒钟请求一次");
			tv.setTextColor(Color.WHITE);
			
			// Save sits in the negative-button slot. commit writes the trimmed text synchronously,
			// and closing the dialog any other way leaves the stored value unchanged.
			dialog.setNegativeButton("保存", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					SharedPreferences.Editor editor =  sharedPrefer.edit();
					
					editor.putString("localhost", et.getText().toString().trim());
					editor.commit();
				}}
			);

			// 设置属性
			LinearLayout layout = new LinearLayout(v.getContext());
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.addView(et,0);
	        layout.addView(tv,1);
	        dialog.setView(layout);
			dialog.show();
		} else if (v.getId() == R.id.share_buttom) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.setType("text/plain");
		    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		    shareIntent.putExtra(Intent.EXTRA_TEXT, "说点什么呢?");
		    // FLAG_ACTIVITY_NEW_TASK is set on the send intent, which is then wrapped in a chooser
		    // titled with the activity title.
		    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(Intent.createChooser(shareIntent, getTitle()));
		} else if (v.getId() == R.id.ib_qrcode) {
			dialogBuilder = NiftyDialogBuilder.getInstance(v.getContext());
			// Skips showing the dialog while the activity is finishing, because adding a window to
			// a finishing activity can fail.
			if (!isFinishing()) {
				dialogBuilder.setImageViewByQrcode(qrcode);
				dialogBuilder.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						})
						.show();
			}
		} else if (v.getId() == R.id.ib_newsinfo) {
			openActivity(NewsPublishActivity.class);
		}else if (v.getId() == R.id.ib_non_activation) {
			openActivity(BuyerNonActivationActivity.class);
		}  else if (v.getId() == R.id.personal_login_button) {
			openActivity(LoginActivity.class);
		} else if (application.getCurrentUser() == null) {
			CommonTools.showShortToast(this, "请登录");
			openActivity(LoginActivity.class);
		} else {
			switch (v.getId()) {
			case R.id.tv_persional_username:
				openPersonalInfo(null);
				break;
			case R.id.ib_order:
				openActivity(OrderActivity.class);
				break;
			case R.id.ib_concentrain:
				openActivity(AttentionActivity.class);
				break;
			case R.id.ib_view:
				openActivity(SubscribeActivity.class);
				break;
			case R.id.ib_notice:
				openActivity(NoticeActivity.class);
				break;
			case R.id.ib_lucky_money:
				if (application.getCurrentUser() != null) {
					// For example, a card number "123<456789" splits into two parts, and the
					// dialog gets "456", the first three characters of the second part. A card
					// without "<" shows nothing.
					String [] luckyMoney = application.getCurrentUser().getCardN().split("<");
					if (luckyMoney != null && luckyMoney.length > 1) {
						DisplayMetrics dm = new DisplayMetrics();  
	    				getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    				// Integer arithmetic divides before multiplying. For example, 1080 pixels
	    				// gives 1080 / 3 * 2 = 720, and 1081 also gives 720.
	    				int width = dm.widthPixels / 3 * 2;
	    				LuckyDialog luckyDialog = new LuckyDialog(this, R.style.dialog, width, luckyMoney[1].substring(0, 3));
	    				luckyDialog.show();
	    			}
				}
				
				break;
			case R.id.ib_lottery_activity_list:
				openActivity(LotteryActivity.class);
				break;
			case R.id.ib_lottery_log:
				openActivity(LotteryLog.class);	
				break;
			case R.id.ib_non_activation:
				openActivity(BuyerNonActivationActivity.class);
				break;
			case R.id.ib_buyer_exchange_log:
				openActivity(BuyerExchangeLogActivity.class);
				break;
			case R.id.ib_activity_list:
				openActivity(ActivityListActivity.class);
				break;
			case R.id.ib_detail:
				openActivity(ExchangeListActivity.class);
				break;
			case R.id.ib_record_list:
				openActivity(ExchangeRecord.class);
				break;
			case R.id.ib_my_order:
				openActivity(OrderManagerActivity.class);
				break;
			case R.id.ib_my_shop:
				openActivity(ShopActivity.class);
				break;
			case R.id.ib_service:
				Intent intent = new Intent();  
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				intent.setAction(Intent.ACTION_DIAL);  
				intent.setData(Uri.parse("tel:0"));  
				startActivity(intent);
				break;
			case R.id.ib_questionnaire:
				openActivity(QuestionnaireMainActivity.class);
				break;

			case R.id.ib_spread:
				// Assigned before requestSpread because showLoadDialog builds its spinner from
				// this context.
				dialogContext = v.getContext();
				if (dialogContext != null) {
					if (application.getCurrentUser() != null)
						requestSpread();
					
				}
				break;
				
			case R.id.btn_personal_exit:
				// Logout clears the in-memory user, blanks the saved username and password, and
				// resets the lucky-money state so the lucky dialog can show again after the next
				// login.
				application.setUser(null);
				SharedPreferences.Editor editor = getSharedPreferences("account", Context.MODE_PRIVATE).edit();
				editor.putString("username", "");
				editor.putString("pwd", "");
				editor.commit();
				
				application.setIsShowedDialog(false);
				application.setHadGetLucky(false);
				application.setLuckyMoney(null);
				
				Intent intent1 = new Intent(PersonalActivity.this, LoginActivity.class);
				startActivity(intent1);
				// Calling onResume directly switches this screen to the logged-out layout at once,
				// while LoginActivity is being started.
				onResume();
				break;
			}
		}
	}

	private void showUpdataDialog() {
		// Reached through handler on the UI thread. It needs the context stored by the version
		// click.
		if (mProgressContext != null) {
			AlertDialog.Builder builer = new AlertDialog.Builder(
					mProgressContext);
			builer.setTitle("版本升级");
			builer.setMessage("检测到最新版本,请及时更新!");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadApk(mProgressContext);
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			// Dismissing the previous prompt keeps repeated checks from stacking update dialogs.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} 
			dialog = builer.create();
			dialog.show();
		}
	}

	protected void downLoadApk(final Context c) {
			// info is filled by CheckVersionTask. When it is null nothing happens and no progress
			// dialog appears.
			if (info != null) {
			final ProgressDialog pd;
			pd = new ProgressDialog(c);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread() {
				@Override
				public void run() {
					try {
						// The download runs on its own thread. The progress dialog is handed to
						// DownLoadManager and dismissed here on every path through the try.
						File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
						sleep(3000);
						// When no file comes back, the dialog is dismissed and no error message is
						// posted.
						if (file != null) {
							// The package is handed to the installer only if its signatures match
							// the running app's; a mismatch is reported as a download failure.
							if (hasSameSignatures(file)) {
								installApk(file);
							} else {
								Message msg = new Message();
								msg.what = DOWN_ERROR;
								handler.sendMessage(msg);
							}
						}
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
						Message msg = new Message();
						msg.what = DOWN_ERROR;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Reads the signing certificates of both the downloaded archive and the installed package, and
	 * returns false when the archive has none or the installed package cannot be found.
	 */
	private boolean hasSameSignatures(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so both the count and the order of
			// signatures must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	protected void installApk(File file) {
		// Hands the file to whichever activity handles the package-archive MIME type, normally the
		// system installer, using a file Uri.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Worker for the version check. It reads the update descriptor over HTTP, stores the parsed
	 * result in info and posts one result code to handler.
	 */
	public class CheckVersionTask implements Runnable {
		InputStream is;

		@Override
		public void run() {
			try {
				URL url = new URL(Constants.URL
						+ "upload/webappapk/webapp.xml");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Connecting waits at most 5000 ms. A timeout or any other exception below ends in
				// the catch, which posts GET_UNDATAINFO_ERROR.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
				}
				info = UpdataInfoParser.getUpdataInfo(is);
				// Plain string equality, not an ordering. For example, a local "1.2" against a
				// server "1.3" posts UPDATA_CLIENT, and so does any other mismatch.
				if (info.getVersion().equals(localVersion)) {
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Runs after success or failure and re-enables the version item's click handling.
				isShowDialog = true;
			}
		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can show toasts and dialogs for the worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_NONEED:
				CommonTools.showShortToast(getApplicationContext(), "当前版本是最新的");
				break;
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				CommonTools.showShortToast(getApplicationContext(),
						"获取服务器更新信息失败");
				break;
			case DOWN_ERROR:
				CommonTools.showShortToast(getApplicationContext(), "下载新版本失败");
				break;
			}
		}
	};

	private GetDataBiz getData = new GetDataBiz();

	/**
	 * 获取推广二维码
	 */
	private void requestSpread() {
		// The spinner goes up before the request is queued; both response listeners take it down
		// again.
		showLoadDialog();
		String memberid = String.valueOf(application.getCurrentUser().getId());
		StringBuilder urlBuilder = new StringBuilder();
		// The member id of the current user is passed as a query parameter, so the caller must
		// make sure a user is logged in.
		urlBuilder.append(Constants.URL).append("mobile/randomMsg.do?memberid=").append(memberid);
		String url = urlBuilder.toString();
		JsonArrayRequest jar = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray jsonArray) {
						closeLoadDialog();
						try {
							// Each element with a non-null "random" overwrites the field, so the
							// last one in the array wins. If none has it, the earlier value is
							// kept.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObj = jsonArray.getJSONObject(i);
								if (!jObj.isNull("random")) {
									randomMsgString = jObj.getString("random");
								}
							}
							  // Builds the QR code only when a code is known and the user is still
							  // logged in; otherwise the user sees a no-data toast.
							  if (!EmptyUtils.isEmptyString(randomMsgString) && application.getCurrentUser()!=null) { 
								  String params_memberId = String.valueOf(application.getCurrentUser().getId());
								  // The encoded URL carries both the member id and the random
								  // code, rendered at a size of 700.
								  Bitmap bm = EncodingHandler.createQRCode(Constants.URL + "adminUploadApk.do?type=1&memberid="+ params_memberId + "&random=" + randomMsgString,700);
					               if (bm != null) { 
					            	   spreadDialogBuilder = SpreadDialogBuilder.getInstance(dialogContext, bm,randomMsgString);
					            	   spreadDialogBuilder.updateLayoutView(); 
					        		   // The same finishing guard as the QR item, so the dialog is
					        		   // not shown on an activity that is going away.
					        		   if (!isFinishing()) {
					        			   spreadDialogBuilder .setButton1Click(new View.OnClickListener() {
					        					//复制
					        					@Override
					        					public void onClick(View v) {
					        						// Copies the random code and reads the clipboard
					        						// back; a non-empty result counts as success.
					        						ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
					        						cmb.setText(randomMsgString);
					        						if (!EmptyUtils.isEmptyString(cmb.getText().toString().trim())) 
					        							CommonTools.showShortToast(v.getContext(), "复制成功");
					        						else
					        							CommonTools.showShortToast(v.getContext(), "复制失败请再试一遍");
					        					}
					        				})
					        				//取消
					        				.setButton2Click(new View.OnClickListener() {
					        					@Override
					        					public void onClick(View arg0) {
					        						spreadDialogBuilder.dismiss();
					        					}
					        				})
					        				//刷新
					        				.setButton3Click(new View.OnClickListener() {
					        					@Override
					        					public void onClick(View arg0) {
					        						// Refresh calls requestSpread again, which shows a
					        						// new spinner and replaces the dialog content with a
					        						// newly fetched code.
					        						requestSpread();
					        					}
					        				})
					        				.show(); 
					        		   }
						            } else {
						            	CommonTools.showShortToast(PersonalActivity.this, "生成二维码失败");
						            }
							  } else {
				        			CommonTools.showShortToast(PersonalActivity.this, "没有数据");
				            }
						} catch (JSONException e1) {
							e1.printStackTrace();
							CommonTools.showShortToast(PersonalActivity.this, "生成二维码失败");
						} catch (WriterException e) {
							e.printStackTrace();
							CommonTools.showShortToast(PersonalActivity.this, "生成二维码失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network or parse failures reported by Volley show a connection-failed
						// toast and close the spinner.
						CommonTools.showShortToast(PersonalActivity.this, "连接失败");
						closeLoadDialog();
					}
				});
		// 添加到请求队列中
		request.add(jar);
		// The queue is started on every request because closing the loading dialog stops it.
		request.start();
	}

	private void showLoadDialog() {
		// Uses dialogContext, which onClick assigns before calling requestSpread.
		loadDialog = CommonTools.createLoadingDialog(dialogContext);
		// Dismissing the spinner by any route, including the back key, stops the queue, so a
		// pending response is not delivered.
		loadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (request != null)
					request.stop();
			}
		});
		loadDialog.show();
	}

	private void closeLoadDialog() {
		// Guarded and nulled afterwards, so calling it twice, or after the user already dismissed
		// the spinner, does nothing.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
			if (request != null)
				request.stop();
		}
	}

	public void openPersonalInfo(View v) {
		// The same login gate as onClick; only a logged-in user reaches PersonalInfoActivity.
		if (application.getCurrentUser() == null) {
			CommonTools.showShortToast(this, "请登录");
			openActivity(LoginActivity.class);
		} else {
			Intent intent = new Intent(PersonalActivity.this, PersonalInfoActivity.class);
			// Request code 0; onActivityResult does not check it.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers this before onResume, so a new logo stored here is loaded into ivLogo
		// when onResume runs.
		if(resultCode == RESULT_OK){
			Uri uri = data.getData();
			if (uri != null) {
				// The returned Uri string becomes the user's logo value, which onResume passes to
				// ImageLoadUtil.
				application.getCurrentUser().setLogo(uri.toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
