/*
 * Shows the user's recorded video files in a list, loaded from a bound AIDL service, and lets the
 * user play, rename, delete, share or unshare each one. RecordingLoadTask fetches storage space
 * and files on a worker thread. When a refresh finds the list unchanged it stops there; otherwise
 * it adds date labels, start-time text, thumbnail URLs, durations and device names before the UI
 * thread gives the list to the adapter. RecordingMessageHandler turns service messages into
 * reloads, storage refreshes and public-URL results. Sharing is two-step: the file and target are
 * kept in fields and the thumbnail preloaded. If the file has no public ID, the service is asked
 * for one and the send finishes in onPublicUrlReady.
 */
package com.valvirex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.recording.RecordingPlayerActivity;
import com.valvirex.android.adapter.VodFileAdapter;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.thirdparty.webchat.WeChatImageUtil;
import com.valvirex.android.thirdparty.webchat.WeChatManager;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.CompareUtil;
import com.valvirex.android.utils.Formatter;
import com.valvirex.android.utils.GregorianUtil;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.ShareSelectDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.util.image.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 视频回放列表
 */
public class RecordingListFragment extends BaseFragment implements FragmentPageListener {
    /**
     * Static, so every instance shares it; each onCreate replaces it, and both the UI thread and
     * the load task's worker thread read it, always under FORMAT_LOCK.
     */
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat timeFormat;
    /**
     * Serializes creation and use of the two static SimpleDateFormat objects, which are not
     * thread-safe, across the UI thread and the load task's worker thread.
     */
    private static final Object FORMAT_LOCK = new Object();
    private ListView recordingList;
    private LinearLayout noRecordView;
    private View loadingView;

    private VodFileAdapter adapter;
    /**
     * Written both by the load task on its worker thread and by refreshStorage; only
     * refreshStorage passes the value on to the adapter.
     */
    VodStorageSpace storageSpace = null;
    /**
     * Baseline for change detection in the load task. It stays null until a load succeeds, so the
     * first refresh load always counts as a change and is applied.
     */
    private List<VodFile> vodFiles = null;

    /**
     * Set when the service reports recording data already loaded or a sync response arrives.
     * onDataLoaded consumes it once, so the loading view can be hidden even when the list is
     * empty.
     */
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Holds the rename dialog so that its own callback can dismiss it.
     */
    private DialogFragment dialog;

    /**
     * Most recent load task, kept so a newer load can cancel it while it is still running.
     */
    private RecordingLoadTask loadTask;
    private View rootView;

    /**
     * File chosen for sharing. It is kept across the asynchronous thumbnail load and public-URL
     * request, then cleared in onPublicUrlReady after sending.
     */
    private VodFile pendingShareFile;
    /**
     * True when the WeChat circle target was picked; selects the timeline scene instead of a chat
     * session.
     */
    private boolean shareToCircle;

    /**
     * Last preloaded thumbnail, used as the source image by both the WeChat and Weibo share paths.
     */
    private Bitmap thumbnail = null;
    private ShareSelectDialog.ShareType shareType;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    //是否已安装微信
    private static boolean isWeChatAvailable(IWXAPI api) {
        // Both the app and SDK-API support are required; if either is false, the caller shows a
        // toast and stops.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    private static  boolean isWeiboAvailable(IWeiboShareAPI mWeiboShareAPI) {
        final boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        final boolean isSupportSdk = mWeiboShareAPI.isWeiboAppSupportAPI();
        return isInstalledWeibo&&isSupportSdk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with an empty list and is filled only when onDataLoaded receives
        // results.
        List<VodFile> files = new ArrayList<VodFile>();
        adapter = new VodFileAdapter(this.getActivity(), files);
        // The formats are rebuilt under the lock because a load task from another instance may be
        // formatting with the shared static fields at the same moment.
        synchronized (FORMAT_LOCK) {
            dateFormat = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US);
            timeFormat = new SimpleDateFormat(getString(R.string.vod_file_time_format), Locale.US);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i("MainActivity RecordingListFragment onCreateView.");
        rootView = inflater.inflate(R.layout.fragment_recording_list, container, false);
        loadingView = rootView.findViewById(R.id.data_loading);
        noRecordView = (LinearLayout) rootView.findViewById(R.id.no_record_items_linearlayout);
        recordingList = (ListView) rootView.findViewById(R.id.recording_list_view);

        recordingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Skips negative positions and rows for which the adapter returns no file.
                if (position >= 0) {
                    VodFile file = adapter.getFile(position);
                    if (file != null) {
                        playFile(file);
                    }
                }
            }
        });

        recordingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    VodFile file = adapter.getFile(position);
                    if (file != null) {
                        showItemMenu(file);
                        // Returning true consumes the long press only when a menu was shown;
                        // otherwise false lets normal handling continue.
                        return true;
                    }
                }
                return false;
            }
        });

        recordingList.setAdapter(adapter);

        return rootView;
    }

    private void showRenameDialog(final VodFile file) {
        dialog = NemoInputDialog.newInstanceWithPrompt(getActivity().getSupportFragmentManager(),
                new NemoInputDialog.InputCallback() {
                    @Override
                    public void onCallback(String name) {
                        dialog.dismiss();
                        String internalName = name;
                        // Empty input falls back to the current display name, so a rename never
                        // sets a blank name.
                        if (TextUtils.isEmpty(internalName)) {
                            internalName = file.getDisplayName();
                        }
                        try {
                            getAIDLService().renameFavorite(file.getFavoriteId(), file.getFileId(), file.getOperator(), internalName);
                            // The adapter changes only after the service call returns without
                            // RemoteException; on failure the list keeps the old name.
                            adapter.updateDisplayName(file.getFavoriteId(), internalName);
                        } catch (RemoteException e) {
                        }
                    }
                },file.getDisplayName(),file.getDisplayName(),R.string.vod_list_action_update_name,R.string.update_fav_name_prompt, 1);
    }

    protected void showItemMenu(final VodFile file) {
        final String[] actions;

        // support public share
        if (TextUtils.isEmpty(file.getPublicID())) {
            // Without a public ID the menu has three items; a shared file gets a fourth,
            // cancel-share item with id 4.
            actions = new String[3];
            actions[0] = PopupUpSelect.createItem(getString(R.string.vod_list_action_update_name), 1);
            actions[1] = PopupUpSelect.createItem(getString(R.string.vod_list_action_delete), 2);
            actions[2] = PopupUpSelect.createItem(getString(R.string.vod_list_action_share), 3);
        } else {
            actions = new String[4];
            actions[0] = PopupUpSelect.createItem(getString(R.string.vod_list_action_update_name), 1);
            actions[1] = PopupUpSelect.createItem(getString(R.string.vod_list_action_delete), 2);
            actions[2] = PopupUpSelect.createItem(getString(R.string.vod_list_action_share), 3);
            actions[3] = PopupUpSelect.createItem(getString(R.string.cancel_share), 4);
        }


        // The popup title falls back to the start-time text when the file has no display name.
        String titleText = TextUtils.isEmpty(file.getDisplayName()) ? file.getStartTimeText() :
                file.getDisplayName();
        new PopupUpSelect(getActivity(), actions, new PopupUpSelect.PopupSelectListener() {
            @Override
            public void onSelect(int position) {
                // Dispatches on the values 1 to 4, the same numbers passed to createItem above.
                if (position == 1) {
                    showRenameDialog(file);
                } else if (position == 2) {
                    deleteFile(file);
                } else if (position == 3) {
                    showShareDialog(file);
                } else if (position == 4) {
                    confirmCancelShare(file);
                }
            }
        }, titleText);
    }

    private void showShareDialog(final VodFile file) {
        ShareSelectDialog.newInstance(getActivity().getSupportFragmentManager(),
                new ShareSelectDialog.InputCallback() {
                    @Override
                    public void onCallback(ShareSelectDialog.ShareType shareType) {
                        // The choice is stored in fields rather than passed along, because the
                        // send may complete later in onPublicUrlReady, once the service returns a
                        // public URL.
                        pendingShareFile = file;
                        shareToCircle = shareType == ShareSelectDialog.ShareType.WEIXIN_CIRCLE;
                        RecordingListFragment.this.shareType=shareType;
                        shareWithThumbnail();
                    }
                });
    }

    private void shareWithThumbnail() {
        // The share continues only from the thumbnail callback; on a failed load or a null bitmap
        // nothing is sent. Returning false in both callbacks leaves Glide's normal handling of the
        // target in place.
        ImageLoader.getInstance().preloadBitmap(pendingShareFile.getHttpThumbnail(),
                new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource
                            dataSource, boolean isFirstResource) {
                        thumbnail = resource;
                        if (thumbnail == null) {
                            return false;
                        }

                        // No public ID yet: a loading dialog is shown and generation is requested.
                        // The reply arrives as BS_GEN_VOD_PUBLIC_URL, and the handler routes it to
                        // onPublicUrlReady to finish the send.
                        if (TextUtils.isEmpty(pendingShareFile.getPublicID())) {
                            popupDialog(R.string.loading);
                            try {
                                getAIDLService().genVodPublicUrl(pendingShareFile.getFileId(),
                                        pendingShareFile.getFavoriteId(),
                                        pendingShareFile.getOperator());
                            } catch (RemoteException e) {
                                // Hides the loading dialog when the request could not be sent to
                                // the service.
                                hideDialog();
                            }
                        } else {
                            if(shareType==ShareSelectDialog.ShareType.SINA_WEIBO){
                                shareToWeibo();
                            }else{
                                shareToWeChat();
                            }

                        }

                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Bitmap> target, boolean
                                                        isFirstResource) {
                        return false;
                    }
                });
    }

    //分享到微信
    private void shareToWeChat() {
        // The API is created and registered with the app id on every share before its availability
        // is checked.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
        wxApi.registerApp(APP_ID);

        if (!isWeChatAvailable(wxApi)) {
            Toast toast =  Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.vod_share_no_weixin),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
            return;
        }

        //抽取微信result
        WeChatManager.WeChatResultListener resultListener = new WeChatManager.WeChatResultListener() {
            @Override
            public void onResult(boolean state) {
            }
        };

        // The registered result listener ignores the outcome of the share.
        WeChatManager.getInstance().setResultListener(resultListener);

        WXWebpageObject webpage = new WXWebpageObject();
        // The public page URL is built from the file's public ID and then signed by SignUtil with
        // no extra parameters.
        webpage.webpageUrl = UrlManager.getInstance().getVodPubUrl(pendingShareFile.getPublicID());
        webpage.webpageUrl = SignUtil.signUri(webpage.webpageUrl, null).toString();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A file with no display name is titled with its start date through formatTime.
        msg.title = TextUtils.isEmpty(pendingShareFile.getDisplayName()) ?
                formatTime(pendingShareFile.getStartTime()) :
                pendingShareFile.getDisplayName();
        msg.description = getString(R.string.video_share_desp);
        // The thumbnail is scaled to 260x146 and cropped square. It is then combined with the
        // bundled overlay drawable and compressed to bytes. The intermediates are recycled only
        // after thumbData holds those bytes; the field thumbnail is kept for later shares.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(thumbnail, 260, 146, true);
        Bitmap thumbBmp = BitmapUtil.cropToSquare(scaledBmp);
        Bitmap res = BitmapFactory.decodeResource(getResources(), R.drawable
                .ic_video_share_thumb);
        msg.thumbData = WeChatImageUtil.bmpToByteArray(CommonUtils.toConformBitmap(thumbBmp, res, true), true);
        scaledBmp.recycle();
        thumbBmp.recycle();
        res.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction string distinct.
        req.transaction = "vedio" + "_" + System.currentTimeMillis();
        req.message = msg;
        // shareToCircle picks the timeline scene; otherwise the message goes to a chat session.
        req.scene = shareToCircle ? SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    //分享到新浪微博
    private void shareToWeibo(){
        // The Weibo message carries three parts: the share text, the full thumbnail as an image
        // and a webpage object. The availability check mirrors the WeChat path.
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), APP_KEY);
        mWeiboShareAPI.registerApp();
        if (!isWeiboAvailable(mWeiboShareAPI)) {
            Toast toast =  Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.vod_share_no_weibo),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.video_share_desp);
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumbnail);
        weiboMessage.imageObject = imageObject;
        weiboMessage.mediaObject = createWebpageObject(getActivity().getApplicationContext());

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(getActivity(), request);
    }

    private WebpageObject createWebpageObject(Context context) {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage object gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = TextUtils.isEmpty(pendingShareFile.getDisplayName()) ?
                formatTime(pendingShareFile.getStartTime()) :
                pendingShareFile.getDisplayName();
        mediaObject.description = getString(R.string.video_share_desp);

        // 设置 Bitmap 类型的缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbnail, 260, 146, true);
        // The same 260x146 scale and square crop as on the WeChat path, but without the overlay.
        thumbBmp = BitmapUtil.cropToSquare(thumbBmp);
        mediaObject.setThumbImage(thumbBmp);
        // Weibo links use the encoded public URL from UrlManager rather than the signed URL used
        // for WeChat.
        mediaObject.actionUrl = UrlManager.getInstance().getEncodedVodPubUrl(pendingShareFile.getPublicID());
        return mediaObject;
    }


    private String formatTime(long startTime) {
        // Holds the lock because dateFormat is static and may be in use by a load task on another
        // thread.
        synchronized (FORMAT_LOCK) {
            return dateFormat.format(new Date(startTime));
        }
    }

    private void confirmCancelShare(final VodFile file) {
        NemoPromptDialog.newInstance(getActivity().getSupportFragmentManager(),
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        try {
                            // After the service call, the public ID is cleared in the adapter so
                            // the menu stops offering cancel-share. A non-200
                            // BS_REMOVE_VOD_PUBLIC_URL reply makes the handler reload the list.
                            getAIDLService().removeVodPublicUrl(file.getFavoriteId(), file.getFileId());
                            adapter.updatePublicId(file.getFavoriteId(), null);
                        } catch (RemoteException e) {
                        }
                    }
                }, null, getString(R.string.dialog_alert_title), getString(R.string.cancel_share_content),
                R.string.sure, R.string.action_cancel);
    }

    private void deleteFile(VodFile file) {
        try {
            // The row is removed locally as soon as the request is sent. The handler reloads the
            // list only if BS_DELETE_RECORD_FILE_RESULT carries a code other than 200.
            getAIDLService().deleteRecordFile(file.getDevice(), -1, file.getFileId(), file.getOperator());
            adapter.removeFile(file);
            // Swaps between the list and the empty-state view according to the adapter's remaining
            // count.
            if (adapter.getCount() == 0) {
                noRecordView.setVisibility(View.VISIBLE);
                recordingList.setVisibility(View.GONE);
            } else {
                noRecordView.setVisibility(View.GONE);
                recordingList.setVisibility(View.VISIBLE);
            }
        } catch (RemoteException e) {
        }
    }

    private void playFile(final VodFile file) {
        String playUrl = null;

        try {
            // The service turns the file id and crypto key into a playable URI. A RemoteException
            // leaves playUrl null, which is reported as no network.
            playUrl = getAIDLService().getVodUri(file.getFileId(), file.getCryptoKey());
        }
        catch (RemoteException e) {
        }

        if (playUrl == null) {
            AlertUtil.alertNoNetwork();
            return;
        }

        // The URL is fetched on the io scheduler and observed on the main thread. The response
        // object is serialized back to JSON and handed to the player activity.
        CustomRestAccessor.getInstance().getByUrl(playUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(playUrl) {
                    @Override
                    public void onNext(Object obj, boolean currentSubscribe) {
                        if (currentSubscribe) {
                            String json = JsonUtils.toJson(obj);
                            startPlayer(file, json);
                        }
                    }
                });
    }

    private void startPlayer(VodFile file, String json) {
        Intent intent = new Intent(getActivity(), RecordingPlayerActivity.class);
        // The "video_path" extra holds the JSON response, not a file path; the cast requires
        // VodFile to implement Parcelable.
        intent.putExtra("video_path", json);
        intent.putExtra("key_vod_file", (Parcelable) file);
        startActivity(intent);
    }

    @Override
    public void onPageChanged(int position) {
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger whose SafeHandler receives this fragment and hands it
        // back in handleMessage.
        return new Messenger(new RecordingMessageHandler(this));
    }


    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    private static final class RecordingMessageHandler extends SafeHandler {

        private RecordingMessageHandler(RecordingListFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Object componentObj, Message msg) {
            dispatchMessage((RecordingListFragment) componentObj, msg);
        }

        public void dispatchMessage(RecordingListFragment fragment, Message msg) {
            // New or newly favorited recordings trigger a refresh load, which is skipped if the
            // list is unchanged, plus a storage refresh.
            if (msg.what == Msg.Business.BS_RECORDING_FILE_RESPONSE || msg.what == Msg.Business.BS_FAVORITE_MARKED) {
                fragment.loadList(true);
                fragment.refreshStorage();
            } else if (msg.what == Msg.Business.BS_DELETE_RECORD_FILE_RESULT) {
                // The row was already removed locally, so only a failure code reloads the list;
                // storage is refreshed either way.
                if (msg.arg1 != 200) {
                    fragment.loadList(true);
                }
                fragment.refreshStorage();
            } else if (msg.what == Msg.Business.BS_RECORDING_FILE_RESPONSE_SYNC) {
                // A sync response forces a load that is applied even if unchanged, and sets
                // pendingRefresh so an empty result still hides the loading view.
                fragment.loadList(false);
                fragment.pendingRefresh.set(true);
                fragment.refreshStorage();
            } else if (msg.what == Msg.Business.BS_REMOVE_VOD_PUBLIC_URL) {
                if (msg.arg1 != 200) {
                    fragment.loadList(true);
                }
            } else if (msg.what == Msg.Business.BS_GEN_VOD_PUBLIC_URL) {
                // The loading dialog from shareWithThumbnail is hidden whatever the result; only
                // code 200 continues the share.
                fragment.hideDialog();

                String publicUrl = msg.getData().getString("publicUrl");
                // Bundle.getLong yields 0 when the key is absent.
                Long vodFileId = msg.getData().getLong("vodFileId");
                if (msg.arg1 == 200) {
                    fragment.onPublicUrlReady(vodFileId, publicUrl);
                }
            }
        }
    }
    /**
     * The single Boolean parameter is the refresh flag: true skips the update when the list is
     * unchanged, false always applies the result.
     */
    private class RecordingLoadTask extends AsyncTask<Boolean, Integer, List<VodFile>> {
        @Override
        protected List<VodFile> doInBackground(Boolean... params) {
            return loadInBackground(params);
        }

        protected List<VodFile> loadInBackground(Boolean... params) {
            // Runs on the worker thread; returning null makes onDataLoaded leave the UI untouched.
            if (!RecordingListFragment.this.isAdded()) {
                return null;
            }

            try {
                try {
                    // The storage value is only stored here; the adapter receives it through
                    // refreshStorage.
                    storageSpace = getAIDLService().getMyStorageSpace();
                }
                catch (RemoteException e1) {
                }

                List<VodFile> newResults = null;
                boolean refresh = params[0];
                try {
                    newResults = getAIDLService().getVodFiles();
                }
                catch(RemoteException e) {
                }

                // Example: with refresh true and a new list of three files equal to the three old
                // ones in order, the task returns null and the UI is untouched. A null new list
                // counts as changed, so vodFiles becomes null and the next refresh is always
                // applied.
                if (refresh && !isListChanged(newResults, vodFiles)) {
                    return null;
                }

                // Only a non-empty list is decorated; an empty list is applied as is.
                if (newResults != null && !newResults.isEmpty()) {
                    fillLabels(newResults);
                    fillDeviceNames(newResults);
                }

                vodFiles = newResults;
                return newResults;
            } catch (Exception e) {
                L.e("RecordingListFragmentm, BuildDataTask exception:", e);
            }

            return null;
        }

        private boolean isListChanged(List<VodFile> newList, List<VodFile> oldList) {
            // A null list on either side counts as changed, as does any difference in size.
            if (newList == null || oldList == null) {
                return true;
            }

            if (newList.size() != oldList.size()) {
                return true;
            }

            // Elements are compared by position, so the same files in a new order also count as
            // changed.
            for (int i = 0; i < newList.size(); i++) {
                if (!CompareUtil.equals(newList.get(i), oldList.get(i))) {
                    return true;
                }
            }

            return false;
        }

        private void fillLabels(List<VodFile> newResults) {
            // Every file is compared against the same "today" taken once at the start, so all
            // labels in one pass share one reference time.
            GregorianCalendar today = new GregorianCalendar();
            GregorianCalendar vodTime = new GregorianCalendar();
            int thisYear = today.get(Calendar.YEAR);

            for(VodFile file : newResults) {
                vodTime.setTimeInMillis(file.getStartTime());
                int year = vodTime.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added; a March recording yields 3.
                int month = vodTime.get(Calendar.MONTH) + 1;

                // Checks run in order: today, then yesterday, then same year. A recording from 31
                // December viewed on 1 January is therefore labelled yesterday, not given a
                // previous-year month label.
                if (GregorianUtil.isSameDay(today, vodTime)) {
                    file.setMonthLabel(getString(R.string.vod_list_item_today));
                    file.setLabelType(VodFile.LabelType.TODAY);
                }
                else if (GregorianUtil.isYesterday(today, vodTime)) {
                    file.setMonthLabel(getString(R.string.vod_list_item_yesterday));
                    file.setLabelType(VodFile.LabelType.YESTERDAY);
                }
                else if (thisYear == year) {
                    file.setMonthLabel(formatMonth(month));
                    file.setLabelType(VodFile.LabelType.MONTH);
                }
                else {
                    file.setMonthLabel(formatYearMonth(year, month));
                    file.setLabelType(VodFile.LabelType.MONTH);
                }

                // The label type must be set first, because buildStartTimeText switches on it.
                file.setStartTimeText(buildStartTimeText(file));
                file.setHttpThumbnail(buildThumbnailUrl(file));
                file.setDurationString(Formatter.formatDuration(file.getDuration()));
            }
        }

        private void fillDeviceNames(List<VodFile> newResults) {
            try {
                List<UserDevice> devices = getAIDLService().getDevicesForDeviceList();
                // Devices are indexed by id so each file's device lookup is a single map query.
                Map<Long, UserDevice> deviceMap = new HashMap<Long, UserDevice>();
                for(UserDevice device : devices) {
                    deviceMap.put(device.getId(), device);
                }

                for(VodFile file : newResults) {
                    String deviceName = null;
                    // A file whose device is not in the list gets a null device name.
                    if (deviceMap.containsKey(file.getDevice())) {
                        deviceName = deviceMap.get(file.getDevice()).getDisplayName();
                    }
                    file.setDeviceName(deviceName);
                }
            }
            catch (RemoteException e) {
            }
        }

        private String formatYearMonth(int year, int month) {
            return getString(R.string.vod_list_item_year_month, year, month);
        }

        private String formatMonth(int month) {
            return getString(R.string.vod_list_item_month, month);
        }

        private String buildThumbnailUrl(VodFile file) {
            // The thumbnail URL is built from the file's thumbnail value and file id.
            return UrlManager.getInstance().getEncodedThumbnailUrl(file.getThumbnail(), file.getFileId());
        }

        private String buildStartTimeText(VodFile file) {
            switch(file.getLabelType()) {
                // fillLabels never sets MOMENT_AGO; a file carrying it shows its label unchanged.
                case MOMENT_AGO:
                    return file.getMonthLabel();
                case TODAY:
                case YESTERDAY:
                    synchronized (FORMAT_LOCK) {
                        // Today and yesterday rows show the label followed by the time of day.
                        return file.getMonthLabel() + timeFormat.format(new Date(file.getStartTime()));
                    }
                case MONTH:
                    synchronized (FORMAT_LOCK) {
                        // Month-labelled rows show the full start date.
                        return dateFormat.format(new Date(file.getStartTime()));
                    }
                default:
                    return null;
            }
        }

        @Override
        protected void onPostExecute(List<VodFile> files) {
            onDataLoaded(files);
        }

        protected void onDataLoaded(List<VodFile> results) {
            // A null result means the load was skipped, unchanged or failed; the current list
            // stays.
            if (results == null) {
                return;
            }

            adapter.setFiles(results);

            // The loading view is hidden only for a non-empty result or a pending refresh flag.
            // Because of short-circuiting, a non-empty result leaves the flag set. An empty result
            // without the flag still clears the adapter, but the loading view stays visible.
            if (results.size() > 0 || pendingRefresh.getAndSet(false)) {
                loadingView.setVisibility(View.GONE);

                if (adapter.getCount() == 0) {
                    noRecordView.setVisibility(View.VISIBLE);
                    recordingList.setVisibility(View.GONE);
                }
                else {
                    noRecordView.setVisibility(View.GONE);
                    recordingList.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onPublicUrlReady(long vodFileId, String publicUrl) {
        // The adapter is updated for any generated URL. The share is sent only when the id matches
        // the pending file's favorite id.
        adapter.updatePublicId(vodFileId, publicUrl);
        if (pendingShareFile != null && pendingShareFile.getFavoriteId() == vodFileId) {
            pendingShareFile.setPublicID(publicUrl);
            if(shareType==ShareSelectDialog.ShareType.SINA_WEIBO){
                shareToWeibo();
            }else {
                shareToWeChat();

            }
            // Clearing the pending file stops a later URL message for the same id from sending the
            // share again.
            pendingShareFile = null;
        }
    }

    protected void loadList(boolean refresh) {
        // Loading needs both an attached fragment and a connected service; without them the call
        // does nothing.
        if(!isAdded()) {
            return;
        }

        if(getAIDLService() == null) {
            return;
        }

        // A running task is cancelled before the new one starts. A cancelled AsyncTask never calls
        // onPostExecute, so its results cannot overwrite newer ones.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        loadTask = new RecordingLoadTask();
        loadTask.execute(refresh);
    }

    protected void refreshStorage() {
        if(!isAdded()) {
            return;
        }

        if(getAIDLService() == null) {
            return;
        }

        try {
            // This remote call runs synchronously on the calling thread; a RemoteException leaves
            // the adapter's storage value unchanged.
            storageSpace = getAIDLService().getMyStorageSpace();
            adapter.setStorageSpace(storageSpace);

        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        try {
            // If the service says recording data is already loaded, the first result may hide the
            // loading view even when it is empty.
            pendingRefresh.set(service.checkDataLoaded(DataLoadedRecorder.RECORDING_FILES));
        }
        catch (RemoteException e) {
        }
        // With vodFiles still null, this first refresh load is always applied.
        loadList(true);
        adapter.setSpaceService(service);
    }
}
