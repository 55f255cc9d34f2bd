/*
 * Copies an input stream into a file in reads of up to 1 KB. It posts progress to an optional
 * Handler each time the whole-kilobyte count changes, and closes both streams whether or not the
 * copy succeeds.
 */
package com.quamenix.saleapp.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流保存
 */
public class StreamUtils {

	/** 进度消息，arg1 为已写入的 KB 数 */
	public static final int MSG_WHAT_PROGRESS = 0x11000;

	/**
	 * 把输入流写入文件，每多写入1KB向 handler 发送一次进度消息（what=0x11000，arg1=已写入KB数），写完后关闭流
	 */
	public static void save(InputStream stream, File file, Handler handler)
			throws IOException {
		if (stream == null) {
			throw new IOException("no stream to save");
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			long total = 0;
			int lastKb = 0;
			int len;
			while ((len = stream.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				// Uses integer division, so 2500 bytes written gives kb 2. A message is sent only
				// when a kilobyte boundary is crossed, and a read that crosses more than one
				// boundary posts only the latest count.
				int kb = (int) (total / 1024);
				if (kb != lastKb && handler != null) {
					lastKb = kb;
					Message msg = handler.obtainMessage(MSG_WHAT_PROGRESS);
					msg.arg1 = kb;
					handler.sendMessage(msg);
				}
			}
			out.flush();
		} finally {
			// The output is closed before the input. An exception thrown by out.close() would skip
			// stream.close().
			out.close();
			stream.close();
		}
	}
}
