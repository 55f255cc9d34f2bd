/*
 * Covers registration reached from the login screen: the local checks and their toasts, the
 * captcha from GetCodeUtil, the optional invite code, the automatic login after success, a failing
 * login after registration, and a name already taken. fill() types every field with a fixed email.
 * refusal() submits and reads the toast at once, so it only suits refusals made before any
 * request.
 */
package com.quamenix.saleapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.LoginActivity;
import com.quamenix.saleapp.ui.RegistActivity;
import com.quamenix.saleapp.utils.GetCodeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** U2 registration: the code's checks, the captcha, the invite code, the automatic login, a taken name. */
public class RegisterTest extends AppTestCase {

	/**
	 * The registration screen is reached through the login screen's register button.
	 */
	private RegistActivity open() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register);
		return next(login, RegistActivity.class);
	}

	private void fill(RegistActivity r, String name, String tel, String pwd, String confirm, String code) {
		type(r, R.id.et_account, name);
		type(r, R.id.et_tel, tel);
		type(r, R.id.et_email, "new@example.com");
		type(r, R.id.et_pwd, pwd);
		type(r, R.id.et_pwd_comf, confirm);
		type(r, R.id.et_indentify_code, code);
	}

	private String refusal(RegistActivity r, String name, String tel, String pwd, String confirm, String code) {
		fill(r, name, tel, pwd, confirm, code);
		click(r, R.id.btn_register);
		return lastToast();
	}

	@Test
	public void registerWithInviteCodeLogsIn() {
		// buyer01 logs in first so that the saved account holds another member's id, which the new
		// member's id must then replace.
		login("buyer01", "123456");
		BaseApplication.getInstance().setUser(null);
		RegistActivity r = open();
		// Ticking the box shows the invite code field.
		click(r, R.id.random_code_cb);
		assertEquals(View.VISIBLE, r.findViewById(R.id.random_code_layout).getVisibility());
		type(r, R.id.et_random_code, "654321");
		// the captcha is checked without regard to case
		fill(r, "newbuyer", "13900000009", "abc123", "abc123", GetCodeUtil.getInstance().getCode().toUpperCase());
		click(r, R.id.btn_register);
		// Success logs the new member in and closes the screen.
		waitUntil(r::isFinishing);
		assertEquals("注册成功", lastToast());
		User user = BaseApplication.getInstance().getCurrentUser();
		assertNotNull(user);
		assertEquals("newbuyer", user.getUserName());
		SharedPreferences account = context().getSharedPreferences("account", 0);
		assertEquals("newbuyer", account.getString("username", null));
		// the new member's own id, not the one of the account used before on this device
		assertEquals(String.valueOf(user.getId()), account.getString("id", null));
	}

	/** U2: registered, but the automatic login fails: the dialog closes and the screen finishes, with no member. */
	@Test
	public void registeredButLoginFailingStillFinishes() throws Exception {
		RegistActivity r = open();
		// The same body answers both the registration and the login after it: the registration
		// takes it as success, while the login gets no member from it.
		answerAll("[{\"result\":\"true\"}]");
		fill(r, "newbuyer", "13900000009", "abc123", "abc123", GetCodeUtil.getInstance().getCode());
		click(r, R.id.btn_register);
		// Even with the login failing, the screen still finishes.
		waitUntil(r::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(BaseApplication.getInstance().getCurrentUser());
	}

	@Test
	public void eachCheckRefusesWithItsMessage() {
		RegistActivity r = open();
		String code = GetCodeUtil.getInstance().getCode();
		// Names of 3 and 26 characters fall outside the 4 to 25 range.
		assertEquals("用户名最少4个字符最长25个字符", refusal(r, "abc", "13900000009", "abc123", "abc123", code));
		assertEquals("用户名最少4个字符最长25个字符",
				refusal(r, "abcdefghijklmnopqrstuvwxyz", "13900000009", "abc123", "abc123", code));
		// A phone number of 10 digits is one short.
		assertEquals("手机号最少11个字符", refusal(r, "abcd", "1390000000", "abc123", "abc123", code));
		assertEquals("密码最少6个字符", refusal(r, "abcd", "13900000009", "abc12", "abc12", code));
		// The confirmation is empty, yet the length toast shows, so length is checked before the
		// two entries are compared.
		assertEquals("密码必须小于16个字符", refusal(r, "abcd", "13900000009", "abc1234567890abcd", "", code));
		// A password must mix letters and digits; all digits and all letters are both refused.
		assertEquals("密码必须包含字母和数字", refusal(r, "abcd", "13900000009", "123456", "123456", code));
		assertEquals("密码必须包含字母和数字", refusal(r, "abcd", "13900000009", "abcdef", "abcdef", code));
		assertEquals("两次输入的密码不同", refusal(r, "abcd", "13900000009", "abc123", "abc124", code));
		// A code with one character added is refused.
		assertEquals("验证码错误", refusal(r, "abcd", "13900000009", "abc123", "abc123", code + "x"));
		assertNull(BaseApplication.getInstance().getCurrentUser());
	}

	@Test
	public void takenNameIsRefusedAndTheCaptchaRenewed() {
		RegistActivity r = open();
		// The captcha image is kept to show that a refusal replaces it.
		Drawable before = ((ImageView) r.findViewById(R.id.iv_code)).getDrawable();
		fill(r, "buyer01", "13900000009", "abc123", "abc123", GetCodeUtil.getInstance().getCode());
		click(r, R.id.btn_register);
		// The backend's refusal is shown with a prefix, and it only arrives after the request, so
		// it is awaited.
		waitUntil(() -> "服务器信息:用户名已存在".equals(lastToast()));
		assertFalse(r.isFinishing());
		// A new captcha image replaces the old one after the refusal.
		assertNotSame(before, ((ImageView) r.findViewById(R.id.iv_code)).getDrawable());
		assertNull(BaseApplication.getInstance().getCurrentUser());
	}
}
