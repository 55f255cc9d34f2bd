/*
 * Downloads an install package over HTTP to update.apk, showing byte progress on the given
 * ProgressDialog, and returns the file.
 */
package com.quamenix.saleapp.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包
 */
public class DownLoadManager {

	private static final String APK_NAME = "update.apk";

	/**
	 * 下载安装包，进度显示在 pd 上（最大值为文件字节数）；保存到外部存储根目录，外部存储不可用时保存到应用缓存目录
	 * 
	 * @return 下载好的文件
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Gives up after 5 s connecting or 10 s without data; the caller gets the exception.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// Any status but 200 fails before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed, response code "
						+ conn.getResponseCode());
			}
			// getContentLength is -1 when the server sends no length, and the dialog's maximum is
			// then -1.
			pd.setMax(conn.getContentLength());

			File dir;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				dir = Environment.getExternalStorageDirectory();
			} else {
				dir = pd.getContext().getCacheDir();
			}
			// Always the same name, so each download overwrites the previous package.
			File file = new File(dir, APK_NAME);
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// Progress is the running byte total, so it ends equal to the content length
					// when that was known.
					pd.setProgress(total);
				}
				fos.flush();
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			// The connection is released on every path, including failed downloads.
			conn.disconnect();
		}
	}
}
