/*
 * Shows a WebView that plays an HTML5 video and can switch the player to fullscreen. The chrome
 * client is given the normal layout, the video container, a loading view and the WebView. It
 * reports fullscreen changes through a callback that sets or clears window flags and the system UI
 * mode. Back presses go first to the chrome client, then to web history, then to default handling.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.VideoEnabledWebChromeClient;
import com.quamenix.saleapp.widgets.VideoEnabledWebView;

import java.util.Random;

/*本例子主要集成于Activity，然后Activity包含WebView、VideoEnabledWebView、VideoEnabledWebChromeClient、NonVideoLayout、VideoLayout、LoadingView */
public class TestActivity extends Activity {

    private VideoEnabledWebView webView;
    private VideoEnabledWebChromeClient webChromeClient;

    
    private String mDataBody = "<embed src='http://192.168.1.61/test/vivo.mp4' />";
    String mContentHtml = "<html><body>" + 
            "<embed src='http://player.video.qiyi.com/0830a31af5eddccf64f86d40ba7447e8/0/0/w_19rrvnu9nh.swf-albumId=4031785009-tvId=4031785009-isPurchase=0-cnId=25' allowFullScreen='true' quality='high' width='480' height='350' align='middle' allowScriptAccess='always' type='application/x-shockwave-flash'></embed>" +
            "</body></html>";
    String mHtml = "<video width='320' height='240' controls='controls'>  "+
    "<source src='http://192.168.1.61/test/vivo.mp4' type='video/mp4' />  " +
    "<object data='http://192.168.1.61/test/vivo.mp4' >    " +
    "<embed src='http://192.168.1.61/test/vivo.mp4'  />  " +
    "</object></video>'";

    /**
     * MIME type and charset passed with mHtml to loadDataWithBaseURL.
     */
    private String mMimeType = "text/html";
    private String mEncoding = "utf-8";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view
        setContentView(R.layout.activity_example);

        // The VideoEnabledWebChromeClient instance also will need to know the resource IDs
        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // Progress updates are ignored by this override.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                 
            }
        };
        // Called when the client enters or leaves fullscreen; the toast appends a new Random
        // object's text, so its message changes between calls.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                @SuppressWarnings("deprecation")
                @Override
                public void toggledFullscreen(boolean fullscreen) {
                    CommonTools.showShortToast(webView.getContext(), "toggleFullScreen" + new Random());
                    if (fullscreen) {
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        // ORing the flags in keeps the window's other flags; FLAG_FULLSCREEN hides
                        // the status bar and FLAG_KEEP_SCREEN_ON stops the display sleeping during
                        // playback.
                        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getWindow().setAttributes(attrs);
                        // The low-profile system UI flag needs API 14, so older devices only get
                        // the window flags.
                        if (Build.VERSION.SDK_INT >= 14) {
                            //noinspection all
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                        }
                    } else {
                        WindowManager.LayoutParams attrs = getWindow().getAttributes();
                        // AND with the complement clears only these two flags and leaves the rest
                        // as they were.
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        getWindow().setAttributes(attrs);
                        if (Build.VERSION.SDK_INT >= 14) {
                            //noinspection all
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        }
                    }
                }
            });
        webView.setWebChromeClient(webChromeClient);

        // The markup is loaded from the string with a null base URL rather than fetched from a
        // page.
        webView.loadDataWithBaseURL(null, mHtml, mMimeType, mEncoding, null);
    }

    @Override
	public void onBackPressed() {
    	CommonTools.showShortToast(TestActivity.this, "backpressed..." + new Random());
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (!webChromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // Standard back button implementation (for example this could close the app)
                super.onBackPressed();
            }
        }
    }

}
