/*
 * Holds shared UI helpers: a plain short toast, a toast with a custom layout and duration, and the
 * spinning loading dialog that the activities' AsyncTasks show and dismiss.
 */
package com.quamenix.saleapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamenix.saleapp.R;

/**
 * 提示与加载对话框
 */
public class CommonTools {

	/**
	 * 短时间显示的提示
	 */
	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 带图标的提示（布局 custom_toast）
	 * 
	 * @param duration
	 *            显示时长，Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public static void showShortToast(Context context, String message,
			int duration) {
		// Despite its name this overload takes any duration; the message goes into the
		// custom_toast layout's text view.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast,
				null);
		TextView tvMessage = (TextView) view.findViewById(R.id.toast_message);
		tvMessage.setText(message);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		// Placed bottom-centre, raised by the toast_y_offset dimension.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context
				.getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
		toast.show();
	}

	/**
	 * 加载中对话框（布局 custom_progressdialog），由调用者 show/dismiss
	 */
	public static Dialog createLoadingDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_progressdialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_rotate);
		// The rotate animation is started now, so it is already running when the caller shows the
		// dialog.
		img.startAnimation(animation);

		Dialog loadingDialog = new Dialog(context, R.style.CustomProgressDialog);
		// Cancelable, so the back key closes the dialog while the task carries on; callers still
		// call dismiss() when they finish.
		loadingDialog.setCancelable(true);
		// Only the dialog_view part of the inflated layout becomes the content, sized to wrap its
		// children.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}
}
