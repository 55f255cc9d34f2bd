/*
 * Displays an HTML string passed in the intent inside a web view that can switch embedded video to
 * full screen. onCreate reads the content and binds the views. initView then connects a
 * VideoEnabledWebChromeClient to the normal and video layouts before loading the string. The
 * client's fullscreen callback changes the window flags and system UI. onBackPressed asks the
 * client first, then the page history, and only after that closes the screen with RESULT_OK.
 */
package com.quamenix.saleapp.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.widgets.VideoEnabledWebChromeClient;
import com.quamenix.saleapp.widgets.VideoEnabledWebView;

public class AdContentActivity extends BaseActivity {

	/**
	 * HTML from the "mWebViewContent" extra; it may be null or empty, in which case the empty view
	 * also gets a hint.
	 */
	private String mWebViewContent;
	private Intent mIntent;
	private String mMimeType = "text/html"; 
    private String mEncoding = "utf-8";
    private TextView mEmptyView;
    private VideoEnabledWebView mWebView;
    private VideoEnabledWebChromeClient mWebChromeClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_ad_details);
		this.mIntent = getIntent();
		this.mWebViewContent = this.mIntent.getStringExtra("mWebViewContent");
		findViewById();
		initView();
	}
	

	@Override
	protected void findViewById() {
		mEmptyView = (TextView) this.findViewById(R.id.item_textview);
		mWebView = (VideoEnabledWebView) this.findViewById(R.id.ad_webview);
	}

	@Override
	protected void initView() {
		// The page is still loaded after the hint is set; the hint only tells the user there is
		// nothing to show.
		if (EmptyUtils.isEmptyString(mWebViewContent)) {  
            mEmptyView.setHint("没有数据或空的数据");  
        }
		// Initialize the VideoEnabledWebChromeClient and set event handlers
        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // Built from both layouts, the loading view and mWebView, so this must run after
        // findViewById has bound the web view.
        mWebChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, mWebView)
        {
            // Overridden with an empty body, so progress updates trigger nothing on this screen.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
            }
        };
        mWebChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
        {
            @Override
            public void toggledFullscreen(boolean fullscreen)
        {
            // Switch window flags and system UI between full-screen and normal mode
            if (fullscreen)
            {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Using |= adds each flag without changing others already set on the window; the
                // exit branch clears only these two with &= ~.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                // System UI visibility flags need API 14, so older devices get only the window
                // flag changes.
                if (Build.VERSION.SDK_INT >= 14)
                {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
            else
            {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= 14)
                {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }

        }
    });
    mWebView.setWebChromeClient(mWebChromeClient);
    // Runs after setWebChromeClient, so fullscreen handling is in place before the content starts
    // loading.
    mWebView.loadDataWithBaseURL(null, mWebViewContent, mMimeType, mEncoding, null);
	}
	@Override
    public void onBackPressed()
    {
        // Notify the VideoEnabledWebChromeClient, and handle it ourselves if it doesn't handle it
        if (!mWebChromeClient.onBackPressed())
        {
            // A false return means the client did not consume the press, so the web view's history
            // is tried next.
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
               // Only a back press with no full screen video and no page to go back to closes the
               // screen; the caller then receives RESULT_OK.
               Intent intent = new Intent(this, SplashActivity.class); 
               setResult(RESULT_OK, intent);  
               finish();
               super.onBackPressed();
            }
        }
    }

}
