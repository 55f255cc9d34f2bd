/*
 * A WebView that remembers the VideoEnabledWebChromeClient given to setWebChromeClient and exposes
 * a bridge object whose notifyVideoEnd ends fullscreen through that client. The bridge is
 * registered once, on the first call to any of the four load methods, so it is in place before a
 * page can run the injected end script. Setting any other chrome client clears the remembered one,
 * and fullscreen then reads as false.
 */
package com.quamenix.saleapp.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * 能全屏播放 HTML5 视频的 WebView，与 VideoEnabledWebChromeClient 配合使用。
 * 
 * 设置 VideoEnabledWebChromeClient 时打开 JavaScript，并在加载内容前注册一个接口
 * （_VideoEnabledWebView），网页里的视频播完时通过它退出全屏。
 */
public class VideoEnabledWebView extends WebView {
	/**
	 * Package-private so the chrome client can build its script with exactly this name.
	 */
	static final String JS_INTERFACE_NAME = "_VideoEnabledWebView";

	/**
	 * 网页中视频播放结束时由 JavaScript 调用（在 JavaScript 线程里），转到界面线程退出全屏。
	 */
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void notifyVideoEnd() {
			// The client is read when the runnable runs on the UI thread, so the client current at
			// that moment is used, and null does nothing.
			post(new Runnable() {
				@Override
				public void run() {
					if (videoEnabledWebChromeClient != null) {
						videoEnabledWebChromeClient.onHideCustomView();
					}
				}
			});
		}
	}

	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
	/**
	 * Guard so the bridge is added only once for this view.
	 */
	private boolean addedJavascriptInterface = false;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 当前是否正在全屏播放视频。
	 */
	public boolean isVideoFullscreen() {
		return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof VideoEnabledWebChromeClient) {
			// The chrome client injects its end script only when JavaScript is enabled, so it is
			// turned on here.
			getSettings().setJavaScriptEnabled(true);
			videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
		} else {
			// Any other client clears the reference, so notifyVideoEnd and isVideoFullscreen stop
			// acting on a previous client.
			videoEnabledWebChromeClient = null;
		}
		super.setWebChromeClient(client);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		// The bridge is added before the page starts loading so the page can reach it.
		addJavascriptInterface();
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		addJavascriptInterface();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url) {
		addJavascriptInterface();
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		addJavascriptInterface();
		super.loadUrl(url, additionalHttpHeaders);
	}

	private void addJavascriptInterface() {
		if (!addedJavascriptInterface) {
			addJavascriptInterface(new JavascriptInterface(), JS_INTERFACE_NAME);
			addedJavascriptInterface = true;
		}
	}
}
