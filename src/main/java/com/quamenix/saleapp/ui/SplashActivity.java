/*
 * Runs the launch screen: it fades in a logo, shows a launch ad, signs in with stored credentials,
 * syncs the member's purchase list and downloads base data before opening TabNewsActivity. Worker
 * threads that share one lock report back through a Handler built in initView, so onCreate must
 * create it before initData starts them. Each finished base-data step slides a progress indicator;
 * after four steps the jump is scheduled for no earlier than sleepTime after launch. The flags
 * isToMainActivity, isLoadFinish and isToAdActivity, shared by the handler, the ad task and
 * onActivityResult, hold the jump back while an ad screen is open and make it on return.
 */
package com.quamenix.saleapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.GetDataBiz;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.cache.ImageCacheManager;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.common.database.utils.DBHelperUtil;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Business;
import com.quamenix.saleapp.entity.BuyerRecordDetail;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.service.RoutingProtocolService;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ExampleUtil;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.widgets.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 启动画面：加载启动广告、自动登录及基础数据，完成后跳转至首页
 */
public class SplashActivity extends BaseActivity {
	private ImageView mSplashItem_iv = null;
	private ImageView ivSplash = null;
	private ImageView imageLogo = null;
	private NetworkImageView ivLoadAds = null;
	private AlertDialog offlineDialog = null;
	private RelativeLayout mAdProgress = null;

	private Context mActivity;
	private MessageReceiver mMessageReceiver;
	/**
	 * Layout type codes compared with the layoutType field of the ad detail reply: "1" leads to
	 * ShopActivity, "2" to AdContentActivity.
	 */
	private String mIsShops = "1";
	private String mIsAd = "2";

	private FileMessage fileMessage = FileMessage.getInstance();
	private Handler handler;
	/**
	 * Message codes handled by the Handler built in initView; worker threads send these to get
	 * their results onto the main thread.
	 */
	private static final int MSG_LOGIN = 0;
	private static final int MSG_ERROR = 1;
	private static final int MSG_LOAD_AD = 2;
	private final int PROGRESS_REFRESH = 4;
	private AnimationSet animationSet;
	private GetDataBiz getData = new GetDataBiz();
	/**
	 * isToMainActivity is cleared while an ad screen is open or once the jump is made,
	 * isLoadFinish records that the loading wait ended while the jump was held back, and
	 * isToAdActivity stops a second ad request while one is running.
	 */
	public boolean isToMainActivity = true;
	public boolean isLoadFinish = false;
	public boolean isToAdActivity = true;

	private long currentTime;
	private Gson gson = new Gson();
	/**
	 * Stays null unless getNewsClasses parses a reply; null there sends MSG_ERROR.
	 */
	private ArrayList<NewsClasses> classesList = null;

	/**
	 * Extras for TabNewsActivity; getNewsClasses replaces it with a bundle carrying the news
	 * classes.
	 */
	private Bundle pBundle = null;
	/**
	 * Monitor shared by the ad, purchase-list, login and base-data threads, so their network work
	 * runs one thread at a time, in whichever order they acquire it.
	 */
	private Byte[] _lockObj = new Byte[0];

	/**
	 * Binds the views, fades the logo in over 1.7 s and wires the ad image so a tap fetches that
	 * ad's detail. The ad id is the tag set by MSG_LOAD_AD, so taps before an ad has loaded do
	 * nothing.
	 */
	@Override
	protected void findViewById() {
		mSplashItem_iv = ((ImageView) this.findViewById(R.id.splash_loading_link));
		ivSplash = ((ImageView) this.findViewById(R.id.splash_logo));
		imageLogo = ((ImageView) this.findViewById(R.id.image_logo));
		ivLoadAds = (NetworkImageView) this
				.findViewById(R.id.splash_iv_ad);
		ivLoadAds.setScaleType(ImageView.ScaleType.CENTER_CROP);// 裁剪
		mAdProgress = (RelativeLayout) this
				.findViewById(R.id.splash_ad_layout);
		animationSet = new AnimationSet(true);
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1700);
		animationSet.addAnimation(animation);
		imageLogo.startAnimation(animationSet);
		ivLoadAds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				mActivity = v.getContext();
				if (!EmptyUtils.isEmptyString(id) && isToAdActivity) {
					// Cleared before the task starts and set back in its finally block, so
					// repeated taps while a request runs start no second task.
					isToAdActivity = false;
					new GetShopsOrAdTask().execute(id);
				}

			}
		});
	}

	/**
	 * Order matters here: the database is initialised before the purchase-list thread writes to
	 * it, currentTime is taken before loading starts so the splash wait is measured from it, and
	 * initView creates the handler before initData starts the threads that send to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		
		pBundle = new Bundle();
		mActivity = SplashActivity.this;
		// Reset on each launch; only the offline button of the exit dialog sets it again.
		Constants.isOfflineModel = false;
		// 获得屏幕宽高
		DisplayMetrics metrics = new DisplayMetrics();
		// Density and pixel size are stored globally in Constants for use elsewhere.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		Constants.SCREEN_DENSITY = density; // 像素单位
		Constants.SCREEN_HEIGHT = metrics.heightPixels; // Y轴高度
		Constants.SCREEN_WIDTH = metrics.widthPixels; // X轴宽度

		DBHelperUtil.initializeInstance(SplashActivity.this);
		currentTime = System.currentTimeMillis(); // 记录开始加载数据的时间

		// 极光推送
		initJPush();
		// Handle media _jpush message
		registerMessageReceiver();

		findViewById();
		initView();
		initData();

	}

	/***************************************************************************
	 * 极光推送
	 ***************************************************************************/
	@Override
	protected void onResume() {
		// Public static flag, so other classes can tell whether this screen is in the foreground.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate, so the receiver stays registered for the
		// whole life of the screen.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Starts up to four background threads: the launch ad, the purchase list when a member id is
	 * stored, auto-login when a user name is stored, and the base data. All lock _lockObj, so they
	 * run one after another.
	 */
	private void initData() {

		/** 查询启动广告 */
		new Thread (new Runnable() {
			public void run() {
				// Each retry runs only when the previous attempt threw, for up to four attempts.
				// methodAdCall returns a two-element array or throws, so the length check passes
				// whenever no exception occurs.
				synchronized(_lockObj) {
				try {
					String[] _AdResult = methodAdCall();
					if (_AdResult != null && _AdResult.length > 0) {
						Message message = new Message();
						message.what = MSG_LOAD_AD;
						message.obj = _AdResult;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				try {
					String[] _AdResult = methodAdCall();
					if (_AdResult != null && _AdResult.length > 0) {
						Message message = new Message();
						message.what = MSG_LOAD_AD;
						message.obj = _AdResult;
						handler.sendMessage(message);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				try {
					String[] _AdResult = methodAdCall();
					if (_AdResult != null && _AdResult.length > 0) {
						Message message = new Message();
						message.what = MSG_LOAD_AD;
						message.obj = _AdResult;
						handler.sendMessage(message);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				try {
					String[] _AdResult = methodAdCall();
					if (_AdResult != null && _AdResult.length > 0) {
						Message message = new Message();
						message.what = MSG_LOAD_AD;
						message.obj = _AdResult;
						handler.sendMessage(message);
					}
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				}
				}
				}

				}
			}
		}).start();
		
		// 获取用户名和密码
		SharedPreferences sharePreference = SplashActivity.this
				.getSharedPreferences("account", MODE_PRIVATE);

		// Both values come from the account preferences; a missing key gives null, which skips the
		// purchase-list sync or the login respectively.
		String userName = sharePreference.getString("username", null);
		final String memberid = sharePreference.getString("id", null);
		// 设置用户名为标签
		if(!EmptyUtils.isEmptyString(memberid)){
			if (memberid != null) {
				Log.v("用户memberId", String.valueOf(memberid));
			}
			if (!EmptyUtils.isEmptyString(userName.trim())) {
				setAlias(userName.trim());
			}
			// 查询已购列表
			new Thread(new Runnable() {
				public void run() {
					 synchronized(_lockObj) {
					// Retried on exception up to six times; a call that returns normally, even
					// with an empty list, ends the retries.
					UserService service = new UserServiceImpl();
					try {
						methodCall(service,memberid);
					} catch (Exception e) {
						e.printStackTrace();
						
						try {
							methodCall(service,memberid);
						} catch (Exception e1) {
							e1.printStackTrace();
							try {
								methodCall(service,memberid);
							} catch (Exception e2) {
								e2.printStackTrace();
								try {
									methodCall(service,memberid);
								} catch (Exception e3) {
									e3.printStackTrace();
									try {
										methodCall(service,memberid);
									} catch (Exception e4) {
										e4.printStackTrace();
										try {
											methodCall(service,memberid);
										} catch (Exception e5) {
											e5.printStackTrace();
										}
									}
								}
							}
						}
					}
					 }
				}
			}).start();
	}
		
		// Login runs whenever a user name is stored, independently of the member id check above.
		if (userName != null) {// 如果用户名不为空，则直接登陆
			final String pwd = sharePreference.getString("pwd", null);
			new Thread() {
				@Override
				public void run() {
					 synchronized(_lockObj) {
					UserService service = new UserServiceImpl();
					try {
						// Up to six attempts, each made only after the previous one threw; the
						// outcome reaches the handler as MSG_LOGIN.
						methodLogonCall(service,userName,pwd);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							methodLogonCall(service,userName,pwd);
						} catch (Exception e1) {
							e1.printStackTrace();
							try {
								methodLogonCall(service,userName,pwd);
							} catch (Exception e2) {
								e2.printStackTrace();
								try {
									methodLogonCall(service,userName,pwd);
								} catch (Exception e3) {
									e3.printStackTrace();
									try {
										methodLogonCall(service,userName,pwd);
									} catch (Exception e4) {
										e4.printStackTrace();
										try {
											methodLogonCall(service,userName,pwd);
										} catch (Exception e5) {
											e5.printStackTrace();
										}
									}
								}
							}
						}
					}
					 }
				}
			}.start();
		}

		// Started last, after the handler exists, because every base-data step reports to it.
		allDataHread.start();
	}
	

	/** 查询启动广告 */
	public String[] methodAdCall() throws Exception {
		String[] arrayResult = new String[2];
		HttpEntity entity ;
			entity = HttpUtils.getEntity(Constants.URL+"mobile/LoadingAdvert.do", null, HttpUtils.METHOD_GET);
		if (entity != null) {
			String json = EntityUtils.toString(entity);

			if (!EmptyUtils.isEmptyString(json)) {
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {

					// 目前返回的JSON解析
					JSONObject jobj = jsonArray.getJSONObject(i);

					if (!jobj.isNull("picUrl")) {
						arrayResult[0] = jobj.getString("picUrl");
					}
					if (!jobj.isNull("id")) {
						arrayResult[1] = jobj.getString("id");
					}
				}
			}
		}
		return arrayResult;
	}

	/** 已购列表 */
	public void methodCall(UserService service,String memberid) throws Exception {
		List<BuyerRecordDetail> objList = service.allRecordsForBuyer(memberid);
		if(!EmptyUtils.isEmptyList(objList)){
			BuyerRecordDetail obj = new BuyerRecordDetail();
			obj.setMemberid(memberid);
			CashTicketTable.deleteCashTicket(obj);
			CashTicketTable.insertCashTicket(objList);
		}
	}

	/** 登录 */
	public void methodLogonCall(UserService service,
			String userName, String pwd) throws Exception {
		// The handler decides from the returned lognum whether the login counts; a null result is
		// passed on as well.
		User result = service.login(new User(0, userName, pwd, null, null));
		
		Message msg = handler.obtainMessage();
		msg.what = MSG_LOGIN;
		msg.obj = result;
		handler.sendMessage(msg);

	}

	/** 网络连接超时处理 */
	private void showExit() {

		// Offers exit, or offline use, which opens TabNewsActivity with whatever pBundle holds at
		// that moment.
		try {
			offlineDialog = new AlertDialog(SplashActivity.this).builder();
			offlineDialog.setTitle("退出系统")
					.setMsg("网络出现问题，请稍后再试。")
					.setPositiveButton("退出", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					})
					.setNegativeButton("离线使用", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Constants.isOfflineModel = true;
							openActivity(TabNewsActivity.class, pBundle);
							finish();
						}
					}).setCancelable(false);

			if (offlineDialog.isShowing()) {
				offlineDialog.dismiss();
			}
			// The dialog is shown only while the activity is not finishing.
			if (!isFinishing()) {
				offlineDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView() {

		/*
		 * 进度条走完后，仅当 isToMainActivity == true（用户未进入广告页面）时跳转至首页；
		 * 否则置 isLoadFinish = true，待从广告页面返回时再跳转
		 */
		handler = new Handler() {

			// Progress state lives in the handler: progress is the indicator's current x offset
			// and width the step size, both kept across PROGRESS_REFRESH messages.
			private int progress = 0;
			private int width = 0;

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case MSG_ERROR:
					showExit();
					break;

				case MSG_LOAD_AD: // 主界面广告加载
					String[] results = (String[]) msg.obj;
					// Only a non-empty image URL loads the ad and sets the id tag that enables the
					// click handler.
					if (!EmptyUtils.isEmptyString(results[0])
							&& ivLoadAds != null) {
						ivLoadAds.setImageUrl(results[0],
								ImageCacheManager.getInstance().getImageLoader());
						ivLoadAds.setTag(results[1]);
					}
					break;
				case MSG_LOGIN:
					User result = (User) msg.obj;
					if (result != null
							&& !EmptyUtils
									.isEmptyString(result.getLognum())) {
						// Only a positive lognum makes the user current in BaseApplication; a null
						// result or empty lognum leaves no user set.
						int lognum = Integer.parseInt(result.getLognum());
						if (lognum > 0) {
							BaseApplication app = BaseApplication.getInstance();
							app.setUser(result);
						}
					}
					break;

				case PROGRESS_REFRESH:
					
					// Computed from the splash logo width split into six steps; if the view reads
					// 0 wide, it is computed again on the next message. For a 600 px logo each
					// step slides the indicator 100 px on from its last position.
					if(width==0){
						width = ivSplash.getWidth() / 6;
					}
					TranslateAnimation translateAnimation = new TranslateAnimation(
							progress, progress + width, 0.0f, 0.0f);
					translateAnimation.setDuration(500);
					translateAnimation.setFillAfter(true);
					mSplashItem_iv.startAnimation(translateAnimation);
					// After the fourth step, e.g. progress 400 with width 100, the jump is
					// scheduled. The five base-data steps send five refreshes, so the fifth
					// schedules it again, and only a run that still finds isToMainActivity true
					// opens the main screen. With width 0 the test holds at the first step.
					progress += width;

					Log.e("------------------",
							"width=" + ivSplash.getWidth());

					// 进度条到了一定程度就不再滑动了，等待finish
					if (progress >= width * 4) {

						// 等到距开始加载已过 sleepTime 毫秒再继续，其间主线程不被占用
						postDelayed(new Runnable() {
							// The delay keeps the splash up for at least sleepTime ms from
							// onCreate: after 3200 ms of loading it waits 1800 ms more, after 6000
							// ms it runs at once. If an ad screen is open, only isLoadFinish is
							// set and onActivityResult makes the jump.
							@Override
							public void run() {
								// 等待时间已过，设置加载完成标志为true
								isLoadFinish = true;

								// 如果可以跳转，则直接跳转
								if (isToMainActivity) {
									isToMainActivity = false;
									// Cleared again so onActivityResult does not make a second
									// jump.
									isLoadFinish = false;

									// 跳转至首页
									openActivity(TabNewsActivity.class,pBundle);
									Log.e("------------------", "openActivity");

									// 跳转后当前页关闭即对用户透明
									finish();
								}
							}
						}, Math.max(0, sleepTime - (System.currentTimeMillis() - currentTime)));
					}
					break;

				default:
					break;
				}

			}
		};
	}

	/**
	 * Fetches one ad's detail by its id with a progress overlay shown, then opens the shop or the
	 * ad content screen with request code 10, depending on layoutType.
	 */
	private class GetShopsOrAdTask extends AsyncTask<String, Void, String> {
		/**
		 * Stays 0 when the reply's shopId is an empty string.
		 */
		int mShopId;
		String mLayoutType;
		String mContent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAdProgress.setVisibility(View.VISIBLE);
			ivLoadAds.setFocusable(false);
			ivLoadAds.setFocusableInTouchMode(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;

			// 广告详情地址
			String url = Constants.URL+"mobile/Advert.do?adid="
					+ params[0];

			try {

				HttpEntity httpEntity = HttpUtils.getEntity(url, null, HttpUtils.METHOD_GET);
				String json = EntityUtils.toString(httpEntity);

				JSONArray jsarray = new JSONArray(json);
				for (int i = 0; i < jsarray.length(); i++) {
					JSONObject jobj = jsarray.getJSONObject(i);

					// Entries carrying result or msg are treated as error replies and skipped; if
					// no entry gives layout type 1 or 2, the result stays null and nothing opens.
					if (jobj.isNull("result") && jobj.isNull("msg")) {

						mLayoutType = jobj.getString("layoutType");
						if (jobj.get("shopId").equals("")) {
						} else {
							mShopId = jobj.getInt("shopId");
						}
						mContent = jobj.getString("content");

						if (!EmptyUtils.isEmptyString(mLayoutType)) {
							if (mLayoutType.equals(mIsShops)) {
								result = mIsShops;
							} else if (mLayoutType.equals(mIsAd)) {
								result = mIsAd;
							}
						}
					}
				}
				return result;
			} catch (IOException | JSONException | IllegalArgumentException e) {
				// IllegalArgumentException: no entity, when the request does not succeed
				e.printStackTrace();
				// A failure is reported as a toast posted to the main thread, and the method
				// returns null.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(mActivity, "无法打开广告", Toast.LENGTH_LONG);
					}
				});
			} finally {
				// Runs after both the normal return and the error path, so the image becomes
				// tappable again and a new request is allowed whatever the outcome.
				isToAdActivity = true;
				SplashActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ivLoadAds.setFocusable(true);
						ivLoadAds.setFocusableInTouchMode(true);
					}
				});

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mAdProgress.setVisibility(View.GONE);

			if (!EmptyUtils.isEmptyString(result)) {
				if (result.equals(mIsShops)) {
					// Holds back the automatic jump while the shop screen is open;
					// onActivityResult lifts it.
					isToMainActivity = false;
					Intent intent = new Intent(mActivity,
							ShopActivity.class);
					intent.putExtra("shopid", mShopId);
					SplashActivity.this.startActivityForResult(intent, 10);
				} else if (result.equals(mIsAd)) {
					isToMainActivity = false;
					Intent intent = new Intent(mActivity,
							AdContentActivity.class);
					intent.putExtra("mWebViewContent", mContent);
					SplashActivity.this.startActivityForResult(intent, 10);
				}

			}

		}
	}

	/***************************************************************************
	 * 接收广告页面返回值
	 ***************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 10 is the request code both ad screens are started with. Returning re-enables the jump
		// and ad taps; if the loading wait ended meanwhile, the jump to the main screen happens
		// here instead.
		if (requestCode == 10) {
			isToMainActivity = true;
			isToAdActivity = true;
			
			// 如果数据也已加载完，则跳转到首页
			if (isLoadFinish) {
				isLoadFinish = false;
				isToMainActivity = false;
				
				// 跳转至首页
				openActivity(TabNewsActivity.class, pBundle);
				Log.e("------------------", "openActivity");
				
				// 跳转后当前页关闭即对用户透明
				finish();
			}
		}

	}


	/***************************************************************************
	 * public
	 ***************************************************************************/
	/** 调取路由服务 */
	public void getRouting() {

		// 开启路由协议服务
		Intent service = new Intent(this, RoutingProtocolService.class);
		// Starts RoutingProtocolService and returns without waiting for it.
		startService(service);

	}

	/** 获取区 */
	public void getArea() throws Exception {
			// The result is stored in the FileMessage singleton even when null; null sends
			// MSG_ERROR but does not stop the following steps, whereas an exception does.
			ArrayList<Area> areas = getData.getAreas(Constants.URL
					+ "androidxml.do?datatype=area");
			fileMessage.setAreas(areas);
			if(areas!=null){
				 handler.sendEmptyMessage(PROGRESS_REFRESH);
			}else{
				 handler.sendEmptyMessage(MSG_ERROR);
			}
	}

	/** 获取分类信息 */
	public void getCate() throws Exception {
			ArrayList<Category> cate = getData.getCates(Constants.URL
					+ "catexml.do");
			fileMessage.setCate(cate);
			// The progress refresh is sent before the sort, which orders the list with Category's
			// own compare method.
			if(cate!=null){
				 handler.sendEmptyMessage(PROGRESS_REFRESH);
				// 给分类信息排序
					Collections.sort(cate, new Comparator<Category>() {
						@Override
						public int compare(Category lhs, Category rhs) {
							return lhs.compare(lhs, rhs);
						}
					});
			}else{
				 handler.sendEmptyMessage(MSG_ERROR);
			}
	}

	/** 获取上游商家类型 */
	public void getBusi() throws Exception {
			ArrayList<Business> busi = getData.getBusis(Constants.URL
					+ "youzhenxml.do");
			fileMessage.setBusiness(busi);
			if(busi!=null){
				handler.sendEmptyMessage(PROGRESS_REFRESH);
			}else{
				handler.sendEmptyMessage(MSG_ERROR);
			}

	}

	/** 获取可用网址，并修改url格式 */
	public void getNetHostPort() throws Exception {
			// Must come before the other data steps because it can replace Constants.URL, which
			// they all build on. A missing trailing slash is added, so host/app becomes host/app/;
			// a reply without targeturl keeps the old base URL yet still counts as a step, while
			// an empty reply sends MSG_ERROR.
			String json = getData.getNetHostPort(Constants.GETHOSTPORT);
			if (!EmptyUtils.isEmptyString(json)) {
				JSONObject jObj = new JSONObject(json);
				if (!jObj.isNull("targeturl")) {
					String hostport = jObj.getString("targeturl");
					if (!EmptyUtils.isEmptyString(hostport)) {
						int length = hostport.length();
						String result = "";
						if (hostport.substring(length - 1, length).equals("/")) {
							result = jObj.getString("targeturl");
						} else {
							result = jObj.getString("targeturl") + "/";
						}

						Constants.URL = result;
					}

				}
				handler.sendEmptyMessage(PROGRESS_REFRESH);
			}else{
				handler.sendEmptyMessage(MSG_ERROR);
			}

	}

	/***************************************************************************
	 * 获取资讯分类
	 ***************************************************************************/
	public void getNewsClasses() throws IOException, XmlPullParserException {

		// Stays true unless an entry carries result or msg, which marks an error reply; then the
		// body is not parsed, classesList stays null and MSG_ERROR is sent.
		boolean isLoop = true;
		HttpEntity httpEntity = getData
				.getNewsClasses(Constants.URL+"mobile/infoclassList.do");

		if (httpEntity != null) {
			String json = EntityUtils.toString(httpEntity);
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONArray jarray = new JSONArray(json);
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						if (!jobj.isNull("result") || !jobj.isNull("msg")) {
							isLoop = false;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				if (isLoop) {
					classesList = gson
							.fromJson(
									json,
									new TypeToken<ArrayList<NewsClasses>>() {
									}.getType());
					// An empty parse still counts as success, so an empty list is kept instead of
					// null.
					if (EmptyUtils.isEmptyList(classesList)) {
						classesList = new ArrayList<>();
					}
					
					// A fresh bundle replaces the one from onCreate and becomes the extras for
					// TabNewsActivity.
					pBundle = new Bundle();
					pBundle.putSerializable("NewsClassesKey", classesList);
				}
			}

		}

		if (classesList != null) {
			handler.sendEmptyMessage(PROGRESS_REFRESH);
		} else {
			handler.sendEmptyMessage(MSG_ERROR);
		}

	}

	/***************************************************************************
	 * 极光推送
	 ***************************************************************************/
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;

	private void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * Any broadcast with MESSAGE_RECEIVED_ACTION is shown as a toast with its message and, when
	 * present, its extras.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();

		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				CommonTools.showShortToast(context, showMsg.toString());
			}
		}
	}

	class DataThread extends Thread{
		@Override
		public void run() {
			 synchronized(_lockObj) {
			 }
		
		}
	}
	
	/**
	 * Minimum time in ms the splash stays up, measured from currentTime set in onCreate.
	 */
	private int sleepTime = 5000;
	/**
	 * Created with the activity but started only at the end of initData. The steps run in order;
	 * the first exception skips the rest, shows a timeout toast and sends MSG_ERROR, which opens
	 * the exit dialog.
	 */
	public Thread allDataHread = new Thread(new Runnable() {
		public void run() {
			synchronized(_lockObj) {
				try {
					getRouting();// 路由向量
					getNetHostPort(); // 获取可用网址
					getNewsClasses(); // 获取资讯分类
					getArea(); // 获取区
					getCate(); // 获取分类信息
					getBusi(); // 获取上游商家类型
				} catch (final Exception e) {
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonTools.showShortToast(SplashActivity.this,"连接网络超时");
					}
				});
				handler.sendEmptyMessage(MSG_ERROR);
		      }
			}
		}
		});
}
