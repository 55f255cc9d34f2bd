/*
 * Opens the camera once the surface exists and the activity is resumed, and hands each preview
 * frame to a decode task while the busy flag is clear. A decoded text starts CheckTask, which asks
 * the service about the code for the current user's shop. A successful check ends the activity
 * with RESULT_OK, while an empty decode or a failed check clears busy so the next frame is tried.
 * The camera is released in onPause and reopened in onResume.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.CheckBycode;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.io.IOException;

/**
 * 扫描现金券二维码: reads the QR code from the camera's preview frames, checks it for the seller's
 * shop (getCheckBycode) and returns the CheckBycode, with its qrcode set, under "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Tracks the surface's lifetime, since the camera can only preview into an existing surface;
	 * onResume and surfaceCreated open the camera only while it exists.
	 */
	private boolean hasSurface = false;
	/** true while a frame is decoded or a code is checked; later frames are skipped */
	private boolean busy = false;
	/**
	 * Read when the camera opens; each DecodeTask copies it, so a frame is read with the size it
	 * was taken at.
	 */
	private int previewWidth, previewHeight;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
	}

	@Override
	protected void initView() {
		findViewById(R.id.btn_exit).setOnClickListener(this);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so scanning resumes after a return, even if a check was under way when the
		// activity paused.
		busy = false;
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// The camera is released while paused; onResume reopens it.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open returns null when there is no back camera; throwing sends that case to
			// the cleanup and toast below.
			if (camera == null) {
				throw new IOException("no camera");
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Rotates only the on-screen preview; the frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			CommonTools.showShortToast(this, "无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame is delivered for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (busy || data == null) {
			return;
		}
		// Set before the task starts, so frames arriving during decoding and checking are dropped
		// rather than queued.
		busy = true;
		new DecodeTask(previewWidth, previewHeight).execute(data);
	}

	/**
	 * Decodes one NV21 preview frame; its Y plane is the luminance zxing reads.
	 */
	private class DecodeTask extends AsyncTask<byte[], Void, String> {

		private int width, height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(byte[]... params) {
			try {
				// The crop is the whole frame, not mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(params[0], width, height, 0, 0,
						width, height, false);
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				return null;
			} catch (IllegalArgumentException e) {
				// a frame smaller than the preview size
				return null;
			}
		}

		@Override
		protected void onPostExecute(String code) {
			// An empty result or a closing screen frees the flag, so the next frame is decoded.
			if (code == null || code.trim().length() == 0 || isFinishing()) {
				busy = false;
				return;
			}
			new CheckTask().execute(String.valueOf(BaseApplication.getInstance().getCurrentUser().getShopId()), code);
		}
	}

	private class CheckTask extends AsyncTask<String, Void, CheckBycode> {

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(CaptureActivity.this);
			loadingDialog.show();
		}

		@Override
		protected CheckBycode doInBackground(String... params) {
			UserService service = new UserServiceImpl();
			try {
				CheckBycode obj = service.getCheckBycode(params[0], params[1]);
				if (obj != null) {
					// The scanned text is stored on the result, trimmed, so the caller gets the
					// code along with the check.
					obj.setQrcode(params[1].trim());
				}
				return obj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(CheckBycode result) {
			loadingDialog.dismiss();
			if (result == null) {
				// A failure toasts and clears busy, so scanning goes on without leaving the
				// screen.
				CommonTools.showShortToast(CaptureActivity.this, "获取验证码失败,请重新扫描");
				busy = false;
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			finish();
			break;
		default:
			break;
		}
	}
}
