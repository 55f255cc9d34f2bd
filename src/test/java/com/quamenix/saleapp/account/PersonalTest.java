/*
 * Exercises the personal centre logged out, as a seller and as a buyer: the entries that need a
 * login, logout, the cash-ticket badge, the update download and its failure, the routing host
 * setting, the QR, promote and share dialogs, and the lucky-money dialog. LOGIN_NEEDED pairs each
 * entry's view id with the screen it opens once logged in, and started() reads which screen a
 * click opened. Native graphics mode lets the badge check read real pixels of the drawn icon.
 */
package com.quamenix.saleapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.ui.*;
import com.quamenix.saleapp.widgets.LuckyDialog;
import com.quamenix.saleapp.widgets.NiftyDialogBuilder;
import com.quamenix.saleapp.widgets.SpreadDialogBuilder;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** U5 the personal centre, U7 the update check, U8 the routing host, U9 QR code, promote and share, U10 我的红包. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest extends AppTestCase {

	/**
	 * Logged out, every one of these entries leads to the login screen with a toast; logged in as
	 * a seller, each opens the screen paired with it.
	 */
	private static final Object[][] LOGIN_NEEDED = { { R.id.ib_order, OrderActivity.class },
			{ R.id.ib_concentrain, AttentionActivity.class }, { R.id.ib_view, SubscribeActivity.class },
			{ R.id.ib_notice, NoticeActivity.class }, { R.id.ib_post_bus, IntegrationActivity.class },
			{ R.id.ib_lottery_activity_list, LotteryActivity.class }, { R.id.ib_lottery_log, LotteryLog.class },
			{ R.id.ib_buyer_exchange_log, BuyerExchangeLogActivity.class },
			{ R.id.ib_questionnaire, QuestionnaireMainActivity.class }, { R.id.ib_my_shop, ShopActivity.class },
			{ R.id.ib_my_order, OrderManagerActivity.class }, { R.id.ib_activity_list, ActivityListActivity.class },
			{ R.id.ib_record_list, ExchangeRecord.class }, { R.id.ib_detail, ExchangeListActivity.class },
			{ R.id.login, PersonalInfoActivity.class } };

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what was
	 * started since the previous call, and null when nothing was.
	 */
	private static String started(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static boolean badged(PersonalActivity p) {
		ImageView icon = (ImageView) p.findViewById(R.id.ib_non_activation).findViewById(R.id.iv_icon);
		Bitmap bm = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// r is a quarter of the icon's smaller side; for a 96 by 96 bitmap r is 24, and the pixel
		// read is at x 72, y 24 + 18 = 42.
		int r = Math.min(bm.getWidth(), bm.getHeight()) / 4;
		// the red disc under the count, at the icon's top right
		return bm.getPixel(bm.getWidth() - r, r + r * 3 / 4) == Color.RED;
	}

	@Test
	public void personalCentreLoggedOutAsksForLogin() {
		PersonalActivity p = start(PersonalActivity.class);
		assertEquals(View.VISIBLE, p.findViewById(R.id.personal_login_button).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.btn_personal_exit).getVisibility());
		// Each logged-out click must open the login screen and show the login prompt.
		for (Object[] entry : LOGIN_NEEDED) {
			click(p, (Integer) entry[0]);
			assertEquals(LoginActivity.class.getName(), started(p));
			assertEquals("请登录", lastToast());
		}
		// These two entries open their screens without a login.
		click(p, R.id.ib_non_activation);
		assertEquals(BuyerNonActivationActivity.class.getName(), started(p));
		click(p, R.id.ib_newsinfo);
		assertEquals(NewsPublishActivity.class.getName(), started(p));
		click(p, R.id.personal_login_button);
		assertEquals(LoginActivity.class.getName(), started(p));
	}

	@Test
	public void sellerSeesEveryEntryAndLogsOut() {
		login("seller01", "123456");
		PersonalActivity p = start(PersonalActivity.class);
		assertEquals("seller01", text(p, R.id.tv_persional_username));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_seler).getVisibility());
		// The seller sees the seller block, so every entry in the table is reachable and opens its
		// own screen.
		for (Object[] entry : LOGIN_NEEDED) {
			click(p, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), started(p));
		}
		click(p, R.id.ib_service);
		// The service entry dials out instead of opening a screen of the app.
		assertEquals(Intent.ACTION_DIAL, shadowOf(p).getNextStartedActivity().getAction());

		// Logging out clears the member, opens the login screen, hides the seller block again and
		// blanks the saved password.
		click(p, R.id.btn_personal_exit);
		assertNull(BaseApplication.getInstance().getCurrentUser());
		assertEquals(LoginActivity.class.getName(), started(p));
		assertEquals(View.VISIBLE, p.findViewById(R.id.personal_login_button).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.ll_seler).getVisibility());
		assertEquals("", context().getSharedPreferences("account", 0).getString("pwd", null));
	}

	@Test
	public void buyerHasNoSellerBlockAndACashTicketBadge() {
		login("buyer01", "123456");
		// The wait comes before the screen starts, so the screen finds the tickets already stored
		// when it draws the badge.
		waitUntil(() -> CashTicketTable.getCountByMemberId("1") > 0);
		PersonalActivity p = start(PersonalActivity.class);
		assertTrue("badge", badged(p));
		assertEquals(View.GONE, p.findViewById(R.id.ll_seler).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.ll_seler_title).getVisibility());
		// outside 2015-02-28 .. 2015-03-05 no lucky-money dialog opens by itself
		assertFalse(ShadowDialog.getLatestDialog() instanceof LuckyDialog);
	}

	@Test
	public void updateCheckDownloadsTheNewVersion() {
		// The update check works without a login.
		PersonalActivity p = start(PersonalActivity.class);
		click(p, R.id.ib_version_up);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到最新版本,请及时更新!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the served file is no APK signed like the app: it is downloaded, then not offered for install
		waitUntil(() -> "下载新版本失败".equals(lastToast()));
		// The download may be written to external storage or, failing that, to the cache
		// directory; either way its length must equal the served file's.
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "update.apk");
		if (!apk.exists()) {
			apk = new File(p.getCacheDir(), "update.apk");
		}
		assertEquals(new File("stubs/server/upload/webappapk/saleapp.apk").length(), apk.length());
		// A failed install step starts no activity.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesItsProgress() {
		PersonalActivity p = start(PersonalActivity.class);
		click(p, R.id.ib_version_up);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server goes down after the update dialog is shown but before it is confirmed, so
		// only the download itself fails.
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> "下载新版本失败".equals(lastToast()));
		// The progress dialog that was opened for the download must be dismissed once the failure
		// toast appears.
		assertFalse(progress.isShowing());
	}

	@Test
	public void routingHostIsSaved() {
		PersonalActivity p = start(PersonalActivity.class);
		click(p, R.id.ib_config);
		// The host dialog opens synchronously on the click, so no wait is needed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText host = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
		// The host is entered with surrounding spaces; the saved value must be trimmed.
		host.setText(" 127.0.0.1:" + server.port() + " ");
		// In this dialog it is the negative button that saves the host.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals("127.0.0.1:" + server.port(),
				context().getSharedPreferences("config", 0).getString("localhost", null));
	}

	@Test
	public void qrCodePromoteAndShare() {
		login("seller01", "123456");
		PersonalActivity p = start(PersonalActivity.class);
		click(p, R.id.ib_qrcode);
		Dialog qr = ShadowDialog.getLatestDialog();
		// The QR dialog opens on the click itself and is closed through its button1.
		assertTrue(qr instanceof NiftyDialogBuilder && qr.isShowing());
		assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
		qr.findViewById(R.id.button1).performClick();

		click(p, R.id.ib_spread);
		// The promote code is fetched from the backend, so its dialog is awaited rather than read
		// at once.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SpreadDialogBuilder);
		Dialog spread = ShadowDialog.getLatestDialog();
		assertEquals("518888", ((TextView) spread.findViewById(R.id.codeVaule)).getText().toString());
		spread.findViewById(R.id.button1).performClick();
		// Copying puts the promote code on the clipboard and confirms with a toast.
		assertEquals("复制成功", lastToast());
		ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("518888", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Sharing opens a chooser that wraps an ACTION_SEND intent carrying the share text.
		click(p, R.id.share_buttom);
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("说点什么呢?", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void luckyMoneyFromTheCardNumber() {
		login("seller01", "123456");
		PersonalActivity p = start(PersonalActivity.class);
		// Starting the screen must not open the lucky-money dialog on its own; only the click
		// below does.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LuckyDialog);
		click(p, R.id.ib_lucky_money);
		Dialog lucky = ShadowDialog.getLatestDialog();
		assertTrue(lucky instanceof LuckyDialog && lucky.isShowing());
		// The amount shown depends on seller01's seed data.
		assertEquals("8.8", ((TextView) lucky.findViewById(R.id.tv_count)).getText().toString());
	}
}
