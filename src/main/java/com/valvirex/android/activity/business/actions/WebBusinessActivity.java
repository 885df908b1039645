/*
 * Hosts a business H5 page in a WebView and connects it to the native app in both directions.
 * onCreate builds the extra request headers. initView then reads the page address and title from
 * the launching Intent, wires the toolbar, installs the WebView clients, registers
 * JavaScriptInterface under the name "jalrovik" and loads the page. The page drives native
 * behaviour through that bridge and through custom-scheme links caught in
 * shouldOverrideUrlLoading: calls, shares, the toolbar title and buttons, contact pickers and
 * opening further pages. The native side answers by loading "Javascript:" URLs through
 * executeJsCallback, using JS function names the page stored earlier in jsAction, jsGoBack,
 * shareCallback, selectContactCallback and h5Callbacks. The user profile and recent-call data are
 * filled once the service proxy arrives in onViewAndServiceReady.
 */
package com.valvirex.android.activity.business.actions;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.utils.CommonUtils2;
import android.utils.DeviceInfo;
import android.utils.VersionUtil;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.android.thirdparty.ShareHelper;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.image.BitmapUtil;

import app.service.IServiceAIDL;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import retrofit2.HttpException;

/**
 * Started with the WEB_BUSINESS_URL and WEB_BUSINESS_TITLE extras. The bridge's redirect and
 * forward start further instances the same way, so each page opened from a page gets its own
 * activity, bridge and toolbar state.
 */
public class WebBusinessActivity extends BaseMobileActivity {
    /**
     * Key of the Intent extra holding the page address. initView copies it into webUrl.
     * reloadWebPage reloads that address, onReceivedError compares failures against it, and
     * isOtherSite takes its host as the page's own site.
     */
    public static final String WEB_BUSINESS_URL = "web_business_url";

    public static final String WEB_BUSINESS_TITLE = "web_business_title";

    /**
     * Values the page passes as setAction's type: 0 shows the text, 3 the white dots image, 2 the
     * add image, and 1 or any other value the blue dots image.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0;
    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;
    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;
    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

    /**
     * Request code shared by both contact pickers, so onActivityResult handles both in one branch
     * and answers whichever callback was stored last in selectContactCallback.
     */
    public static final int SELECT_CONTACT_CODE = 100;

    private String TAG = WebBusinessActivity.class.getSimpleName();
    private TextView toolbarTitle;

    private ImageView toolbarBack;
    private ImageView toolbarActionImage;
    private TextView toolbarActionText;

    /**
     * Service proxy kept from onViewAndServiceReady. getRecentCallRecord reads it, so recent-call
     * refreshes depend on that hook having run first.
     */
    private IServiceAIDL mProxy;

    private String title;

    private WebView webView;
    private TextView toolbarShare;
    private View onErrorFrame;
    private View webAction;

    /**
     * Names of JS functions handed over by the page. shareCallback runs on the share button,
     * jsAction on the toolbar action, and jsGoBack on toolbar back and system back, each through
     * executeJsCallback with no argument.
     */
    private String shareCallback;
    private String jsAction;
    private String jsGoBack;
    private ProgressBar progressBar;

    /**
     * Extra headers sent with every top-level load of webUrl: the first one in initView and the
     * retries in reloadWebPage. onCreate fills them before initView so the first load already
     * carries them. Links the page follows through shouldOverrideUrlLoading load without them.
     */
    private Map<String, String> additionalHttpHeaders = new HashMap<String, String>();

    /**
     * Profile the page reads as JSON through getUserProfile. It is filled in
     * onViewAndServiceReady, so a page that asks before the service is ready gets the object as
     * constructed.
     */
    private UserInfoOFWebPage me = new UserInfoOFWebPage();

    private String webUrl;

    /**
     * Set by onReceivedError only when the main address fails, and cleared by each onPageStarted.
     * onPageFinished hides the error frame only while it is false, so a failed main load keeps the
     * frame visible until a retry starts a new load.
     */
    private boolean webPageLoadFailed = false;

    private String shareTitleString;
    /**
     * shareTypeString and shareUriString are filled in onSelectShareWebview right before
     * sendShareEvent reports them to the service.
     */
    private String shareTypeString;
    private String shareThumbnailString;
    private String shareDescriptString;
    private String shareUriString;

    private CloudMeetingRoom cmr;
    /**
     * Page-facing copy of the service's call records, kept in the reverse of the order the service
     * returns them. getRecentCallRecord rebuilds it and getRecentCallJson serializes it on demand.
     */
    private ArrayList<WebRecentCallModel> recentCallJson = new ArrayList<WebRecentCallModel>();
    /**
     * Event names the page asked to receive through setMessageCallback. Being a set, repeated
     * registrations collapse into one, and entries are only ever added. updateRecentCall checks it
     * for "recentCallUpdate".
     */
    private Set<String> h5Callbacks = new HashSet<String>();

    /**
     * Callback for contact-picker results. Both selectContact and selectTerminalContact overwrite
     * it, and onActivityResult sends the result to its current value.
     */
    private String selectContactCallback;
    private DatabaseAccessor mDBA;

    public static final int SHARE_TO_CLIPBOARD = 3;
    public static final int SHARE_TO_SMS = 2;
    public static final int SHARE_TO_EMAIL = 1;
    public static final int SHARE_TO_WEXIN = 0;

    public static final String WECHAT = "wechat";
    public static final String MOMENTS = "moments";
    public static final String WEIBO = "weibo";
    public static final String MESSAGE = "message";
    public static final String MAIL = "mail";
    public static final String COPY = "copy";

    /**
     * Order matters here. The no-title feature must be requested before any content is set, and
     * the headers must exist before initView loads the page at its end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Read only in the vote-page branch of shouldOverrideUrlLoading, for the login user id and
        // login device id.
        mDBA = new DatabaseAccessor();
        setContentView(R.layout.activity_web_business);

        setAdditionalHttpHeaders();

        initView();
    }

    /**
     * Runs once the service proxy is available. The customization settings are serialized to JSON
     * and copied into the profile together with the login response and the app version name. When
     * the service has a cmr, its meeting number, id and display name are added; otherwise the
     * meeting number is passed as null. A RemoteException from any service call skips every later
     * step, so the profile and the recent-call cache can stay partly or wholly unfilled.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL mProxy) {
        super.onViewAndServiceReady(mProxy);
        this.mProxy = mProxy;
        try {
            String settingJson = JsonUtils.toJson(CustomizationPreference.getInstance().getAllSettings());
            cmr = this.mProxy.getCmr();
            if (cmr != null) {
                me.copyFromLoginResponse(this.mProxy.getLoginResponse(),cmr.getMeetingNumber(),
                        VersionUtil.getVersionName(this),settingJson);
                me.setCmrId(cmr.getId());
                me.setCmrName(cmr.getDisplayName());
            } else {
                me.copyFromLoginResponse(this.mProxy.getLoginResponse(),null,
                        VersionUtil.getVersionName(this),settingJson);
            }
            getRecentCallRecord();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Passes the activity's resume and pause on to the WebView, so it resumes and pauses its own
     * processing together with the activity.
     */
    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        L.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop");
    }

    /**
     * Releases the WebView before the base class tears down; the view must not be used after this
     * point.
     */
    @Override
    protected void onDestroy() {
        webView.destroy();
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Only BS_CALL_RECORD_CHANGED is acted on; every other message is ignored.
     */
    @Override
    protected void onMessage(Message msg) {
        L.i(TAG, "onMessage msg.what="+msg.what);
        switch (msg.what) {
            // call records changed
            case Msg.Business.BS_CALL_RECORD_CHANGED:
                updateRecentCall();
                break;
        }
    }

    /**
     * Reads the records from the service and rebuilds recentCallJson. The cache is cleared only
     * after getCallRecord returns, so a RemoteException leaves the previous contents in place,
     * while a null list leaves it empty. The returned list is reversed in place before conversion:
     * records [A, B, C] from the service become [C, B, A] in the cache.
     */
    public void getRecentCallRecord() {
        try {
            List<CallRecord> recentCall = this.mProxy.getCallRecord();
            recentCallJson.clear();
            if (recentCall!=null) {
                Collections.reverse(recentCall);
                for (CallRecord record : recentCall) {
                    WebRecentCallModel json = new WebRecentCallModel();
                    json.copyFromCallRecord(record);
                    recentCallJson.add(json);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialized on each call, so the page sees the cache as of the last getRecentCallRecord, not
     * the service's current records.
     */
    private String getRecentCallJson() {
        return JsonUtils.toJson(recentCallJson);
    }

    /**
     * Pushes fresh records only to a page that registered "recentCallUpdate". The page then
     * receives them in messageHandler as name "recentCallUpdate" with the record list as data,
     * wrapped by callJsCallback.
     */
    public void updateRecentCall() {
        L.i(TAG,"updateRecentCall called");
        if (h5Callbacks!=null && h5Callbacks.contains("recentCallUpdate")) {
            getRecentCallRecord();
            callJsCallback("recentCallUpdate", recentCallJson);
        } else {
            L.i(TAG,"do nothing because no recentCallUpdate callback");
        }
    }

    /**
     * The n-ua value is one query-string style line of key=value pairs joined by "&". It carries
     * the platform, the version code, the screen size from getWidth2 and getHeight2 joined by "*",
     * the manufacturer, model, OS release and API level, and the longitude and latitude read from
     * the location manager. A 1080 by 1920 screen gives "RL=1080*1920". The location is read once
     * here, so later loads send the same coordinates.
     */
    private void setAdditionalHttpHeaders(){

        DeviceInfo.DeviceData deviceData = DeviceInfo.getInfo();
        String nUa = "PL=ANDROID&AV="+ VersionUtil.getVersionCode(this)+"&DR=4145&RL="+
                deviceData.getWidth2()+"*"+deviceData.getHeight2()+"&MF="+
                deviceData.getManufacturer()+"&MO="+deviceData.getModel()+
                "&OS="+deviceData.getRelease()+
                "&API="+deviceData.getSdkInt()+
                "&LCLO="+ BaiduLocationManager.instance().getBdLocation().getLongitude()+
                "&LCLA="+BaiduLocationManager.instance().getBdLocation().getLatitude();
        additionalHttpHeaders.put("n-ua",nUa);
        // Takes the default locale with underscores turned into hyphens, so "en_US" is sent as
        // "en-US".
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_","-"));

    }

    /**
     * Opens the enterprise contact picker with nothing preselected; the choice comes back through
     * onActivityResult to the callback stored here.
     */
    private void selectContact(String callback) {
        selectContactCallback = callback;
        L.i(TAG, "open contact");
        Intent intent = new Intent(WebBusinessActivity.this, SelectEnterpriseContactActivity.class);
        startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Opens the terminal contact picker, optionally with a preselection. The page's JSON is parsed
     * into DataModel: users are turned back into AddMoreDataModel and mails into plain strings.
     * Both lists go out under "selected_contact_result" and "select_mail_contact", the same keys
     * onActivityResult reads, so a selection round-trips between page and picker. Blank JSON, a
     * null parse result or any exception during parsing opens the picker without preselection
     * extras.
     */
    public void selectTerminalContact(String json,String callback,String title) {
        selectContactCallback = callback;
        Intent intent = new Intent(WebBusinessActivity.this, SelectContactActivity.class);
        intent.putExtra("title", title);
        if (CommonUtils2.isNotBlank(json)) {
            try {
                DataModel model = JsonUtils.fromJson(json, DataModel.class);
                if (model != null) {
                    ArrayList<SelectContactModel> userSelectedList = model.getUser();
                    ArrayList<AddMoreDataModel> selectedList = new ArrayList<AddMoreDataModel>();
                    ArrayList<String> selectedMailList = new ArrayList<String>();
                    if (userSelectedList != null) {
                        for (SelectContactModel selectedModel : userSelectedList) {
                            selectedList.add(selectedModel.convert2AddMoreDataModel());
                        }
                    }
                    ArrayList<SelectEmailModel> mailList = model.getMail();
                    if (mailList != null) {
                        for (SelectEmailModel selectEmailModel : mailList) {
                            selectedMailList.add(selectEmailModel.getEmail());
                        }
                    }
                    intent.putParcelableArrayListExtra("selected_contact_result", selectedList);
                    intent.putStringArrayListExtra("select_mail_contact", selectedMailList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Shape of contact data shared with the page in both directions: it is parsed from the page's
     * preselection JSON and serialized for picker results. As an inner class, each instance holds
     * a reference to the activity.
     */
    public class DataModel {
        private ArrayList<SelectEmailModel> mailGroup;
        private ArrayList<SelectContactModel> userGroup;

        public void setMail(ArrayList<SelectEmailModel> mailGroup) {
            this.mailGroup = mailGroup;
        }

        public void setUser(ArrayList<SelectContactModel> userGroup) {
            this.userGroup = userGroup;
        }

        public ArrayList<SelectContactModel> getUser() {
            return userGroup;
        }

        public ArrayList<SelectEmailModel> getMail() {
            return mailGroup;
        }
    }

    /**
     * Page-facing form of one picked contact, built from picker results and converted back for
     * preselection.
     */
    public class SelectContactModel {
        private int type;
        private String id;
        private String name;
        private int deviceType;
        private int originDeviceType;

        /**
         * The id is the dial number for H323 and BRUCE devices that have one, and otherwise the
         * device id as text. The type is 1 for SOFT and DESK devices and 2 for all others. An H323
         * device with dial number "8001" gives id "8001" and type 2; a SOFT device with id 42
         * gives id "42" and type 1.
         */
        public SelectContactModel(AddMoreDataModel dataModel) {
            deviceType = dataModel.getDeviceType();
            if ((deviceType == DeviceType.H323.getValue() || deviceType == DeviceType.BRUCE.getValue()) && !StringUtils.isEmpty(dataModel.getDialNumber())) {
                id = dataModel.getDialNumber();
            } else {
                id = String.valueOf(dataModel.getDeviceId());
            }
            name = dataModel.getDisplayName();
            originDeviceType = dataModel.getOriginDeviceType();
            if (deviceType == DeviceType.SOFT.getValue() || deviceType == DeviceType.DESK.getValue()) {
                type = 1;
            } else {
                type = 2;
            }
        }

        /**
         * Reverses the constructor for preselection. The id goes into the device id, through
         * toLongOrDefault with -1 as the default, and also into the dial number, so id "8001"
         * becomes dial number "8001".
         */
        public AddMoreDataModel convert2AddMoreDataModel() {
            AddMoreDataModel dataModel = new AddMoreDataModel();
            dataModel.setDeviceType(deviceType);
            dataModel.setDeviceId(CommonUtils2.toLongOrDefault(id,-1L));
            dataModel.setDialNumber(id);
            dataModel.setDisplayName(name);
            dataModel.setOriginDeviceType(originDeviceType);
            return dataModel;
        }

    }

    /**
     * Wraps one picked e-mail address. onActivityResult builds one per address, and
     * selectTerminalContact unwraps them again with getEmail.
     */
    public class SelectEmailModel {
        String email;

        public SelectEmailModel(String info) {
            email = info;
        }

        public String getEmail() {
            return email;
        }
    }

    /**
     * Retries the main page with the same headers as the first load. Each WebView load in this
     * class is followed by the same VdsAgent.isRightClass check and a mirrored VdsAgent.loadUrl
     * call.
     */
    private void reloadWebPage(){
        L.i(TAG, "reloadWebPage page");
        webView.loadUrl(webUrl, additionalHttpHeaders);
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;Ljava/util/Map;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadUrl((View) webView, webUrl, additionalHttpHeaders);
        }
    }

    /**
     * Reads the launching Intent, wires the toolbar, error frame and progress bar, configures the
     * WebView and its clients, registers the bridge and finally loads webUrl. The bridge must be
     * added before the load, because an added JavaScript interface only appears in pages loaded
     * afterwards.
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        webUrl = getIntent().getStringExtra(WEB_BUSINESS_URL);
        title = getIntent().getStringExtra(WEB_BUSINESS_TITLE);
        toolbarTitle = (TextView) findViewById(R.id.web_title);
        // Without a title extra, the title view keeps the layout's own visibility until setTitle,
        // a valvirex-set link or a vote page fills it.
        if (null != title) {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }

        // 菜单栏的 右边的Action
        toolbarActionImage = (ImageView) findViewById(R.id.web_action_image);
        toolbarActionText = (TextView) findViewById(R.id.web_action_text);

        toolbarShare = (TextView) findViewById(R.id.web_share);
        toolbarBack = (ImageView) findViewById(R.id.web_cancel);

        // The share button becomes visible only through setShare, which also stores shareCallback,
        // so a click runs that page function with no argument.
        toolbarShare.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                executeJsCallback(shareCallback, null);
            }
        });

        onErrorFrame = findViewById(R.id.load_error_page);
        View refresh = findViewById(R.id.reload_web_page);
        // Retry button of the error frame. The new load clears webPageLoadFailed in onPageStarted,
        // so a successful retry hides the frame again.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                reloadWebPage();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar); // 导航条加载进度
        // getDrawable without a theme is deprecated, which is what the suppression on initView
        // covers.
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));

        // web view 的 app自己的back键，如果有 goback callback就执行callback，如果没有就直接关闭webview
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                L.i(TAG, "on toolbar back pressed:"+jsGoBack);
                // A blank callback or the literal text "undefined" counts as none, and the
                // activity then simply finishes; onBackPressed applies the same rule.
                if (CommonUtils2.isNotBlank(jsGoBack) && !jsGoBack.equals("undefined")) {
                    executeJsCallback(jsGoBack, null);
                } else {
                    finish();
                }
            }
        });

        // web view 的 app自己的Action调用
        webAction = findViewById(R.id.web_action_container);
        // Clicks are ignored until setAction stores a callback, and again after clearAction sets
        // it back to null.
        webAction.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (jsAction == null) {
                    return;
                }
                L.i(TAG, "call webaction: " + jsAction);
                executeJsCallback(jsAction, null);
            }
        });

        // 获取H5页面
        webView = (WebView) findViewById(R.id.web_view);

        // The bar is hidden at 100 and shown again for any lower value, so a new load after a
        // finished one brings it back.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        webView.setWebChromeClient(chromeClient);
        if (VdsAgent.isRightClass("android/webkit/WebView", "setWebChromeClient", "(Landroid/webkit/WebChromeClient;)V",
                "android/webkit/WebView")) {
            VdsAgent.setWebChromeClient(webView, chromeClient);
        }

        // Every navigation the page makes passes through shouldOverrideUrlLoading, which always
        // returns true, so the WebView never follows a link on its own. The first chain handles
        // the custom schemes and vote pages; the second decides how the possibly rewritten url is
        // opened.
        webView.setWebViewClient(new WebViewClient() {

            // Only the String overload is overridden. The default WebResourceRequest overload
            // forwards to it on newer releases.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url!=null && url.toLowerCase().startsWith("valvirex-call://")) {
                    String deviceId = parseValueByKey(url, "deviceId=");
                    String nemoNumber = parseValueByKey(url, "nemoNumber=");
                    String confrenceNumber = parseValueByKey(url, "conferenceNumber=");
                    String password = parseValueByKey(url, "password=");
                    String livingNo = parseValueByKey(url, "livingNo=");
                    String liveId = parseValueByKey(url, "liveId=");
                    String action = parseValueByKey(url, "action=");
                    try {
                        if (!getAIDLService().isNetworkAvailable()) {
                            AlertUtil.alertNoNetwork();
                            return true;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (!nemoNumber.isEmpty()){
                        new MakeCallManager(WebBusinessActivity.this).callWithPassword(nemoNumber, password);
                    } else if (!deviceId.isEmpty()){
                        new MakeCallManager(WebBusinessActivity.this).call(deviceId);
                    } else if (!confrenceNumber.isEmpty()) {
                        new MakeCallManager(WebBusinessActivity.this).callWithPassword(confrenceNumber, password);
                    } else if (!livingNo.isEmpty()){
                        if(action.equalsIgnoreCase("start")){
                            new MakeCallManager(WebBusinessActivity.this).call(livingNo,password,liveId);
                        }else {
                            new MakeCallManager(WebBusinessActivity.this).call(livingNo, password,"");
                        }
                    }
                } else if(url!=null && url.toLowerCase().startsWith("valvirex-share://")){
                    // A valvirex-share link carries its title, description, target url and
                    // thumbnail url as URL-encoded query values, read with
                    // getParamterValueFromURL.
                    final String shareTitle = getParamterValueFromURL(url, "shareTitle");
                    final String shareDescription = getParamterValueFromURL(url, "shareDescription");
                    final String shareUrl = getParamterValueFromURL(url, "shareUrl");
                    final String shareThumbnailUrl = getParamterValueFromURL(url, "shareThumbnail");
                    L.i(TAG, "share url: "+shareUrl);
                    L.i(TAG, "share thumbnail: "+shareThumbnailUrl);
                    L.i(TAG, "share description: "+shareDescription);
                    L.i(TAG, "share title: "+shareTitle);
                    try {
                        // The thumbnail is downloaded to a ".tmp" path and renamed to the fixed
                        // thumbnail path only after a successful response, so a failed download
                        // leaves no partial file at the final path. The share dialog opens only
                        // after that rename. A non-successful response only logs, while HTTP
                        // errors and other exceptions delete the temp file, and none of these
                        // three cases opens the dialog.
                        final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE+".tmp";
                        URL thumbnailURL = new URL(shareThumbnailUrl);
                        GeneralHttpManager.getInstance().downloadFile(thumbnailURL.toString(), tmpLocalFile).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultHttpObserver<Response>(thumbnailURL.toString()) {
                            @Override
                            public void onNext(Response data, boolean inblackList) {
                                if (data.isSuccessful()){
                                    L.i(TAG,"succeed to download inpage share picture " + shareThumbnailUrl);
                                    renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                    onSelectShareWebview(shareTitle, shareDescription, shareUrl, shareThumbnailUrl, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                }else {
                                    L.i(TAG,"failed to download share inpage picture " + shareThumbnailUrl);
                                }
                            }

                            @Override
                            public void onHttpError(HttpException httpException, String errorMetaCode, boolean inblackList) {
                                super.onHttpError(httpException, errorMetaCode, inblackList);
                                deleteProfilePicture(tmpLocalFile);
                                L.i(TAG, "on exception, exception is " + httpException.toString());
                                httpException.printStackTrace();
                            }

                            @Override
                            public void onException(Throwable e) {
                                deleteProfilePicture(tmpLocalFile);
                                L.i(TAG, "on exception, exception is " + e.toString());
                                e.printStackTrace();
                            }
                        });
                    } catch(Exception e) {
                        // Reached when the thumbnail url cannot even be parsed, for example when
                        // shareThumbnail is empty. Any earlier thumbnail file is deleted and the
                        // dialog opens at once with the same file path.
                        e.printStackTrace();
                        deleteProfilePicture(WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                        onSelectShareWebview(shareTitle, shareDescription, shareUrl, shareThumbnailUrl, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                    }
                } else if(url!=null && isVotePageUrl(url)) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(url);
                    sb.append("&h=" + UrlManager.getHost());
                    sb.append("&uid=" + mDBA.getLoginUser().getId());
                    sb.append("&sk=" + RestManager.getSecurityKey());
                    sb.append("&deviceId=" + mDBA.getLoginDevice().getId());
                    sb.append("&deviceType=" + DeviceType.SOFT.getValue());

                    url = sb.toString();
                    toolbarTitle.setVisibility(View.VISIBLE);
                    if (url.contains("answer")){
                        toolbarTitle.setText(getString(R.string.answer));
                    }else if (url.contains("sign")){
                        toolbarTitle.setText(getString(R.string.action_sign));
                    }
                }
                // Detection uses the decoded url while loading uses the raw one. A url starting
                // with "valvirex-" never loads here, since isOtherSite requires an http start and
                // the in-app branch excludes that prefix.
                if (!StringUtils.isEmpty(url)) {
                    // The one-argument URLDecoder.decode uses the platform default charset and
                    // turns "+" into a space.
                    String decodeUrl = URLDecoder.decode(url);

                    if (decodeUrl.contains("http") && isOtherSite(url)) {
                        // Another site opens in the browser, away from the bridge of the app's pages.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (decodeUrl.contains("http") && !url.toLowerCase().startsWith("valvirex-")){
                        // Same-site http links load inside this WebView without the additional
                        // headers.
                        view.loadUrl(url);
                        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                                "android/webkit/WebView")) {
                            VdsAgent.loadUrl((View) view, url);
                        }
                    }else if(decodeUrl.contains("valvirex-set://config?title=")){
                        String title = "";
                        String[] urlParam = decodeUrl.split("&");
                        for(String param : urlParam){
                            if(param.contains("valvirex-set://config?title=")){
                                title = param.replace("valvirex-set://config?title=","");
                                break;
                            }
                        }
                        toolbarTitle.setText(title);
                    }

                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.i(TAG, "on load finished");
                // Skipped after a main-page error, so the error frame stays over the page.
                if (!webPageLoadFailed) {
                    onErrorFrame.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                L.i(TAG, "on receive error, error code : " + errorCode + ", " +
                        "description: " + description + " failing url: " + failingUrl);
                // Only a failure of the exact main address shows the error frame; failed
                // subresources and pages reached later leave it alone. The four-argument callback
                // is the deprecated form through which the WebView reports main-frame errors.
                if (failingUrl.equals(webUrl)) {
                    onErrorFrame.setVisibility(View.VISIBLE);
                    webPageLoadFailed = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared on every new load, so a successful retry lets onPageFinished hide the
                // error frame.
                webPageLoadFailed = false;
                L.i(TAG, "on load started");
            }

            // HTTP error statuses are only logged; they neither show the error frame nor touch
            // webPageLoadFailed.
            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    L.i(TAG, "receive http error, request: " + request.getUrl());
                    L.e(TAG,"response: "+errorResponse.getStatusCode() + " reason: "
                            + errorResponse.getReasonPhrase());
                }
            }
        });

        // JavaScript must be on for the bridge and the injected callbacks to run. DOM storage and
        // the database, stored under the app's cache directory, let the page use local storage.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // "JALROVIK" is appended straight onto the default user agent with no separating space.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "JALROVIK");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String dir = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setDatabasePath(dir);

        // Pages reach the bridge as the JS object "jalrovik". The WebView calls its methods on a
        // background thread rather than the UI thread, which is why the methods that touch views
        // switch to the main thread first.
        webView.addJavascriptInterface(new JavaScriptInterface(WebBusinessActivity.this), "jalrovik");

        // First load of the page, sent with the extra headers.
        webView.loadUrl(webUrl, additionalHttpHeaders);
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;Ljava/util/Map;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadUrl((View) webView, webUrl, additionalHttpHeaders);
        }
    }

    class JavaScriptInterface {
        private FragmentActivity mActivity;

        JavaScriptInterface(FragmentActivity c) {
            mActivity = c;
        }

        /**
         * The makeCall overloads differ only in their defaults. The two-argument form leaves video
         * unmuted, and all three forms go through the permission check in
         * makeCallWithCheckPermission.
         */
        @JavascriptInterface
        public void makeCall(String number,boolean audioMute,boolean videoMute){
            makeCallWithCheckPermission(number,audioMute,videoMute,false);
        }

        @JavascriptInterface
        public void makeCall(String number,boolean audioMute,boolean videoMute,boolean noPwd){
            makeCallWithCheckPermission(number,audioMute,videoMute,noPwd);
        }

        @JavascriptInterface
        public void makeCall(String number,boolean audioMute){
            makeCallWithCheckPermission(number, audioMute, false, false);
        }

        /**
         * Stores the title and shows it on the main thread. subscribeOn(io) only moves the
         * emission of the single value, and observeOn delivers it to the main thread either way.
         */
        @JavascriptInterface
        public void setTitle(String title) {
            L.i(TAG, "set title, title " + title);
            Observable.just(title)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {
                            WebBusinessActivity.this.title = t;
                            toolbarTitle.setText(t);
                            toolbarTitle.setVisibility(View.VISIBLE);
                        }
                    });
        }

        @JavascriptInterface
        public void setCloseCallback(String callback) {
            L.i(TAG, "set close call back, function is " + callback);
            jsGoBack = callback;
        }

        @JavascriptInterface
        public void close() {
            L.i(TAG, "close web view called");
            WebBusinessActivity.this.finish();
        }

        // type=0: text
        // type=1: image, blue
        // type=2: image, add
        @JavascriptInterface
        public void setAction(final String text, final boolean highlighted, final String callback, final int type) {
            // The callback is stored at once on the bridge thread, while the view change is posted
            // to the main thread. The text type shows the text in blue when highlighted and in
            // white otherwise; image types ignore both text and highlighted, so type 3 with any
            // text shows only the white dots image.
            L.i(TAG, "set action called, " + text + " " + highlighted + " " + callback + " type="+type);
            jsAction = callback;

            Observable.just(text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {

                            webAction.setVisibility(View.VISIBLE);
                            if (type==WEB_ACTION_TYPE_TEXT) {
                                toolbarActionImage.setVisibility(View.GONE);
                                toolbarActionText.setVisibility(View.VISIBLE);
                                toolbarActionText.setText(text);

                                if (highlighted) {
                                    toolbarActionText.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
                                } else {
                                    toolbarActionText.setTextColor(getResources().getColor(R.color.valvirex_white));
                                }

                            } else {
                                toolbarActionText.setVisibility(View.GONE);
                                toolbarActionImage.setVisibility(View.VISIBLE);
                                if (type==WEB_ACTION_TYPE_IMAGE_DOT_WHITE) {
                                    toolbarActionImage.setImageResource(R.drawable.web_page_action_more_white);
                                } else if (type==WEB_ACTION_TYPE_IMAGE_ADD) {
                                    toolbarActionImage.setImageResource(R.drawable.action_item_add);
                                } else {
                                    toolbarActionImage.setImageResource(R.drawable.web_page_action_more_blue);
                                }
                            }
                        }
                    });

        }

        /**
         * Clears the callback together with the views on the main thread; "s" is only a value that
         * triggers the subscriber.
         */
        @JavascriptInterface
        public void clearAction() {
            L.i(TAG, "clear action");
            Observable.just("s")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {
                            jsAction = null;
                            webAction.setVisibility(View.GONE);
                            toolbarActionImage.setVisibility(View.GONE);
                            toolbarActionText.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * The descriptions appear only as their count in the log. The callback is stored at once,
         * and the share button is shown on the main thread.
         */
        @JavascriptInterface
        public void setShare(String[] shareDesc, String callback) {
            L.i(TAG, " shareDesc=" + shareDesc.length + " ,callback=" + callback);

            shareCallback = callback;
            Observable.just(callback)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {
                            toolbarShare.setVisibility(View.VISIBLE);
                        }
                    });

        }

        /**
         * This single-string overload, like share below, does nothing but log.
         */
        @JavascriptInterface
        public void setShare(String sharData) {
            L.i(TAG, "custom app, ban share option");
        }

        @JavascriptInterface
        public void share(String url, String title, String image, String description, int type) {
                L.i(TAG, "share called, url=" + url + ", title="
                        + title + ", image=" + image + ", desc=" + description + ", destination" + type);
        }

        /**
         * Shares the message by SMS with an empty recipient.
         */
        @JavascriptInterface
        public void shareToSMS(String message) {
            L.i(TAG, "share to sms, content: " + message);

            ShareHelper.shareBySms(WebBusinessActivity.this, "", message);
        }

        /**
         * The text is copied at once on the bridge thread; only the toast with message is posted
         * to the main thread.
         */
        @JavascriptInterface
        public void shareToClipboard(String text, final String message) {
            L.i(TAG, "share to clipboard, content: " + text);

            ShareHelper.copyToClipboard(WebBusinessActivity.this, text);

            Observable.just(text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {
                            AlertUtil.toastText(message);
                        }
                    });
        }

        /**
         * Without an image, the share uses the default drawable. With one, the image is preloaded
         * through ImageLoader with a Glide RequestListener. On success the bitmap is saved to a
         * ".tmp" file, renamed to the fixed thumbnail path and shared with it; on failure the temp
         * file is deleted and the default drawable is used. Returning false in both listener
         * methods lets Glide carry on with its usual target handling. The false flag marks this as
         * not a moments share, while shareToMoments passes true.
         */
        @JavascriptInterface
        public void shareToWeChat(final String url, final String title, final String description, final String imageUrl) {
            L.i(TAG, "share to we chat, url: "+url+", titlej:"+ title+", desc:"+description+", "+ imageUrl);

            if (CommonUtils2.isBlank(imageUrl)) {
                L.i(TAG, "no image ,use default");
                ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, false, url, title, description);
            } else {
                try {
                    final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE+".tmp";
                    ImageLoader.getInstance().preloadBitmap(imageUrl, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            L.i(TAG, "load image file failure:" + e.getMessage());
                            deleteProfilePicture(tmpLocalFile);
                            ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, false, url, title, description);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            L.i(TAG, "load image file success !!!");
                            BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                            renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                            ShareHelper.shareToWeChatWithThumbnail(WebBusinessActivity.this, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, false, url, title, description);
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the preload falls back to sharing with
                    // the default drawable.
                    L.e(TAG, "catch exception, share to wechat by default image");
                    ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, false, url, title, description);
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void shareToEmail(String title, String content) {
            L.i(TAG, "share to email, title: "+title+", content: " + content);
            ShareHelper.shareByEmail(WebBusinessActivity.this, "", title, content);
        }

        /**
         * Same flow as shareToWeChat, with the moments flag set to true on every path.
         */
        @JavascriptInterface
        public void shareToMoments(final String url, final String title, final String description, final String imageUrl) {

            if (CommonUtils2.isBlank(imageUrl)) {
                L.i(TAG, "no image ,use default");
                ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, description);
            } else {
                try {
                    final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE+".tmp";
                    ImageLoader.getInstance().preloadBitmap(imageUrl, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            L.i(TAG, "load image file failure:" + e.getMessage());
                            deleteProfilePicture(tmpLocalFile);
                            ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, description);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            L.i(TAG, "load image file success !!!");
                            BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                            renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                            ShareHelper.shareToWeChatWithThumbnail(WebBusinessActivity.this, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, true, url, title, description);
                            return false;
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, "catch exception, share to wechat by default image");
                    ShareHelper.shareToWeChat(WebBusinessActivity.this, R.drawable.ic_weixin_share, true, url, title, description);
                    e.printStackTrace();
                }
            }
        }

        /**
         * Without an image, or when loading it fails, both image arguments of shareToWeibo are
         * null. After a successful load, the saved thumbnail file is passed for both.
         */
        @JavascriptInterface
        public void shareToWeibo(final String url, final String title, final String description, final String imageUrl) {

            if (CommonUtils2.isBlank(imageUrl)) {
                L.i(TAG, "no image ,use default");
                ShareHelper.shareToWeibo(WebBusinessActivity.this, title, description, url, null, null);
            } else {
                try{
                    final String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE+".tmp";
                    ImageLoader.getInstance().preloadBitmap(imageUrl, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            L.i(TAG, "load image file failure:" + e.getMessage());
                            deleteProfilePicture(tmpLocalFile);
                            ShareHelper.shareToWeibo(WebBusinessActivity.this, title, description, url, null, null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            L.i(TAG, "load image file success !!!");
                            BitmapUtil.saveToFile(resource, new File(tmpLocalFile));
                            renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                            ShareHelper.shareToWeibo(WebBusinessActivity.this, title, description, url, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                            return false;
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    L.e(TAG, "catch exception, share to wei bo by default image");
                    ShareHelper.shareToWeibo(WebBusinessActivity.this, title, description, url, null, null);
                }
            }
        }

        @JavascriptInterface
        public void redirect(String url, String title, boolean isAbsolute) {
            L.i(TAG, "redirect url is " + url);
            L.i(TAG, "redirect h5 page, url=" + url + ", title=" + title + ", is absolute: "+isAbsolute);
            if (!isAbsolute) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }
            L.i(TAG, "redirect url:" + url);

            if(url.contains("live/v")){
                Intent intent = new Intent(mActivity, WebPageActivity.class);
                intent.putExtra("webpageactivity.key.url", url);
                intent.putExtra("enable_hardware_accelerated", true);
                intent.putExtra("append_additional", false);
                WebBusinessActivity.this.startActivity(intent);
            }else {
                Intent intent = new Intent(mActivity, WebBusinessActivity.class);
                intent.putExtra(WEB_BUSINESS_URL, url);
                intent.putExtra(WEB_BUSINESS_TITLE, title);
                WebBusinessActivity.this.startActivity(intent);
            }
        }

        /**
         * Serializes the profile on every call, so a page that asks again after the service
         * connects gets the filled values.
         */
        @JavascriptInterface
        public String getUserProfile() {
            L.i(TAG, "get user profile called, profile: "+JsonUtils.toJson(me));
            return JsonUtils.toJson(me);
        }

        @JavascriptInterface
        public void webLog(String tag, String message) {
            L.i(TAG, "web log called, message="+message);
            L.i(tag, message);
        }

        /**
         * Returns the cache rather than a fresh service read; the cache is refreshed only in
         * onViewAndServiceReady and updateRecentCall.
         */
        @JavascriptInterface
        public String getRecentCall() {
            L.i(TAG, "js getRecentCall called");
            String json = getRecentCallJson();
            L.i(TAG, "js getRecentCall end, json= " + json);
            return json;
        }

        /**
         * Each name is added to h5Callbacks and none is ever removed, so a registration lasts for
         * the life of this activity.
         */
        @JavascriptInterface
        public void setMessageCallback(String[] callbacks) {
            StringBuffer sb = new StringBuffer();
            sb.append("js setMessageCallback called, callbacks=");
            for(int i=0; i<callbacks.length; i++) {
                sb.append(callbacks[i]+",");
                h5Callbacks.add(callbacks[i]);
            }
            L.i(TAG, sb.toString());
        }

        /**
         * Unlike redirect, this always opens a WebBusinessActivity and finishes this one, so the
         * new page replaces the current one on the back stack.
         */
        @JavascriptInterface
        public void forward(String url, String title, boolean isAbsolute) {
            L.i(TAG, "forward url is " + url + "isAbsolute: " + isAbsolute);
            if (!isAbsolute) {
                url = H5PageManager.getInstance().getH5PageUrlHeader() + url;
            }

            Intent intent = new Intent(mActivity, WebBusinessActivity.class);
            intent.putExtra(WEB_BUSINESS_URL, url);
            intent.putExtra(WEB_BUSINESS_TITLE, title);
            WebBusinessActivity.this.startActivity(intent);
            WebBusinessActivity.this.finish();
        }

        /**
         * Lets the page open the enterprise contact picker; the result comes back to callback.
         */
        @JavascriptInterface
        public void selectContact(String callback) {
            L.i(TAG, "select contact, callback=" + callback);
            WebBusinessActivity.this.selectContact(callback);
        }

        /**
         * Lets the page open the terminal picker with preselection JSON and a title passed as the
         * picker's "title" extra.
         */
        @JavascriptInterface
        public void openTerminalSelect(String json,String callback,String title){
            L.i(TAG, "select contact, json data: "+json+" , callback: " + callback+" title: "+title);
            WebBusinessActivity.this.selectTerminalContact(json,callback,title);
        }

        /**
         * Clears shareCallback and hides the share button on the main thread.
         */
        @JavascriptInterface
        public void clearShare() {
            L.i(TAG, "clear share");

            Observable.just("s")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String t) throws Exception {
                            shareCallback = null;
                            toolbarShare.setVisibility(View.GONE);
                        }
                    });
        }

        /**
         * Same call handling as the valvirex-call branch of shouldOverrideUrlLoading, for a page
         * that calls the bridge instead of following a link. With no network it alerts and returns
         * without calling.
         */
        @JavascriptInterface
        public void valvirexCall(String url) {
            L.i(TAG, "valvirex call, url: " + url);
            String deviceId = parseValueByKey(url, "deviceId=");
            String nemoNumber = parseValueByKey(url, "nemoNumber=");
            String confrenceNumber = parseValueByKey(url, "conferenceNumber=");
            String password = parseValueByKey(url, "password=");
            String livingNo = parseValueByKey(url, "livingNo=");
            String liveId = parseValueByKey(url, "liveId=");
            String action = parseValueByKey(url, "action=");
            try {
                if (!getAIDLService().isNetworkAvailable()) {
                    AlertUtil.alertNoNetwork();
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (!nemoNumber.isEmpty()){
                new MakeCallManager(WebBusinessActivity.this).callWithPassword(nemoNumber, password);
            } else if (!deviceId.isEmpty()){
                new MakeCallManager(WebBusinessActivity.this).call(deviceId);
            } else if (!confrenceNumber.isEmpty()) {
                new MakeCallManager(WebBusinessActivity.this).callWithPassword(confrenceNumber, password);
            } else if (!livingNo.isEmpty()){
                if(action.equalsIgnoreCase("start")){
                    new MakeCallManager(WebBusinessActivity.this).call(livingNo,password,liveId);
                }else {
                    new MakeCallManager(WebBusinessActivity.this).call(livingNo, password,"");
                }
            }
        }

    }

    private boolean isVotePageUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if (scheme == null || host == null || path == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (!host.equals("service.example") && !host.endsWith(".service.example")) {
            return false;
        }
        return path.startsWith("/vote") || path.startsWith("/pre/vote");
    }

    /**
     * Whether a link leads to a web site other than the opened page's, the app's server and its
     * vote pages.
     */
    private boolean isOtherSite(String link) {
        String host = Uri.parse(link).getHost();
        return link.toLowerCase().startsWith("http") && !isVotePageUrl(link) && !(host != null
                && (host.equalsIgnoreCase(Uri.parse(webUrl).getHost()) || host.equalsIgnoreCase(UrlManager.getHost())));
    }

    private String parseValueByKey(String url, String key) {
        if (url == null) {
            return "";
        }
        if (url.indexOf(key) > 0) {
            String[] parts = url.split(key);
            if (parts.length > 1) {
                String[] paraValues = parts[1].split("&");
                return paraValues[0];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Builds a "Javascript:" URL that calls callback with no argument, or with param serialized by
     * JsonUtils.toJson, and runs it by loading it into the WebView. "%" is replaced with "%25"
     * because the WebView URL-decodes the text of a javascript URL before running it, so a literal
     * "%" in param decodes back to itself.
     */
    private void executeJsCallback(String callback, String param) {
        if (param!=null) {
            String cmd = "Javascript:"+callback+"("+JsonUtils.toJson(param).replace("%", "%25")+")";
            webView.loadUrl(cmd);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) webView, cmd);
            }
        } else {
            String cmd = "Javascript:"+callback+"()";
            webView.loadUrl(cmd);
            if (VdsAgent.isRightClass("android/webkit/WebView", "loadUrl", "(Ljava/lang/String;)V",
                    "android/webkit/WebView")) {
                VdsAgent.loadUrl((View) webView, cmd);
            }
        }
    }

    //function messageHandler(data) {
    //    param: data: {
    //        name: callback name,
    //        data: callback data
    //    }
    //}
    private void callJsCallback(String callback, Object data) {
        L.i(TAG, "executeJsCallback=" +callback+ ", param=" + data);
        if (webView==null) {
            L.e(TAG, "receive event but web view is null ?");
            return;
        }
        // The event is wrapped as a map with "name" and "data" and serialized here.
        // executeJsCallback then serializes that text once more as messageHandler's single
        // argument. A recent-call update produces name "recentCallUpdate" with the record list as
        // data.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", callback);
        map.put("data", data);
        String message = JsonUtils.toJson(map);

        L.i(TAG, "ready to exceute callJsCallback , message="+message);
        executeJsCallback("messageHandler", message);
    }

    /**
     * Moves a downloaded ".tmp" file to its final path; nothing happens when the source file does
     * not exist.
     */
    private void renameProfilePicture(String localPath, String destPath) {
        File file1 = new File(localPath);
        if (file1.exists()) {
            File file2 = new File(destPath);
            file1.renameTo(file2);
        }
    }

    /**
     * Deletes the file only when it exists; called for both the temporary and the final thumbnail
     * paths.
     */
    private void deleteProfilePicture(String localPath) {
        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }
    }

    private String getParamterValueFromURL(String url, String url_param_name) {
        String paris[];
        String result = "";
        if (url.contains("?")) {
            String paras = url.substring(url.indexOf("?") + 1);
            paris = paras.split("&");
            if (paris != null) {
                for (int i = 0; i < paris.length; i++) {
                    if (paris[i].contains(url_param_name)) {
                        String encodedString = paris[i].substring(url_param_name.length() + "=".length());
                        result = CommonUtils2.urlDecode(encodedString, "");
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Shows the share-target dialog. Weibo gets the thumbnail url and file; every other target
     * goes to the WeChat share with the thumbnail file, marked as a moments share only for
     * WEIXIN_CIRCLE. After sharing, the target's enum name and the shared url are stored and
     * reported.
     */
    private void onSelectShareWebview(final String shareTitle, final String shareDescription, final String shareUri, final String shareThumbnailURL, final String shareThumbnailFile) {
            ShareWebViewSelectDialog.newInstance(getSupportFragmentManager(), new ShareWebViewSelectDialog.InputCallback() {
                @Override
                public void onCallback(ShareWebViewSelectDialog.ShareType shareType) {
                    boolean isWeixinCircle = shareType == ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE;
                    if(shareType == ShareWebViewSelectDialog.ShareType.SINA_WEIBO){
                        ShareHelper.shareToWeibo(WebBusinessActivity.this, shareTitle, shareDescription, shareUri, shareThumbnailURL, shareThumbnailFile);
                    }else {
                        ShareHelper.shareToWeChatWithThumbnail(WebBusinessActivity.this, R.drawable.ic_weixin_share, shareThumbnailFile, isWeixinCircle, shareUri, shareTitle, shareDescription);
                    }
                    shareTypeString = shareType.name();
                    shareUriString = shareUri;
                    sendShareEvent();
                }
            });
    }

    /**
     * Reports the last chosen share target and url to the service. Nothing is reported when
     * getAIDLService returns null, and a RemoteException is only printed.
     */
    private void sendShareEvent(){
        IServiceAIDL service = getAIDLService();
        if (service != null){
            try {
                service.reportShareEvent(shareTypeString, shareUriString);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * System back follows the same rule as the toolbar back button: a usable jsGoBack is handed to
     * the page, and otherwise the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (CommonUtils2.isNotBlank(jsGoBack) && !jsGoBack.equals("undefined")) {
            L.i(TAG, "h5 page do this back action, " + jsGoBack);
            executeJsCallback(jsGoBack, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles results from both pickers. Returned contacts become SelectContactModel objects and
     * addresses become SelectEmailModel objects, and the combined DataModel JSON goes to the
     * stored callback. Canceled results are ignored, and the callback stays set for the next pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CONTACT_CODE && resultCode == RESULT_OK) {
            L.i(TAG, "on select contact ok");
            ArrayList<AddMoreDataModel> resultList = data.getParcelableArrayListExtra("selected_contact_result");
            ArrayList<String> mailList = data.getStringArrayListExtra("select_mail_contact");
            ArrayList<SelectContactModel> selectedList = new ArrayList<SelectContactModel>();
            ArrayList<SelectEmailModel> selectedListMail = new ArrayList<SelectEmailModel>();

            for (AddMoreDataModel model : resultList) {
                selectedList.add(new SelectContactModel(model));
            }
            for (String info : mailList) {
                selectedListMail.add(new SelectEmailModel(info));
            }
            DataModel model = new DataModel();
            model.setMail(selectedListMail);
            model.setUser(selectedList);
            L.i(TAG, "select contact result: " + JsonUtils.toJson(model));
            if (null != selectContactCallback) {
                executeJsCallback(selectContactCallback, JsonUtils.toJson(model));
            }
        }
    }

    /**
     * Tells the user the camera is disabled; shown when the permission request is refused.
     */
    private void showNoPermissionHint(){
        NemoAlertDialog.newInstance(getSupportFragmentManager(),getResources().getString(R.string.camera_disabled), R.string.dialog_alert_Known);
    }

    /**
     * Switches to the UI thread because the bridge invokes this from its background thread. Camera
     * and audio are requested together, and RxPermissions emits a single true only when both are
     * granted. Only then is the call started with the requested mute settings; otherwise the hint
     * dialog is shown.
     */
    private void makeCallWithCheckPermission(final String number, final boolean audioMute, final boolean videoMute, final boolean noPassword){
        WebBusinessActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RxPermissions(WebBusinessActivity.this).request(android.Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Boolean permissionOk = (Boolean) o;
                        if (permissionOk) {
                            L.i(TAG, "make call, number is " + number + " , audio mute:" + audioMute+",video mute:"+videoMute+",noPwd:"+noPassword);
                            new MakeCallManager(WebBusinessActivity.this).callWithSettings(number, audioMute, videoMute);
                        }else {
                            showNoPermissionHint();
                        }
                    }
                });
            }
        });
    }
}
