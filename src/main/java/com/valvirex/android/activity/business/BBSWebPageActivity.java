/*
 * Shows a web page whose URL, optional POST body and optional title come from the launching
 * Intent. The WebView runs JavaScript, tags its user agent with the app version, and a progress
 * dialog is shown until the first page finishes. Every resource the page loads is checked for a
 * log-upload marker that zips and uploads logs. The back key walks the WebView history before
 * closing the screen, and the lifecycle methods pause, resume and destroy the WebView with the
 * activity.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import android.log.L;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.jalrovik.net.manager.UrlManager;

import java.net.URLDecoder;

/**
 * bbs web page
 */
public class BBSWebPageActivity extends BaseMobileActivity {

    /**
     * Intent extra keys: KEY_URL is required, KEY_DATA turns the load into a POST, KEY_TITLE sets
     * the heading text.
     */
    public static final String KEY_URL = "bbs.key.url";
    public static final String KEY_DATA = "bbs.key.data";
    public static final String KEY_TITLE = "bbs.key.title";

    private WebView webview;

    private ProgressDialog progressBar;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_webpage);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        webview = (WebView) findViewById(R.id.bbs_webview);

        String url = getIntent().getStringExtra(KEY_URL);
        byte[] content = getIntent().getByteArrayExtra(KEY_DATA);
        // A missing URL ends the screen at once; a missing body only means a GET load further
        // down.
        if(url == null) {
            finish();
            return;
        }

        String title = getIntent().getStringExtra(KEY_TITLE);
        TextView titleView = (TextView) findViewById(R.id.bbs_title);
        // The title is written only when it differs, ignoring case, from the text already in the
        // view.
        if(title != null && (titleView.getText() == null || !title.equalsIgnoreCase(titleView.getText().toString()))) {
            titleView.setText(title);
        }
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        String userAgent = settings.getUserAgentString();
        L.i("current user agent:" + userAgent);
        // Appends " valvirex/" plus the app version name to the default user agent, so pages can
        // detect the app.
        settings.setUserAgentString(userAgent + " valvirex/" + VersionUtil.getVersionName(this));
        L.i("current user agent new :" + settings.getUserAgentString());
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // Database storage for the page is kept in the app cache directory.
        webview.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Not indeterminate and cancelable; it is dismissed in onPageFinished or, if still open,
        // in onDestroy.
        progressBar = ProgressDialog.show(this, getString(R.string.webview_loading_title),
                getString(R.string.webview_loading_content), false, true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // indexOf greater than 0 means the marker must appear after the first character of
                // the URL.
                if(url.indexOf("send_log=yes") > 0) {
                    UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null, UrlManager.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
                    // The text after "title=" names the feedback; for version name V and a URL
                    // ending "title=My%20Log", feedKey becomes "Android_feedback_V_My Log".
                    String[] split = url.split("title=");
                    String feedKey = "Android_feedback_" + VersionUtil.getVersionName(BBSWebPageActivity.this) + "_" ;
                    if(split.length > 1 && split[1] != null) {
                        try {
                            feedKey += URLDecoder.decode(split[1]);
                        } catch (IllegalArgumentException e) {
                            // If the title is not valid URL encoding, its raw text is appended
                            // instead.
                            feedKey += split[1];
                        }
                    } else {
                        // Without a title part the key ends in the fixed suffix "From BBS Log".
                        feedKey += "From BBS Log";
                    }
                    uploadLogUtil.startZipLast2Logs(feedKey, true);
                }
                super.onLoadResource(view, url);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden; the progress dialog stays up until
                // dismissed elsewhere.
                webview.setVisibility(View.INVISIBLE);
            }
        });
        // A KEY_DATA body is sent with postUrl; otherwise the URL is loaded with a plain GET.
        if(content == null) {
            webview.loadUrl(url);
        } else {
            webview.postUrl(url, content);
        }
    }

    public void closeBBSPage(View view) {
        finish();
    }

    protected void onPause() {
        if (webview != null) {
            webview.onPause();
        }
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    protected void onDestroy() {
        // The dialog is dismissed here because the page may not have finished loading before the
        // activity is torn down.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back goes to the previous page while the WebView has history, otherwise it finishes the
     * activity; either way the key is reported as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
