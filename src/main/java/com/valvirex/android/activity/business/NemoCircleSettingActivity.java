package com.valvirex.android.activity.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.CommonUtils2;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.ChangeManagerActivity;
import com.valvirex.android.adapter.NemoCircleGridAdapter;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.view.ExpandGridView;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.file.FileUtils;
import com.jalrovik.util.image.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * nemo圈子添加删除成员页
 *
 */
public class NemoCircleSettingActivity extends BaseMobileActivity implements NemoCircleGridAdapter.GridActionListener {
    /**
     * Intent extra holding the UserDevice parcelable. onCreate reads it so the avatar can appear
     * before the service is ready.
     */
    public static final String  KEY_DEVICE = "key_device";
    /**
     * Intent extra with the device id. onCreate reads it, and the change-manager click passes it
     * on to ChangeManagerActivity under the same key.
     */
    public static final String  KEY_DEVICE_ID = "key_device_id";
    /**
     * Used as the request code when NemoCircleSelectMemberActivity is started for a result, not as
     * a result code.
     */
    public static final int RESULT_CODE = 1;

    /**
     * Name of the camera capture file, created in the root of external storage and deleted after
     * the crop result arrives.
     */
    private static final String  PHOTO_FILE_NAME = "temp_nemo_avatar_photo.jpg";

    /**
     * True while grid items show their remove style. The DELETE action sets it; the ADD action or
     * a tap on empty grid space clears it. Each change reaches the models only through
     * setRemoveMode.
     */
    private boolean removeMode;
    private NemoCircleGridAdapter adapter;
    /**
     * Grid contents shared with the adapter. This field is assigned only in onCreate; later
     * updates clear, add to or remove from this same list.
     */
    private ArrayList<NemoCircleCollModel> modelColls;
    /**
     * Members picked for adding but not yet confirmed. addNewMembers reads it, and the
     * BS_NEMO_CIRCLE_SAVE_RESULT branch of onMessage clears it on success and on failure.
     */
    private ArrayList<NemoCircleCollModel> addedList = new ArrayList<>();
    /**
     * Model for the circle manager, built by the load task and shown in the header rather than in
     * the grid.
     */
    private NemoCircleCollModel modelCollManager;
    private RelativeLayout optButton;
    private RelativeLayout changeManagerLayout;
    private TextView optButtonText;
    private ExpandGridView gridview;
    private NemoCircle nemoCircle;
    /**
     * Last load task started, kept so that a new load can cancel it while it is still running.
     */
    private LoadCirclesMemeberTask mLoadTask;
    private ScrollView parentScrollView;
    /**
     * Circle id looked up from the device id in onViewAndServiceReady. It stays 0 if that lookup
     * throws or returns null.
     */
    private long circleId;
    private long deviceId;
    private String title;
    private String nemoNumber;
    private TextView nemoCircleTitle;
    private TextView nemoCircleNumber;
    private View avatarSet;
    private ImageView mEditorImageView;
    /**
     * Member whose deletion was last requested. onMessage removes it from the grid when the delete
     * result reports 200.
     */
    private NemoCircleCollModel toRemove = null;
    /**
     * Number of add-member results still expected. The loading dialog is hidden only when the last
     * of them arrives.
     */
    private int todoCount = 0;
    private TextView nemoAdminNameTextView;
    private ImageView nemoAdminPicImageView;
    private RelativeLayout mNemoSettingLayout;
    private ImageView mNemoSettingRedtipImageView;

    private UserProfile loginUser = null;

    private ImageLoader imageLoader;
    private AvatarCache nemoAvatarLoader;
    private ImageView nemoAvatarImageView;
    private ImageView nemoAvatarBgImageView;

    /**
     * Kept so that the input callback can dismiss the dialog after a valid name is entered.
     */
    private DialogFragment inputDialog;

    private UserDevice mDevice;

    private Config mUserDeviceConfig;

    /**
     * 当前登录用户在圈子中是否有 privacy 权限
     */
    private boolean                     loginUserHasPrivacy;

    /**
     * Unread advice for this device, or null. It decides whether the red tip shows and which extra
     * parameters go into the settings page URL.
     */
    private NemoNettoolAdvice nemoNettoolAdvice;


    /**
     * True when the device's owner id equals the login user's id. It decides which controls and
     * grid entries appear.
     */
    private boolean isMyDevice = false;

    /**
     * Capture target set by fromCamera. It is left unchanged when storage is not mounted, and the
     * file is deleted after each crop result.
     */
    private File  tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        removeMode = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_circle_setting);

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);

        actionBarToolbar.setElevation(0);

        gridview = (ExpandGridView) findViewById(R.id.gridview);
        parentScrollView = (ScrollView) findViewById(R.id.parent_scrollview);
        nemoCircleTitle = (TextView) findViewById(R.id.nemo_circle_name);
        nemoCircleNumber = (TextView) findViewById(R.id.nemo_circle_number);
        optButton = (RelativeLayout) findViewById(R.id.optButton_layout);
        mEditorImageView = (ImageView)findViewById(R.id.editor);
        optButtonText = (TextView) findViewById(R.id.option_text);
        nemoAdminNameTextView = (TextView) findViewById(R.id.nemo_admin_name);
        nemoAdminPicImageView = (ImageView) findViewById(R.id.nemo_admin_pic);
        nemoAvatarImageView = (ImageView) findViewById(R.id.nemo_avatar);
        nemoAvatarBgImageView = (ImageView) findViewById(R.id.bg_Operation_background_black);
        changeManagerLayout = (RelativeLayout) findViewById(R.id.change_manager_layout);

        // Defaults to 0 when the extra is missing. Every later lookup uses this id.
        deviceId = getIntent().getLongExtra(KEY_DEVICE_ID, 0);
        mDevice = getIntent().getParcelableExtra(KEY_DEVICE);

        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = AvatarCache.getInstance();

        // Only the intent's device is available this early. onViewAndServiceReady later replaces
        // mDevice with the service's copy.
        if (mDevice != null) {
            setNemoAvatar(false);
        }

        findViewById(R.id.call_device).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                MakeCallManager  manager = new MakeCallManager(NemoCircleSettingActivity.this);
                // Devices whose config grants observer permission are called in observer mode; all
                // others are called with audio and video.
                manager.call(mDevice.getNemoNumber(), mDevice.getConfig().isHasObserverPermission() ? CallMode.CallMode_Observer : CallMode.CallMode_AudioVideo);
            }
        });

        // The adapter is built on this list, so the list must exist first, and later updates must
        // keep using the same instance.
        modelColls = new ArrayList<NemoCircleCollModel>();
        adapter = new NemoCircleGridAdapter(this, modelColls);
        adapter.setListener(this);
        // 绑定布局器
        gridview.setAdapter(adapter);
        // 为GirdView添加响应事件
        gridview.setOnTouchBlankPositionListener(new ExpandGridView.OnTouchBlankPositionListener() {
            @Override
            public boolean onTouchBlankPosition() {
                // 消除remove样式，退出删除模式
                removeMode = false;
                setRemoveMode();
                return true;
            }
        });

        mNemoSettingLayout = (RelativeLayout) findViewById(R.id.nemo_setting);
        mNemoSettingRedtipImageView = (ImageView) findViewById(R.id.nemo_setting_redtip);


        findViewById(R.id.layout_nemo_name).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only the owner can rename the device. For anyone else the tap does nothing.
                if (isMyDevice) {
                    showInputDialog();
                }
            }
        });

        optButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The same button unbinds the device for its owner and leaves the circle for
                // everyone else. Both paths ask for confirmation first.
                if(isMyDevice){
                    unbindDevice();
                }else{
                    exitCircle();
                }
            }
        });

        avatarSet = findViewById(R.id.nemo_set_avatar);
        avatarSet.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                L.i("select nemo avatar");
                // The capture picker opens only after external storage permission is granted. A
                // denial ends without any message.
                PermissionUtils
                        .requestExternalStoragePermission(NemoCircleSettingActivity.this)
                        .subscribe((Boolean aBoolean) -> {
                            if (aBoolean) {
                                selectCapture();
                            }
                        });
            }
        });

        mNemoSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The settings URL always carries the device id and the app version. It also
                // carries the unread advice's id and type when there is one, and two empty strings
                // otherwise.
                String version = CommonDef.getAppVersionName(getApplicationContext());

                Intent intent = new Intent(NemoCircleSettingActivity.this, WebPageActivity.class);
                intent.putExtra("webpageactivity.key.url", nemoNettoolAdvice != null ?
                        UrlManager.getInstance().getNemoConfigUrl(nemoCircle.getNemo().getId(),
                        		version, nemoNettoolAdvice.getId(), Integer.toString(nemoNettoolAdvice.getAdviceType()))
                        .toString() : UrlManager.getInstance().getNemoConfigUrl(nemoCircle.getNemo().getId()
                                , version, "", "").toString());
                intent.putExtra("webpageactivity.key.title", getString(R.string.device_detail_nemo_setting));

                // The advice is marked read, and the red tip hidden, before the page opens.
                updateNemoNettoolAdvice2HasRead();

                startActivity(intent);
            }
        });

        changeManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(NemoCircleSettingActivity.this, ChangeManagerActivity.class);
                intent.putExtra(KEY_DEVICE_ID, deviceId);
                startActivity(intent);
            }
        });

        // The device's key events open at the latest clip, as a clip of its event strip does.
        findViewById(R.id.nemo_key_events).setOnClickListener(v -> {
            List<KeyNemoEvent> events = null;
            try {
                // A RemoteException leaves events null, which leads to the empty-events toast
                // below.
                events = getAIDLService().getKeyNemoEvents(deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (events == null || events.isEmpty()) {
                AlertUtil.toastText(R.string.keyevent_empty);
                return;
            }
            Intent intent = new Intent(this, KeyNemoEventActivity.class);
            intent.putExtra(KeyNemoEventActivity.NEMOEVENT_DEVICEID_KEY, deviceId);
            intent.putExtra(KeyNemoEventActivity.NEMOEVENT_FILE_ID, events.get(0).getFileId());
            // Reads loginUser and mDevice as set by onViewAndServiceReady, which finishes the
            // activity when either is missing.
            intent.putExtra(KeyNemoEventActivity.NEMOEVENT_USER_ID, loginUser.getId());
            intent.putExtra(KeyNemoEventActivity.NEMOEVENT_USER_DEVICE_CONFIG_ENABLE_AUTO_RECORD,
                    mDevice.getConfig().getEnableAutoRecord());
            startActivity(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery pick: the chosen image URI goes straight to the crop step. Without data or a
        // URI, nothing happens.
        if (requestCode == CommonUtils.PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    CommonUtils.cropJpegImage(this, imageUri, "type_gallery");
                }
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CAREMA) {
            // Camera: the photo was written to tempFile, so the crop step reads it through a file
            // URI. If storage is not mounted, or there is no file or URI, the card-not-found toast
            // shows instead.
            if (resultCode == RESULT_OK) {
                Uri cameraUri = FileUtils.getFileUri(NemoCircleSettingActivity.this, tempFile);
                if (hasSdcard() && tempFile != null && cameraUri != null) {
                    CommonUtils.cropJpegImage(this, cameraUri, "type_camera");
                } else {
                    AlertUtil.toastText(R.string.sdcard_not_found);
                }
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CUT) {
            // Crop result: the bitmap in the "data" extra is turned into JPEG bytes and uploaded
            // for deviceId. The loading dialog stays up until BS_UPLOAD_NEMO_AVATAR_RESPONSE hides
            // it, or it is hidden here if the call throws.
            if (data != null) {
                Bitmap photo = (Bitmap) data.getParcelableExtra("data");
                if (photo != null) {
                    byte[] jpeg = BitmapUtil.toByteArray(photo);
                    if (jpeg != null) {
                        try {
                            popupDialog(R.string.uploading_nemo_avatar);
                            getAIDLService().uploadNemoAvatar(deviceId, jpeg);
                        } catch (RemoteException e) {
                            hideDialog();
                            AlertUtil.toastText(R.string.upload_picture_failure);
                        }
                    }
                }
            }
            // The temporary capture is deleted after every crop result, whether or not an upload
            // started. A failed delete is only logged.
            if (tempFile != null) {
                if (!tempFile.delete()) {
                    L.e("del file error");
                }
            }
        }

        // Every result, handled above or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void selectCapture() {
        // The number after "::" in each item matches the index tested in onSelect: 1 for camera, 2
        // for gallery.
        String items[] = new String[] {
                getResources().getString(R.string.from_camera) + "::1",
                getResources().getString(R.string.from_local_gallery) + "::2"};
        new PopupUpSelect(this,
                items, new PopupUpSelect.PopupSelectListener() {


            @Override
            public void onSelect(int index) {
                if (index == 1) {
                    // The camera needs its own permission. A SecurityException when starting
                    // capture shows the camera-and-audio permission toast instead of crashing.
                    PermissionUtils
                            .requestCameraPermission(NemoCircleSettingActivity.this)
                            .subscribe((Boolean aBoolean) -> {
                                if (aBoolean) {
                                    try {
                                        fromCamera();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                        Toast toast = Toast.makeText(NemoCircleSettingActivity.this, R.string.permission_camera_and_audio_tips, Toast.LENGTH_LONG);
                                        toast.show();
                                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                                            VdsAgent.showToast(toast);
                                        }
                                    }
                                }
                            });
                } else if (index == 2) {
                    fromGallery();
                }
            }
        }, null);

    }

    private void fromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(
                intent,
                CommonUtils.PHOTO_REQUEST_GALLERY);
    }

    private void fromCamera() {
        // When storage is mounted, any old capture is deleted and the camera is told to write into
        // tempFile. Otherwise the capture intent is sent without an output file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME);
            if (tempFile.exists()) {
                L.i("delete temp file");
                tempFile.delete();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(NemoCircleSettingActivity.this, tempFile));
        }
        startActivityForResult(intent,
                CommonUtils.PHOTO_REQUEST_CAREMA);
    }

    /**
     * 判断SDCard是否存在
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available. Read-only or removed storage returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void unbindDevice(){
        // doUnBindDevice runs only when the confirm button of the prompt is pressed.
        String dialogContent = getString(R.string.unbind_device_prompt);
        NemoPromptDialog.newInstance(getSupportFragmentManager(),new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                doUnBindDevice();
            }
        }, null,
                getString(R.string.dialog_alert_title),
                dialogContent,
                R.string.sure,
                R.string.action_cancel);
    }

    private void doUnBindDevice(){
        try {
            // The loading dialog is hidden by the BS_UNBIND_DEVICE_RESPONSE branch of onMessage,
            // or by the catch below when the call never reaches the service.
            popupDialog(R.string.loading);
            getAIDLService().unBindDevice(mDevice.getId());
        } catch (RemoteException e) {
            hideDialog();
        }
    }

    private void exitCircle(){
        // The prompt names the circle by the title currently shown in the header.
        String dialogContent = getString(R.string.exit_circle_prompt,nemoCircleTitle.getText());
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                doExitCircle();
            }
        },null,
                getString(R.string.dialog_alert_title),
                dialogContent,
                R.string.sure,
                R.string.action_cancel);
    }

    private void doExitCircle(){
        try {
            // Same pattern as doUnBindDevice. The BS_EXIT_CIRCLE_RESPONSE branch of onMessage
            // hides the dialog and handles the outcome.
            popupDialog(R.string.loading);
            this.getAIDLService().exitCircle(mDevice.getId());
        } catch (RemoteException e) {
            hideDialog();
        }
    }

    private void updateUserDeviceConfig(Config config) {
        try {
            // Gives no feedback: a RemoteException is swallowed, and
            // BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE reaches an empty branch in onMessage.
            getAIDLService().updateUserDeviceConfig(config);
        } catch (RemoteException e) {

        }
    }

    /**
     * 显示输入对话框
     */
    private void showInputDialog() {
        // Prefilled with the device's current display name. An empty entry shows a prompt and
        // keeps the dialog open. Otherwise the dialog closes and the new name is sent, and
        // BS_UPDATE_NEMO_NAME later applies it to the title and mDevice.
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String deviceName) {
                if (TextUtils.isEmpty(deviceName)) {
                    AlertUtil.toastText(R.string.prompt_apply_for_new_nemo_name);
                } else {
                    popupDialog(R.string.loading);
                    inputDialog.dismiss();
                    try{
                        getAIDLService().updateNemoName(deviceName,mDevice.getId());
                    }catch (RemoteException e) {
                        hideDialog();
                        AlertUtil.toastText(R.string.prompt_nemo_name_changed_failed);
                    }
                }
            }
        }, mDevice.getDisplayName(), R.string.prompt_apply_for_nemo_name, R.string.prompt_apply_for_new_nemo_name, 1, 20);
    }

    /**
     * set grid on remove mode
     */
    private void setRemoveMode(){
        // Flags every model in the grid list, then hands the same list back to the adapter so the
        // grid redraws.
        for(NemoCircleCollModel model : modelColls){
            model.setActionRemoveMode(removeMode);
        }
        adapter.setCircleMembers(modelColls);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service){
        // Each lookup has its own try block so that one failing call does not skip the rest. The
        // null check further down decides whether the page can stay open.
        try {
            loginUser = service.getLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            // This local shadows the field. Only circleId, title and number are kept from it; the
            // load task fetches the circle again by circleId.
            NemoCircle nemoCircle = service.queryNemoCircleByDeviceId(deviceId);
            if(nemoCircle != null){
                circleId = nemoCircle.getId();
                title = nemoCircle.getNemo().getDisplayName();
                nemoNumber = nemoCircle.getNemo().getNemoNumber();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        try {
            mUserDeviceConfig = getAIDLService().getUserDeviceConfigById(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            // Replaces the device read from the intent, so every later read of mDevice uses the
            // service's copy.
            mDevice = getAIDLService().getDeviceById(deviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Without a login user or a device, none of the ownership and permission checks can run,
        // so the page closes.
        if (loginUser == null || mDevice == null) {
            finish();
            return;
        }

        // Example: owner id 42 with login user id 42 gives owner mode; any other login id gives
        // member mode.
        isMyDevice = mDevice.getUserProfileID() == loginUser.getId();

        optButtonText.setText(getString(mDevice.getConfig().isHasObserverPermission() ?R.string.cmr_action_watch_text : R.string.make_call_text));

        avatarSet.setVisibility(isMyDevice ? View.VISIBLE : View.INVISIBLE);
        // Non-owners lose the edit icon. The title gets new layout params: aligned to the parent's
        // right edge, full height, with a 35 px right margin.
        if (!isMyDevice) {
            mEditorImageView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(0,0,35,0);
            nemoCircleTitle.setLayoutParams(lp);
        }else{
            mEditorImageView.setVisibility(View.VISIBLE);
        }

        changeManagerLayout.setVisibility(isMyDevice ? View.VISIBLE : View.GONE);

        if(title != null){
            nemoCircleTitle.setText(title);
        }
        if(nemoNumber != null){
            nemoCircleNumber.setText(nemoNumber);
        }

        // The header text set above comes from the first lookup. The load task sets it again from
        // the freshly fetched circle.
        loadNemoCircle();
    }

    private void setNemoConfigSettingVisibility() {
        // The settings entry is shown only when the login user is the circle manager.
        if (loginUser.getId() == nemoCircle.getManager().getId()) {
            mNemoSettingLayout.setVisibility(View.VISIBLE);
        } else {
            mNemoSettingLayout.setVisibility(View.GONE);
        }
    }

    protected void loadNemoCircle() {
        // Without the service there is nothing to query, so the grid keeps its current contents.
        if (getAIDLService() == null) {
            return;
        }


        // A task still running is cancelled so that only the newest load updates the grid.
        // AsyncTask does not call onPostExecute for a cancelled task.
        if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new LoadCirclesMemeberTask();
        mLoadTask.execute();
    }

    /**
     * Builds the grid off the main thread. It writes the activity fields nemoCircle,
     * loginUserHasPrivacy, nemoNettoolAdvice, title, nemoNumber and modelCollManager, which
     * onPostExecute then reads on the main thread.
     */
    class LoadCirclesMemeberTask extends AsyncTask<Void, Void, ArrayList<NemoCircleCollModel>> {
        @Override
        protected ArrayList<NemoCircleCollModel> doInBackground(Void... voids) {
            try {
                // A RemoteException keeps the previous nemoCircle, so a failed refresh rebuilds
                // from the last loaded circle. Only a null circle closes the page.
                nemoCircle = getAIDLService().queryNemoCircleById(circleId);

            } catch (RemoteException e) {
            }


            // Returning null makes onPostExecute skip every view update.
            if(nemoCircle == null ){
                NemoCircleSettingActivity.this.finish();
                return null;
            }

            // Reads loginUser, which onViewAndServiceReady sets before it starts the first load.
            loginUserHasPrivacy =  checkLoginUserHasPrivacy(nemoCircle);

            nemoNettoolAdvice = queryUnreadNemoNettoolAdvice(deviceId);

            title = nemoCircle.getNemo().getDisplayName();
            nemoNumber = nemoCircle.getNemo()
                    .getNemoNumber();
            modelCollManager = new NemoCircleCollModel(
                    NemoCircleCollModel.Type.USER,
                    nemoCircle.getManager(), true, false);

            // A new local list, separate from the field, so the visible grid is untouched until
            // onPostExecute copies this one in.
            ArrayList<NemoCircleCollModel> modelColls = new ArrayList<NemoCircleCollModel>();

            // The manager is skipped here because the header shows it. For the owner, members with
            // privacy are inserted at the front and the rest appended: users A (privacy), B and C
            // (privacy), met in that order, give C, A, B. Non-owners see other members only when
            // they have privacy themselves, and those entries are always built with privacy false.
            for (UserNemoCircle up : nemoCircle.getUsers()) {
                if(up.getUser() == null){
                    L.e("up.getUser() is null !, up:" + up);
                    continue;
                }
                if (up.getUser().getId() != nemoCircle.getManager().getId()) {
                    if(!isMyDevice){
                        if(loginUserHasPrivacy){
                            modelColls.add(new NemoCircleCollModel(
                                    NemoCircleCollModel.Type.USER, up.getUser(),false));
                        }
                    }else{
                        if(up.getPrivacy()){
                            modelColls.add(0,new NemoCircleCollModel(
                                    NemoCircleCollModel.Type.USER, up.getUser(),up.getPrivacy()));
                        }else{
                            modelColls.add(new NemoCircleCollModel(
                                    NemoCircleCollModel.Type.USER, up.getUser(),up.getPrivacy()));
                        }

                    }
                }
            }

            // Devices other than the circle's own device follow the users in list order. Their
            // privacy flag is carried only in the owner's view.
            for (DeviceNemoCircle dp : nemoCircle.getNemos()) {
                if(dp.getDevice() == null){
                    L.e("dp is null !, dp:" + dp.toString());
                    continue;
                }
                    if (dp.getDevice().getId() != nemoCircle.getNemo().getId()) {
                        if(!isMyDevice){
                            if(loginUserHasPrivacy){
                                modelColls.add(new NemoCircleCollModel(
                                        NemoCircleCollModel.Type.NEMO, dp.getDevice(),false));
                            }
                        }else{
                            modelColls.add(new NemoCircleCollModel(
                                NemoCircleCollModel.Type.NEMO, dp.getDevice(),dp.getPrivacy()));
                        }
                    }
            }


            //only myDevice can show delete button
            if(isMyDevice){
                // The device owner's grid ends with the ADD and DELETE actions; 4121 inserts new
                // members ahead of these two.
                modelColls.add(new NemoCircleCollModel(
                    NemoCircleCollModel.Type.ACTION,
                    NemoCircleCollModel.ActionType.ADD));
                modelColls.add(new NemoCircleCollModel(
                    NemoCircleCollModel.Type.ACTION,
                    NemoCircleCollModel.ActionType.DELETE));
            }else{
                // Non-owners with privacy get only the ADD action, so their grid ends with one
                // action entry rather than two.
                if(loginUserHasPrivacy){
                    modelColls.add(new NemoCircleCollModel(
                        NemoCircleCollModel.Type.ACTION,
                        NemoCircleCollModel.ActionType.ADD));
                }
            }


            return modelColls;
        }

        @Override
        protected void onPostExecute(ArrayList<NemoCircleCollModel> data) {
            // data is null only when the circle could not be loaded, and in that case finish() has
            // already been called.
            if (data != null) {

                setNemoAvatar(true);
                if (loginUser.getId() == nemoCircle.getManager().getId() || loginUserHasPrivacy) {
                    nemoAvatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                        }
                    });
                } else {
                    nemoAvatarImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                        }
                    });
                }

                // Uses the nemoCircle just fetched, so the settings entry follows the current
                // manager.
                setNemoConfigSettingVisibility();

                // The red tip shows only while an unread advice exists.
                mNemoSettingRedtipImageView.setVisibility(nemoNettoolAdvice != null ? View.VISIBLE : View.GONE);

                if(title != null){
                    nemoCircleTitle.setText(title);
                }
                if(nemoNumber != null){
                    nemoCircleNumber.setText(nemoNumber);
                }

                // Manager header: name and picture. Tapping the picture opens the manager's detail
                // page only for users with privacy, and passes whether the login user is the
                // manager.
                nemoAdminNameTextView.setText(modelCollManager.getUserProfile().getDisplayName());
                imageLoader.loadWithPlaceholder(modelCollManager.getUserProfile().getProfilePicture(),nemoAdminPicImageView,0);
                nemoAdminPicImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if(loginUserHasPrivacy){
                            goUserOperation(modelCollManager.getUserProfile(),modelCollManager.getUserProfile().getId() == loginUser.getId(),loginUser.getId() == nemoCircle.getManager().getId(),
                                    true);
                        }
                    }
                });
                // 绑定布局器
                if(modelColls.size() >= 0){
                    // Entries are replaced inside the same list the adapter holds, and the list is
                    // then handed back to the adapter to redraw.
                    modelColls.clear();
                    modelColls.addAll(data);
                    adapter.setCircleMembers(modelColls);
                }

                // Posted so that the scroll to the top runs after the current update, once the
                // grid has its new contents.
                parentScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        parentScrollView.scrollTo(0, 0);
                    }
                });
            }
        }

    }


    private void addNewMembers(){
        if(addedList.size() == 1){
            todoCount = addedList.size();
            popupDialog(R.string.loading);
            for(NemoCircleCollModel item : addedList){

                try {
                    getAIDLService().addNemoCircleMember(nemoCircle.getNemo().getId(), item.getDataId(),
                            item.getTypeString(),null);
                } catch (RemoteException e) {
                    // A failed call hides the dialog and reports failure for that member. The loop
                    // still goes on to the remaining items.
                    hideDialog();
                    AlertUtil.toastText(R.string.add_members_failed);
                }
            }
        }else if(addedList.size() > 1){
            todoCount = addedList.size();
            ArrayList<Long> newUsers = new ArrayList<Long>();
            ArrayList<Long> newNemos = new ArrayList<Long>();

            // The id lists start with the new members, then take every USER and NEMO entry already
            // in the grid. Entries whose type string is neither of these are left out.
            for(NemoCircleCollModel item : addedList){
                if(item.getTypeString().equalsIgnoreCase("USER")){
                    newUsers.add(item.getDataId());
                }else if(item.getTypeString().equalsIgnoreCase("NEMO")){
                    newNemos.add(item.getDataId());
                }
            }

            for(NemoCircleCollModel item : modelColls){
                if(item.getTypeString().equalsIgnoreCase("USER")){
                    newUsers.add(item.getDataId());
                }else if(item.getTypeString().equalsIgnoreCase("NEMO")){
                    newNemos.add(item.getDataId());
                }
            }

            // JSON fields: "nemo" and "manager" hold id strings, "users" and "nemos" hold id
            // arrays. Example: adding users 9 and 11 to a grid that holds user 5 gives users [9,
            // 11, 5]. The manager is not in the grid, so it is not in the users list.
            Map params = new HashMap();
            params.put("nemo", Long.toString(nemoCircle.getNemo().getId()));
            params.put("manager", Long.toString(nemoCircle.getManager().getId()));
            params.put("users", newUsers);
            params.put("nemos", newNemos);

            String jsonString = JsonUtils.toJson(params);

            try {
                // On failure the method returns before the dialog is shown, so no loading dialog
                // is left open.
                getAIDLService().updateNemoCircle(nemoCircle.getNemo().getId(), jsonString);
            } catch (RemoteException e) {
                AlertUtil.toastText(R.string.add_members_failed);
                return;
            }

            // The dialog appears only after the request has gone out. The
            // BS_NEMO_CIRCLE_SAVE_RESULT branch of onMessage hides it.
            popupDialog(R.string.loading);
        }
    }

    @Override
    public void onRemoveClick(NemoCircleCollModel removeModel) {
        // toRemove is reset first, so if no grid item matches, a later delete result finds nothing
        // to remove.
        toRemove = null;
        for(NemoCircleCollModel item : modelColls ){
            // Matching needs both id and type, so a user and a device with equal ids are not
            // confused.
            if(item.getDataId() == removeModel.getDataId() && item.getType() == removeModel.getType()){
                toRemove = item;
                break;
            }
        }
        if(toRemove != null){
            popupDialog(R.string.loading);
            try {
               this.getAIDLService().deleteNemoCircleMember(nemoCircle.getNemo().getId(), toRemove.getDataId(),
                        toRemove.getTypeString());
            } catch (RemoteException e) {
                hideDialog();
                AlertUtil.toastText(R.string.delete_members_failed);
            }
        }
    }

    /**
     * 跳转到nemo操作页面
     * @param nemo 选中nemo
     */
    private void goNemoOperation(UserDevice nemo) {
        // The detail page gets the chosen device, the circle's own device and the circle id. The
        // chosen device's DeviceNemoCircle entry is added only when the circle lists it.
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_nemo", (Parcelable) nemo);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_OPT_NEMO_AUTH);
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        intent.putExtra("m_circleId", circleId);


        DeviceNemoCircle match = null;
        for(DeviceNemoCircle item: nemoCircle.getNemos()){
            if(item.getDevice() != null && nemo.getId() == item.getDevice().getId()){
                match = item;
                break;
            }
        }
        if(match != null){
            intent.putExtra("m_deviceNemoCircle", (Parcelable) match);
        }

        startActivity(intent);
    }

    private void goUserOperation(UserProfile user, boolean is_self, boolean is_admin, boolean isViewCall) {
        // The three flags go to the detail page as boolean extras, next to the circle's device and
        // the circle id.
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) user);
        intent.putExtra("m_is_self", is_self);
        intent.putExtra("m_is_admin", is_admin);
        intent.putExtra("m_is_view_call", isViewCall);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_OPT_USER_AUTH);
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        intent.putExtra("m_circleId", circleId);
        startActivity(intent);
    }

    @Override
    public void onItemClick(NemoCircleCollModel model) {
        if(model.getType() == NemoCircleCollModel.Type.USER){
            // is_self compares the tapped user with the login user; is_admin compares the login
            // user with the circle manager.
            goUserOperation(model.getUserProfile(),
                    model.getUserProfile().getId() == loginUser.getId(), loginUser.getId() == nemoCircle.getManager().getId(), true);
        }else if(model.getType() == NemoCircleCollModel.Type.NEMO){
            // Device entries open their detail page only for the circle manager. For anyone else
            // the tap does nothing.
            if(nemoCircle.getManager().getId() == loginUser.getId()){
                // for admin user only
                goNemoOperation(model.getUserDevice());
            }

        }
    }

    private void setNemoName(String nemoName) {
        nemoCircleTitle.setText(nemoName);
    }

    /**
     * 响应界面上事件
     */
    @Override
    public void onActionClick(NemoCircleCollModel model) {
        // ADD opens the member picker only for the owner or a privacy holder. The picker receives
        // the current grid plus the circle's own device, built with the action's privacy mode.
        // Remove mode is switched off whether or not the picker opens.
        if(model.getActionType() == NemoCircleCollModel.ActionType.ADD){
            if(isMyDevice || loginUserHasPrivacy){
                Intent intent = new Intent(this, NemoCircleSelectMemberActivity.class);
                // A copy, so the extra entry for the circle's own device never reaches the grid
                // list.
                ArrayList<NemoCircleCollModel> protectedList = new ArrayList<>(modelColls);
                protectedList.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, nemoCircle.getNemo(),
                        model.isActionPrivacyMode()));
                intent.putParcelableArrayListExtra("key_data_list", protectedList);
                intent.putExtra("m_requester_id", nemoCircle.getNemo().getId());
                intent.putExtra("m_nemo_device", (Parcelable) nemoCircle.getNemo());
                intent.putExtra("m_circle_id", nemoCircle.getId());
                startActivityForResult(intent, RESULT_CODE);
            }
            // disable delete

            removeMode = false;
            setRemoveMode();
        }else if(model.getActionType() == NemoCircleCollModel.ActionType.DELETE){
            removeMode = true;
            // enable delete
            setRemoveMode();
        }
    }

    private boolean checkLoginUserHasPrivacy (NemoCircle nc) {
        if (nc != null) {
            // The manager always counts as having privacy. Otherwise the login user's own
            // membership decides, and a null privacy flag counts as false. A user who is not
            // listed, or a null circle, gives false.
            if (nc.getManager().getId() == loginUser.getId()) {
                return true;
            }
            for (UserNemoCircle up : nc.getUsers()) {
                if(up.getUser() == null){
                    L.e("up.getUser() is null !, up:" + up);
                    continue;
                }
                if (up.getUser().getId() == loginUser.getId()) {
                    return up.getPrivacy() != null ? up.getPrivacy() : false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        // Delete result: on 200 the requested member leaves the grid without a reload. Any other
        // code shows the failure toast. The dialog is hidden either way.
        if(msg.what == Msg.Business.BS_DELETE_CIRCLE_MEMBER_RESULT) {
            L.d("receive msg on activity, msg:4123,msg.arg1" + msg.arg1);
            if(msg.arg1 == 200) {
                if (toRemove != null) {
                    modelColls.remove(toRemove);
                    adapter.setCircleMembers(modelColls);
                    L.d("handle msg on activity, msg:4123");
                }
            } else {
                AlertUtil.toastText(R.string.delete_members_failed);
            }
            hideDialog();
            L.d("handle msg on activity finished, msg:4123");
        }else if(msg.what == Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT) {
            // Add result: 200 reloads the circle. A 400 with error code 7003 shows its own
            // error_7003 text; other failures show the generic message.
            if(msg.arg1 == 200){
                loadNemoCircle();
            }else if(msg.arg1 == 400){
                if(((RestMessage)msg.obj).getErrorCode() !=  7003){
                    Toast toast = Toast.makeText(this, getString(R.string.add_members_failed), Toast.LENGTH_SHORT);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }else{
                    Toast toast = Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT);
                    toast.show();
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
            } else {
                AlertUtil.toastText(R.string.add_members_failed);
            }

            if(todoCount > 1){
                todoCount--;
            }else{
                hideDialog();
            }
        }else if(msg.what == Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE){
            loadNemoCircle();
        }else if (msg.what == Msg.Business.BS_NEMO_CIRCLE_SAVE_RESULT) {
            if (msg.arg1 == 200) {
                // Confirmed additions go in at size minus two, before the last two entries, which
                // in the owner's grid are ADD and DELETE. Example: [A, B, ADD, DELETE] plus a
                // confirmed C becomes [A, B, C, ADD, DELETE].
                modelColls.addAll(modelColls.size() -2, addedList);
                adapter.setCircleMembers(modelColls);
                addedList.clear();
                hideDialog();
            } else {
                addedList.clear();
                hideDialog();
                AlertUtil.toastText(R.string.add_members_failed);
            }

        }else if (msg.what == Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH) {
            // A change to a member's permissions reloads the whole circle, so privacy marks and
            // ordering are rebuilt.
            loadNemoCircle();
        } else if(msg.what == Msg.Business.BS_ADD_NEMO_BY_NUMBER){
            // Adding by number: 200 reloads. A 400 with error code 4108 shows a RequestNemoUtils
            // dialog with the scan_error_4108 text; other failures show the generic toast.
            if(msg.arg1 == 200){
                loadNemoCircle();
            }else if(msg.arg1 == 400){
                if(((RestMessage)msg.obj).getErrorCode() !=  4108){
                    AlertUtil.toastText(R.string.add_members_failed);
                }else{
                    RequestNemoUtils.alertDialogForCrossWorld(NemoCircleSettingActivity.this,getSupportFragmentManager(),getString(R.string.scan_error_4108));
                }
            }else{
                AlertUtil.toastText(R.string.add_members_failed);
            }
        }else if(msg.what == Msg.Business.BS_UNBIND_DEVICE_RESPONSE){
            hideDialog();

            // A successful unbind leaves for the main activity. On 400, the code in arg2 picks a
            // fixed English message.
            if(msg.arg1 == 200){
                AlertUtil.toastText(R.string.unbind_device_succeed);
                goMainActivity();
            }else if(msg.arg1 == 400){
                String errorText = null;
               // Codes not listed here leave errorText null.
               switch (msg.arg2) {
                   case 4003:
                       errorText = "Device not binded.";
                       break;
                   case 4002:
                       errorText = "Device this device binded to other user.";
                       break;
                   case 2008:
                       errorText = "Invalid Device SN.";
                       break;
                   default:
                       break;
               }
                Toast toast = Toast.makeText(this, errorText, Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }

        }else if(msg.what == Msg.Business.BS_UPDATE_NEMO_NAME){
            hideDialog();

            if(msg.arg1 == 200) {

               // The new name comes in msg.obj. It is applied to the title view and to mDevice, so
               // the rename dialog is later prefilled with it.
               String deviceName = (String)msg.obj;
               setNemoName(deviceName);
               mDevice.setDisplayName(deviceName);

               AlertUtil.toastText(R.string.prompt_nemo_name_changed);
           }else{
               AlertUtil.toastText(R.string.prompt_nemo_name_changed_failed);
           }
        }else if(msg.what == Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE){

        }else if(msg.what == Msg.Business.BS_EXIT_CIRCLE_RESPONSE){
            hideDialog();
            // A successful exit leaves for the main activity. On 400, the code in arg2 picks a
            // fixed English message, and unlisted codes leave errorText null.
            if(msg.arg1 == 200){
                AlertUtil.toastText(R.string.exit_circle_succeed);
                goMainActivity();
            }else if(msg.arg1 == 400){
                String errorText = null;
                switch (msg.arg2) {
                    case 5001:
                        errorText = "nemoId not exist.";
                        break;
                    case 1001:
                        errorText = "Invalid parameter";
                        break;
                    default:
                        break;
                }
                Toast toast = Toast.makeText(this, errorText, Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        }else if(msg.what == Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE || msg.what == Msg.Business.BS_NEMO_AVATAR_CHANGED_RESPONSE) {
            // Avatar upload and avatar change messages apply only when the bundle's nemoId equals
            // this page's deviceId. The new avatar is stored on mDevice before the views reload.
            if(msg.arg1 == 200 && msg.getData().getLong("nemoId") == deviceId) {
                String avatar = msg.getData().getString("avatar");
                mDevice.setAvatar(avatar);
                setNemoAvatar(true);
            }
        }

        // A separate if, so an upload response also runs this after the avatar branch above. It
        // closes the dialog opened in onActivityResult and reports any failure.
        if(msg.what == Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE) {
            hideDialog();
            if(msg.arg1 != 200) {
                AlertUtil.toastText(R.string.upload_picture_failure);
            }
        }
    }


    private NemoNettoolAdvice queryUnreadNemoNettoolAdvice(long deviceId) {
        // Returns null when the service is missing or the remote call fails. Null hides the red
        // tip and drops the advice parameters from the settings URL.
        IServiceAIDL service = getAIDLService();

        if (service == null) {
            return null;
        }

        try {
            return service.queryUnreadNemoNettoolAdvice(deviceId);
        } catch (RemoteException e) {
            L.e("error call hasUnreadNemoNettoolAdvice", e);
            return null;
        }
    }

    private void updateNemoNettoolAdvice2HasRead() {
        IServiceAIDL service = getAIDLService();
        if (service == null) {
            return;
        }

        try {
            // The red tip below is hidden even when this call fails.
            service.updateNemoNettoolAdvice2HasRead(deviceId);
        } catch (RemoteException e) {
            L.e("error call hasUnreadNemoNettoolAdvice", e);
        }

        mNemoSettingRedtipImageView.setVisibility(View.GONE);
    }

    private void setNemoAvatar(boolean isGray) {
        // With a blank avatar nothing is loaded, so both avatar views keep their current images.
        if(!CommonUtils2.isBlank(mDevice.getAvatar())){
          // 设置nemo的默认头像
            RequestOptions options;
            options = new RequestOptions();
            options.placeholder(R.drawable.bg_contact_top_gray)
                    .error(R.drawable.bg_contact_top_gray);
            // The loader's transformation is added only above API 17. Older devices show the
            // background image untransformed.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                options.transform(imageLoader.createTransformation());
            }
            imageLoader.loadWithOptionsAndListener(mDevice.getAvatar(),nemoAvatarBgImageView,options,new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirst) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirst) {
                    // The large foreground avatar is requested only after the background image is
                    // ready. If the background fails, its error drawable shows and the foreground
                    // is not loaded. Returning false lets the loader set each resource on its
                    // target itself.
                    nemoAvatarLoader.loadBigAvatar(NemoCircleSettingActivity.this,mDevice.getAvatar(),nemoAvatarImageView,
                            R.drawable.ic_nemo_big,R.drawable.ic_nemo_big);
                    return false;
                }
            });
        }
    }

}
