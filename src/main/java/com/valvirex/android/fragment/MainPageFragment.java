/*
 * Hosts a WebView that loads the main H5 page URL from H5PageManager, sends custom request headers
 * built from device data, and exposes a JavaScript bridge that lets the page open other screens,
 * start calls, read the user profile and recent calls, and register callback names. When the
 * service connection arrives, user info and call records are copied from the service proxy into
 * fields that the bridge later serializes. Service messages reach a SafeHandler through the
 * messenger: websocket and network state toggle the no-network tip, and call-record and
 * customization changes are pushed into the page by callJsCallback. Pushes happen only for names
 * the page has registered through setMessageCallback, so h5Callbacks is state shared between the
 * bridge thread and the main thread.
 */
package com.valvirex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.utils.DeviceInfo;
import android.utils.SafeHandler;
import android.utils.VersionUtil;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.rest.model.WebRecentCallModel;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * use for access main web page.
 */
public class MainPageFragment extends BaseFragment implements H5PageManager.OnH5PageUpDateListener {
    private static final String TAG = "MainPageFragment";
    private String mainPageUrl = "http://devcdn.example/noa/home.html?1323324";
    private  String tmpHtml = "file:///android_asset/native/home.html";
    private WebView mWebContent;
    private IServiceAIDL mProxy;
    private RelativeLayout mNoNetworkTipView;
    /**
     * Filled by setAdditionalHttpHeaders before initWebPage runs, then sent with every main-page
     * load from initWebPage, onUpdate and reloadWebPage.
     */
    private Map<String,String> additionalHttpHeaders = new HashMap<>();


    private LinearLayout layNoviceGuidance;

    /**
     * Starts as an empty object and is filled in onServiceConnected, so getUserProfile returns the
     * unfilled object if the page asks before the service connects.
     */
    private UserInfoOFWebPage webMe = new UserInfoOFWebPage();
    /**
     * Rebuilt from scratch by each getRecentCallRecord call; getRecentCall serializes whatever it
     * holds at that moment.
     */
    private ArrayList<WebRecentCallModel> recentCallJson = new ArrayList<>();

    /**
     * Stays null until onServiceConnected, and also when the service has no room; hostMeeting
     * checks for null before using it.
     */
    private CloudMeetingRoom cmr;
    /**
     * Reset in onPageStarted and set only by a main-page load error, so onPageFinished can leave
     * the error frame visible after a failed load.
     */
    private boolean webPageLoadFailed = false;
    private View onErrorFrame;
    private  ProgressBar progressBar;
    /**
     * Synchronized because bridge methods such as setMessageCallback run on the WebView's own
     * bridge thread, while the handler reads the set on the main thread.
     */
    private Set<String> h5Callbacks = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Empty until onServiceConnected; replaced again by updateCustomState with the contents of the
     * shared preferences.
     */
    private  Map<String, Object> mUICustiomizations = Collections.emptyMap();


    public MainPageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_layout_main_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebContent = (WebView)view.findViewById(R.id.main_page_web_content);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_bg));
        mNoNetworkTipView = (RelativeLayout)view.findViewById(R.id.tip_no_network);
        onErrorFrame  = view.findViewById(R.id.load_error_page);
        View reloadView = view.findViewById(R.id.reload_web_page);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadWebPage();
            }
        });
        // Headers must be built before initWebPage, because initWebPage starts the first load with
        // them.
        initNoviceGuidance(view);
        setAdditionalHttpHeaders();
        initWebPage();
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new handler that reaches this fragment through SafeHandler's
        // reference, not a direct strong field.
        return new Messenger(new MainPageHandler(this));
    }

    private static final class MainPageHandler extends SafeHandler<MainPageFragment> {

        private MainPageHandler(MainPageFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(MainPageFragment owner, Message msg) {
            // Message codes not listed here are ignored.
            switch (msg.what) {
                case Msg.Push.WS_ACTIVE:
                    owner.handleWebsocketStateChanged(true);
                    break;
                case Msg.Push.WS_INACTIVE:
                   owner.handleWebsocketStateChanged(false);
                    break;
                case Msg.Network.NW_CHANGED:
                    // Assumes msg.obj is a NetworkState; an inactive network only shows the tip,
                    // and hiding it waits for a later WS_ACTIVE message.
                    if(!((NetworkState)msg.obj).isActive()){
                        owner.handleWebsocketStateChanged(false);
                    }
                    break;
                case Msg.Business.BS_CALL_RECORD_CHANGED:
                    owner.updateRecentCall();
                    break;
                case Msg.Business.BS_UPDATE_UICUSTOM_DATA:
                    owner.updateCustomState();
                    break;
            }
        }
    }

    private void handleWebsocketStateChanged(boolean connected) {
        // The view can still be null if a message or the service connection arrives before
        // onViewCreated.
        if (mNoNetworkTipView != null) {
            mNoNetworkTipView.setVisibility(connected?View.GONE:View.VISIBLE);
        }
    }

    private void initNoviceGuidance(View view) {
        final DevicePreference pref = new DevicePreference(getActivity());
        if (view == null || pref == null) {
            return;
        }
        // The guidance flag stays true until the user taps the popup, so the popup appears on
        // every view creation until then.
        layNoviceGuidance = (LinearLayout) view.findViewById(R.id.layout_novice_guidance);
        boolean isNoviceGuidance = pref.isNoviceGuidance();
        if (isNoviceGuidance) {
            popWindow(pref);
        }
    }

    public void popWindow( final DevicePreference pref ) {
        // Shows a full-screen guidance popup sized from the display metrics; it is skipped while
        // the activity is finishing.
        if (this.getActivity().isFinishing()) {
            return;
        }
        final PopupWindow popup = new PopupWindow( this.getActivity() );
        View view = LayoutInflater.from(this.getActivity()).inflate(
                R.layout.pop_main, null);
        popup.setBackgroundDrawable(null);
        popup.setContentView(view);
        popup.setFocusable(true);
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        DecimalFormat df = new DecimalFormat("0");
        String w = df.format(width);
        String h = df.format(height);
        // Formatting with pattern "0" and parsing back gives the same integer, e.g. 1080 becomes
        // "1080" and then 1080 again.
        int width_pop = Integer.parseInt(w);
        int height_pop = Integer.parseInt(h);
        popup.setWidth(width_pop);
        popup.setHeight(height_pop);
        // The anchor is looked up in the activity's view hierarchy; showAtLocation only needs its
        // window, and Gravity.CENTER with zero offsets centers the popup on screen.
        View parent = this.getActivity().findViewById(R.id.layout_novice_guidance);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before dismissing, so the next initNoviceGuidance finds it
                // false and shows nothing.
                pref.setNoviceGuidance(false);
                popup.dismiss();
            }
        });

    }

    @Override
    protected void onServiceConnected(IServiceAIDL proxy) {
        L.i(TAG, "onServiceConnected called");
        super.onServiceConnected(proxy);
        mProxy = proxy;
        try {
            // The customization map is serialized to JSON and handed to webMe, so getUserProfile
            // delivers it to the page.
            mUICustiomizations= (Map<String, Object>) CustomizationPreference.getInstance().getAllSettings();

            String uicustomizationData = JsonUtils.toJson(mUICustiomizations);
            cmr = mProxy.getCmr();
            // With a room, its meeting number, id and display name go into webMe; without one, a
            // null meeting number is passed.
            if (cmr != null) {
                webMe.copyFromLoginResponse(mProxy.getLoginResponse(), cmr.getMeetingNumber(),
                        VersionUtil.getVersionName(getActivity()),uicustomizationData);
                webMe.setCmrId(cmr.getId());
                webMe.setCmrName(cmr.getDisplayName());
            } else {
                webMe.copyFromLoginResponse(mProxy.getLoginResponse(), null,
                        VersionUtil.getVersionName(getActivity()),uicustomizationData);
            }
            // The list is filled here so getRecentCall has data; updateRecentCall then pushes it
            // only if the page has already registered recentCallUpdate, fetching the records again
            // in that case.
            getRecentCallRecord();
            updateRecentCall();
            NetworkState networkState = proxy.getNetworkState();
            // A missing or unknown network state is treated as offline, so the no-network tip is
            // shown.
            if (networkState == null||networkState.getType()== NetworkState.NetworkType.UN_KNOWN) {
                handleWebsocketStateChanged(false);
            }

        } catch (Exception e) {
            // Any failure, including a RemoteException from the proxy, is only printed, and webMe
            // can be left partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onUpdate() {
        L.i(TAG,"h5 page update, load page url: "+H5PageManager.getInstance().getMainPageUrl());
        mWebContent.loadUrl(H5PageManager.getInstance().getMainPageUrl(),additionalHttpHeaders);
    }

    /**
     * Methods marked JavascriptInterface are callable from page scripts and run on the WebView's
     * bridge thread, not the main thread.
     */
    class JavaScriptCallback{
        @JavascriptInterface
        public void redirect(String url,String title,boolean isAbsolute){
            L.i(TAG,"js redirect called, url="+url+", title="+title+", isAbsolute="+isAbsolute);
            if(isAbsolute == false){
                url = H5PageManager.getInstance().getH5PageUrlHeader()+url;
            }
            L.i(TAG,"js redirect url="+url);
            Intent intent = new Intent(getActivity(), WebBusinessActivity.class);
            intent.putExtra("web_business_url", url);
            intent.putExtra("web_business_title", title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void makeCall(final String number){
           L.i(TAG,"js makeCall called, number="+number);
            // The number is emitted on an io thread and observed on the main thread, so
            // MakeCallManager is created and called on the main thread.
            Observable.just(number).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            new MakeCallManager(getActivity()).call((String) o);
                        }
                    });
        }
        @JavascriptInterface
        public void makeCall(final String confNumber , final boolean audioMute,final boolean videoMute){
            L.i(TAG,"js makeCall called, confNumber="+confNumber+" , videoMute="+videoMute+", audioMute="+audioMute);
            Observable.just(confNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            new MakeCallManager(getActivity()).callWithSettings((String) o ,videoMute,audioMute);
                        }
                    });
        }

        @JavascriptInterface
        public void makeCall(String number,boolean audioMute,boolean videoMute , boolean noPwd){
            L.i(TAG,"js makeCall called, number="+number+" , audioMute="+audioMute+", videoMute="+videoMute+", noPwd="+noPwd);
            // Unlike the other two overloads, this one calls MakeCallManager directly on the
            // bridge thread, without switching threads.
            new MakeCallManager(getActivity()).callWithSettings(number,audioMute,videoMute ,noPwd);
        }
        @JavascriptInterface
        public String getUserProfile(){
            L.i(TAG,"js getUserProfile called");
            // Returns the current state of webMe as JSON on every call; nothing is cached between
            // calls.
            String josnMe = JsonUtils.toJson(webMe);
            L.i(TAG,"js getUserProfile end, json= "+josnMe);
            return josnMe;
        }

        @JavascriptInterface
        public void hostMeeting(){
            L.i(TAG,"js hostMeeting called");
            // Opens the cloud-conference URL for the room id in WebPageActivity with the
            // hardware-acceleration extra; without a room it only logs an error.
            if(cmr != null){
                String cmrId = cmr.getId();
                String cmrLink = UrlManager.getInstance().getCloudConfUrl(cmrId);
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("webpageactivity.key.url", cmrLink);
                intent.putExtra("enable_hardware_accelerated", true);
                startActivity(intent);
            }else{
                L.e(TAG,"can not get cmr");
            }
        }

        @JavascriptInterface
        public String getRecentCall(){
            L.i(TAG,"js getRecentCall called");
            // Returns the list cached by the last getRecentCallRecord run, not a fresh fetch from
            // the service.
            String json = getRecentCallJson();
            L.i(TAG,"js getRecentCall end, json= "+json);
            return json;
        }

        @JavascriptInterface
        public void webLog(String tag , String log){
            L.i(TAG,"js webLog called, tag="+tag+", message="+log);
        }

        /**
         * Names accumulate across calls; duplicates collapse in the set, and nothing in this class
         * removes them.
         */
        @JavascriptInterface public void setMessageCallback(String[] callbacks){
            StringBuffer log = new StringBuffer();
            log.append("js setMessageCallback called, callbacks=");
            for(int i=0;i<callbacks.length;i++){
                log.append(callbacks[i]+",");
                h5Callbacks.add(callbacks[i]);
            }
            L.i(TAG,log.toString());
        }
    }

    /**
     * Requires mProxy to be set by onServiceConnected; the service's list is reversed in place
     * before conversion, and a null list leaves recentCallJson empty.
     */
    public void getRecentCallRecord(){
        try {
            List<CallRecord> records = mProxy.getCallRecord();
            L.i(TAG, "getRecentCallRecord:records:" + records );
            // Clearing before conversion means a RemoteException leaves an empty list rather than
            // stale records.
            recentCallJson.clear();
            if(records != null) {
                Collections.reverse(records);
                for (CallRecord callRecord : records) {
                    WebRecentCallModel web = new WebRecentCallModel();
                    web.copyFromCallRecord(callRecord);
                    recentCallJson.add(web);
                }
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }


    /**
     * Runs after every page finish and on customization-change messages; it reads the
     * "customizationstate" preferences file and pushes them as the configCustom message.
     */
    private  void updateCustomState(){
        L.i(TAG,"updateCustomState called");
        if (h5Callbacks.contains("configCustom")) {
            // getActivity can be null while the fragment is detached, and then no push happens and
            // the old map is logged.
            if(getActivity() != null){
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("customizationstate", Activity.MODE_PRIVATE);
                if(sharedPreferences != null) {
                    mUICustiomizations = (Map<String, Object>) sharedPreferences.getAll();
                    callJsCallback("configCustom", mUICustiomizations);
                }
            }
            L.i(TAG, "updateCustomState: uiCustomData:" + mUICustiomizations );
        } else {
            L.i(TAG,"do nothing because no configCustom callback");
        }
    }

    public void updateRecentCall(){
        L.i(TAG,"updateRecentCall called");
        // The records are fetched again so the pushed list matches the service at this moment.
        if (h5Callbacks != null&&h5Callbacks.contains("recentCallUpdate")) {
            getRecentCallRecord();
            L.i(TAG,"getRecentCallRecord:recentCallJson:" + recentCallJson);
            callJsCallback("recentCallUpdate", recentCallJson);
        } else {
            L.i(TAG,"do nothing because no recentCallUpdate callback");
        }
    }

    public void notifyScheduleChanged(String scheduleId){
        // Only logs the id; nothing is sent to the page.
        L.i(TAG,"send schedule message, id: "+scheduleId);
    }


    private  String getRecentCallJson(){
        return JsonUtils.toJson(recentCallJson);
    }

    private void setAdditionalHttpHeaders(){
        // The n-ua value is a query-string style list of key=value pairs, e.g.
        // "PL=ANDROID&AV=12&DR=4145&RL=1080*1920&MF=...&MO=...&OS=...&API=...&LCLO=...&LCLA=...",
        // with the location read from the location manager at build time.
        DeviceInfo.DeviceData dInfo = DeviceInfo.getInfo();

        StringBuffer nua = new StringBuffer().append("PL=ANDROID")
                .append("&AV="+ VersionUtil.getVersionCode(getActivity())).append("&DR=4145")
                .append("&RL="+dInfo.getWidth2() +"*"+ dInfo.getHeight2()).append("&MF="+dInfo.getManufacturer()).append("&MO="+dInfo.getModel())
                .append("&OS="+dInfo.getRelease()).append("&API="+dInfo.getSdkInt())
                .append("&LCLO="+ BaiduLocationManager.instance().getBdLocation().getLongitude())
                .append("&LCLA="+ BaiduLocationManager.instance().getBdLocation().getLatitude());

        additionalHttpHeaders.put("n-ua",nua.toString());
        // Turns the default locale into a language tag form, e.g. "en_US" becomes "en-US".
        additionalHttpHeaders.put("Accept-Language", Locale.getDefault().toString().replace("_", "-"));
    }


    private void initWebPage(){
        WebSettings settings = mWebContent.getSettings();
        // JavaScript must be on for the page scripts and the bridge registered below.
        settings.setJavaScriptEnabled(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Shows a page alert as a non-cancelable dialog; returning true tells the WebView the app
        // handles it, and the page's alert call waits until OK calls result.confirm.
        final WebChromeClient alertClient = new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("javaScript dialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        // The installed client delegates alerts to alertClient and drives the progress bar itself.
        mWebContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return alertClient.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; below that it is shown again if hidden, e.g. a reload
                // starting at 10 makes a hidden bar visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    //web loading ....
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the H5 URL header stay in this WebView (false lets it load them);
                // any other URL, including null, opens in WebBusinessActivity.
                if (url != null && url.startsWith(H5PageManager.getInstance().getH5PageUrlHeader())) {
                    return false;
                }
                Intent intent = new Intent(getActivity(), WebBusinessActivity.class);
                intent.putExtra("web_business_url", url);
                startActivity(intent);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                L.i(TAG,"on receive error, url="+failingUrl);
                // Only a failure of the main page URL shows the error frame; errors for other
                // resources are just logged.
                if(failingUrl.equals(H5PageManager.getInstance().getMainPageUrl())){
                    onErrorFrame.setVisibility(View.VISIBLE);
                    webPageLoadFailed = true;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // getStatusCode exists only from Lollipop on, so older devices skip the log.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    L.i(TAG,"error code is "+ errorResponse.getStatusCode());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clearing the flag here lets a reload after a failure hide the error frame once
                // it finishes.
                webPageLoadFailed = false;
                L.i(TAG,"on load started");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.i(TAG,"on load finished");
                // A failed load keeps the error frame and its reload button visible.
                if(!webPageLoadFailed){
                    onErrorFrame.setVisibility(View.GONE);
                }
                // Pushes customization after each finished load, since a freshly loaded page can
                // have registered configCustom.
                updateCustomState();
            }
        });
        // Must be registered before loadUrl so page scripts can reach the bridge during the first
        // load.
        mWebContent.addJavascriptInterface(new JavaScriptCallback(),"jalrovik");
        L.i(TAG,"h5 page update, load page url: "+H5PageManager.getInstance().getMainPageUrl());
        mWebContent.loadUrl(H5PageManager.getInstance().getMainPageUrl(),additionalHttpHeaders);
    }

    private void reloadWebPage(){
        L.i(TAG,"reloadWebPage page");
        mWebContent.loadUrl(H5PageManager.getInstance().getMainPageUrl(),additionalHttpHeaders);
    }
    // Passes {name, data} as a JSON string to the page's messageHandler function.
    private void callJsCallback(String updateKey, Object param){
        L.i(TAG,"callJsCallback="+updateKey+", param="+param);
        // Service messages can arrive before onViewCreated has set the WebView.
        if(mWebContent==null){
            L.e(TAG,"receive event but web view is null ?");
            return;
        }
        final Map<String, Object> message = new HashMap<>();
        message.put("name", updateKey);
        message.put("data", param);
        String messageStr = JsonUtils.toJson(message);
        L.i(TAG,"ready to exceute callJsCallback , message="+messageStr);
        // escape for the single-quoted JavaScript string literal, and for the javascript: URL's
        // percent decoding
        String escaped = messageStr.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
        // The javascript URL runs in the currently loaded page and calls its messageHandler
        // function; e.g. data "O'Neil 100%" is sent as "O\'Neil 100%25", percent decoding restores
        // "100%", and the JS literal turns \' back into '.
        mWebContent.loadUrl("Javascript:messageHandler('"+escaped+"')");
    }



}
