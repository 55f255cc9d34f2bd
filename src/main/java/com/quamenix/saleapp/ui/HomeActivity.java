/*
 * Hosts the three main screens as tabs switched by a radio-button bar, and may show a lucky-draw
 * dialog on start. onCreate builds the tabs and restores the per-user "got lucky" flag from the
 * private "lucky" preferences into the shared BaseApplication. It then shows LuckyDialog when a
 * user is logged in, the dialog has not been shown this session, the user has not got it yet, the
 * time lies inside a fixed window and the card number has no "<". Back returns to the main tab
 * first and exits only on a quick second press; onDestroy clears the session flags.
 */
package com.quamenix.saleapp.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.quamenix.saleapp.AppManager;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.widgets.LuckyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class HomeActivity extends TabActivity {
	static final int POPULATE_ID = Menu.FIRST;
	static final int CLEAR_ID = Menu.FIRST + 1;
	private RadioButton rgTabMain;
	/**
	 * Time of the last back press on the main tab; it starts at 0, so the first press always shows
	 * the toast.
	 */
	private long mExitTime;
	private SharedPreferences shareprefernce;
	public static final String TAG = HomeActivity.class.getSimpleName();
	public final static String TAB_MAIN = "MAIN_ACTIVITY";
	public final static String TAB_SEARCH = "SEARCH_ACTIVITY";
	public final static String TAB_PERSONAL = "PERSONAL_ACTIVITY";
	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		findViewById();
		initView();

		shareprefernce = getSharedPreferences("lucky", Context.MODE_PRIVATE);

		// The preferences hold one boolean per user, keyed by the user id as a string; a user with
		// no entry counts as not having got it.
		if (BaseApplication.getInstance().getCurrentUser() != null) {
			BaseApplication.getInstance().setHadGetLucky(
					shareprefernce.getBoolean(
							BaseApplication.getInstance().getCurrentUser().getId()
									+ "", false));
		}

		// 个推的初始化接口，应用启动时需要初始化
		PushManager.getInstance().initialize(this.getApplicationContext());

		application = BaseApplication.getInstance();
		if (application.getCurrentUser() != null) {
			if (!application.getIsShowedDialog() && !application.getIsHadGetLucky()) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm");

				try {
					Date start = sf.parse("2015-02-28 08:30");
					Date end = sf.parse("2015-03-05 18:00");
					Date current = new Date(System.currentTimeMillis());

					String card = "";

					if (application.getCurrentUser() != null) {
						card = application.getCurrentUser().getCardN();
					}

					// Date.compareTo returns only -1, 0 or 1 here, so the current time must be
					// strictly after start and strictly before end; an instant equal to either
					// bound does not qualify.
					if (current.compareTo(start) == 1
							&& current.compareTo(end) == -1
							&& !card.contains("<")) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						final LuckyDialog luckyDialog = new LuckyDialog(
								HomeActivity.this, R.style.dialog,
								dm.widthPixels, dm.heightPixels);
						// The dialog cannot be cancelled by back or an outside tap; setting the
						// application flag keeps a recreated HomeActivity from showing it again in
						// the same session.
						luckyDialog.setCancelable(false);
						luckyDialog.show();
						application.setIsShowedDialog(true);
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void findViewById() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		rgTabMain = (RadioButton) findViewById(R.id.home_tab_main);
		EditText localhost = new EditText(this);
		registerForContextMenu(localhost);

	}

	private void initView() {

		mTabHost = getTabHost();
		Intent i_main = new Intent(this, IndexActivity.class);
		Intent i_search = new Intent(this, SearchActivity.class);
		Intent i_personal = new Intent(this, PersonalActivity.class);

		// Each tab hosts a whole activity launched from its intent; the tag strings are the keys
		// that the radio listener and the back handling switch on.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN)
				.setContent(i_main));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_SEARCH)
				.setIndicator(TAB_SEARCH).setContent(i_search));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PERSONAL)
				.setIndicator(TAB_PERSONAL).setContent(i_personal));
		mTabHost.setCurrentTabByTag(TAB_MAIN);

		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.home_tab_main:
							mTabHost.setCurrentTabByTag(TAB_MAIN);
							break;
						case R.id.home_tab_search:
							mTabHost.setCurrentTabByTag(TAB_SEARCH);
							break;
						case R.id.home_tab_personal:
							mTabHost.setCurrentTabByTag(TAB_PERSONAL);
							break;
						default:
							break;
						}

					}
				});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key-down is consumed (true) whether it switches tab, shows the toast or exits;
		// back key-up and every other key go to the default dispatch.
		boolean retValue = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (!mTabHost.getCurrentTabTag().equals(TAB_MAIN)) {
				// Checking the main radio button also fires the checked-change listener, which
				// selects the same tab, so the bar and the tabs stay in step.
				rgTabMain.setChecked(true);
				mTabHost.setCurrentTabByTag(TAB_MAIN);
			} else {
				// A press at t shows the toast and a second press at t+1500 ms exits, but a press
				// at t+2500 ms only shows the toast again and restarts the window.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					AppManager.getInstance().AppExit(getApplicationContext());
				}
			}
		} else {
			// Only back ACTION_DOWN is handled here.
			retValue = super.dispatchKeyEvent(event);
		}
		return retValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting these flags lets the next launch read the preference again and reconsider the
		// dialog.
		application.setIsShowedDialog(false);
		application.setHadGetLucky(false);
		application.setLuckyMoney(null);
	}

	private boolean isEmpty(User u) {
		return EmptyUtils.isEmptyString(u.getCardN())
				|| EmptyUtils.isEmptyString(u.getIcCard())
				|| EmptyUtils.isEmptyString(u.getRealName())
				|| EmptyUtils.isEmptyString(u.getTelephone());
	}

	public String getLuckyMoney() {
		Random random = new Random();
		// nextInt(51) gives 0 to 50, and a single digit gets a leading zero, so 7 becomes "07"
		// while 42 stays "42".
		String randomNum = String.valueOf(random.nextInt(51));
		if (randomNum.length() == 1) {
			randomNum = "0" + randomNum;
		}
		return randomNum;
	}
}
