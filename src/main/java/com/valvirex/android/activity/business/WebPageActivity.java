/*
 * Shows a web page in a WebView with a title bar, a close button, a share button and a container
 * for full-screen video, and turns the page's custom links and script calls into app actions.
 * onCreate reads the intent extras, adds query parameters and extra request headers, then wires a
 * chrome client for progress, titles and full-screen views, and a view client whose
 * shouldOverrideUrlLoading handles clipboard, browser, video, log upload, share, watch and call
 * links. Page script reaches the app through the object registered as "jalrovik", which stores
 * share data, sets the title and registers the close callback held in jsGoBack. The close button,
 * the back key and onBackPressed check jsGoBack first, so a page that registered a callback
 * decides how the screen is left.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.log.L;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.utils.CommonUtils2;
import android.utils.DeviceInfo;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.json.JsonUtils;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.share.LiveShareResponse;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.thirdparty.ShareHelper;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SizeConvert;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

import retrofit2.HttpException;

/**
 * webview容器
 * 
 */
public class WebPageActivity extends BaseMobileActivity {

    /**
     * Byte array extra; when present, onCreate sends the page with postUrl using these bytes as
     * the POST body instead of loadUrl with the extra headers.
     */
    public static final String KEY_DATA = "webpageactivity.key.data";
    /**
     * Address to open; when this extra is null, no parameters are added and nothing is loaded.
     */
    public static final String KEY_URL = "webpageactivity.key.url";
    public static final String KEY_TITLE = "webpageactivity.key.title";
    /**
     * When true, setWebTitle returns at once, so titles from the page never replace the title bar
     * text, even if no KEY_TITLE was given.
     */
    public static final String KEY_TITLE_IS_PERMANENT = "webpageactivity.key.title.is.permanent";
    public static final String KEY_FROM = "from";

    /**
     * Thumbnail file used by shareSNS downloads and by the share button's dialog; each download
     * first writes a ".tmp" sibling and renames it here only on a successful response.
     */
    public static final String SHARE_THUMBNAIL_OUTPAGE_FILE = Environment.getExternalStorageDirectory().getPath()
                    + "/.nemo/share_thumbnail_file";
    public static final String SHARE_THUMBNAIL_INPAGE_FILE = Environment.getExternalStorageDirectory().getPath()
                    + "/.nemo/share_thumbnail_inpage_file";

    /**
     * Boolean extra, false by default; only true sets the hardware accelerated window flag.
     */
    public static final String ENABLE_HARDWARE_ACCELERATED = "enable_hardware_accelerated";
    /**
     * Boolean extra, true by default; false loads the URL exactly as passed, without
     * appendValvirexParamters.
     */
    public static final String APPEND_ADDITIONAL = "append_additional";

    private static final String TAG = "WBVW";

    private WebView webview;
    private TextView webviewTitle;
    private TextView webviewShare;
    private ImageView webviewClose;
    /**
     * Written by setWebTitle and read later by changeTitleRunnable on the main thread, so the last
     * value set before the runnable runs is the one shown.
     */
    private String webviewTileString;
    private String shareThumbnailString;
    /**
     * Set by shareSNS and by the share dialog, then sent with shareTypeString in sendShareEvent.
     */
    private String shareUriString;
    private String shareTitleString;
    private String shareDescriptString;
    private String urlKeyId;
    /**
     * Holds the starting URL after appendValvirexParamters; only onCreate assigns it, so
     * isOtherSite and getUserProfile compare against this starting address, not the page shown
     * after navigation.
     */
    private String url;
    private boolean isPermanentTitle;
    /**
     * Set by onPageFinished for live video pages; then the back key and closeWebViewPage open
     * MainActivity before leaving.
     */
    private boolean back2MainWhenClickClose;
    private String shareTypeString;
    /**
     * Filled by setAdditionalHttpHeaders before the first load; only the GET load in onCreate
     * sends them.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<>();

    private boolean appendAdditional = true;

    /**
     * The open-browser, clipboard and play prefixes are found with contains anywhere in a link,
     * and the text after the prefix is read as Base64.
     */
    private static final String KEY_EVENT_OPEN_BROWSER = "jalrovik://open-browser?url=";
    // 打开一个网址
    private static final String KEY_EVENT_GOTO_BROWSER = "valvirex-gotobrowser://";
    public static final String KEY_EVENT_STRING_CALL = "valvirex-call://";
    public static final String KEY_EVENT_STRING_SHARE = "valvirex-share://";
    private static final String KEY_EVENT_STRING_OPENNEMOS = "valvirex-close";
    private static final String KEY_EVENT_STRING_WATCH = "valvirex-watch://";
    private static final String KEY_EVENT_CLIPBOARD_COPY = "jalrovik://clipboard?copied=";
    private static final String KEY_EVENT_VIDEO_PLAY = "jalrovik://play?playurl=";

    /**
     * Found with indexOf greater than zero, so it starts a log upload only when it is not at the
     * very start of the link.
     */
    private static final String KEY_EVENT_STRING_SEND_LOG = "send_log=yes";

    /**
     * Query keys below are read by parseValueByKey, which takes the text after the key up to the
     * next "&".
     */
    public static final String URL_CONTENT_WEBVIEW_TITLE = "webviewTitle=";

    /**
     * Watch links must use this lowercase spelling; call links use the camel case deviceId= key
     * below, and the match is case sensitive.
     */
    public static final String URL_CONTENT_WEBVIEW_DEVICETYPE = "deviceid=";

    public static final String URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER = "allowRingReminder=";

    public static final String URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL = "allowControlCamera=";

    public static final String URL_CONTENT_WEBVIEW_SHARETYPE = "shareType=";
    public static final String URL_CONTENT_WEBVIEW_DEVICEID = "deviceId=";
    public static final String URL_CONTENT_WEBVIEW_NEMO_NUMBER = "nemoNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_NUMBER = "conferenceNumber=";
    public static final String URL_CONTENT_WEBVIEW_CONF_PASSWORD = "password=";
    public static final String URL_CONTENT_WEBVIEW_LIVING_NO = "livingNo=";
    public static final String URL_CONTENT_WEBVIEW_LIVE_ID = "liveId=";
    public static final String URL_CONTENT_WEBVIEW_ACTION = "action=";

    /**
     * Separator that ends a value in parseValueByKey.
     */
    public static final String URL_CONTENT_WEBVIEW_SPLISH = "&";


    /**
     * Reads four page inputs by id and passes their values to shareSNS; run after a page finishes
     * when its URL has "shareType=". If an element is missing, getElementById yields null and the
     * script stops before shareSNS is called.
     */
    private static final String JS_CALLBACK_SHARESNS = "javascript:" +
                    "( function () { " +
                    "var shareTitle = document.getElementById(\"shareTitle\").value; " +
                    "var shareDescription = document.getElementById(\"shareDescription\").value; " +
                    "var shareUrl = document.getElementById(\"shareUrl\").value; " +
                    "var shareThumbnail = document.getElementById(\"shareThumbnail\").value; " +
                    "window.jalrovik.shareSNS(shareTitle,shareDescription,shareUrl,shareThumbnail); " +
                    "} " +
                    ") ()";

    /**
     * Sends document.title back to setWebViewTitle; injected after every finished page.
     */
    private static final String JS_CALLBACK_SETWEBVIEWTITLE = "javascript:" +
        "window.jalrovik.setWebViewTitle(document.title);";

    /**
     * Name of a page script function registered through setCloseCallback; null, empty or the
     * literal "undefined" mean none, and any other value takes over the close button and back
     * handling.
     */
    private String jsGoBack;

    /**
     * Reads webviewTileString when it runs rather than when posted, so several quick title changes
     * show only the latest.
     */
    private Runnable changeTitleRunnable = new Runnable() {
		
		@Override
		public void run() {
			webviewTitle.setText(webviewTileString);
			
		}
	};
	
    /**
     * Created with the activity on the main thread, so posts from the JavaScript bridge thread
     * update the title view on the main thread.
     */
    private Handler changeTitleHandler = new Handler();

    /**
     * Removes a thumbnail file if present; used to drop a partial ".tmp" file after a failed
     * download, with no result reported.
     */
    private void deleteProfilePicture(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Moves the finished ".tmp" download onto the final thumbnail name; nothing happens when the
     * source is absent.
     */
    private void renameProfilePicture(String srcFilename, String destFilename) {
        File file = new File(srcFilename);
        if (file.exists()) {
            File file2 = new File(destFilename);
            file.renameTo(file2);
        }
    }
    
    

    /**
     * Holds the view handed to onShowCustomView while the normal layout is hidden; mCallBack is
     * kept so onHideCustomView can tell the WebView the view is gone.
     */
    private FrameLayout mVideoContainer;
    private WebChromeClient.CustomViewCallback mCallBack;
    private LinearLayout layout_layoutwebview;

    /**
     * Flips the requested orientation: portrait becomes landscape, anything else becomes portrait.
     * Called on both show and hide, so entering full screen from portrait gives landscape and
     * leaving returns to portrait.
     */
    private void fullScreen() {

        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    } 
  
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Built before any load so the GET request in this method carries the n-ua and
        // Accept-Language headers.
        setAdditionalHttpHeaders();
        webview = (WebView) findViewById(R.id.webview);
        webviewTitle = (TextView) findViewById(R.id.web_title);
        webviewClose = (ImageView) findViewById(R.id.web_close);
        webviewShare = (TextView) findViewById(R.id.web_share_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoContainer = (FrameLayout) this.findViewById(R.id.videoContainer);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Density and dpi are cut to integers. For example density 2.75 becomes 2 and xdpi 403.4
        // becomes 403; then 403/40 is 10 in integer division, and left = 10 * 3.0 / 2 = 15.0 dp.
        int displayDensity = (int)( getResources().getDisplayMetrics().density);
        int displayxdpi = (int)getResources().getDisplayMetrics().xdpi;
        int displayydpi = (int)getResources().getDisplayMetrics().ydpi;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        float left = (float)((displayxdpi/40)*3.0/displayDensity);
        float right = (float)((displayydpi/40)*3.0/displayDensity);
        L.i(TAG,"layoutParams: density:"+displayDensity+" xdpi:"+displayxdpi+"  ydpi:"+displayydpi+
                "  densityDpi:"+densityDpi+"  paddingleft:"+left+"  paddingright:"+right);

        // Negative left and bottom margins push the video container past the left and bottom edges
        // by the computed dp; the value named right is used for the bottom.
        params.setMargins(-SizeConvert.dp2px(this, left),0,0,-SizeConvert.dp2px(this, right));
        mVideoContainer.setLayoutParams(params);

        layout_layoutwebview = (LinearLayout) findViewById(R.id.layout_layoutwebview);

        if (getIntent().getBooleanExtra(ENABLE_HARDWARE_ACCELERATED, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The intent's URL; a null value skips both the parameters and the load below.
        url = getIntent().getStringExtra(KEY_URL);
        L.i(TAG, "url: " + CommonUtils2.toStringOrDefault((Object) url, ""));
        byte[] postData = getIntent().getByteArrayExtra(KEY_DATA);
        isPermanentTitle = getIntent().getBooleanExtra(KEY_TITLE_IS_PERMANENT, false);
        appendAdditional = getIntent().getBooleanExtra(APPEND_ADDITIONAL, true);
        String customTitle = getIntent().getStringExtra(KEY_TITLE);
        // The custom title is shown only with the permanent flag; without it KEY_TITLE is not read
        // for display.
        if (isPermanentTitle && customTitle != null) {
            webviewTitle.setText(customTitle);
        }

        if (url != null) {
            if (appendAdditional) {
                // Parameters are added before the load, so both the loaded address and the url
                // field carry them.
                appendValvirexParamters();
            }
            L.i(TAG, "my_cloud_url:" + url);
            this.parseCommonUrl(url);
        }
        // The close button runs the page's registered callback if there is one, otherwise
        // finishes; unlike the back key it does not look at back2MainWhenClickClose or page
        // history.
        webviewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.i(TAG, "on toolbar back pressed:" + jsGoBack);
                if (CommonUtils2.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                    executeJsCallback(jsGoBack, null);
                } else {
                    finish();
                }
            }
        });
        webviewShare.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // The callback receives the JSON encoding of onShareInfo's result, so a string
                // result arrives wrapped in quotes with its inner quotes escaped, and a null or
                // missing result arrives as "null".
                webview.evaluateJavascript("Javascript:onShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        L.i("Javascript:onShareInfo() onReceiveValue=" + s);
                        if (!StringUtils.isEmpty(s) && !s.toLowerCase().equals("null")) {
                            //去除日志中的特殊字符
                            String newS = s.replaceAll("\\\\","").replace("\"{","{");
                            newS = newS.replace("}\"","}");
                            LiveShareResponse liveShareResponse = JsonUtils
                                    .fromJson(newS, LiveShareResponse.class);
                            // A null parse result ends here without a dialog.
                            if (liveShareResponse == null) {
                                L.e(TAG, "live share info is empty!");
                                return;
                            }
                            // This path downloads nothing; the dialog uses whatever shareSNS last
                            // saved in the out-page thumbnail file.
                            onSelectShareWebview(liveShareResponse.getShareTitle(),
                                            liveShareResponse.getShareDescription(), liveShareResponse.getShareUrl(),
                                            liveShareResponse.getShareThumbnail(), SHARE_THUMBNAIL_OUTPAGE_FILE);
                        } else {
                            L.e(TAG, "live share info is empty!");
                        }
                    }
                });
            }
        });
        // Starts hidden.
        webviewShare.setVisibility(View.GONE);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // No cache is used, so every load fetches from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Page script reaches MyJavaScriptInterface as window.jalrovik; only methods marked
        // @JavascriptInterface are callable from the page.
        webview.addJavascriptInterface(new MyJavaScriptInterface(this), "jalrovik");

        // scrollbars drawn inside the content area, overlaying it
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        settings.setAllowUniversalAccessFromFileURLs(true);

        // 追加User Agent
        settings.setUserAgentString(settings.getUserAgentString() + "JALROVIK");

        webview.getSettings().setDomStorageEnabled(true);//开启Dom
        webview.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's cache directory.
        webview.getSettings().setDatabasePath(getApplicationContext().getCacheDir().getAbsolutePath());
        // Downloads are handed to any app that can view the URL; when no app can, the exception is
        // caught and the download is dropped.
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                //这是Webview自带的能相应下载方法函数，需要哪个就拿哪个
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    //没有能处理这个uri的app
                }
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is set to GONE; the check below only reshows an INVISIBLE bar, so
                // once GONE it stays hidden for later loads.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Progress below 40 is raised to 40, so a load at 10 shows 40; the raised
                    // value is also passed to super.
                    if (newProgress < 40) {
                        newProgress = 40;
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
            
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with "http" or the named page file are skipped, so a page
                // address is never shown as the title.
                if (title == null) {
                    return;
                }
                if (title.startsWith("http") ||
                        title.startsWith("https") ||
                        title.startsWith("minecmr.html")) {
                    return;
                }
                setWebTitle(title);
            }
            
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            	fullScreen();
                L.i(TAG,"layoutParams view:"+view.getPaddingLeft()+"  "+view.getPaddingTop());
                layout_layoutwebview.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mCallBack = callback;
                super.onShowCustomView(view, callback);

            }

            @Override
            public void onHideCustomView() {

            	fullScreen();
            	if (null != mCallBack) {
                	mCallBack.onCustomViewHidden();
                }
                layout_layoutwebview.setVisibility(View.VISIBLE);
                mVideoContainer.removeAllViews();
                mVideoContainer.setVisibility(View.GONE);
				super.onHideCustomView();
			}

		});

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {    //证书错误时取消加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "override url:" + CommonUtils2.toStringOrDefault((Object) url, ""));
                parseCommonUrl(url);
                // The payload is everything after the prefix, Base64 decoded to text and put on
                // the clipboard.
                if (url.contains(KEY_EVENT_CLIPBOARD_COPY)) {
                    ClipboardManager clip = (ClipboardManager)
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                    String data = url.substring(url.indexOf(KEY_EVENT_CLIPBOARD_COPY) + KEY_EVENT_CLIPBOARD_COPY
                                    .length());
                    byte[] text = Base64.decode(data.getBytes(), Base64.DEFAULT);
                    clip.setText(new String(text));
                    return true;
                } else if (url.contains(KEY_EVENT_OPEN_BROWSER)) {
                    byte[] webUrl = Base64.decode(url.substring(url.indexOf(
                                    KEY_EVENT_OPEN_BROWSER) + KEY_EVENT_OPEN_BROWSER.length()).getBytes(), Base64.DEFAULT);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(webUrl)));
                    // A new task is required because the link may be opened outside this
                    // activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (url.contains(KEY_EVENT_VIDEO_PLAY)) {

                    L.i(TAG,"start play video and set orientation to portrait");
                    byte[] webUrl = Base64.decode(url.substring(url.indexOf(
                            KEY_EVENT_VIDEO_PLAY) + KEY_EVENT_VIDEO_PLAY.length()).getBytes(), Base64.DEFAULT);
                    String play_url = new String(webUrl);

                    // The decoded address goes to WebPageVideoPlayActivity in the "videoUrl"
                    // extra.
                    Intent intent = new Intent(WebPageActivity.this,WebPageVideoPlayActivity.class);
                    intent.putExtra("videoUrl", play_url);
                    startActivity(intent);

                    return true;
                }

                // 上传日志
                if (url.indexOf(KEY_EVENT_STRING_SEND_LOG) > 0) {
                    UploadLogUtil uploadLogUtil = new UploadLogUtil(null, null,
                                    UrlManager.getInstance().getDebugLogUploadUrl(),
                                    UploadLogUtil.UploadType.UploadTypeLog);
                    String[] paramters = url.split("title=");
                    String title = "Android_feedback_" + VersionUtil.getVersionName(WebPageActivity.this) + "_";
                    if (paramters.length > 1 && paramters[1] != null) {
                        try {
                            title += URLDecoder.decode(paramters[1]);
                        } catch (IllegalArgumentException e) {
                            title += paramters[1];
                        }
                    } else {
                        title += "From BBS Log";
                    }
                    uploadLogUtil.startZipLast2Logs(title, true);
                }

                // 关闭，回到主界面
                if (url != null && url.toLowerCase().startsWith(KEY_EVENT_STRING_OPENNEMOS)) {
                    Intent intent = new Intent(WebPageActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the existing task's activities, leaving
                    // MainActivity alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (url != null && url.toLowerCase().startsWith(KEY_EVENT_STRING_SHARE)) {
                    // Values are taken from the query text as written, without URL decoding.
                    String shareTitle = getParamterValueFromURL(url, "shareTitle");
                    String shareDescription = getParamterValueFromURL(url, "shareDescription");
                    String shareUri = getParamterValueFromURL(url, "shareUrl");
                    String shareThumbnailURL = getParamterValueFromURL(url, "shareThumbnail");
                    // 下载缩略图
                    try {
                        // The dialog opens only after a successful download renamed into place; a
                        // failed response or error opens nothing.
                        final String tmpShareThumbnailFile = SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
                        URL content = new URL(shareThumbnailURL);
                        GeneralHttpManager.getInstance()
                                        .downloadFile(content.toString(), tmpShareThumbnailFile)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new DefaultHttpObserver<Response>(content.toString()) {
                                            @Override
                                            public void onException(Throwable exception) {
                                                deleteProfilePicture(tmpShareThumbnailFile);
                                                L.i(TAG, "on exception, exception is " + exception.toString());
                                                exception.printStackTrace();
                                            }

                                            @Override
                                            public void onHttpError(HttpException errorType, String url,
                                                            boolean fromCache) {
                                                super.onHttpError(errorType, url, fromCache);
                                                deleteProfilePicture(tmpShareThumbnailFile);
                                            }

                                            @Override
                                            public void onNext(Response t, boolean fromCache) {

                                                if (t.isSuccessful()) {
                                                    L.i(TAG, "succeed to download inpage share picture " + shareThumbnailURL);
                                                    renameProfilePicture(tmpShareThumbnailFile, SHARE_THUMBNAIL_INPAGE_FILE);
                                                    onSelectShareWebview(shareTitle, shareDescription, shareUri, shareThumbnailURL, SHARE_THUMBNAIL_INPAGE_FILE);
                                                } else {
                                                    L.i(TAG, "failed to download share inpage picture " + shareThumbnailURL);
                                                }
                                            }
                                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When the thumbnail address cannot be used, for example an empty or
                        // malformed one, the old in-page file is removed and the dialog opens at
                        // once.
                        deleteProfilePicture(SHARE_THUMBNAIL_INPAGE_FILE);
                        onSelectShareWebview(shareTitle, shareDescription, shareUri, shareThumbnailURL, SHARE_THUMBNAIL_INPAGE_FILE);
                    }
                } else if (url != null && url.toLowerCase().startsWith(KEY_EVENT_GOTO_BROWSER)) {
                    // Everything after the prefix, in its original case, is opened in another app;
                    // an empty remainder does nothing.
                    String gotoUrl = CommonUtils2.toStringOrDefault((Object) url.substring(KEY_EVENT_GOTO_BROWSER.length(), url
                                    .length()), "");
                    if (!gotoUrl.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoUrl));
                        startActivity(intent);
                    }
                } else if (url != null && url.toLowerCase().startsWith(KEY_EVENT_STRING_WATCH)) {
                    Boolean allowRingReminder = false;
                    Boolean allowControlCamera = false;
                    // get device id
                    long deviceId;
                    try {
                        deviceId = Long.valueOf(parseValueByKey(url, URL_CONTENT_WEBVIEW_DEVICETYPE));
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    // A device id that is not a number, or is zero or negative, ends handling
                    // without any message.
                    if (deviceId <= 0) {
                        return true;
                    }
                    allowRingReminder = Boolean.parseBoolean(parseValueByKey(url, URL_CONTENT_WEBVIEW_ALLOW_RING_REMINDER));
                    allowControlCamera = Boolean.parseBoolean(parseValueByKey(url, URL_CONTENT_WEBVIEW_ALLOW_CAMERA_CONTROL));
                    try {
                        // With no network an alert is shown and nothing starts; if the service
                        // call throws, the watch starts anyway.
                        if(!getAIDLService().isNetworkAvailable()){
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    startWatch(deviceId, allowRingReminder, allowControlCamera);
                } else if (url != null && url.toLowerCase().startsWith(KEY_EVENT_STRING_CALL)) {
                    // Call priority: nemoNumber first, then deviceId, then conferenceNumber, then
                    // livingNo; the same password is passed on every password-taking call.
                    String deviceId = parseValueByKey(url, URL_CONTENT_WEBVIEW_DEVICEID);
                    String nemoNumber = parseValueByKey(url, URL_CONTENT_WEBVIEW_NEMO_NUMBER);
                    String conferenceNumber = parseValueByKey(url, URL_CONTENT_WEBVIEW_CONF_NUMBER);
                    String password = parseValueByKey(url, URL_CONTENT_WEBVIEW_CONF_PASSWORD);
                    String livingNo = parseValueByKey(url, URL_CONTENT_WEBVIEW_LIVING_NO);
                    String liveId = parseValueByKey(url, URL_CONTENT_WEBVIEW_LIVE_ID);
                    String action = parseValueByKey(url, URL_CONTENT_WEBVIEW_ACTION);
                    try {
                        if(!getAIDLService().isNetworkAvailable()){
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (!nemoNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithPassword(nemoNumber, password);
                    } else if (!deviceId.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).call(deviceId);
                    } else if (!conferenceNumber.isEmpty()) {
                        new MakeCallManager(WebPageActivity.this).callWithPassword(conferenceNumber, password);
                    } else if(!livingNo.isEmpty()) {
                        // The live id is passed only when action equals "start" in any case;
                        // otherwise an empty id is sent.
                        if (action.equalsIgnoreCase("start")) {
                            new MakeCallManager(WebPageActivity.this).call(livingNo,password, liveId);
                        } else {
                            new MakeCallManager(WebPageActivity.this).call(livingNo,password, "");
                        }
                    }
                } else if (!StringUtils.isEmpty(url)){
                    // The decoded form is only used for the tests below; the original link is what
                    // gets opened or loaded.
                    String decodeUrl = url;
                    try {
                        decodeUrl = URLDecoder.decode(url);
                    } catch (IllegalArgumentException e) {
                    }
                    // "http" may appear anywhere in the decoded text, so a custom link carrying an
                    // encoded web address also takes these branches.
                    if (decodeUrl.contains("http") && isOtherSite(url)) {
                        // Another site opens in the browser, away from the bridge of the app's pages.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (decodeUrl.contains("http")) {
                        view.loadUrl(url);
                    } else if (decodeUrl.contains("valvirex-set://config?title=")) {
                        String[] pars = decodeUrl.split("&");
                        String title = "";
                        for (String par : pars) {
                            if (par.contains("valvirex-set://config?title=")) {
                                title = par.replace("valvirex-set://config?title=", "");
                                break;
                            }
                        }
                        setWebTitle(title);
                        return true;
                    }
                }
                
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// 注入一段js，调用前端注入的全局方法，获取分享相关信息
            	if (url != null && url.indexOf(URL_CONTENT_WEBVIEW_SHARETYPE) > 0) {
            		webview.loadUrl(JS_CALLBACK_SHARESNS);
            	}

            	//通过js获取
            	if (url != null) {
                    webview.loadUrl(JS_CALLBACK_SETWEBVIEWTITLE);
                }

                parseCommonUrl(url);

                // 直播webview加载liveVideo的时候，通知service
                if (url.contains("liveVideo") && url.contains("notify=yes")) {
                    back2MainWhenClickClose = true;
                    try {
                        getAIDLService().saveXiaoyuLiveState();
                    } catch (RemoteException e) {
                            e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the WebView but keeps its space.
                webview.setVisibility(View.INVISIBLE);
                L.i(TAG, "on load error, error code is"+errorCode);
            }
        });
        // POST keeps the body from KEY_DATA but sends none of additionalHttpHeaders.
        if(postData == null) {
            if (url != null) {
                L.i(TAG, "url : " +url + " additional: " + additionalHttpHeaders.toString());
                webview.loadUrl(url, additionalHttpHeaders);
            }
        } else {
            if (url != null) {
                webview.postUrl(url, postData);
            }
        }
    }
    
    private ProgressBar progressBar;

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        if (getAIDLService() != null && urlKeyId != null) {
            try {
                getAIDLService().getPushAdvertUrl(urlKeyId);
            } catch (RemoteException e) {
                L.e("service getPushfullUrl error", e);
            }
        }
    }

    /**
     * Reports the last chosen share type name and URI; without a bound service nothing is
     * reported.
     */
    private void sendShareEvent() {
        IServiceAIDL aidlService = getAIDLService();
        if (aidlService != null) {
            try {
                aidlService.reportShareEvent(this.shareTypeString, this.shareUriString);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /***
     * 获取值
     */
    private String parseValueByKey(String url, String type) {
        if (url == null) {
            return "";
        }
        String device_id = "";
        if (url.indexOf(type) > 0) {
            String[] paramters = url.split(type);
            if (paramters.length > 1) {
                device_id = paramters[1].split(URL_CONTENT_WEBVIEW_SPLISH)[0];
            }
        }
        return device_id;
    }

    /**
     * 获取url中某个参数的value
     * @param url
     */
    private String getParamterValueFromURL(String url, String parameter) {
        if (url.contains("?")) {
            String queryString = url.substring(url.indexOf("?") + 1);
            String[] paramters = queryString.split("&");
            if (paramters != null) {
                for (int i = 0; i < paramters.length; i++) {
                	if (paramters[i].contains(parameter)) {
                		return CommonUtils2.valueOrDefault(paramters[i].substring(parameter.length() + "=".length()), "");
                	}
                }
            }
        }
        return "";
    }
    /**
     * Opens the share type dialog; the choice picks the helper, then the type and URI are stored
     * and reported through sendShareEvent.
     */
    private void onSelectShareWebview(final String shareTitle, final String shareDescription, final String shareUri, final String shareThumbnailURL, final String shareThumbnailFile) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ShareWebViewSelectDialog.newInstance(fragmentManager, new ShareWebViewSelectDialog.InputCallback() {
            @Override
            public void onCallback(ShareWebViewSelectDialog.ShareType shareType) {
                // Only WEIXIN_CIRCLE sets the circle flag; every type other than SINA_WEIBO goes
                // to the WeChat helper with the thumbnail file.
                boolean isCircle = shareType == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE;
                if (shareType == ShareWebViewSelectDialog.ShareType.SINA_WEIBO) {
                    ShareHelper.shareToWeibo(WebPageActivity.this, shareTitle,
                                    shareDescription, shareUri,
                                    shareThumbnailURL, shareThumbnailFile);
                } else {
                	L.i(TAG, "share url: " + shareUri);
                	ShareHelper.shareToWeChatWithThumbnail(WebPageActivity.this, R.drawable.ic_weixin_share,
                            shareThumbnailFile, isCircle, shareUri,
                            shareTitle, shareDescription);
                }
                shareTypeString = shareType.name();
                shareUriString = shareUri;
                sendShareEvent();
            }
        });
    }

    /**
     * Starts an outgoing call in observer mode to the device, with a remote URI built from the id
     * and the hardware device type; the two permission flags travel as separate extras.
     */
    private void startWatch(long deviceId, Boolean allowRingReminder, Boolean allowControlCamera) {
        UserDevice nemo = new UserDevice();
        nemo.setId(deviceId);
        nemo.setType(2);
        nemo.setDisplayName(getResources().getString(R.string.featurenemo));
        nemo.setPublicNemo(true);
        Intent intent = new Intent(this, CallActivity.class);
        CallIntent.putExtra(intent,
                        IntentActions.Call.OUTGOING,
                        null,
                        nemo,
                        PeerType.PeerType_Peer,
                        CallMode.CallMode_Observer,
                        new RemoteUri(String.valueOf(deviceId), DeviceType.HARD).getUri(),
                        "",
                        "web"
        );
        intent.putExtra("key_ring_reminder", allowRingReminder);
        intent.putExtra("key_control_camera", allowControlCamera);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        if (null != webview) {
            webview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webview) {
            webview.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    /**
     * 返回上一级目录
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (back2MainWhenClickClose) {
        		goMainActivity();
        		return super.onKeyDown(keyCode, event);
        	} else {
        		if (CommonUtils2.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
                    onBackPressed();
                } else if (this.webview.canGoBack()) {
                    this.webview.goBack();
                } else {
                    finish();
                }
                return false;
        	}
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always finishes, opening MainActivity first when the live flag is set.
     */
    public void closeWebViewPage() {
        if (back2MainWhenClickClose) {
            goMainActivity();
        }
        finish();
    }

    /**
     * Methods here run on the WebView's background thread, not the main thread; title changes
     * therefore pass through setWebTitle and its Handler.
     */
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void shareSNS(String shareTitle, String shareDescription, String shareUri, String shareThumbnail) {
            L.i(TAG, "shareSNS called. ");
            shareTitleString = shareTitle;
            shareDescriptString = shareDescription;
            shareUriString = shareUri;
            shareThumbnailString = shareThumbnail;

            if (null != shareThumbnailString) {
                downloadShareThumbnail(shareThumbnailString, SHARE_THUMBNAIL_OUTPAGE_FILE);
            }
        }
        
        @JavascriptInterface
        public void setWebViewTitle(String title) {
        	setWebTitle(title);
        }
        @JavascriptInterface
        public void goScan() {
            Intent intent = new Intent(WebPageActivity.this, ScanQrCodeActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            L.i(TAG,"set title, title "+title);
            final String inpage_title =  title;
            Observable.just(title)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((it)->{ setWebTitle(inpage_title);});
        }
        @JavascriptInterface
        public void setCloseCallback(final String callback) {
            L.i(TAG,"set close call back, function is " + callback);
            jsGoBack = callback;
        }

        @JavascriptInterface
        public void goMain() {
            WebPageActivity.this.goMainActivity();
        }

        /**
         * The user's profile with the number of the user's cloud meeting room, as the bridge of the
         * main page's pages gives it (the cloud meeting room page shows and joins the room by it);
         * null when the screen shows a page that is neither the app's own nor its server's.
         */
        @JavascriptInterface
        public String getUserProfile() throws RemoteException {
            // This checks the starting url field, which does not change when the page navigates.
            if (!isAppPage(url)) {
                return null;
            }
            UserInfoOFWebPage me = new UserInfoOFWebPage();
            CloudMeetingRoom cmr = getAIDLService().getCmr();
            // The meeting number is null when the service returns no cloud meeting room; all
            // customization settings are passed as one JSON string.
            me.copyFromLoginResponse(getAIDLService().getLoginResponse(), cmr == null ? null : cmr.getMeetingNumber(),
                    VersionUtil.getVersionName(ctx), JsonUtils.toJson(CustomizationPreference.getInstance().getAllSettings()));
            return JsonUtils.toJson(me);
        }
    }

    /**
     * Whether a page is one of the app's own (H5PageManager's pages) or its server's.
     */
    private static boolean isAppPage(String page) {
        // True when the page starts with the H5 page header, or when it is an http(s) address
        // whose host matches UrlManager.getHost() ignoring case; && binds tighter than ||.
        String host = Uri.parse(page).getHost();
        return page.startsWith(H5PageManager.getInstance().getH5PageUrlHeader())
                || page.toLowerCase().startsWith("http") && host != null && host.equalsIgnoreCase(UrlManager.getHost());
    }

    /**
     * Whether a link leads to a web site other than the opened page's and the app's server.
     */
    private boolean isOtherSite(String link) {
        String host = Uri.parse(link).getHost();
        return link.toLowerCase().startsWith("http") && !isAppPage(link)
                && !(host != null && host.equalsIgnoreCase(Uri.parse(url).getHost()));
    }

    /**
     * Each pair is added only when its key text is absent anywhere in the URL, with "?" if the URL
     * has none yet and "&" after that. The check is a substring match, so a URL holding "user="
     * already satisfies the "r=" check and gets no random value.
     */
    private void appendValvirexParamters() {
        String securityKeyPair = String.format("securityKey=%s", RestManager.getSecurityKey());
        if (!url.contains("securityKey=")) {
            if (url.contains("?")) {
                url = url + "&" + securityKeyPair;
            } else {
                url = url + "?" + securityKeyPair;
            }
        }


        String appversion = String.format("appVersion=%s", VersionUtil.getVersionName(this));
        if (!url.contains("appVersion=")) {
            if (url.contains("?")) {
                url = url + "&" + appversion;
            } else {
                url = url + "?" + appversion;
            }
        }

        if (!url.contains("platform=")) {
            if (url.contains("?")) {
                url = url + "&" + "platform=android";
            } else {
                url = url + "?" + "platform=android";
            }
        }

        String customizedkey = String.format("customizedkey=%s", "caslink");
        if (!url.contains("customizedkey=")) {
            if (url.contains("?")) {
                url = url + "&" + customizedkey;
            } else {
                url = url + "?" + customizedkey;
            }
        }

        // The random value ranges from 0 to 9998, so each opening gets a different query.
        Random random = new Random();
        String r = String.format("r=%d", random.nextInt(9999));
        if (!url.contains("r=")) {
            if (url.contains("?")) {
                url = url + "&" + r;
            } else {
                url = url + "?" + r;
            }
        }

        String host = String.format("host=%s", UrlManager.getInstance().getHostName());
        if (!url.contains("host=")) {
            if (url.contains("?")) {
                url = url + "&" + host;
            } else {
                url = url + "?" + host;
            }
        }

        // For example an English US locale gives "locale=en_US"; an empty country gives "en_".
        String locale = String.format("locale=%s", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        if (!url.contains("locale=")) {
            if (url.contains("?")) {
                url = url + "&" + locale;
            } else {
                url = url + "?" + locale;
            }
        }
    }

    /**
     * Builds the n-ua header from platform, version code, screen size, manufacturer, model, OS
     * release and API level, plus longitude and latitude from BaiduLocationManager's current
     * location, joined with "&".
     */
    private void setAdditionalHttpHeaders() {

        DeviceInfo.DeviceData deviceInfo = DeviceInfo.getInfo();
        StringBuffer nUaSb = new StringBuffer();

        nUaSb.append("PL=").append("ANDROID")
                .append("&AV=" + VersionUtil.getVersionCode(this))
                .append("&DR=4145")
                .append("&RL=" + deviceInfo.getWidth2() + "*" + deviceInfo.getHeight2())
                .append("&MF=" + deviceInfo.getManufacturer())
                .append("&MO=" + deviceInfo.getModel())
                .append("&OS=" + deviceInfo.getRelease())
                .append("&API=" + deviceInfo.getSdkInt())
                .append("&LCLO=" + BaiduLocationManager.instance().getBdLocation().getLongitude())
                .append("&LCLA=" + BaiduLocationManager.instance().getBdLocation().getLatitude());

        additionalHttpHeaders.put("n-ua", nUaSb.toString());
        // Locale text uses "-" instead of "_", so en_US is sent as en-US.
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_",
                        "-"));
    }

    /**
     * Same ".tmp" then rename download as the share link path, but opens no dialog; on a bad
     * address the exception is printed and the existing file is left alone.
     */
    private void downloadShareThumbnail(String shareThumbnailURL, String shareThumbnailFile) {
        try {
            final String tmpShareThumbnailFile = shareThumbnailFile + ".tmp";
            URL content = new URL(shareThumbnailURL);
            GeneralHttpManager.getInstance().downloadFile(content.toString(), tmpShareThumbnailFile)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DefaultHttpObserver<Response>(content.toString()) {
                                @Override
                                public void onException(Throwable exception) {
                                    deleteProfilePicture(tmpShareThumbnailFile);
                                    exception.printStackTrace();
                                }

                                @Override
                                public void onHttpError(HttpException errorType, String url,
                                                boolean fromCache) {
                                    super.onHttpError(errorType, url, fromCache);
                                    deleteProfilePicture(tmpShareThumbnailFile);
                                }

                                @Override
                                public void onNext(Response t, boolean fromCache) {

                                    if (t.isSuccessful()) {
                                        L.i(TAG, "succeed to download share picture "
                                                        + shareThumbnailURL);
                                        renameProfilePicture(tmpShareThumbnailFile, shareThumbnailFile);
                                    } else {
                                        L.i(TAG, "failed to download share picture "
                                                        + shareThumbnailURL);
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void parseCommonUrl(String url) {
    }

    /**
     * With a permanent title nothing changes; a null or empty title clears the text. The update is
     * posted to the main thread Handler, so any thread may call this.
     */
    private void setWebTitle(String title) {
        if (isPermanentTitle) {
            return;
        }
        // 设置Title
        if (null != title && !title.isEmpty()) {
            webviewTileString = title;
        } else {
            webviewTileString = "";
        }
        
        changeTitleHandler.post(changeTitleRunnable);
        
    }
    
    @Override
    public void onBackPressed() {
	    	if (CommonUtils2.isNotEmpty(jsGoBack) && !jsGoBack.equals("undefined")) {
            L.i(TAG, "h5 page do this back action, " + jsGoBack);
	    		executeJsCallback(jsGoBack, null);
	    	} else {
	    		super.onBackPressed();
	    	}
    }

    /**
     * Builds a javascript URL calling the named function, with the argument wrapped in single
     * quotes and inserted as is; a null argument calls it with none.
     */
    private void executeJsCallback(String funcName, String jsonArgAsStr) {
        if (null != jsonArgAsStr) {
            webview.loadUrl("Javascript:" + funcName + "('" + jsonArgAsStr + "')");
        } else {
            webview.loadUrl("Javascript:" + funcName + "()");
        }
    }
}
