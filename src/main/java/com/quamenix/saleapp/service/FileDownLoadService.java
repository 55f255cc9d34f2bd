/*
 * Downloads an APK from the "path" extra on a worker thread and opens the system installer for it,
 * showing progress in notification 0. The file goes into the "files" folder under the external
 * cache dir, named after the app name and the "version" extra; if it already exists, the download
 * is skipped and the installer opens directly. Data is written to a ".part" file and renamed only
 * when complete. The worker thread only sends message codes, and the handler made in onCreate does
 * all notification and activity work.
 */
package com.quamenix.saleapp.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.utils.HttpUtils;
import com.quamenix.saleapp.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;

public class FileDownLoadService extends Service {

	private NotificationCompat.Builder builder;
	private NotificationManager manager;

	private File file;
	/**
	 * Response length in bytes, set by the worker thread and used by the handler as the progress
	 * maximum.
	 */
	private int length;
	private String version;
	private String path;

	private Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) { // 进程被杀后系统重启服务，没有要下载的版本
			stopSelf();
			// onCreate has already run and set manager, so this removes the notification it
			// posted.
			manager.cancel(0);
			return START_NOT_STICKY;
		}
		version = intent.getStringExtra("version");
		path = intent.getStringExtra("path");
		startTask();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 当初创建时调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 当通知被点击时跳转界面，安装或打开更新文件，设置点击后取消通知，设置标志位，在活动之外启动活动
		final Intent intent = new Intent("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_WHAT_FILE_EXISTS:
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					// An existing file skips the download: the installer opens, the service stops
					// and the notification is removed.
					stopSelf();
					manager.cancel(0);
					break;
				case MSG_WHAT_STARTEDED:
					builder.setContentText("正在下载");
					builder.setProgress(length, 0, false); // 关闭假动画
					manager.notify(0, builder.build());
					break;
				case StreamUtils.MSG_WHAT_PROGRESS: // progress update, arg1 in KB
					// Converts KB to bytes to match length, e.g. arg1 512 gives 524288.
					builder.setProgress(length, msg.arg1 * 1024, false); // 关闭假动画
					manager.notify(0, builder.build());

					break;
				case MSG_WHAT_FINISHED:
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// The content intent lets a later tap on the notification reopen the
					// installer; this notification is kept, unlike in the file-exists case.
					builder.setContentText("下载完成").setAutoCancel(true)
							.setProgress(0, 0, false)
							.setContentIntent(PendingIntent.getActivity(
									FileDownLoadService.this, 0, intent, 0));
					manager.notify(0, builder.build());

					startActivity(intent);
					stopSelf();
					break;
				case MSG_WHAT_FAILED:
					builder.setContentText("下载失败").setAutoCancel(true)
							.setProgress(0, 0, false);
					manager.notify(0, builder.build());

					break;
				}
			};
		};
		setNotification();
	}


	/**
	 * 设置通知
	 */
	private void setNotification() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Posts a placeholder notification at 0 of 100 until the download messages replace its
		// text and progress.
		builder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.ic_menu_upload).
				setContentTitle("下载").setProgress(100, 0, false)
				.setAutoCancel(false);
		
		manager.notify(0, builder.build());
	}

	/**
	 * 开启任务
	 */
	private void startTask() {

		new Thread() {
			public void run() {

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File extCacheDirPath = null;
					File extCacheDir = FileDownLoadService.this
							.getExternalCacheDir();
					if (extCacheDir != null) {
						// E.g. a cache dir of /x gives /x/files.
						extCacheDirPath = new File(extCacheDir.getPath() + File.separator + "files");
					} else {
						handler.sendEmptyMessage(MSG_WHAT_FAILED);
						return;
					}
					if (!extCacheDirPath.exists()) {
						extCacheDirPath.mkdir();
					}
					String appName =FileDownLoadService.this.getString(R.string.app_name);
					// E.g. app name App and version 2.0 give App_2.0.apk.
					file = new File(extCacheDirPath.getPath()+ File.separator+appName+"_"+version+".apk");
					// A file at this name is treated as complete because only a finished download
					// is renamed to it.
					if (file.exists()) {
						handler.sendEmptyMessage(MSG_WHAT_FILE_EXISTS);
						return;
					}
					handler.sendEmptyMessage(MSG_WHAT_STARTEDED);
				}

				try {
					HttpEntity entity = HttpUtils.getEntity(path, null, HttpUtils.METHOD_GET);
					InputStream stream = HttpUtils.getStream(entity);
					length = (int) HttpUtils.getLength(entity);
					
					// 先写入临时文件，下载完整后才改名，中断留下的残缺文件不会被当作已下载的安装包
					File part = new File(file.getPath() + ".part");
					StreamUtils.save(stream, part, handler);
					part.renameTo(file);
					
					handler.sendEmptyMessage(MSG_WHAT_FINISHED);
				} catch (SocketTimeoutException e) {
					if(file != null && file.exists()){
						file.delete();
					}
					handler.sendEmptyMessage(MSG_WHAT_FAILED);
				} catch (Exception e) {
					e.printStackTrace();
					// Any file at the final name is removed before failure is shown, so the next
					// start does not open it as a finished package.
					if(file != null && file.exists()){
						file.delete();
					}
					handler.sendEmptyMessage(MSG_WHAT_FAILED);
				}
			};
		}.start();
	}
	
	/**
	 * Message codes for the handler; the progress code comes from StreamUtils, which sends it
	 * while saving the stream.
	 */
	private final static int MSG_WHAT_FILE_EXISTS = 0x00;// 存在
	private final static int MSG_WHAT_STARTEDED = 0x01;// 正在下载
	private final static int MSG_WHAT_FINISHED = 0x02;// 下载完成
	private final static int MSG_WHAT_FAILED = 0x03;// 下载失败

}
