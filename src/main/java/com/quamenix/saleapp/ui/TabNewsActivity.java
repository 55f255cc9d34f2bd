/*
 * Hosts the app's bottom-tab screen: a TabHost whose tabs run the news, index, search and personal
 * activities, switched by a radio group. On creation it restores the current user's lucky flag
 * from preferences, starts the push manager, may show a lucky dialog once inside a fixed time
 * window, and starts a background task that compares the installed version name with one fetched
 * from the server and offers an update. The back key returns to the main tab first and exits only
 * on a second press within two seconds. onDestroy clears the dialog and lucky state kept on the
 * application object.
 */
package com.quamenix.saleapp.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.quamenix.saleapp.AppManager;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.GetDataBiz;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.service.FileDownLoadService;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.widgets.AlertDialog;
import com.quamenix.saleapp.widgets.LuckyDialog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class TabNewsActivity extends TabActivity {

	/**
	 * Tag of the news tab; the back-key handler treats this tab as home, so it must match the tag
	 * added in initView.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_SEARCH = "SEARCH_ACTIVITY";
	public static final String TAB_PERSONAL = "PERSONAL_ACTIVITY";
	private TabHost tabHost;
	private RadioGroup radioGroup;

	Intent mIntent = null;
	ArrayList<NewsClasses> jlist = null;
	// 返回键监听
	private long mExitTime;
	private RadioButton tabMainBtn;
	private Context mContext;

	/**
	 * Kept so that a later result can dismiss the update dialog already on screen before building
	 * a new one.
	 */
	AlertDialog mUpdataDialog = null;
	/**
	 * Installed version name, read in onCreate before the update task starts; onPostExecute
	 * compares the fetched version against it.
	 */
	private String version;

	private BaseApplication application;

	private RelativeLayout bottom_layout;
	
	/**
	 * Preferences file "lucky" holding one boolean per user, keyed by that user's id as a string.
	 */
	private SharedPreferences shareprefernce;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.tabhost_news_layout);
		findViewById();
		initView();
		shareprefernce = getSharedPreferences("lucky", MODE_PRIVATE);
		if(BaseApplication.getInstance().getCurrentUser()!=null){
			// A missing key reads as false, so a user with no stored entry counts as not yet
			// having received the lucky money.
			BaseApplication.getInstance().setHadGetLucky(shareprefernce.getBoolean(BaseApplication.getInstance().getCurrentUser().getId()+"", false));
		}

		PushManager.getInstance().initialize(this.getApplicationContext());
		application = BaseApplication.getInstance();

		// The dialog is shown only to a logged-in user who has not claimed the lucky money and has
		// not seen it since the flag was last reset in onDestroy.
		if (application.getCurrentUser() != null && !application.getIsShowedDialog()
				&& !application.getIsHadGetLucky()) { // 未登录或者已经领取过红包，
			// 判断抽奖的时间
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

			try {
				Date start = sf.parse("2015-02-28 08:30");
				Date end = sf.parse("2015-03-05 18:00");
				Date current = new Date(System.currentTimeMillis());
				String card = "";
				if (application.getCurrentUser() != null)
					card = application.getCurrentUser().getCardN();
				// Date.compareTo returns 1 only when current is strictly after start and -1 only
				// when it is strictly before end, so both boundary instants are excluded.
				if (current.compareTo(start) == 1
						&& current.compareTo(end) == -1
						&& !card.contains("<")) {
					// The dialog receives the screen width and height in pixels.
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					LuckyDialog luckyDialog = new LuckyDialog(this,
							R.style.dialog, dm.widthPixels, dm.heightPixels);
					// Non-cancelable, so the back key and outside touches cannot dismiss it.
					luckyDialog.setCancelable(false);
					luckyDialog.show();
					application.setIsShowedDialog(true);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		try {
			version = getVersionName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Runs after version has been read, because the task's result handler compares against it.
		new UpdataVersionTask().execute();// 检查是否需要升级
	}

	protected String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}

	/**
	 * Fetches the latest version name and download path off the main thread, then on the main
	 * thread shows an update prompt when the version differs from the installed one.
	 */
	public class UpdataVersionTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... arg0) {
			GetDataBiz getData = new GetDataBiz();
			// If the fetch throws, this fresh two-element array is returned unchanged.
			String[] version = new String[2];
			try {
				version = getData.getVersion(Constants.URL
						+ "upload/webappapk/webapp.xml");
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();  
			}
			return version;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			// result[0] is the version name and result[1] the download path; any difference in the
			// trimmed version string triggers the prompt, e.g. installed "1.3" with fetched "1.2"
			// prompts as well.
			if (!EmptyUtils.isEmptyString(result[0])
					&& !EmptyUtils.isEmptyString(result[1])) {
				if (!version.equals(result[0].trim())) {
					// Keeps at most one update dialog on screen.
					if (mUpdataDialog != null && mUpdataDialog.isShowing()) {
						mUpdataDialog.dismiss();
						mUpdataDialog = null;
					}
					mUpdataDialog = new AlertDialog(TabNewsActivity.this)
							.builder().setCancelable(false)
							.setTitle("当前版本" + version)
							.setMsg("有新的版本" + result[0] + "，建议立即更新")
							.setPositiveButton("更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											TabNewsActivity.this,
											FileDownLoadService.class);
									// The service gets the fetched version and path as extras.
									intent.putExtra("version", result[0]);
									intent.putExtra("path", result[1]);
									startService(intent);
								}
							})
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
								}
							});
					// The task can finish after the activity has closed, and showing a dialog on a
					// finishing activity fails with a bad window token.
					if (!isFinishing()) {
						mUpdataDialog.show();
					}
				}
			}
		}
	}

	private void findViewById() {
		tabMainBtn = (RadioButton) findViewById(R.id.radio0);
		EditText localhost = new EditText(this);
		registerForContextMenu(localhost);
	}

	private void initView() {
		mIntent = getIntent();

		bottom_layout = (RelativeLayout) findViewById(R.id.layout_bottom);

		tabHost = getTabHost();

		Intent i_shops = new Intent(this, IndexActivity.class);
		Intent i_search = new Intent(this, SearchActivity.class);
		Intent i_personal = new Intent(this, PersonalActivity.class);

		// The news tab is added only when a launching intent exists; it forwards the
		// NewsClassesKey list to NewsInfoActivity as received, even when that list is null.
		if (mIntent != null) {
			jlist = (ArrayList<NewsClasses>) mIntent
					.getSerializableExtra("NewsClassesKey");
			Intent toNewsInfoIntent = new Intent(this, NewsInfoActivity.class);
			Bundle pBundle = new Bundle();
			pBundle.putSerializable("NewsClassesKey", jlist);
			toNewsInfoIntent.putExtras(pBundle);
			tabHost.addTab(tabHost
					.newTabSpec(TAB_MAIN)
					.setIndicator(TAB_MAIN)
					.setContent(
							toNewsInfoIntent));
		}

		// These tags must match the ones the radio listener selects.
		tabHost.addTab(tabHost.newTabSpec("shops").setIndicator("shops")
				.setContent(i_shops));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message")
				.setContent(i_search));
		tabHost.addTab(tabHost.newTabSpec("topic").setIndicator("topic")
				.setContent(i_personal));
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(listener);
	}

	private RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio button id selects the tab with the matching tag; radio0 selects the news
			// tab.
			switch (checkedId) {
			case R.id.radio0:
				tabHost.setCurrentTabByTag(TAB_MAIN);
				break;
			case R.id.radio1:
				tabHost.setCurrentTabByTag("shops");
				break;
			case R.id.radio2:
				tabHost.setCurrentTabByTag("message");
				break;
			case R.id.radio3:
				tabHost.setCurrentTabByTag("topic");
				break;
			case R.id.radio4:
				tabHost.setCurrentTabByTag("answer");
				break;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// From any other tab, back switches to the news tab and checks its radio button so the
			// bar matches the shown tab.
			if (!tabHost.getCurrentTabTag().equals(TAB_MAIN)) {
				tabMainBtn.setChecked(true);
				tabHost.setCurrentTabByTag(TAB_MAIN);
				return true;
			} else {
				// Example: a press at t shows the toast, a press at t+1500 ms exits, while a press
				// at t+2500 ms only shows the toast again and restarts the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					AppManager.getInstance().AppExit(
							getApplicationContext());
				}
			}
			// Consuming the key-down keeps super from handling back on this screen.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting these flags lets the lucky dialog appear again the next time the activity is
		// created.
		application.setIsShowedDialog(false);
		application.setHadGetLucky(false);
		application.setLuckyMoney(null);
	}

	public String getLuckyMoney() {
		String random = String.valueOf(new Random().nextInt(51)); // 随机产生0-50的整数
		// nextInt(51) gives 0 to 50; single digits are left-padded, so 7 becomes "07" and 10 to 50
		// are unchanged.
		if (random.length() == 1) {
			random = "0" + random;
		}
		return random;
	}

}
