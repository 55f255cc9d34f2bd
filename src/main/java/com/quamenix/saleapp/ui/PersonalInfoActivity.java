/*
 * Shows the logged-in member's profile, lets each field be edited in a dialog, and saves the lot
 * in one request. Editable values live in string fields, with the placeholder for empty ones.
 * edit() and the sex list change these fields and call showFields() to redraw. A new photo comes
 * from the camera through onActivityResult, or from the gallery grid through copy(). Either way
 * setNewLogo() stores it as a cache file and previews a downscaled copy. SaveTask sends the fields
 * with that file's path. On success it copies the text fields into the shared User and returns the
 * photo's Uri as the result before finishing.
 */
package com.quamenix.saleapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.PhotoAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.ImageLoadUtil;
import com.quamenix.saleapp.widgets.ItemButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 个人资料Activity: the member's fields ("点击设置" for an empty one), each edited in place, a new
 * photo from the camera or the gallery (PhotoAdapter), saved with UserService.saveData. The result
 * carries the new photo's Uri, which PersonalActivity then shows.
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 空字段的占位文字, the same text UserServiceImpl uses */
	private static final String PLACEHOLDER = "点击设置";
	/**
	 * Request code used to match the camera result in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;

	private ItemButton ibName, ibRealName, ibSex, ibAddress, ibTel, ibEmail, ibCardNum, ibEditPwd;
	private ImageView ivLogo;
	private User user;
	/**
	 * Display values, not raw ones: each holds either user text or PLACEHOLDER, and SaveTask sends
	 * them from here.
	 */
	private String realName, sex, address, tel, email, cardN;
	/** 新头像的本地文件, null while no photo was chosen */
	private File newLogo;
	private Dialog photoDialog;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		// Needed before initView(), which reads every field of this user.
		user = BaseApplication.getInstance().getCurrentUser();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		ibName = (ItemButton) findViewById(R.id.item_name);
		ibRealName = (ItemButton) findViewById(R.id.item_real_name);
		ibSex = (ItemButton) findViewById(R.id.item_sex);
		ibAddress = (ItemButton) findViewById(R.id.item_add);
		ibTel = (ItemButton) findViewById(R.id.item_tel);
		ibEmail = (ItemButton) findViewById(R.id.item_email);
		ibCardNum = (ItemButton) findViewById(R.id.item_card_num);
		ibEditPwd = (ItemButton) findViewById(R.id.item_edit_pwd);
	}

	@Override
	protected void initView() {
		realName = show(user.getRealName());
		sex = show(user.getSex());
		address = show(user.getAddress());
		tel = show(user.getTelephone());
		email = show(user.getEmail());
		cardN = show(user.getCardN());
		ibName.setName("用户名");
		// The user name is shown but gets no click listener, so it cannot be edited here.
		ibName.setContent(show(user.getUserName()));
		ibRealName.setName("真实姓名");
		ibSex.setName("性别");
		ibAddress.setName("地址");
		ibTel.setName("电话");
		ibEmail.setName("邮箱");
		ibCardNum.setName("卡号");
		ibEditPwd.setName("修改密码");
		showFields();
		// Only the existing remote logo is loaded here; a newly chosen photo replaces it via
		// setNewLogo().
		if (!EmptyUtils.isEmptyString(user.getLogo())) {
			ImageLoadUtil.getInstance().loadLogo(ivLogo, user.getLogo());
		}
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.rl_logo).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		ibRealName.setOnClickListener(this);
		ibSex.setOnClickListener(this);
		ibAddress.setOnClickListener(this);
		ibTel.setOnClickListener(this);
		ibEmail.setOnClickListener(this);
		ibCardNum.setOnClickListener(this);
		ibEditPwd.setOnClickListener(this);
	}

	/**
	 * Single redraw point used after every edit, so the ItemButtons always mirror the fields.
	 */
	private void showFields() {
		ibRealName.setContent(realName);
		ibSex.setContent(sex);
		ibAddress.setContent(address);
		ibTel.setContent(tel);
		ibEmail.setContent(email);
		ibCardNum.setContent(cardN);
	}

	/**
	 * Treats null, blank and the literal text "null" as unset, e.g. show("null") returns 点击设置.
	 */
	private static String show(String value) {
		return EmptyUtils.isEmptyString(value) || "null".equals(value) ? PLACEHOLDER : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		case R.id.rl_logo:
			showPhotoDialog();
			break;
		case R.id.item_real_name:
			edit(v.getId(), "真实姓名", realName);
			break;
		case R.id.item_sex:
			// Sex is picked from a fixed list rather than typed, so it can only become 男 or 女 once
			// chosen.
			final String[] sexes = { "男", "女" };
			new AlertDialog.Builder(this).setTitle("性别").setItems(sexes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sex = sexes[which];
					showFields();
				}
			}).show();
			break;
		case R.id.item_add:
			edit(v.getId(), "地址", address);
			break;
		case R.id.item_tel:
			edit(v.getId(), "电话", tel);
			break;
		case R.id.item_email:
			edit(v.getId(), "邮箱", email);
			break;
		case R.id.item_card_num:
			edit(v.getId(), "卡号", cardN);
			break;
		case R.id.item_edit_pwd:
			// Password change is a separate screen and is not part of SaveTask.
			openActivity(EditPwdActivity.class);
			break;
		case R.id.btn_save:
			new SaveTask().execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a one-line editor for the field whose view id is given; on 确定 the value is written
	 * back to the matching field.
	 */
	private void edit(final int id, String title, String value) {
		final EditText et = new EditText(this);
		et.setSingleLine(true);
		// The placeholder is not copied into the editor, so an unset field starts blank instead of
		// with 点击设置.
		if (!PLACEHOLDER.equals(value)) {
			et.setText(value);
			et.setSelection(value.length());
		}
		new AlertDialog.Builder(this).setTitle(title).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed and passed through show(), so clearing a field stores
						// PLACEHOLDER again rather than an empty string.
						String text = show(et.getText().toString().trim());
						switch (id) {
						case R.id.item_real_name:
							realName = text;
							break;
						case R.id.item_add:
							address = text;
							break;
						case R.id.item_tel:
							tel = text;
							break;
						case R.id.item_email:
							email = text;
							break;
						case R.id.item_card_num:
							cardN = text;
							break;
						default:
							break;
						}
						showFields();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 选择头像: the camera tile and the gallery's pictures (PhotoAdapter over MediaStore).
	 */
	private void showPhotoDialog() {
		// Only image ids are fetched, newest first, so the grid starts with the most recent
		// pictures.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			// no media store: only the camera tile is offered
			cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
		}
		photoDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		photoDialog.setContentView(R.layout.activity_photo_selected);
		GridView gridView = (GridView) photoDialog.findViewById(R.id.gridview);
		final PhotoAdapter adapter = new PhotoAdapter(this, cursor, false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera tile; later positions are gallery images.
				if (position == 0) {
					try {
						// The photo comes back in onActivityResult, which also dismisses this
						// dialog.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					} catch (ActivityNotFoundException e) {
						CommonTools.showShortToast(PersonalInfoActivity.this, "没有可用的相机");
					}
				} else {
					// The grid's row id is used as the MediaStore image id to build the content
					// Uri.
					Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					try {
						// The picture is copied into the cache dir first, so the saved path points
						// at a local file; the dialog closes only if the copy succeeded.
						setNewLogo(copy(getContentResolver().openInputStream(uri)));
						photoDialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();
						CommonTools.showShortToast(PersonalInfoActivity.this, "读取图片失败");
					}
				}
			}
		});
		photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The MediaStore cursor is held open while the grid is shown and closed when the
				// dialog goes away, by any route.
				adapter.getCursor().close();
			}
		});
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures, other request codes and results without extras are ignored.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			// With no output Uri given to the camera, the "data" extra carries a small Bitmap
			// rather than a full-size file.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			if (photo == null) {
				return;
			}
			try {
				File file = newLogoFile();
				OutputStream out = new FileOutputStream(file);
				// Re-encoded as JPEG at quality 90 so that camera shots, like gallery picks, end
				// up as a file for SaveTask.
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				setNewLogo(file);
				if (photoDialog != null) {
					photoDialog.dismiss();
				}
			} catch (IOException e) {
				e.printStackTrace();
				CommonTools.showShortToast(this, "保存照片失败");
			}
		}
	}

	private File newLogoFile() {
		// The timestamp gives each pick its own name, so a later photo never overwrites the file
		// of an earlier one.
		return new File(getCacheDir(), "logo_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Copies a content stream into a new cache file and returns that file; a null stream is turned
	 * into an IOException for the caller's toast.
	 */
	private File copy(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("no stream");
		}
		File file = newLogoFile();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			// InputStream.read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed even when reading or writing fails.
			in.close();
			out.close();
		}
		return file;
	}

	/**
	 * Records the file for SaveTask and previews it with two decodes: the first reads only the
	 * size, and the second decodes a smaller copy.
	 */
	private void setNewLogo(File file) {
		newLogo = file;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(file, opts);
		// Shrinks the longer side toward about 300 px, e.g. 1200×900 gives 1200/300 = 4. A size at
		// or below 300, or an unreadable one, yields 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 300);
		opts.inJustDecodeBounds = false;
		Bitmap bm = decode(file, opts);
		if (bm != null) {
			ivLogo.setImageBitmap(bm);
		}
	}

	/**
	 * Returns null on a read failure, so setNewLogo just keeps the old preview.
	 */
	private static Bitmap decode(File file, BitmapFactory.Options opts) {
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 保存资料 (mobile/updatememberinfo.do); the logged-in user takes the new values once the
	 * server accepts them.
	 */
	private class SaveTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(PersonalInfoActivity.this);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A new User carries only what the save needs; the shared user is not touched until
			// the server agrees.
			User data = new User();
			data.setId(user.getId());
			data.setUserName(user.getUserName());
			data.setRealName(realName);
			data.setSex(sex);
			data.setAddress(address);
			data.setTelephone(tel);
			data.setEmail(email);
			// Only the card number is turned from the placeholder back into an empty string; the
			// other fields are sent exactly as held.
			data.setCardN(PLACEHOLDER.equals(cardN) ? "" : cardN);
			// The local file path, or null when no new photo was chosen.
			data.setLogo(newLogo == null ? null : newLogo.getPath());
			UserService service = new UserServiceImpl();
			try {
				JSONObject jObj = service.saveData(data);
				if (jObj == null) {
					return "保存失败";
				}
				// Success is result "true"; otherwise the server's msg is shown, falling back to
				// 保存失败. A missing result key throws and lands in the catch below.
				return jObj.getString("result").equals("true") ? "ok" : jObj.optString("msg", "保存失败");
			} catch (Exception e) {
				e.printStackTrace();
				return "连接超时";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			// Any text other than "ok" is an error message to show, and the screen stays open for
			// another try.
			if (!"ok".equals(result)) {
				CommonTools.showShortToast(PersonalInfoActivity.this, result);
				return;
			}
			// The logo is not copied into user here; the caller gets the new photo through the
			// result Uri instead.
			user.setRealName(realName);
			user.setSex(sex);
			user.setAddress(address);
			user.setTelephone(tel);
			user.setEmail(email);
			user.setCardN(PLACEHOLDER.equals(cardN) ? "" : cardN);
			CommonTools.showShortToast(PersonalInfoActivity.this, "保存成功");
			// The result data is set only when a new photo was chosen, so a caller can tell
			// whether to refresh the picture.
			Intent intent = new Intent();
			if (newLogo != null) {
				intent.setData(Uri.fromFile(newLogo));
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
