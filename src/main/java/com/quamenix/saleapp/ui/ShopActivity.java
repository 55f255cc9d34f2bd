/*
 * Shows one shop's detail screen: logo, address, phone, intro, its first two comments and first
 * two favours, with buttons to book, follow, view products and comment. At startup a
 * GetShopDataTask fetches the Shop on a background thread behind a loading dialog. Only when the
 * result is non-null does it set the shop field and run initView, then initListener, so every
 * click handler reads a loaded shop. A follow request runs on a plain thread and reports back
 * through the main-thread handler. A RESULT_OK from a screen started for result reloads the shop
 * the same way.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.Comment;
import com.quamenix.saleapp.entity.Favour;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.ImageLoadUtil;
import com.quamenix.saleapp.widgets.ItemButton;

import java.util.ArrayList;

public class ShopActivity extends BaseActivity{
	/**
	 * Message codes posted by the follow threads to handler: MSG_CONCERT carries the service's
	 * result string in obj, and MSG_CONCERT_FAIL means the call threw.
	 */
	private static final int MSG_CONCERT = 2;
	private static final int MSG_CONCERT_FAIL = 3;
	private ImageView ivShopLogo,btnExit;
	private Button btnMakeApp,btnAttention,btnProduct;
	private TextView tvName,tvIntro,tvFaCon1,tvFaDate1,
	tvFaCon2,tvFaDate2,tvComment,tvNoneFa;
	private ItemButton ibAddress,ibTelephone;
	private Shop shop;
	private Handler handler;
	private int id;//店铺id
	private BaseApplication application;
	private LinearLayout lHui1,lHui2;
	private TextView tvNoneCom;
	private TextView userName1,tvDate1,tvContent1,tvRemark1,
		userName2,tvDate2,tvContent2,tvRemark2;
	private LinearLayout lComment1,lComment2;
	private RatingBar rb1,rb2;
	private UserService service;
	/** The last shop load, cancelled with its dialog when the screen is destroyed. */
	private GetShopDataTask shopTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		findViewById();
		application = BaseApplication.getInstance();
		service = new UserServiceImpl();
		// A missing extra yields 0, which throughout this class means the screen shows the current
		// user's own shop; that branch dereferences getCurrentUser(), so it needs a logged-in
		// user.
		id = getIntent().getIntExtra("shopid", 0);
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
		// show toasts for results produced by the background follow threads.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_CONCERT:
					String result = (String)msg.obj;
					// The service answers the string "ok" on success; any other string is shown to
					// the user unchanged.
					if(result.equals("ok")){
						CommonTools.showShortToast(ShopActivity.this, "关注成功");
					}else{
						CommonTools.showShortToast(ShopActivity.this, result);
					}
					break;
				case MSG_CONCERT_FAIL:
					CommonTools.showShortToast(ShopActivity.this, "关注失败");
					break;
				}
			};
		};
		// Example: opened with shopid 12 it loads shop 12; opened without the extra it loads
		// getCurrentUser().getShopId().
		if(id != 0){
			new GetShopDataTask().execute(id);
		}else{
			new GetShopDataTask().execute(application.getCurrentUser().getShopId());
		}
	}
	@Override
	protected void onDestroy() {
		// Only the latest task is held, because each onPreExecute overwrites shopTask; cancelling
		// it means its onPostExecute will not run, and dismissing its dialog keeps the dialog from
		// outliving the activity window.
		if (shopTask != null) {
			shopTask.cancel(true);
			shopTask.dialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload, such as when the comment screen started with
		// startActivityForResult reports it; the same id rule as onCreate chooses which shop to
		// fetch.
		if(resultCode == RESULT_OK){
			if(id != 0){
				new GetShopDataTask().execute(id);
			}else{
				new GetShopDataTask().execute(application.getCurrentUser().getShopId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void findViewById() {
		ivShopLogo = (ImageView) findViewById(R.id.iv_shop_logo);
		btnMakeApp = (Button) findViewById(R.id.btn_make_appoint);
		btnAttention = (Button) findViewById(R.id.btn_attention);
		btnProduct = (Button) findViewById(R.id.btn_product_detail);
		btnExit = (ImageView) findViewById(R.id.btn_exit);
		ibAddress = (ItemButton) findViewById(R.id.ib_address);
		ibTelephone = (ItemButton) findViewById(R.id.ib_telephone);
		//内容
		tvName = (TextView) findViewById(R.id.index_top_title);
		tvIntro = (TextView) findViewById(R.id.tv_introduction);
		//评论
		rb1 = (RatingBar) findViewById(R.id.rb_level1);
		rb2 = (RatingBar)findViewById(R.id.rb_level2);
		userName1 = (TextView) findViewById(R.id.tv_name1);
		userName2 = (TextView) findViewById(R.id.tv_name2);
		tvDate1 = (TextView) findViewById(R.id.tv_date1);
		tvDate2 = (TextView) findViewById(R.id.tv_date2);
		tvContent1 = (TextView) findViewById(R.id.tv_content1);
		tvContent2 = (TextView) findViewById(R.id.tv_content2);
		tvRemark1 = (TextView) findViewById(R.id.tv_remark1);
		tvRemark2 = (TextView)findViewById(R.id.tv_remark2);
		lComment1 = (LinearLayout) findViewById(R.id.comment1);
		lComment2 = (LinearLayout) findViewById(R.id.comment2);
		tvNoneCom = (TextView)findViewById(R.id.tv_none_comment);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		//特惠
		lHui1 = (LinearLayout) findViewById(R.id.hui1);
		lHui2 = (LinearLayout) findViewById(R.id.hui2);
		tvFaCon1 = (TextView) findViewById(R.id.tv_fa_content1);
		tvFaCon2 = (TextView) findViewById(R.id.tv_fa_content2);
		tvFaDate1 = (TextView) findViewById(R.id.tv_fa_date1);
		tvFaDate2 = (TextView) findViewById(R.id.tv_fa_date2);
		tvNoneFa = (TextView)findViewById(R.id.tv_none_favour);
	}

	@Override
	public void onBackPressed() {
		// The intent only carries data with the RESULT_OK result back to the caller;
		// SplashActivity is not started here, and the exit button does the same.
		Intent intent = new Intent(this,SplashActivity.class);
		setResult(RESULT_OK,intent);
		this.finish();
	}
	
	@Override
	protected void initView() {
		// Called only from onPostExecute after shop is set, so shop is non-null here; listeners
		// registered here read the shop field when they are clicked.
		ImageLoadUtil loader = ImageLoadUtil.getInstance();
		loader.loadImage(ivShopLogo, shop.getLogoPath());
		ibAddress.setImgResource(R.drawable.location);
		ibAddress.setName("地址");
		// Falls back to the landmark text when the shop has no address.
		if(shop.getAdress() != null){
			ibAddress.setContent(shop.getAdress());
		}else{
			ibAddress.setContent(shop.getLandMark());
		}
		ibAddress.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this, AddressMapActivity.class);
				intent.putExtra("lat", shop.getLatitude());
				intent.putExtra("long", shop.getLongitude());
				startActivity(intent);
			}
		});
		
		btnProduct.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this,ProductActivity.class);
				intent.putExtra("shopid", shop.getId());
				startActivity(intent);
			}
		});
		ibTelephone.setImgResource(android.R.drawable.sym_action_call);
		ibTelephone.setName("联系电话");
		ibTelephone.setContent(shop.getTelephone());
		
		// first two comments
		if(shop.getComments() != null && shop.getComments().size() > 0){
			// Only the first two comments are shown, and each slot becomes visible only when its
			// entry is non-null. For example, a list [null, c] shows only the second slot.
			tvNoneCom.setVisibility(View.GONE);
			ArrayList<Comment> commnts = shop.getComments();
			Comment comment = commnts.get(0);
			if(comment != null){
				lComment1.setVisibility(View.VISIBLE);
				rb1.setRating(comment.getScore());
				userName1.setText(comment.getName());
				tvDate1.setText(comment.getCreatetime());
				tvContent1.setText(comment.getContent());
				tvRemark1.setText(comment.getRemark());
			}
			if(commnts.size() > 1){
				Comment comment1 = commnts.get(1);
				if(comment1 != null){
					lComment2.setVisibility(View.VISIBLE);
					rb2.setRating(comment1.getScore());
					userName2.setText(comment1.getName());
					tvDate2.setText(comment1.getCreatetime());
					tvContent2.setText(comment1.getContent());
					tvRemark2.setText(comment1.getRemark());
				}
			}	
		}else{
			tvNoneCom.setVisibility(View.VISIBLE);
		}
		// Same two-slot rule for favours; onHui depends on hui1 and hui2 matching indexes 0 and 1
		// of this list.
		if(shop.getFavour() != null && shop.getFavour().size() > 0){
			tvNoneFa.setVisibility(View.GONE);
			ArrayList<Favour> favours = shop.getFavour();
			Favour favour = favours.get(0);
			lHui1.setVisibility(View.VISIBLE);
			tvFaCon1.setText(favour.getTitle());
			tvFaDate1.setText(favour.getStarttime());
			if(favours.size() > 1){
				lHui2.setVisibility(View.VISIBLE);
				Favour favour1 = favours.get(1);
				tvFaCon2.setText(favour1.getTitle());
				tvFaDate2.setText(favour1.getStarttime());
			}
		}else{
			tvNoneFa.setVisibility(View.VISIBLE);
		}
		// Opened for result so a RESULT_OK return reloads the shop through onActivityResult; users
		// who are not logged in are sent to login instead.
		tvComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入评论activity评论
				if(application.getCurrentUser() != null){
					Intent intent = new Intent(ShopActivity.this, CommandActivity.class);
					intent.putExtra("shopname", shop.getName());
					intent.putExtra("shopid", shop.getId());
					startActivityForResult(intent, 0);
				}else{
					CommonTools.showShortToast(ShopActivity.this, "请登录");
					Intent intent = new Intent(ShopActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// trim() strips surrounding whitespace from the title; the intro gets a leading run of
		// spaces as a first-line indent.
		tvName.setText(shop.getName().trim());
		tvIntro.setText("      "+shop.getInfo());
	}
	/**
	 * Runs after every successful load, after initView, because the handlers read shop and id; a
	 * reload through onActivityResult sets these listeners again, replacing the earlier ones.
	 */
	private void initListener(){
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this, SplashActivity.class);
				setResult(RESULT_OK, intent);
				ShopActivity.this.finish();
			}
		});
		ibTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// Opens the dialer prefilled with the shop's number; ACTION_DIAL does not place
				// the call itself.
				intent.setData(Uri.parse("tel:"+shop.getTelephone()));
				startActivity(intent);
			}
		});
		btnMakeApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(application.getCurrentUser() != null){	
					//用户登陆
					if(application.getCurrentUser().getType() == 2){
						// Type-2 users have their own shop: they may book only a shop that is not
						// theirs, and only when an explicit id was passed. Example: shopId 5
						// viewing id 5 or id 0 gets the refusal toast, while viewing id 7 opens
						// MakeAppointActivity with 7. Other user types go straight through with
						// id.
						int shopid = application.getCurrentUser().getShopId();
						if(shopid != id && id != 0){
							Intent intent = new Intent(ShopActivity.this, MakeAppointActivity.class);
							intent.putExtra("shopid", id);
							startActivity(intent);
						}else{
							CommonTools.showShortToast(ShopActivity.this, "不能预约自己的店铺");
						}
					}else{
						Intent intent = new Intent(ShopActivity.this, MakeAppointActivity.class);
						intent.putExtra("shopid", id);
						startActivity(intent);
					}
				}else{
					CommonTools.showShortToast(ShopActivity.this, "请登录");
					Intent intent = new Intent(ShopActivity.this, LoginActivity.class);
					startActivity(intent);
				}	
			}
		});
		btnAttention.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(application.getCurrentUser() != null){
					//用户登陆
					if(application.getCurrentUser().getType() == 2){
						//获取商家id,判断是否和用户相同
						int shopid = application.getCurrentUser().getShopId();
						// Same ownership check as booking; the service call runs on a new thread
						// so the UI thread is not blocked, and its outcome reaches the handler as
						// MSG_CONCERT or MSG_CONCERT_FAIL.
						if(shopid != id && id != 0){
							new Thread(){
								@Override
								public void run() {
									try {
										String result = service.concertn(id, application.getCurrentUser().getId());
										Message msg = handler.obtainMessage();
										msg.what = MSG_CONCERT;
										msg.obj = result;
										handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(MSG_CONCERT_FAIL);
									}
								};
							}.start();
						}else{
							CommonTools.showShortToast(ShopActivity.this, "不能关注自己的店铺");
						}
					}else{
						//关注
						new Thread(){
							@Override
							public void run() {
								try {
									String result = service.concertn(id, application.getCurrentUser().getId());
									Message msg = handler.obtainMessage();
									msg.what = MSG_CONCERT;
									msg.obj = result;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(MSG_CONCERT_FAIL);
								}
							};
						}.start();	
					}
				}else{
					CommonTools.showShortToast(ShopActivity.this, "请登录");
					Intent intent = new Intent(ShopActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Loads one Shop by the id given as the single parameter, showing a loading dialog while it
	 * runs.
	 */
	class GetShopDataTask extends AsyncTask<Integer, Void, Shop>{
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			// Records itself so onDestroy can cancel it and dismiss this dialog.
			shopTask = this;
			dialog = CommonTools.createLoadingDialog(ShopActivity.this);
			dialog.show();
		}
		@Override
		protected Shop doInBackground(Integer... params) {
			Shop shop = null;
			try {
				// Any exception becomes a null result, which onPostExecute treats as no such shop.
				shop = service.getShop(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shop;
		}
		@Override
		protected void onPostExecute(Shop result) {
			dialog.dismiss();
			if(result != null){
				ShopActivity.this.shop = result;
				initView();
				initListener();
			}else{
				// A failed or empty load closes the screen; the toast is still shown, since finish
				// has only been requested at this point.
				ShopActivity.this.finish();
				CommonTools.showShortToast(ShopActivity.this, "没有该店铺相关信息");
			}
		}
	}
	/**
	 * Public with a single View parameter, the signature Android uses for onClick attributes in
	 * layouts; passes the whole Shop as a Serializable extra, so it relies on the load having
	 * finished.
	 */
	public void onComment(View v){	
		Intent intent = new Intent(ShopActivity.this,CommentActivity.class);	
		Bundle b = new Bundle();
		b.putSerializable("shop", shop);
		intent.putExtras(b);
		startActivity(intent);
	}
	/**
	 * Maps the clicked slot to favour index 0 or 1; any other view id leaves f null, and null is
	 * still put in the bundle. FavourActivity receives the favour together with the shop's logo
	 * path.
	 */
	public void onHui(View v){
		Favour f = null;
		switch(v.getId()){
		case R.id.hui1:f = shop.getFavour().get(0);break;
		case R.id.hui2:f = shop.getFavour().get(1);break;
		}
		Intent intent = new Intent(ShopActivity.this,FavourActivity.class);	
		Bundle b = new Bundle();
		b.putSerializable("favour", f);
		b.putString("logo", shop.getLogoPath());
		intent.putExtras(b);
		startActivity(intent);
	}
}
