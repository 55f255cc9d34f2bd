/*
 * Drives the login screen, the password change forced after a first login, and the offline login
 * screen against the test backend. Each test checks the member that BaseApplication holds
 * afterwards, the values kept in the "account" preferences, and the toast shown when a login is
 * refused. The offline test first logs in online so that the saved account exists to be checked
 * against.
 */
package com.quamenix.saleapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.common.database.table.CashTicketTable;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.ChangePwdActivity;
import com.quamenix.saleapp.ui.LoginActivity;
import com.quamenix.saleapp.ui.OffLineLogin;

import org.junit.Test;

/** U1 login, the first login's forced password change, U4 the offline login check. */
public class LoginTest extends AppTestCase {

	/**
	 * A successful login stores the member's id, name and password in this file; mode 0 is
	 * MODE_PRIVATE.
	 */
	private SharedPreferences account() {
		return context().getSharedPreferences("account", 0);
	}

	@Test
	public void buyerLogsInAndCashTicketsAreCached() {
		User user = login("buyer01", "123456");
		assertNotNull(user);
		assertEquals(1, user.getType());
		assertEquals("张三", user.getRealName());
		// The expected logo is built from the base URL of this run's server, so it holds whatever
		// port was picked.
		assertEquals(server.baseUrl() + "upload/member/buyer01.png", user.getLogo());
		assertEquals("1", account().getString("id", null));
		assertEquals("buyer01", account().getString("username", null));
		assertEquals("123456", account().getString("pwd", null));
		// Cash tickets arrive after the login has returned, so their count is polled rather than
		// asserted at once.
		waitUntil(() -> CashTicketTable.getCountByMemberId("1") > 0);
	}

	@Test
	public void refusedLoginsSayWhy() {
		LoginActivity login = start(LoginActivity.class);
		// A name of spaces only is refused as empty, so the name is trimmed before the emptiness
		// check.
		type(login, R.id.loginaccount, "  ");
		type(login, R.id.loginpassword, "123456");
		click(login, R.id.login);
		waitUntil(() -> "用户名或密码不能为空".equals(lastToast()));

		type(login, R.id.loginaccount, "buyer01");
		type(login, R.id.loginpassword, "654321");
		click(login, R.id.login);
		waitUntil(() -> "用户名或密码错误".equals(lastToast()));
		// A wrong password leaves the screen open and sets no member.
		assertFalse(login.isFinishing());
		assertNull(BaseApplication.getInstance().getCurrentUser());
	}

	@Test
	public void firstLoginForcesPasswordChange() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.loginaccount, "newuser");
		type(login, R.id.loginpassword, "123456");
		click(login, R.id.login);
		// A first login closes the login screen and starts the password change instead.
		waitUntil(login::isFinishing);
		ChangePwdActivity change = next(login, ChangePwdActivity.class);
		// back is refused: the member has to change the password
		change.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(change.isFinishing());

		type(change, R.id.et_old_pwd, "123456");
		type(change, R.id.et_new_pwd, "abc123");
		// The repeat differs from the new password, so the screen refuses at once; the toast is
		// read without waiting for any request.
		type(change, R.id.et_new_pwd_repeat, "abc124");
		click(change, R.id.btn_edit_pwd_confirm);
		assertEquals("两次输入密码不同，请重新输入", lastToast());
		type(change, R.id.et_new_pwd_repeat, "abc123");
		click(change, R.id.btn_edit_pwd_confirm);
		waitUntil(change::isFinishing);
		// Success also replaces the saved password, checked next.
		assertEquals("修改成功", lastToast());
		assertEquals("abc123", account().getString("pwd", null));

		// login() returns the current member, so it is cleared first; otherwise the second login
		// would pass even if it failed.
		BaseApplication.getInstance().setUser(null);
		assertNotNull(login("newuser", "abc123"));
	}

	@Test
	public void offlineLoginChecksTheSavedAccount() {
		// The online login saves the account that the offline screen compares against.
		login("buyer01", "123456");
		OffLineLogin offline = start(OffLineLogin.class);
		type(offline, R.id.loginaccount, "buyer01");
		// One digit too many, so the saved password does not match.
		type(offline, R.id.loginpassword, "1234567");
		click(offline, R.id.login);
		waitUntil(() -> "用户名或密码不正确".equals(lastToast()));

		type(offline, R.id.loginpassword, "123456");
		click(offline, R.id.login);
		waitUntil(offline::isFinishing);
		// The offline screen reports success to its caller as RESULT_OK with a true "result"
		// extra.
		assertEquals(Activity.RESULT_OK, shadowOf(offline).getResultCode());
		Intent result = shadowOf(offline).getResultIntent();
		assertTrue(result.getBooleanExtra("result", false));
	}
}
