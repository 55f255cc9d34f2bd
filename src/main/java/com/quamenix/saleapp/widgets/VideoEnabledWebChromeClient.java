/*
 * Fullscreen state is the flag together with the container and callback saved on entry.
 * onHideCustomView is the single exit path, reached from the WebView, from onCompletion, from
 * onBackPressed and from the web view's script bridge. Both entry and exit check the flag, so a
 * repeated show is refused and a repeated hide does nothing. The end of playback is detected
 * either by listening to a platform VideoView or by injecting a script that reports each HTML5
 * video's ended event.
 */
package com.quamenix.saleapp.widgets;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 让 WebView 中的视频全屏播放的 WebChromeClient。
 * 
 * 网页请求全屏（onShowCustomView）时，隐藏 nonVideoLayout，把视频视图放进 videoLayout 并显示；
 * 退出全屏（onHideCustomView、视频播完、onBackPressed）时恢复原样。每次切换都通过
 * ToggledFullscreenCallback 通知调用者（调用者据此切换窗口的全屏标志）。视频加载时显示 loadingView。
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Receives true after fullscreen is entered and false after it is left.
	 */
	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	/** 视频播完时调用 VideoEnabledWebView 接口的脚本 */
	private static final String VIDEO_END_SCRIPT = "javascript:(function(){"
			+ "var videos=document.getElementsByTagName('video');"
			+ "for(var i=0;i<videos.length;i++){"
			+ "videos[i].addEventListener('ended',function(){" + VideoEnabledWebView.JS_INTERFACE_NAME
			+ ".notifyVideoEnd();});}})()";

	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private VideoEnabledWebView webView;

	private boolean isVideoFullscreen;
	private FrameLayout videoViewContainer;
	/**
	 * Kept so the WebView can be told when the custom view is gone.
	 */
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	/**
	 * @param activityNonVideoView 平时显示的布局（全屏时隐藏）
	 * @param activityVideoView 全屏时放视频的布局（平时隐藏）
	 * @param loadingView 视频加载时显示的视图，可为 null
	 * @param webView 播放视频的网页视图，可为 null（那样视频播完时不会自动退出全屏）
	 */
	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.isVideoFullscreen = false;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (isVideoFullscreen) {
			// 已经在全屏：拒绝第二个全屏视图
			callback.onCustomViewHidden();
			return;
		}
		FrameLayout container;
		// A FrameLayout from the WebView is used as is. Any other view is wrapped in one that
		// fills it, so the video layout always gets a FrameLayout.
		if (view instanceof FrameLayout) {
			container = (FrameLayout) view;
		} else {
			container = new FrameLayout(view.getContext());
			container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Read before the container is attached elsewhere, to find out whether a VideoView has
		// focus.
		View focusedChild = container.getFocusedChild();

		// The flag is set before views change, so a nested show call during this switch is
		// refused.
		isVideoFullscreen = true;
		videoViewContainer = container;
		videoViewCallback = callback;

		// INVISIBLE keeps the normal layout's space, unlike GONE.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		if (focusedChild instanceof VideoView) {
			// 系统自带的播放器：直接监听它的准备、播完和出错
			VideoView videoView = (VideoView) focusedChild;
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
		} else if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
			// 网页内的 HTML5 视频：由脚本在播完时通知
			webView.loadUrl(VIDEO_END_SCRIPT);
		}

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		// The older overload ignores the requested orientation and delegates to the two-argument
		// form.
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		// Keeps a second exit, such as completion after a back press, from removing views or
		// notifying the callback twice.
		if (!isVideoFullscreen) {
			return;
		}
		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoViewContainer);
		activityNonVideoView.setVisibility(View.VISIBLE);

		// The callback is copied and the state cleared before notifying, so a call back into this
		// method during notification sees false and returns.
		CustomViewCallback callback = videoViewCallback;
		isVideoFullscreen = false;
		videoViewContainer = null;
		videoViewCallback = null;
		if (callback != null) {
			callback.onCustomViewHidden();
		}
		if (loadingView != null) {
			// Hidden here in case fullscreen ends before the video was prepared.
			loadingView.setVisibility(View.GONE);
		}

		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// Shown when the WebView asks for it; onPrepared and the exit path hide it again.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion of a platform VideoView leaves fullscreen through the common exit path.
		onHideCustomView();
	}

	/**
	 * 出错时交给播放器按默认方式处理（显示错误并结束）。
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * 按返回键时调用：正在全屏就退出全屏并返回 true，否则返回 false 交给调用者处理。
	 */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
