/*
 * Runs one prize draw, started either by the button or by shaking the phone. The four ids from the
 * launching intent are sent as query parameters to the server's draw endpoint through a Volley
 * queue, and the JSON list it returns becomes a result dialog. A shake seen in onSensorChanged
 * plays a sound and runs startAnimation, and the animation's end listener submits the draw.
 * showProgressDialog toggles one progress dialog: it is shown before each request and dismissed
 * when the reply or error arrives. isLottery, also written back into the intent, blocks a second
 * draw once a prize is won.
 */
package com.quamenix.saleapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.LotteryResult;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LotteryStart extends Activity implements SensorEventListener {
	private Button startLottery = null;
	private RequestQueue requestQueue = null;
	private Gson gson = new Gson();
	private Context context = null;
	private Intent intent = null;
	/**
	 * Starts from the intent extra and turns true after a won draw; while true, both the button
	 * and the shake path refuse to draw again.
	 */
	private boolean isLottery = false;
	private ProgressDialog progress = null;
	/**
	 * Assigned by the MyDialog constructor each time a dialog is built; the String local of the
	 * same name in onResponse hides it there.
	 */
	private TextView resultInfo;

	private String recordid,drawandgiftclassid,couponactivityid,drawandcouponid;
	
	private SensorManager sensorManager; 
	private LinearLayout yao;
	private ImageView ivUp,ivDown,iv_fg;
    /**
     * Last sampled accelerometer reading and its time, so each new sample is compared with the
     * previous one and not with zero.
     */
    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastTime;
    /**
     * Built once on the first shake and reused, so repeated shakes share the same end listener.
     */
    private ObjectAnimator up,down;
    private SoundPool pool;
    
    /**
     * Holds the id returned by the latest pool.load call; the load-complete listener plays this
     * id.
     */
    private int sourceid;
    private LinearLayout result_linear;
	/**
	 * 是否执行动画
	 */
	public boolean isStartAnimation = true;

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here means shakes are counted only while the activity is in the
		// foreground.
		sensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_start);
		requestQueue = Volley.newRequestQueue(this);

		context = this;
		intent = getIntent();
		isLottery = intent.getBooleanExtra("isLottery", false);
		
		recordid = getIntent().getStringExtra("recordid");
		drawandgiftclassid = intent.getStringExtra("drawandgiftclassid");
		couponactivityid = intent.getStringExtra("couponactivityid");
		drawandcouponid = intent.getStringExtra("drawandcouponid");
		ivUp = (ImageView) findViewById(R.id.iv_up);
		ivDown = (ImageView) findViewById(R.id.iv_down);
		yao = (LinearLayout) findViewById(R.id.yao);
		iv_fg= (ImageView) findViewById(R.id.iv_fg);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		

		// At most two sounds play at once; every load call below ends in playback through the
		// listener that follows.
		pool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
		pool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				pool.play(sourceid, 1, 1, 0, 0, 1);
			}
		});
		
		result_linear = (LinearLayout) findViewById(R.id.result_linear);
		
		startLottery = (Button) findViewById(R.id.start_lottery_button);
		startLottery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null ids are replaced with empty strings because string concatenation would
				// otherwise put the text null into the URL.
				if(recordid == null)
					recordid = "";
				if(drawandgiftclassid == null)
					drawandgiftclassid = "";
				if(couponactivityid == null)
					couponactivityid = "";
				if(drawandcouponid == null)
					drawandcouponid = "";
				
				
				showProgressDialog();
				submitLottery(recordid,drawandgiftclassid,couponactivityid,drawandcouponid);
			}
		});
		
		// A record that was already drawn gets a notice, and its button only closes the screen, so
		// this path never calls submitLottery.
		if(isLottery){
			TextView child = new TextView(context);
			child.setTextColor(Color.RED);
			child.setTextSize(18);
			child.setGravity(Gravity.CENTER);
			child.setText("您已经抽过奖品了!");
			result_linear.addView(child);
			startLottery.setText("完成");
			startLottery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	@Override
	public void  onSensorChanged(SensorEvent event) {
        
        long curTime = System.currentTimeMillis();
          // 每70毫秒检测一次 
          long timeInterval = (curTime - lastTime); 
          if (timeInterval >= 70) { 
                  lastTime = curTime; 
                  float x = event.values[0]; 
                  float y = event.values[1]; 
                  float z = event.values[2]; 
                  float deltaX = x - lastX; 
                  float deltaY = y - lastY; 
                  float deltaZ = z - lastZ; 
                  lastX = x; 
                 lastY = y; 
                 lastZ = z;
                 // The change in acceleration is scaled by elapsed time; a change of 14 over 70 ms
                 // gives 14 / 70 * 10000 = 2000, just enough to count as a shake.
                 double speed = (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval) * 10000;
                 if (speed >= 2000) {
			// Cleared here and set back only when the down animator ends, so shakes during the
			// animation are ignored.
			if (isStartAnimation) {
				isStartAnimation = false;
				sourceid = pool.load(this, R.raw.shake_sound_male, 0);
				yao.setVisibility(View.VISIBLE);
				iv_fg.setVisibility(View.INVISIBLE);
				startAnimation();
			}
                 }
          }
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
	}
	
	//实现动画逻辑;
	public void startAnimation()
	{
		if (up == null || down == null) {
			// Each half slides 500 pixels away and back over 1500 ms; both animators share that
			// duration, so the listener on down alone marks the end of both.
			up = ObjectAnimator.ofFloat(ivUp, "translationY", new float[] { 0, -500, 0 });
			down = ObjectAnimator.ofFloat(ivDown, "translationY", new float[] { 0, 500, 0 });
			
			up.setDuration(1500);
			down.setDuration(1500);
			
			down.addListener(new AnimatorListenerAdapter(){

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					yao.setVisibility(View.GONE);
					iv_fg.setVisibility(View.VISIBLE);
					// Loading the match sound triggers its playback through the pool listener.
					sourceid = pool.load(LotteryStart.this, R.raw.shake_match, 0);
					isStartAnimation=true;
					if(recordid == null)
						recordid = "";
					if(drawandgiftclassid == null)
						drawandgiftclassid = "";
					if(couponactivityid == null)
						couponactivityid = "";
					if(drawandcouponid == null)
						drawandcouponid = "";

					/**执行抽奖操作**/
					if(isLottery){
						// The shake path shows a notice instead of drawing again once isLottery is
						// set.
						new MyDialog(context, "您已经抽过奖品了!").show();
		            }else if(progress == null || !progress.isShowing()){
						// A shake while a draw is still pending sends no second draw.
						showProgressDialog();
					    submitLottery(recordid,drawandgiftclassid,couponactivityid,drawandcouponid);
					}
				}
			});

		}
		down.start();
		up.start();
	}

	/**
	 * 提交抽奖请求到服务器
	 */
	private void submitLottery(String... params) {
		// Parameter order must be recordid, drawandgiftclassid, couponactivityid, drawandcouponid;
		// callers pass them with nulls already replaced.
		String url = Constants.URL + "mobile/operateDraw.do?recordid="+params[0]+"&drawandgiftclassid="+params[1]+"&couponactivityid="+params[2]+"&drawandcouponid="+params[3];
		
		Log.v("抽奖", url);
		
	    StringRequest sq = new StringRequest(Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				String giftname = "", giftcount = "", giftprice = "", resultInfo = "";
	            
				// The reply must be a JSON array of LotteryResult; each element is checked in turn
				// below.
				ArrayList<LotteryResult> result = gson.fromJson(json, new TypeToken<ArrayList<LotteryResult>>() {}.getType());
				// This call dismisses the dialog that was shown before the request, so it closes
				// even on the early returns below.
				showProgressDialog();
				for (LotteryResult obj : result) {
					// A result of 0 ends handling without any message; false shows the server's
					// msg as a toast; any other value is treated as a win.
					if(obj.getResult().equalsIgnoreCase("0")){
						return;
					}else if(obj.getResult().equalsIgnoreCase("false")){
						CommonTools.showShortToast(context, obj.getMsg());
						return;
					}else{
						if(!EmptyUtils.isEmptyString(obj.getGiftname()))
							giftname = obj.getGiftname();
						if(!EmptyUtils.isEmptyString(obj.getGiftcount()))
							giftcount = obj.getGiftcount();
						if(!EmptyUtils.isEmptyString(obj.getLastupdatetime())){
							String lastupdatetime = obj.getLastupdatetime();
	                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	                        sdf.format(new Date(Long.parseLong(lastupdatetime)));
						}
						if(!EmptyUtils.isEmptyString(obj.getGiftprice()))
							giftprice = obj.getGiftprice();
					            
			            
			            
			    		// Html.fromHtml turns the br tags into line breaks, and toString drops the
			    		// markup; quantity and amount lines are added only when those fields are
			    		// non-blank.
			    		resultInfo = Html.fromHtml("恭喜您获得<br />奖品:" + giftname + (giftcount.trim().equalsIgnoreCase("") ? "" : "<br />份量:" + giftcount) 
			    				+ (giftprice.trim().equalsIgnoreCase("") ? "" : "<br />金额:" + giftprice)).toString();
			    		
			    		// The flag is stored in the intent so the result returned on back or
			    		// finish, and the intent passed on to LotteryActivity, both carry it.
			    		intent.putExtra("isLottery", true);
			    		isLottery = true;
			    		startLottery.setText("完成");
			    		// After a win, the button opens LotteryActivity with this same intent and
			    		// closes this screen.
			    		startLottery.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								intent.setClass(context, LotteryActivity.class);
								startActivity(intent);
								finish();
							}
						});
					}
				}
				// Shows the text built from the last winning element in the list.
				new MyDialog(context, resultInfo).show();
			}
		}, new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonTools.showShortToast(context, "网络请求错误");
				// Closes the progress dialog opened before the request, as onResponse does.
				showProgressDialog();
			}
		});
	    requestQueue.add(sq);
	    // Starting the queue is needed here because every dismissal of the progress dialog stops
	    // it.
	    requestQueue.start();
	}
	
	private void showProgressDialog() {
		// The dialog is created lazily and set to null after each dismissal, so the next call
		// builds a fresh one.
		if(progress ==null){
			progress = new ProgressDialog(context);
			progress.setMessage("正在抽奖中...");
			progress.setIndeterminate(true);
			progress.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Stopping the queue also covers the dialog being closed by the user before
					// the reply arrives.
					requestQueue.stop();
				}
			});
		}
		// Works as a toggle: a call while the dialog is showing closes it and stops the queue,
		// otherwise it is shown.
		if (progress.isShowing()){
			progress.dismiss();
			progress = null;
			requestQueue.stop();
		} else {
			progress.show();
		}
	}
 
	public void finishActivity(View v) {
		// Returns the intent, with isLottery set after a win, to the caller; the View parameter is
		// not used.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also returns the intent as RESULT_OK, so the caller learns the draw state whichever
		// way the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	class MyDialog extends Dialog{
		public MyDialog(Context context,String result) {
			super(context, R.style.dialog);
			setContentView(R.layout.dialog_layout);
			// Writes the outer class's resultInfo field, so that field always points at the newest
			// dialog's text view.
			resultInfo = (TextView) findViewById(R.id.result_lottery_info);
			resultInfo.setText(result);
		}
	}
}
