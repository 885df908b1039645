/*
 * Bridges JavaScript running in a WebView to the host activity. Page script calls the
 * @JavascriptInterface methods, which log their input and then update the toolbar views, place
 * calls through MakeCallManager, share through ShareHelper, or open other activities. Bridge calls
 * arrive on a background thread, so methods that touch views emit a one-item RxJava Observable
 * observed on AndroidSchedulers.mainThread() and do the view work in the subscriber. The
 * constructor supplies the activity, toolbar views, user profile and service proxy once; the page
 * later registers callback names, which are stored in fields. The three social-share methods
 * download an optional image to a temp file, rename it on success, and fall back to a default
 * image on every failure path. Both contact pickers start for a result under SELECT_CONTACT_CODE.
 */
package com.valvirex.android.utils;

import app.service.IServiceAIDL;

import android.content.Intent;
import android.log.L;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.utils.CommonUtils2;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.SelectContactActivity;
import com.valvirex.android.activity.business.SelectEnterpriseContactActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.UserInfoOFWebPage;
import com.valvirex.android.thirdparty.ShareHelper;
import com.valvirex.json.JsonUtils;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Response;

import retrofit2.HttpException;

/**
 * javascript interface.
 *
 * @see WebBusinessActivity
 * @see WebPageActivity
 */
public class JavaScriptInterface {

    /**
     * Action-type codes read by setAction: 0 shows the text button, 2 and 3 pick specific icons,
     * and 1 or any unrecognized value falls through to the blue-dot icon.
     */
    public static final int WEB_ACTION_TYPE_TEXT = 0;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_BLUE = 1;

    public static final int WEB_ACTION_TYPE_IMAGE_ADD = 2;

    public static final int WEB_ACTION_TYPE_IMAGE_DOT_WHITE = 3;

    /**
     * Request code that both contact pickers pass to startActivityForResult, so the host activity
     * receives either picker's result under 100.
     */
    public static final int SELECT_CONTACT_CODE = 100;

    /**
     * Log tag for the bridge's own messages; webLog additionally logs under a tag chosen by the
     * page.
     */
    private String TAG = JavaScriptInterface.class.getSimpleName();

    /**
     * The toolbar views below are supplied by the host and are only changed inside main-thread
     * subscribers, not directly on the bridge thread.
     */
    private TextView toolbarTitle;

    private TextView toolbarActionText;

    private ImageView toolbarActionImage;

    private TextView toolbarShare;

    private FragmentActivity mActivity;

    /**
     * JS function name registered by setCloseCallback, stored exactly as the page passed it.
     */
    private String jsGoBack;

    /**
     * Function name from setAction, written at call time on the bridge thread; clearAction nulls
     * it later, on the main thread.
     */
    private String jsAction;

    /**
     * Written by setShare(String[], String) and nulled by clearShare; the one-argument setShare
     * leaves it untouched.
     */
    private String shareCallback;

    private View webAction;

    /**
     * Serialized to JSON on each getUserProfile call, so changes made to this object show up in
     * later calls.
     */
    private UserInfoOFWebPage me;

    /**
     * Intent extra key for the page title given to WebBusinessActivity; both redirect and forward
     * set it.
     */
    public static final String WEB_BUSINESS_TITLE = "web_business_title";

    /**
     * Callback name for whichever contact picker was opened last; selectContactData and
     * selectTerminalContact both overwrite it.
     */
    private String selectContactCallback;

    /**
     * Service proxy used only by valvirexCall to ask whether the network is available.
     */
    private IServiceAIDL mProxy;

    public JavaScriptInterface(FragmentActivity activity, ImageView toolbarActionImage, TextView toolbarActionText,
            TextView toolbarTitle, View webAction, TextView toolbarShare, UserInfoOFWebPage me , IServiceAIDL proxy) {
        // Stores the given references; the bridge writes to the same view objects that the host
        // activity displays.
        this.mActivity = activity;
        this.toolbarActionImage = toolbarActionImage;
        this.toolbarActionText = toolbarActionText;
        this.toolbarTitle = toolbarTitle;
        this.webAction = webAction;
        this.toolbarShare = toolbarShare;
        this.me = me;
        this.mProxy = proxy;
    }

    /**
     * 发起呼叫
     *
     * @param number           号码
     * @param videoMute       是否静音发起
     */
    @JavascriptInterface
    public void makeCall(final String number, final boolean videoMute, final boolean isMutePreference) {
        // Builds a new MakeCallManager for each call and runs it directly on the bridge thread,
        // unlike the two-argument overload, which first moves to the main thread. The log labels
        // videoMute as audio mute and isMutePreference as video mute.
        L.i(TAG, "make call, number is " + number + " , audio mute " + videoMute
                + ", video mute " + isMutePreference);
        MakeCallManager manager = new MakeCallManager(mActivity);
        manager.callWithSettings(number, videoMute, isMutePreference);
    }

    /**
     * 发起呼叫
     *
     * @param number           号码
     * @param videoMute       是否静音发起
     */
    @JavascriptInterface
    public void makeCall(final String number, final boolean videoMute, final boolean isMutePreference , final boolean noPassword) {
        // Same as the three-argument form, but forwards noPassword to the four-argument
        // callWithSettings, again on the calling thread.
        L.i(TAG, "make call, number is " + number + " , audio mute " + videoMute
                        + ", video mute " + isMutePreference + " no pwd:" + noPassword);
        MakeCallManager manager = new MakeCallManager(mActivity);
        manager.callWithSettings(number, videoMute, isMutePreference, noPassword);
    }

    /**
     * 根据是否静音发起呼叫
     */
    @JavascriptInterface
    public void makeCall(final String number, final boolean mute) {
        L.i(TAG, "make call, number is " + number + " , audio mute "
                + mute);
        // subscribeOn(io) only decides where just(mute) is emitted; observeOn moves the subscriber
        // to the main thread. MakeCallManager is therefore created there and called with mute and
        // false as its last argument.
        Observable.just(mute).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    MakeCallManager manager = new MakeCallManager(mActivity);
                    manager.callWithSettings(number, mute, false);
                });
    }
    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(String title) {
        L.i(TAG, "set title, title " + title);
        // observeOn placed before subscribeOn still delivers the value on the main thread, where
        // the TextView must be written. The title is then made visible even if it was hidden
        // before.
        Observable.just(title).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(value -> {
                    toolbarTitle.setText(value);
                    toolbarTitle.setVisibility(View.VISIBLE);
                });
    }

    @JavascriptInterface
    public void setCloseCallback(String function) {
        L.i(TAG, "set close call back, function is " + function);
        // Only records the name; this method does not invoke it.
        this.jsGoBack = function;
    }

    @JavascriptInterface
    public void close() {
        L.i(TAG, "close web view called");
        // Finishes the host activity straight from the bridge thread, with no main-thread hop.
        mActivity.finish();
    }

    @JavascriptInterface
    public void setAction(String actionTitle, boolean isHighlight, String function,
            int actionType) {
        L.i(TAG, "set action called, " + actionTitle + " " + isHighlight + " " + function
                + " type="+actionType);
        // Stored before the UI update is scheduled, so the name is already set while the main
        // thread has yet to run the subscriber.
        this.jsAction = function;
        Observable.just(actionTitle).observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> {
                    // The action container is shown for every type, and after the branch only one
                    // of the text and image views stays visible.
                    webAction.setVisibility(View.VISIBLE);
                    // Example: type 0 shows the text in blue when isHighlight is true and in white
                    // otherwise; type 3 shows the white-dot image and type 2 the add image; type
                    // 1, or an unknown value such as 7, shows the blue-dot image.
                    if(actionType == WEB_ACTION_TYPE_TEXT ) {
                        toolbarActionImage.setVisibility(View.GONE);
                        toolbarActionText.setVisibility(View.VISIBLE);
                        toolbarActionText.setText(title);
                        if (isHighlight) {
                            toolbarActionText.setTextColor(mActivity.getResources().getColor(R.color.jalrovik_main_blue));
                        } else {
                            toolbarActionText.setTextColor(mActivity.getResources().getColor(R.color.valvirex_white));
                        }
                    } else {
                        toolbarActionText.setVisibility(View.GONE);
                        toolbarActionImage.setVisibility(View.VISIBLE);
                        if(actionType == WEB_ACTION_TYPE_IMAGE_DOT_WHITE){
                            toolbarActionImage.setImageResource(R.drawable.web_page_action_more_white);
                        } else if(actionType == WEB_ACTION_TYPE_IMAGE_ADD) {
                            toolbarActionImage.setImageResource(R.drawable.action_item_add);
                        } else {
                            toolbarActionImage.setImageResource(R.drawable.web_page_action_more_blue);
                        }
                    }
                });
    }

    @JavascriptInterface
    public void clearAction() {
        L.i(TAG, "clear action");
        // The emitted "s" only exists to run the block on the main thread, and jsAction is cleared
        // there rather than at call time.
        Observable.just("s").observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    jsAction = null;
                    webAction.setVisibility(View.GONE);
                    toolbarActionImage.setVisibility(View.GONE);
                    toolbarActionText.setVisibility(View.GONE);
                });
    }

    @JavascriptInterface
    public void setShare(String[] shareOptions,
            String function) {
        // Logs only the option count; the options themselves are never read, and a null array
        // throws a NullPointerException here before the callback is stored.
        L.i(TAG, " shareDesc=" + shareOptions.length
                + " ,callback=" + function);
        // The callback is stored on the bridge thread, and the share button is then shown on the
        // main thread whatever the number of options, zero included.
        this.shareCallback = function;
        Observable.just(function).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback ->
                        toolbarShare.setVisibility(View.VISIBLE)
                );
    }

    @JavascriptInterface
    public void setShare(String function) {
        // Only logs: the callback is neither stored nor cleared, and the share button keeps its
        // current visibility.
        L.i(TAG, "custom app, ban share option");
    }

    @JavascriptInterface
    public void share(String url, String title, String image,
            String description, int writeToClipboard) {
        // Logs its arguments and does nothing else; the shareTo* methods below perform the actual
        // sharing.
        L.i(TAG, "share called, url=" + url + ", title=" + title
                + ", image=" + image + ", desc=" + description+ ", destination" + writeToClipboard);
    }

    /**
     * 短信分享最终执行方法
     */
    @JavascriptInterface
    public void shareToSMS(String content) {
        L.i(TAG, "share to sms, content: " + content);
        // Runs on the bridge thread and passes an empty string ahead of the content.
        ShareHelper.shareBySms(mActivity, "", content);
    }

    /**
     * 复制到粘贴板分享最终执行方法
     */
    @JavascriptInterface
    public void shareToClipboard(String content, String toastString) {
        L.i(TAG, "share to clipboard, content: " + content);
        // Copies on the bridge thread, then shows toastString on the main thread; the content is
        // emitted only to trigger the toast.
        ShareHelper.copyToClipboard(mActivity, content);
        Observable.just(content).observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> AlertUtil.toastText(toastString));

    }

    /**
     * 邮件分享最终执行方法
     */
    @JavascriptInterface
    public void shareToEmail(String title, String content) {
        L.i(TAG, "share to email, title: " + title + ", content: " + content);
        // Like shareToSMS, this passes an empty string ahead of the title and content, on the
        // bridge thread.
        ShareHelper.shareByEmail(mActivity, "", title, content);
    }

    @JavascriptInterface
    public void shareToMoments(String thumbnailUrl, String title, String description,
            String url) {
        // url is the image to download. When it is blank, the share goes out at once with the
        // bundled default drawable and true as the flag that shareToWeChat passes as false.
        if(CommonUtils2.isBlank(url)) {
            L.i(TAG, "no image ,use default");
            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, true,thumbnailUrl, title, description);
            return;
        }
        try {
            final String imageUrl = url;
            // The download lands in a .tmp sibling of the thumbnail path, and only a successful
            // response renames it to the final name that the thumbnail share reads.
            String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
            // new URL throws MalformedURLException for text such as "abc"; the catch below turns
            // that into a default-image share.
            final URL obj = new URL(imageUrl);
            // The observer callbacks run on the main thread because of observeOn, while the
            // blank-url and catch paths call ShareHelper on the bridge thread.
            GeneralHttpManager.getInstance().downloadFile(obj.toString(), tmpLocalFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultHttpObserver<Response>(obj.toString()) {
                        @Override
                        public void onHttpError(HttpException e, String str,
                                boolean processed) {
                            // super runs first, so the base observer handles the HTTP error before
                            // the temp file is removed and the fallback share is made.
                            super.onHttpError(e, str, processed);
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());
                            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, true, thumbnailUrl, title, description);
                            e.printStackTrace();
                        }

                        @Override
                        public void onException(Throwable e) {
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());
                            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, true, thumbnailUrl, title, description);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Response data, boolean processed) {
                            // A response can arrive without being successful, for example with
                            // status 404; that case falls back to the default-image share.
                            if (data.isSuccessful()) {
                                L.i(TAG, "succeed to download inpage share picture " + imageUrl);
                                // The rename happens before the share, so ShareHelper reads the
                                // completed file under its final name.
                                renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                ShareHelper.shareToWeChatWithThumbnail(mActivity, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, true, thumbnailUrl, title, description);
                            } else {
                                L.i(TAG, "failed to download share inpage picture " + imageUrl);
                                ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, true, thumbnailUrl, title, description);
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches failures raised while the request is being built, before any observer
            // callback exists, and falls back the same way the observer does.
            L.e(TAG, "catch exception, share to wechat by default image");
            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, true, thumbnailUrl, title, description);
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void shareToWeibo(String thumbnailUrl, String title, String description,
            String url) {
        // Same download-then-share flow as shareToMoments. The fallbacks pass null for both image
        // paths, and success passes the downloaded file for both.
        if(CommonUtils2.isBlank(url)) {
            L.i(TAG, "no image ,use default");
            ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                null, null);
            return;
        }
        try {
            final String imageUrl = url;
            String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
            final URL obj = new URL(imageUrl);
            GeneralHttpManager.getInstance().downloadFile(obj.toString(), tmpLocalFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultHttpObserver<Response>(obj.toString()) {
                        @Override
                        public void onHttpError(HttpException e, String str,
                                boolean processed) {
                            super.onHttpError(e, str, processed);
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());

                            // Falls back to sharing without an image after the temp file has been
                            // deleted.
                            ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                                    null, null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onException(Throwable e) {
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());
                            ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                                    null, null);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Response data, boolean processed) {
                            if (data.isSuccessful()) {
                                L.i(TAG, "succeed to download inpage share picture " + imageUrl);
                                renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                                        WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE,
                                        WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                            } else {
                                L.i(TAG, "failed to download share inpage picture " + imageUrl);
                                ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                                        null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "catch exception, share to wei bo by default image");
            ShareHelper.shareToWeibo(mActivity, title, description, thumbnailUrl,
                    null, null);


        }

    }

    @JavascriptInterface
    public void shareToWeChat(String thumbnailUrl, String title, String description,
            String url) {
        L.i(TAG,
                "share to we chat, url: " + thumbnailUrl + ", titlej:" + title + ", desc:" + description+", "+url);
        // Same flow as shareToMoments with false in place of true; the observer here is built with
        // thumbnailUrl rather than the download URL.
        if(CommonUtils2.isBlank(url)) {
            L.i(TAG, "no image ,use default");
            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, false,thumbnailUrl, title, description);
            return;
        }
        try {
            final String imageUrl = url;
            String tmpLocalFile = WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE + ".tmp";
            final URL obj = new URL(imageUrl);
            GeneralHttpManager.getInstance().downloadFile(obj.toString(), tmpLocalFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultHttpObserver<Response>(thumbnailUrl) {
                        @Override
                        public void onHttpError(HttpException e, String str,
                                boolean processed) {
                            super.onHttpError(e, str, processed);
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());
                            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, false, thumbnailUrl, title, description);
                            e.printStackTrace();
                        }

                        @Override
                        public void onException(Throwable e) {
                            deleteProfilePicture(tmpLocalFile);
                            L.i(TAG, "on exception, exception is " + e.toString());
                            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, false, thumbnailUrl, title, description);
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Response data, boolean processed) {
                            if (data.isSuccessful()) {
                                L.i(TAG, "succeed to download inpage share picture " + imageUrl);
                                renameProfilePicture(tmpLocalFile, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE);
                                ShareHelper.shareToWeChatWithThumbnail(mActivity, R.drawable.ic_weixin_share, WebPageActivity.SHARE_THUMBNAIL_INPAGE_FILE, false, thumbnailUrl, title, description);
                            } else {
                                L.i(TAG, "failed to download share inpage picture " + imageUrl);
                                ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, false, thumbnailUrl, title, description);
                            }
                        }
                    });
        } catch (Exception e) {
            L.e(TAG, "catch exception, share to wechat by default image");
            ShareHelper.shareToWeChat(mActivity, R.drawable.ic_weixin_share, false, thumbnailUrl, title, description);
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void redirect(String url, String referrer, boolean local) {
        L.i(TAG, "redirect url is " + url);

        L.i(TAG, "redirect h5 page, url=" + url + ", title=" + referrer+", is absolute: "+local);
        // When local is false, the path is appended to the H5 header from H5PageManager, so
        // "live/v2" becomes header + "live/v2" and then matches the live check below.
        if(!local) {
            url = H5PageManager.getInstance().getH5PageUrlHeader()+url;
        }

        L.i(TAG, "redirect url:"+url);

        //直播跳转WebPageActivity
        if(url.contains("live/v")){
            Intent intent = new Intent(mActivity, WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", url);
            intent.putExtra("enable_hardware_accelerated", true);
            intent.putExtra("append_additional", false);
            // The current page stays open in both branches, unlike forward.
            mActivity.startActivity(intent);
        }else{
            //嵌入式H5
            Intent intent = new Intent(mActivity, WebBusinessActivity.class);
            intent.putExtra("web_business_url", url);
            intent.putExtra(WEB_BUSINESS_TITLE, referrer);
            mActivity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public String getUserProfile() {
        // The page receives me serialized as a JSON string; the log line builds the same string
        // separately.
        L.i(TAG, "get user profile called, profile: " + JsonUtils
                .toJson(me));
        return JsonUtils.toJson(me);
    }

    @JavascriptInterface
    public void webLog(String tag, String content) {
        // The content is logged twice, first under TAG and then under the tag the page chose.
        L.i(TAG, "web log called, message=" + content);
        L.i(tag, content);
    }

    /**
     *  open a new h5 page and close the current one
     * @param isAbsolute  false means the url is relative to the h5 page url header
     */
    @JavascriptInterface
    public void forward(String url, String title, boolean isAbsolute) {
        L.i(TAG, "forward url is " + url + "isAbsolute: "+isAbsolute);
        // Uses the same relative-path rule as redirect but has no live check, so the target is
        // always WebBusinessActivity.
        String jumpUrl = url;
        if (!isAbsolute) {
            jumpUrl = H5PageManager.getInstance().getH5PageUrlHeader() + url;
        }
        Intent intent = new Intent(mActivity, WebBusinessActivity.class);
        intent.putExtra("web_business_url", jumpUrl);
        intent.putExtra(WEB_BUSINESS_TITLE, title);
        // The new page starts before this one finishes, so pressing back from the new page skips
        // the page being closed.
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void selectContact(String callBackMethod) {
       L.i(TAG, "select contact, callback=" + callBackMethod);
        // Both picker entry points share SELECT_CONTACT_CODE and selectContactCallback, so the
        // request code alone does not show which picker was opened.
        selectContactData(callBackMethod);

    }

    @JavascriptInterface
    public void openTerminalSelect(String data , String callBackMethod , String title) {
        L.i(TAG, "select contact, json data: " + data+" , callback: "+callBackMethod+" title: "+title);
        // data may be blank or invalid JSON; in either case the picker still opens, only without
        // preselected entries.
        selectTerminalContact(data, callBackMethod, title);

    }


    @JavascriptInterface
    public void clearShare() {
        L.i(TAG, "clear share");
        // Same main-thread pattern as clearAction; the callback is nulled there, not at call time.
        Observable.just("s").observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback -> {
                    shareCallback = null;
                    toolbarShare.setVisibility(View.GONE);
                });
    }


    @JavascriptInterface
    public void valvirexCall(String dataString) {
        // the call url may carry a password, keep it out of the log
        L.i(TAG,"valvirex call, url: "+(dataString == null ? null
                : dataString.replaceAll("password=[^&]*", "password=***")));
        // Example: "x?nemoNumber=123&password=9" gives number "123" and pwd "9", and every other
        // value "". parseValueByKey never returns null, so the isEmpty checks below need no null
        // guard.
        String deviceId = parseValueByKey(dataString, "deviceId=");
        String number = parseValueByKey(dataString, "nemoNumber=");
        String conferenceNumber = parseValueByKey(dataString, "conferenceNumber=");
        String pwd = parseValueByKey(dataString, "password=");
        String livingNo = parseValueByKey(dataString, "livingNo=");
        String liveId = parseValueByKey(dataString, "liveId=");
        String action = parseValueByKey(dataString, "action=");
        try {
            // A RemoteException from the proxy is only printed, after which the method goes on to
            // place the call.
            if(!mProxy.isNetworkAvailable()){
                AlertUtil.alertNoNetwork();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Only the first non-empty identifier is used, in the order nemoNumber, deviceId,
        // conferenceNumber, livingNo; with none present, nothing happens.
        if(!number.isEmpty()){
            new MakeCallManager(mActivity).callWithPassword(number, pwd);
        }else if(!deviceId.isEmpty()){
            new MakeCallManager(mActivity).call(deviceId);
        }else if(!conferenceNumber.isEmpty()){
            new MakeCallManager(mActivity).callWithPassword(conferenceNumber,pwd);
        }else if(!livingNo.isEmpty()) {
            // The comparison ignores case, so "START" also passes liveId; any other action,
            // including an empty one, passes an empty liveId.
            if (action.equalsIgnoreCase("start"))
                new MakeCallManager(mActivity).call(livingNo, pwd, liveId);
            else
                new MakeCallManager(mActivity).call(livingNo,pwd,"");
        }
    }

    private void deleteProfilePicture(String source) {
        // Deletes only when the file is present, and the boolean from delete is ignored.
        File file = new File(source);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     *  find the value of a key, up to the next '&'
     */
    private String parseValueByKey(String dataString, String pwd) {

        // Null input is treated as absent and returns "", so callers always get a non-null string;
        // pwd here is the key being searched for.
        if(dataString == null)
            return "";
        int index = dataString.indexOf(pwd);
        String value = "";
        // Example: the key "password=" in "x?password=9&action=start" sits at index 2; splitting
        // gives ["x?", "9&action=start"], and splitting the second part on & gives "9". A string
        // that starts with the key returns "", because the index must be above 0.
        if(index > 0){
            // split treats the key as a regex, and the keys used here contain no special
            // characters. If the key occurs twice, the value after the first occurrence wins.
            // "x?password=" returns "", because split drops trailing empty strings.
            String[] value1 = dataString.split(pwd);
            if(value1.length > 1){
                String[] value2 = value1[1].split("&");
                return value2[0];
            }
        }
        return value;
    }



    private void renameProfilePicture(String source, String target) {
        // Moves the file only if it exists; renameTo reports failure through its ignored boolean,
        // not by throwing.
        File newFile = new File(source);
        if (newFile.exists()) {
            newFile.renameTo(new File(target));
        }
    }

    /**
     * 选择联系人
     */
    private void selectContactData(String callBackMethod) {
        // The callback name is stored before the picker opens, and SelectEnterpriseContactActivity
        // gets no extras.
        this.selectContactCallback = callBackMethod;
        L.i(TAG,"open contact");
        Intent selectIntent = new Intent(mActivity, SelectEnterpriseContactActivity.class);
        mActivity.startActivityForResult(selectIntent, SELECT_CONTACT_CODE);
    }


    private void selectTerminalContact(String data, String callbackMethod, String title) {
        // The callback is recorded before parsing, so it is set even when the data below fails to
        // parse.
        this.selectContactCallback = callbackMethod;
        Intent intent = new Intent(mActivity, SelectContactActivity.class);
        intent.putExtra("title", title);
        // Blank data skips parsing, so the picker opens with only the title extra.
        if(CommonUtils2.isNotBlank(data)) {
            try {
                // Fills the inner DataModel from the page's JSON; any exception is caught below,
                // leaving the intent without the selection extras.
                DataModel dataModel = JsonUtils.fromJson(data, DataModel.class);
                if (dataModel != null) {
                    ArrayList<SelectContactModel> user = dataModel.getUser();
                    ArrayList<AddMoreDataModel> selectedData = new ArrayList<>();
                    ArrayList<String> emails = new ArrayList<>();
                    if (user != null) {
                        for (SelectContactModel o : user) {
                            // Each user entry becomes an AddMoreDataModel, and its id string is
                            // turned back into a long during conversion.
                            AddMoreDataModel selectedDataItem = o.convert2AddMoreDataModel();
                            selectedData.add(selectedDataItem);
                        }
                    }
                    if (dataModel.getMail() != null) {
                        for (SelectEmailModel o : dataModel.getMail()) {
                            emails.add(o.getEmail());
                        }
                    }
                    // Both lists go on the intent even when empty, as long as the JSON produced a
                    // non-null model.
                    intent.putParcelableArrayListExtra("selected_contact_result", selectedData);
                    intent.putStringArrayListExtra("select_mail_contact", emails);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        // Reached on every path, whether the data was blank, parsed or failed, so the picker
        // always opens.
        mActivity.startActivityForResult(intent, SELECT_CONTACT_CODE);
    }

    /**
     * Shape of one preselected user in the page's JSON; the id is kept as a String and becomes a
     * long only in convert2AddMoreDataModel.
     */
    public class SelectContactModel {

        private int deviceType;

        private String id;

        private String name;

        private int originDeviceType;

        public SelectContactModel(AddMoreDataModel data) {
            // The numeric device id is stored as its decimal text, for example 42 becomes "42".
            this.id = String.valueOf(data.getDeviceId());
            this.name = data.getDisplayName();
            this.deviceType = data.getDeviceType();
            this.originDeviceType = data.getOriginDeviceType();
        }

        public AddMoreDataModel convert2AddMoreDataModel() {
            AddMoreDataModel data = new AddMoreDataModel();
            data.setDeviceType(deviceType);
            // CommonUtils2.toLongOrDefault receives -1L as its default value for the id string.
            data.setDeviceId(CommonUtils2.toLongOrDefault(id, -1L));
            data.setDisplayName(name);
            data.setOriginDeviceType(originDeviceType);
            return data;
        }

    }

    /**
     * A preselected mail entry; selectTerminalContact carries only the address over to the picker.
     */
    public class SelectEmailModel {
        String email ;
        public SelectEmailModel(String email){
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }


    /**
     * Top-level object of openTerminalSelect's JSON. getUser and getMail return null when those
     * lists were never set, and selectTerminalContact checks for that before looping.
     */
    public class DataModel{
        private ArrayList<SelectEmailModel> mailGroup;
        private ArrayList<SelectContactModel> userGroup;

        public void setMail(ArrayList<SelectEmailModel> mails) {
            this.mailGroup = mails;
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

}
