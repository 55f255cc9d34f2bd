/*
 * Checks the profile screen opened from the personal centre: editing fields through their dialogs,
 * replacing the photo with a camera result, saving, and changing the password from it. member()
 * posts a login straight to the backend and reads back what it stores, apart from the app. edit()
 * opens a field's dialog, sets its text and confirms. green() tells whether an image view shows
 * the green test photo. Native graphics mode makes the decoded photo's pixels readable.
 */
package com.quamenix.saleapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.EditPwdActivity;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.ui.PersonalInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** U6 the profile (fields, photo, save), U3 a password change from it, the "点击设置" placeholder round trip. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestCase {

	/** The member as the stand-in holds it (its login reply, read directly). */
	private JSONObject member(String username, String password) throws Exception {
		// setDoOutput turns the request into a POST; the fields go unencoded, which the plain
		// names and passwords used here allow.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "androidlogin.do").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With the \A delimiter, next() returns the whole reply body as one token.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private PersonalInfoActivity openProfile(PersonalActivity p) {
		// The profile is opened through the personal centre's handler with the login view, then
		// built from the intent it started.
		p.openPersonalInfo(p.findViewById(R.id.login));
		return next(p, PersonalInfoActivity.class);
	}

	private String field(Activity a, int item) {
		// Each item row shows its value in its own tv_content view.
		return ((TextView) a.findViewById(item).findViewById(R.id.tv_content)).getText().toString();
	}

	private void edit(Activity a, int item, String value) {
		click(a, item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog closes only after the value is applied, so the field is read after the wait.
		waitUntil(() -> !dialog.isShowing());
	}

	private boolean green(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		// Thresholds are used instead of equality with Color.GREEN: a decoded centre pixel such as
		// (3, 250, 2) still counts as green.
		int c = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
		// the photo went through JPEG
		return Color.green(c) > 200 && Color.red(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void profileSavedWithNewPhoto() throws Exception {
		login("buyer01", "123456");
		PersonalActivity p = start(PersonalActivity.class);
		PersonalInfoActivity info = openProfile(p);
		assertEquals("张三", field(info, R.id.item_real_name));
		edit(info, R.id.item_real_name, "张小三");
		assertEquals("张小三", field(info, R.id.item_real_name));

		// the photo grid's first tile takes a picture with the camera
		click(info, R.id.rl_logo);
		// The photo source dialog holds a grid; its first tile, position 0, is the camera.
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		ListAdapter photos = grid.getAdapter();
		grid.performItemClick(photos.getView(0, null, grid), 0, photos.getItemId(0));
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// The camera's reply carries a 60 by 60 green bitmap in the "data" extra, where a capture
		// thumbnail comes.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(green((ImageView) info.findViewById(R.id.iv_logo)));

		click(info, R.id.btn_save);
		waitUntil(info::isFinishing);
		assertEquals("保存成功", lastToast());
		// The saved profile is read back from the backend, not from the app.
		JSONObject saved = member("buyer01", "123456");
		assertEquals("张小三", saved.getString("realname"));
		// The stored logo path is relative to upload/, and a 200 reply shows the photo was
		// uploaded.
		HttpURLConnection logo = (HttpURLConnection) new URL(server.baseUrl() + "upload/" + saved.getString("logo"))
				.openConnection();
		assertEquals(200, logo.getResponseCode());

		// the personal centre takes the new photo from the result
		Intent result = shadowOf(info).getResultIntent();
		// The profile's result is handed back to the personal centre as its activity result.
		shadowOf(p).receiveResult(new Intent(p, PersonalInfoActivity.class), Activity.RESULT_OK, result);
		User user = BaseApplication.getInstance().getCurrentUser();
		// The personal centre takes the member's new logo from the result's data URI.
		assertEquals(result.getData().toString(), user.getLogo());
		PersonalActivity shown = start(PersonalActivity.class);
		// A new personal centre loads the logo in the background, so it is polled.
		waitUntil(() -> green((ImageView) shown.findViewById(R.id.iv_logo)));
	}

	@Test
	public void emptyFieldsShowThePlaceholderAndSaveEmpty() throws Exception {
		login("newuser", "123456");
		// newuser has no real name, so the app shows the placeholder in the member itself.
		assertEquals("点击设置", BaseApplication.getInstance().getCurrentUser().getRealName());
		PersonalInfoActivity info = openProfile(start(PersonalActivity.class));
		assertEquals("点击设置", field(info, R.id.item_real_name));
		assertEquals("点击设置", field(info, R.id.item_email));
		edit(info, R.id.item_add, "南二环5号");
		click(info, R.id.btn_save);
		waitUntil(info::isFinishing);
		JSONObject saved = member("newuser", "123456");
		// The placeholder is never sent: the fields left unset are stored empty, and only the
		// edited address holds a value.
		assertEquals("", saved.getString("realname"));
		assertEquals("", saved.getString("email"));
		assertEquals("", saved.getString("sex"));
		assertEquals("南二环5号", saved.getString("address"));
	}

	@Test
	public void passwordChangedFromTheProfile() throws Exception {
		login("buyer02", "123456");
		PersonalInfoActivity info = openProfile(start(PersonalActivity.class));
		click(info, R.id.item_edit_pwd);
		EditPwdActivity edit = next(info, EditPwdActivity.class);
		// Each row holds the old password, the new one, its repeat and the toast expected; all are
		// refused before any request, so each toast is read at once. The new-password rows are 8
		// letters, 17 characters and 5 characters long.
		String[][] refused = { { "123456", "abcdefgh", "abcdefgh", "密码必须包含字母和数字" },
				{ "123456", "abc1234567890abcd", "abc1234567890abcd", "密码必须小于16个字符" },
				{ "123456", "abc12", "abc12", "密码不能少于6个字符" }, { "", "abc123", "abc123", "密码不能为空" } };
		for (String[] r : refused) {
			type(edit, R.id.et_old_pwd, r[0]);
			type(edit, R.id.et_new_pwd, r[1]);
			type(edit, R.id.et_new_pwd_repeat, r[2]);
			click(edit, R.id.btn_edit_pwd_confirm);
			assertEquals(r[3], lastToast());
		}
		// A wrong old password is only found by the backend, so its toast is awaited.
		type(edit, R.id.et_old_pwd, "1234567");
		type(edit, R.id.et_new_pwd, "abc123");
		type(edit, R.id.et_new_pwd_repeat, "abc123");
		click(edit, R.id.btn_edit_pwd_confirm);
		waitUntil(() -> "原密码错误".equals(lastToast()));
		type(edit, R.id.et_old_pwd, "123456");
		click(edit, R.id.btn_edit_pwd_confirm);
		waitUntil(edit::isFinishing);
		assertEquals("修改成功", lastToast());
		// Logging in with the new password succeeds on the backend.
		assertEquals("true", member("buyer02", "abc123").getString("msg"));
		assertNotNull(context().getSharedPreferences("account", 0).getString("pwd", null));
		assertEquals("abc123", context().getSharedPreferences("account", 0).getString("pwd", null));
	}
}
