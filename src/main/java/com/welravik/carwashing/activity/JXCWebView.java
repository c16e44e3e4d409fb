/*
 * Shows a web page inside an activity, with back, forward and refresh buttons. start and
 * startForNotBack pass the title, url and animation flag; the second also clears activities above
 * an existing instance. onCreate wires the buttons, then checkIntent shows the toolbar when a
 * title is given and builds the WebView only when a url is present. The WebViewClient toggles the
 * progress bar and refresh button around each load and sets back and forward from the history.
 * onDestroy detaches and destroys the WebView.
 */
package com.welravik.carwashing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.R;

public class JXCWebView extends BaseActivity implements View.OnClickListener {
    private WebView webview;
    private FrameLayout webViewContainer;
    /**
     * Read from the launch intent; when true, leaving by the back key plays the reverse slide.
     */
    private Boolean isAnimation;
    private View btnBack;
    private View btnForward;
    private View btnRefresh;
    private View viewToolbar;
    private View progressbar = null;

    private void back() {
        // Moves only when history exists; the button states update once the previous page finishes
        // loading.
        if (webview.canGoBack()) {
            webview.goBack();
        }
    }

    private void checkIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        isAnimation = intent.getBooleanExtra("isanimation", false);
        View visibleView = null;
        // The toolbar is made visible only when a title is given; without one it keeps its layout
        // visibility.
        if (!TextUtils.isEmpty(title)) {
            setTopTopic(title);
            visibleView = viewToolbar;
        }
        if (visibleView != null) {
            visibleView.setVisibility(View.VISIBLE);
        }
        // Without a url the top bar is hidden and webview stays null.
        if (TextUtils.isEmpty(url)) {
            AppInfo.showToast(JXCWebView.this, "地址为空");
            hideTopBar();
        } else {
            initWebView(url);
        }
    }

    private void forward() {
        if (webview.canGoForward()) {
            webview.goForward();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
        progressbar = findViewById(R.id.progressbar);
        viewToolbar = findViewById(R.id.view_toolbar);
        btnBack = findViewById(R.id.btn_back);
        btnForward = findViewById(R.id.btn_forward);
        btnRefresh = findViewById(R.id.btn_refresh);
        btnBack.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);

        setLeftBtnBak(R.drawable.btn_back_bg);
        btnLeft.setOnClickListener(this);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initWebView(String url) {
        // Created once and reused, so a later call only loads a new url.
        if (webview == null) {
            webview = new WebView(this);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                    false);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Refresh is disabled while a page loads and enabled again here.
                    btnRefresh.setEnabled(true);
                    progressbar.setVisibility(View.GONE);
                    setButtonState();
                }

                @Override
                public void onPageStarted(WebView view, String url,
                        Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressbar.setVisibility(View.VISIBLE);
                    btnRefresh.setEnabled(false);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The default client returns false, so links load inside this WebView rather
                    // than in another app.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            webview.setLayoutParams(lp);
            // Index 0 places the WebView beneath any other children of the container.
            webViewContainer.addView(webview, 0);
        }
        webview.loadUrl(url);
        webview.requestFocus();
    }

    private void refresh() {
        webview.reload();
    }

    private void setButtonState() {
        btnBack.setEnabled(webview.canGoBack());
        btnForward.setEnabled(webview.canGoForward());
    }

    public static void start(Activity activity, String title, String url,
            boolean toolbar, Boolean isAnimation) {
        Intent intent = new Intent(activity, JXCWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", isAnimation);
        activity.startActivity(intent);
        // The slide-in runs only when the caller asks, matching the exit animation in onKeyUp.
        if (isAnimation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    public static void startForNotBack(Activity activity, String title,
            String url, boolean toolbar, Boolean isAnimation) {
        Intent intent = new Intent(activity, JXCWebView.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("toolbar", toolbar);
        intent.putExtra("isanimation", isAnimation);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (isAnimation) {
            activity.overridePendingTransition(R.anim.enter_right_toleft,
                    R.anim.activity_stick);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a url no WebView was built, so the toolbar buttons have no page to act on.
        if (webview == null && v.getId() != R.id.btnLeft) {
            return;
        }
        switch (v.getId()) {
        case R.id.btn_back:
            // The states are set from the history before navigating, and again from onPageFinished
            // after the previous page loads.
            setButtonState();
            this.back();
            break;
        case R.id.btn_forward:
            this.forward();
            break;
        case R.id.btn_refresh:
            this.refresh();
            break;
        case R.id.btnLeft:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_jxc_webview);
        setBtnText("", "");
        initView();
        checkIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // The WebView is detached from the container before destroy releases it.
            webViewContainer.removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The activity finishes when the back key is released; the slide-out plays only when
        // isanimation was passed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (isAnimation) {
                overridePendingTransition(R.anim.activity_stick,
                        R.anim.out_righttoleft);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
