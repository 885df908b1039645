/*
 * Runs the home screen: a four-tab pager, a toolbar whose menu opens messages, search and an add
 * screen, and tab and menu badges that show counts read from the bound AIDL service. onCreate asks
 * for permissions, builds the toolbar and pager, and copies room and link extras from the
 * launching intent into fields; if these are set, it posts callRunnable and linkRunnable on the
 * handler. onNewIntent overwrites the same fields from each new intent. When BaseActivity reports
 * the service connection, onServiceConnected refreshes every badge, checks for adverts and layer
 * prompts, and may send a push-accept report. After that, MessageHandler routes each service
 * message to the matching update method. The pager listener redoes badge and menu work whenever a
 * tab is selected.
 */
package com.valvirex.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.utils.CommonUtils2;
import android.utils.SafeHandler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.business.NewMsgsActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.ScanQrCodeActivity;
import com.valvirex.android.activity.business.actions.MultiPlusActivity;
import com.valvirex.android.activity.business.actions.SearchEnterpriseContactActivity;
import com.valvirex.android.activity.business.dialog.LayerOperationPromptDialog;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.business.PstnNumberManager;
import com.valvirex.android.business.po.report.PushReportEvent;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.preferences.VersionPrefs;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginInfoUtil;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.SizeConvert;
import com.valvirex.android.utils.UpgradeUtil;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.QuestionAlertDialog;
import com.valvirex.android.view.TabPageIndicator;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.RemoteUri;
import com.bumptech.glide.Glide;
import app.service.IServiceAIDL;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Implements LayerOperationPromptDialog.ActionListener so that showLayerDialog can register this
 * activity as the dialog's listener; both callbacks have empty bodies here.
 */
public class MainActivity extends BaseActivity implements LayerOperationPromptDialog.ActionListener {

    /**
     * Tag used by most log calls in this class; a few calls pass other literal tags or none.
     */
    private final static String logTag = "MNAY";

    /**
     * Upper bound for the toolbar message badge; countUnreadMessages clamps to it, so 150 matching
     * messages are shown as "99".
     */
    public static final int badgeMaxCount = 99;

    /**
     * Static flag set to true in onStart and false in onStop; MessageHandler reads it so the
     * mobile-network toast is shown only while the activity is visible.
     */
    private static Boolean isForeground;
    /**
     * Text for the notification menu badge; the empty string means no count has been computed yet,
     * and refreshBadgeView returns early while it stays empty.
     */
    private String unreadBadgeText = "";
    private MainFragment mainFragment;
    /**
     * Most recently created instance; onCreate sets it and onDestroy clears it only if it still
     * points to the instance being destroyed, so a newer instance is not wiped out by an older
     * one's teardown.
     */
    private static MainActivity instance;
    private MainFragmentAdapter fragmentAdapter;
    private TabPageIndicator tabIndicator;
    /**
     * Intent extra key; when its value is "intent.nemo.bind.success", the tab indicator is moved
     * to page 1 in onCreate and in onNewIntent.
     */
    public static final String dataExtraKey = "m_data";

    /**
     * Created during construction, so it posts to the activity's main thread; it carries the
     * delayed callRunnable and linkRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Read from the "clearNotification" extra; when true, onServiceConnected cancels all of this
     * app's status-bar notifications.
     */
    private boolean clearNotification = false;

    /**
     * Created once in onCreate and handed the service in onServiceConnected before
     * checkLayerOperation can show it.
     */
    private LayerOperationPromptDialog layerDialog = null;

    /**
     * Keeps the last operation returned by the service; if a later query throws, the previous
     * value stays and is checked again.
     */
    private LayerOperation layerOperation = null;

    /**
     * Room to dial. A non-null value schedules callRunnable, which sets it back to null after
     * placing the call; onNewIntent replaces it on every new intent.
     */
    private String roomNumber = null;

    /**
     * String extras that callRunnable parses with Boolean.parseBoolean; a null or non-"true" value
     * counts as false.
     */
    private String quitWhenCallFinish;

    private String roomPassword = null;
    private String autoVideoMute;
    private String autoAudioMute;

    private String conferenceName = null;
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    private UserProfile userProfile;
    private UpgradeUtil upgradeUtil;
    private QuestionAlertDialog questionDialog;
    private MenuItem notificationItem;
    private MenuItem searchItem;
    private MenuItem addItem;
    private ImageView notificationIcon;
    private ImageView logoView;
    private NewFeatureUtils newFeatureUtils;
    private VersionPrefs appPreferences;
    /**
     * Link id from the "key_link_Id" extra; a non-null value schedules linkRunnable, which asks
     * the service for the push advert URL.
     */
    private String linkId;

    /**
     * Logging is initialised only when the required permissions are granted; a denial leaves it
     * uninitialised.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = new PermissionUtils.PermissionRequestCallback() {
        @Override
        public void onResult(boolean granted) {
            if (granted) {
                MobileApplication.initLogging(getApplicationContext());
            }
        }
    };

    /**
     * Returns null before the first onCreate and after the last live instance is destroyed, so
     * callers must not assume an activity exists.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyWindowOverlay();
    }

    /**
     * Acts only on API 18: if the content view is a FrameLayout and the theme resolves
     * windowContentOverlay to a real resource (non-zero id), that drawable is set as the view's
     * foreground; otherwise nothing changes.
     */
    private void applyWindowOverlay() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View view = findViewById(android.R.id.content);
            if (view instanceof FrameLayout) {
                TypedValue value = new TypedValue();
                if (getTheme().resolveAttribute(android.R.attr.windowContentOverlay, value, true)) {
                    if (value.resourceId != 0) {
                        view.setForeground(getResources().getDrawable(value.resourceId));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionUtils.requestMustPermission(this, permissionCallback);

        // The result callback ignores the granted flag, so savePSTN runs whether or not contact
        // write access was allowed.
        PermissionUtils.requestExternalStoragePermission(this, Manifest.permission.WRITE_CONTACTS, new PermissionUtils.PermissionRequestCallback() {
            @Override
            public void onResult(boolean granted) {
                new PstnNumberManager(getInstance()).savePSTN();
            }
        });

        PermissionUtils.requestExternalStoragePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, null);

        L.i(logTag, "MainActivity onCreate.");
        // The layout must be set before any findViewById below, including those in initActionBar
        // and initViewPager.
        setContentView(R.layout.activity_main);
        logoView = (ImageView) findViewById(R.id.main_logo_iv);
        instance = this;
        // The toolbar is set up first, then the pager, which creates tabIndicator; the
        // bind-success check further down relies on both.
        initActionBar();
        initViewPager();

        // Both operands are the same literal, so the title is always taken from the string
        // resource and the empty-title branch never runs.
        if ("caslink".equals("caslink")) {
            ((TextView)findViewById(R.id.tv_toolbar_title)).setText(getString(R.string.toolbar_title_name));
        } else {
            ((TextView)findViewById(R.id.tv_toolbar_title)).setText("");
        }


        upgradeUtil = new UpgradeUtil(this, getSupportFragmentManager());
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);
        layerDialog = new LayerOperationPromptDialog(getInstance());
        appPreferences = new VersionPrefs(this);
        newFeatureUtils = new NewFeatureUtils(this);
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);

        // roomNumber is only null-tested here, so on creation the call parameters are always
        // copied from the launching intent.
        if (roomNumber == null) {
            roomNumber = getIntent().getStringExtra("roomNumber");
            roomPassword = getIntent().getStringExtra("roomPwd");
            conferenceName = getIntent().getStringExtra("virtualConferenceName");
            topic = getIntent().getStringExtra("topic");
            quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
            autoVideoMute = getIntent().getStringExtra("autoVideoMute");
            autoAudioMute = getIntent().getStringExtra("autoAudioMute");
        }

        L.i(logTag, "MainActivity roomNumber :" + roomNumber);
        if (roomNumber != null) {
            // Dials after 2000 ms; if the service is not bound by then, addCallRecord skips saving
            // the record, but the call is still placed.
            handler.postDelayed(callRunnable, 2000);
        }

        if (linkId == null) {
            linkId = getIntent().getStringExtra("key_link_Id");
        }
        if (linkId != null) {
            // The link lookup runs after 1000 ms; linkRunnable does nothing if the service is
            // still unbound at that moment.
            handler.postDelayed(linkRunnable, 1000);
        }

        String data = getIntent().getStringExtra(dataExtraKey);
        if (data != null && data.equals("intent.nemo.bind.success") && tabIndicator != null) {
            tabIndicator.onPageSelected(1);
        }

        // Started for the activity's whole lifetime; onDestroy stops it.
        BaiduLocationManager.instance().start(this);

    }

    /**
     * On API 23 and above, if the app may not draw overlays, shows a short toast and opens the
     * system overlay-permission screen; on older versions, or when permission is already held, it
     * does nothing.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //没有悬浮窗权限,申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                Toast.makeText(
                        this, "\u9700\u8981\u53d6\u5f97\u6743\u9650\u4ee5\u4f7f\u7528\u60ac\u6d6e\u7a97",
                        Toast.LENGTH_SHORT).show();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaiduLocationManager.instance().stop();
        // The identity check keeps a newer instance registered when an older one is destroyed
        // later.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        L.i(logTag, "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes every getIntent() call below, and later in
        // onServiceConnected, read the new extras.
        setIntent(intent);
        clearNotification = getIntent().getBooleanExtra("clearNotification", false);
        // Unlike onCreate, each field is overwritten without a null check, so a new intent without
        // a room clears the pending room.
        roomNumber = getIntent().getStringExtra("roomNumber");
        roomPassword = getIntent().getStringExtra("roomPwd");
        conferenceName = getIntent().getStringExtra("virtualConferenceName");
        topic = getIntent().getStringExtra("topic");
        quitWhenCallFinish = getIntent().getStringExtra("quitWhenCallFinish");
        autoVideoMute = getIntent().getStringExtra("autoVideoMute");
        autoAudioMute = getIntent().getStringExtra("autoAudioMute");

        String data = intent.getStringExtra(dataExtraKey);
        if(data != null && data.equals("intent.nemo.bind.success")) {
            tabIndicator.onPageSelected(1);
        }

        // A new room re-posts the call after 2000 ms; with no room, any pending callRunnable is
        // removed so it cannot dial with the cleared fields.
        if (roomNumber != null) {
            handler.postDelayed(callRunnable, 2000);
        } else {
            handler.removeCallbacks(callRunnable);
        }
        linkId = getIntent().getStringExtra("key_link_Id");
        if (linkId != null) {
            // The link lookup is posted with no delay here, unlike the 1000 ms used in onCreate.
            handler.post(linkRunnable);
        }


    }

    /**
     * Page positions follow titleArray: 0 conference, 1 contacts, 2 file tab, 3 self. The badge
     * updates elsewhere use the same indices (0 call records, 2 albums, 3 settings).
     */
    private void initViewPager() {
        L.i("MainActivity initView.");
        String[] titleArray = {getResources().getString(R.string.conference_text), getResources().getString(R.string.tongxunllu), getResources().getString(R.string.jalrovik_file_page_tab_text), getResources().getString(R.string.user_myself)};
        fragmentAdapter = new MainFragmentAdapter(titleArray, getSupportFragmentManager(), this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(fragmentAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // The adapter hears about every selection before the type-specific handling below.
                fragmentAdapter.dispatchPageSelected(pos);
                Fragment fragment = fragmentAdapter.getItem(pos);
                // Called on each selection, but the method itself prompts at most once because of
                // its stored counter.
                requestIgnoreBatteryOptimization();
                if (fragment != null) {
                    if (getAIDLService() != null) {
                        try {
                            getAIDLService().updateDeskTopBadge();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // This condition is always true, so page 3 hides the toolbar title row and every
                // other page shows it; the logo-view branches are not reached.
                if ("caslink".equals("caslink")) {
                    if (pos == 3) {
                        findViewById(R.id.ll_toolbar_title).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.ll_toolbar_title).setVisibility(View.VISIBLE);
                    }
                } else if (pos == 3) {
                    logoView.setVisibility(View.INVISIBLE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                }


                // Opening the conference tab marks call records as read in the service and resets
                // the tab 0 badge to zero.
                if (fragment instanceof MainFragment) {
                    // Every branch passes false, which shows the add and notification items and
                    // hides search.
                    setMenuItemsVisible(false);
                    try {
                        if (getAIDLService() != null) {
                            getAIDLService().updateCallRecordHasRead();
                        }
                        tabIndicator.updateNotification(MainActivity.this, 0, true, 0L);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else if (fragment instanceof MySelfFragment) {
                    setMenuItemsVisible(false);
                } else if (fragment instanceof CircleAlbumListProxyFragment) {
                    setMenuItemsVisible(false);

                    // For the album tab, notifications are cleared once the album result exists.
                    // Shares are marked as read only when exactly one album is present, using that
                    // album's device id, and then the tab 2 badge is recounted.
                    FamilyAlbumResult albumResult = ((CircleAlbumListProxyFragment) fragment).getAlbumResult();
                    if (albumResult != null) {
                        try {
                            getAIDLService().clearNotifications();
                        } catch (RemoteException e) {}
                        List<FamilyAlbum> albums = albumResult.albums;
                        if (albums != null && albums.size() == 1) {
                            try {
                                getAIDLService().updateShare2HasRead(albums.get(0).getDeviceId());
                                updateAlbumBadge();
                            } catch (RemoteException e) {
                                L.e("clean read count failed!", e);
                            }
                        }
                    }
                } else if (fragment instanceof ContactFragment) {
                    updateAlbumBadge();
                    ((ContactFragment) fragment).reloadContactData();
                }
                // Runs after every tab change; checkVersionUpdate skips the network check when a
                // new version is already recorded.
                checkVersionUpdate();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void checkVersionUpdate() {
        // When the preferences already show a pending new version, no further check is made.
        if (!appPreferences.hasNewVersion()) {
            upgradeUtil.checkVersion();
        }
    }

    /**
     * Loads the enterprise logo URL with Glide when one is configured, and the bundled drawable
     * otherwise. The action bar title is hidden because the layout's own title view is used
     * instead.
     */
    private void initActionBar() {
        L.i("MainActivity initActionBar.");
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        ImageView img = (ImageView) findViewById(R.id.main_logo_iv);

        setSupportActionBar(toolbar);

        String logo = CustomizationPreference.getInstance().getEnterpriseLogo();
        L.i(logTag, "logo:" + logo);
        if (StringUtils.isNotEmpty(logo)) {
            Glide.with(this).load(logo)
               .into(img);
        } else {
            Glide.with(this).load(Integer.valueOf(R.drawable.ic_main_page)).into(img);
        }
        // Config the toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * On API 23 and above, when the fixed package is not exempt from battery optimisation, asks
     * for the exemption at most once. The count is kept under "askedTimes" in the private
     * "whiteList" preferences: the first call sees 0, may open the system dialog, and stores 1;
     * every later call sees 1 and only logs.
     */
    private void requestIgnoreBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isWhiteList = powerManager.isIgnoringBatteryOptimizations("com.valvirex.caslink");
            if (!isWhiteList) {
                SharedPreferences sp = getSharedPreferences("whiteList", Context.MODE_PRIVATE);
                int askedTimes = sp.getInt("askedTimes", 0);
                if (askedTimes < 1) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:com.valvirex.caslink"));

                    // The system intent is started only if an activity resolves it, but the
                    // counter below is still incremented, so a device without that screen is never
                    // asked again.
                    if (this.getPackageManager().queryIntentActivities(intent,
                                                                       PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(intent);
                    }
                    askedTimes += 1;
                    sp.edit().putInt("askedTimes", askedTimes).apply();
                    L.i(logTag, "ask for white list times = " + askedTimes);
                } else {
                    L.i(logTag, "ask for white list more than 1, do not do it again");
                }
            }
        }
    }

    /**
     * Caches the three menu items for setMenuItemsVisible, then calls refreshBadgeView, since the
     * badge cannot be attached until notificationItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        notificationItem = menu.findItem(R.id.action_item_notification);
        searchItem = menu.findItem(R.id.action_item_search);
        addItem = menu.findItem(R.id.action_item_add);
        refreshBadgeView();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The argument is inverted for two items: false shows add and notification and hides search,
     * while true does the reverse. Items not yet inflated are skipped.
     */
    public void setMenuItemsVisible(boolean isVisible) {
        if(addItem != null) {
            addItem.setVisible(!isVisible);
        }
        if(notificationItem != null) {
            notificationItem.setVisible(!isVisible);
        }
        if(searchItem != null) {
            searchItem.setVisible(isVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item counts as handled here.
        handleMenuItem(item);
        return true;
    }

    public void handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_item_add) {
            L.i("MNAY", "onclick plus");
            Intent intent = new Intent(this, MultiPlusActivity.class);
            this.startActivity(intent);

        } else if (id == R.id.action_item_notification) {
            Intent intent = new Intent(this, NewMsgsActivity.class);
            this.startActivity(intent);
        } else if (id == R.id.action_item_contact) {
            // Switches tabs through the indicator so that its page-change listener runs for the
            // contact page.
            tabIndicator.setCurrentItem(MainFragmentAdapter.PAGE_CONTACT);
        } else if(id == R.id.action_item_search) {
            Intent intent = new Intent(this, SearchEnterpriseContactActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * Builds a 165 by 60 dp dialog anchored at the top-end corner, 46 dp down. The share row is
     * hidden yet still gets a listener. Both listeners are created with this activity and the
     * dialog.
     */
    private void showMoreDialog(View view) {
         Dialog bottomDialog = new Dialog(this, R.style.action_more_dialog);
         View contentView = getLayoutInflater().inflate(R.layout.dialog_action_more, null);
        int size = SizeConvert.dp2px(this, 165);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.more_share);
        linearLayout.setVisibility(View.GONE);
        int height = SizeConvert.dp2px(this, 60);
         bottomDialog.setContentView(contentView, new ViewGroup.LayoutParams(size, height));
         Window dialogWindow = bottomDialog.getWindow();
         WindowManager.LayoutParams lp = dialogWindow.getAttributes();

         lp.gravity = Gravity.TOP | Gravity.END;
         lp.y = SizeConvert.dp2px(this, 46);
         dialogWindow.setAttributes(lp);
         contentView.findViewById(R.id.more_scan).setOnClickListener(MainDialogClickListener.create(this, bottomDialog));
        linearLayout.setOnClickListener(MainDialogSecondClickListener.create(this, bottomDialog));
         bottomDialog.show();
    }

    /**
     * Opens the QR scanner, then dismisses the dialog.
     */
    void bottomNavigationView(Dialog bottomDialog, View v) {
             L.i(logTag, "onclick scan");
             startActivity(new Intent(this, ScanQrCodeActivity.class));
             bottomDialog.dismiss();
    }

    /**
     * Opens the recommend-download screen, then dismisses the dialog.
     */
    void bottomNavigationViewSecond(Dialog bottomDialog, View v) {
            L.i(logTag, "onclick share");
            startActivity(new Intent(this, RecommendDownloadActivity.class));
            bottomDialog.dismiss();
    }


    /**
     * Returns null when the remote call throws a RemoteException; other failures are not caught
     * here.
     */
    public UserProfile getUserProfile() {
        UserProfile res = null;
        try {
            res = getAIDLService().getLoginUser();
        } catch (RemoteException e) {}
        return res;
    }

    private LoginResponse getLoginResponse() {
        LoginResponse res = null;
        try {
            res = getAIDLService().getLoginResponse();
        } catch (RemoteException e) {}
        return res;
    }


    private void openWebPage(String urlText) {
        Intent it = new Intent(getInstance(), WebPageActivity.class);
        it.putExtra("webpageactivity.key.url", urlText);
        startActivity(it);
    }

    /**
     * Asks the service for an advert URL and opens it in WebPageActivity only if it is non-empty;
     * does nothing while the service is unbound.
     */
    private void openAdvert() {
        try {
            if(getAIDLService() != null) {
                String urlText = getAIDLService().getAdvertUrl();
                if (StringUtils.isNotEmpty(urlText)) {
                    openWebPage(urlText);
                }
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        }
    }

    /**
     * Assumes adapter position 0 holds a MainFragment; the fragment gets the raw scheduled-meeting
     * message data.
     */
    private void updateMainFragment(String data) {
        mainFragment = (MainFragment) fragmentAdapter.getItem(0);
        if (mainFragment != null) {
            mainFragment.sendScheduleMessage(data);
        }
    }

    /**
     * Puts the service's unread family-album count on tab 2. Any exception is logged, so a failed
     * lookup leaves the old badge in place.
     */
    public void updateAlbumBadge() {
        try {
            if(getAIDLService() != null) {
                long unReadCount = getAIDLService().countUnreadFamilyAlbum();
                L.i(logTag, "countUnreadFamilyAlbums: " + unReadCount);
                tabIndicator.updateNotification(MainActivity.this, 2, true, unReadCount);
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("loadAlbumNotifications exception", e);
        }
    }

    public void updateCallRecordBadge() {
        try {
            if(getAIDLService() != null) {
                // Each record's getHasRead value is summed as a number; for example, values 1, 0
                // and 1 give a tab 0 badge of 2.
                List<CallRecord> unReadCallRecord = getAIDLService().getCallRecord();
                int unReadCount = 0;
                for (CallRecord item : unReadCallRecord) {
                    unReadCount += item.getHasRead();
                }
                tabIndicator.updateNotification(MainActivity.this, 0, true, unReadCount);
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("loadAlbumNotifications exception", e);
        }
    }

    /**
     * Returns null when the service is unbound or the remote call fails.
     */
    public Promotion getPromotion() {
        Promotion p = null;
        try {
            if(getAIDLService() != null) {
                p = getAIDLService().getLatestPromotion();
            }
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        }
        return p;
    }

    private void checkBrandGuide() {
        LoginInfoUtil.isUpdateBrandGuideShowed();
    }

    /**
     * The tab 3 badge is at most 1. A pending version or new feature sets it without asking for
     * promotions. Otherwise it is 1 only if the latest promotion exists and is unread, and 0 in
     * every other case.
     */
    private void updateSettingsBadge() {
        int badge = 0;
        if (appPreferences.hasNewVersion() || newFeatureUtils.hasNewFeature()) {
            badge += 1;
        }

        if (badge > 0) {
            tabIndicator.updateNotification(this, 3, false, badge);
        } else {
            Promotion p = getPromotion();
            if (p != null) {
                if (!p.isHasRead()) { // 营销活动未阅读
                    badge += 1;
                }
            }
            tabIndicator.updateNotification(this, 3, false, badge);
        }
    }

    /**
     * Needs both a computed badge text and the inflated menu item. It replaces the item's action
     * view with a new layout holding a copy of its icon. Because the action view takes over the
     * item, the icon gets its own click listener that opens NewMsgsActivity.
     */
    private void refreshBadgeView() {
        if (unreadBadgeText.equalsIgnoreCase("") || notificationItem == null) {
            return;
        }

        LinearLayout r = new LinearLayout(this);

        // This is the view we want to bind the badge to
        notificationIcon = new ImageView(this);
        notificationIcon.setImageDrawable(notificationItem.getIcon());
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MainActivity.getInstance(), NewMsgsActivity.class);
                startActivity(intent);
            }
        });

        r.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        r.addView(notificationIcon);

        // Create the badge and attach it to the target view
        BadgeView badge = new BadgeView(this, notificationIcon, false);
        badge.setBadgeMargin(0, 0);
        badge.setBadgePosition(2);


        // A count of "0" keeps the text but hides the badge; any other count shows it.
        if (unreadBadgeText.equalsIgnoreCase("0")) {
            badge.setText(unreadBadgeText);
            badge.hide();
        } else {
            badge.setText(unreadBadgeText);
            badge.show();
        }
        if (notificationItem != null) {
            notificationItem.setActionView(r);
        }
    }

    /**
     * Counts a notification message only if its type is one of the five request types listed, and
     * counts every message that carries a scheduled meeting. For example, 3 FRIEND_REQ, 1 other
     * type and 2 meetings give "5". The count starts at 0 and only grows, so the non-negative
     * check always passes; null or empty input yields "0".
     */
    private void countUnreadMessages(List<UnitedMessage> listOfMessages) {
        int unreadMessagesCount = 0;
        if (listOfMessages != null && listOfMessages.size() > 0) {
            for (UnitedMessage message : listOfMessages) {
                if (message.getNotification() != null) {
                    Notification notification = message.getNotification();
                    if ("FRIEND_REQ".equals(notification.getType()) || "NEMO_REQ".equals(notification.getType()) || "NEMO_REQ_FINISHED".equals(notification.getType())
                            ||
                            "FRIEND_REQ_FINISHED".equals(notification.getType()) || "MEMBER_REQ_FINISHED".equals(notification.getType())) {
                        unreadMessagesCount++;
                    }
                } else if (message.getScheduledMeeting() != null) {
                    unreadMessagesCount++;
                }
            }
        }

        if (unreadMessagesCount > badgeMaxCount) {
            unreadMessagesCount = badgeMaxCount;
        }
        if (unreadMessagesCount >= 0) {
            unreadBadgeText = String.valueOf(unreadMessagesCount);
        }
        refreshBadgeView();
    }

    /**
     * Runs once the AIDL service is available. Every call below may use getAIDLService(), which is
     * why the badge and advert work waits for this instead of running in onCreate.
     */
    @Override
    protected void onServiceConnected(IServiceAIDL serviceAIDL) {
        super.onServiceConnected(serviceAIDL);
        upgradeUtil.checkVersion();
        userProfile = getUserProfile();
        openAdvert();
        showMobileNetworkToast();
        updateAlbumBadge();
        updateCallRecordBadge();
        updateSettingsBadge();
        updateDesktopBadge();
        updateUnreadMessagesBadge();
        // Uses the clearNotification value read from the most recent intent.
        if (clearNotification) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        // The dialog receives the service before checkLayerOperation may show it.
        layerDialog.setServiceAIDL(serviceAIDL);
        checkLayerOperation();
        // An intent with a "service-type" extra came from a push. An "accept" event for a call
        // message is posted to the event-report URL with the intent's token and the login device
        // id; a RemoteException skips the report.
        if (getIntent().getStringExtra("service-type") != null) {
            try {
                UserDevice userDevice = getAIDLService().getLoginDevice();
                PushReportEvent pushReportEvent = new PushReportEvent();
                pushReportEvent.setDeviceId(userDevice.getId());
                pushReportEvent.setAction("accept");
                pushReportEvent.setMsgId("");
                pushReportEvent.setMsgType("call");
                pushReportEvent.setCollection("notification_push");
                pushReportEvent.setToken(getIntent().getStringExtra("token"));
                pushReportEvent.setDeviceType("android");

                L.i(logTag, JsonUtils.toJson(pushReportEvent));

                String pushReportUrl = UrlManager.getInstance().getEventReportUrl();
                CustomRestAccessor.getInstance().sendBody(pushReportUrl, RequestBodies.toRequestBody(pushReportEvent));

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes the message badge from the service's new united messages; a RemoteException
     * leaves the old text.
     */
    private void updateUnreadMessagesBadge() {
        try {
            countUnreadMessages(getAIDLService().getNewUnitedMsgs());
        } catch (RemoteException e) {
            L.e("aidl exception", e);
        }
    }

    private void updateDesktopBadge() {
        if(getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().updateDeskTopBadge();
        } catch (RemoteException e) {
            L.e("service updateDeskTopBadge error", e);
        }
    }

    /**
     * Shows the mobile-network toast once, when the service reports a mobile connection at bind
     * time.
     */
    private void showMobileNetworkToast() {
        if(getAIDLService() == null) {
            return;
        }
        try {
            NetworkState state = getAIDLService().getNetworkState();
            if(state != null && state.getType() == NetworkState.NetworkType.MOBILE) {
                AlertUtil.toastText(R.string.network_switch_mobile);
            }
        } catch (RemoteException e) {}
    }

    /**
     * The body is empty and the superclass method is not called, so nothing is written to
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Each call builds a new Messenger whose handler routes messages to this activity.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new MessageHandler(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Declared static, so it has no implicit reference to the activity; the owner is passed in
     * through SafeHandler and cast back on each message.
     */
    private static final class MessageHandler extends SafeHandler {

        private MessageHandler(MainActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Object owner, Message message) {
            dispatchMessage((MainActivity) owner, message);
        }

        /**
         * Routes each message by its what code to an owner method. Codes not listed are ignored.
         */
        public void dispatchMessage(MainActivity owner, Message message) {

            if (Msg.Business.BS_SCHEDULED_MEETING_NOTIFY == message.what) {
                owner.updateMainFragment((String) message.obj);
            } else if (Msg.Business.BS_REAL_NOTIFICATION == message.what) {
                owner.openAdvert();
                owner.updateUnreadMessagesBadge();
            } else if (Msg.Push.WS_KICKED_OUT == message.what) {
                // arg1 is used as the string resource id of the kicked-out alert.
                owner.handleKickedOut(message.arg1);
            } else if (Msg.Network.NW_SWITCH_TO_MOBILE == message.what) {
                // do not check network state while in background
                if (isForeground) {
                    AlertUtil.toastText(R.string.network_switch_mobile);
                }
            } else if (Msg.Business.BS_ADD_RECORD_TO_ALBUM == message.what
                   || Msg.Business.BS_ADD_FAVORITE_VOD_RESPONSE == message.what
                   || Msg.Business.BS_REMOVE_FAVORITE_VOD == message.what
                   || Msg.Business.BS_NEMO_ALBUM_LOADED == message.what
                   || Msg.Business.BS_DELETE_ALBUM_FROM_NEMO == message.what
                   || Msg.Business.BS_FAMILY_ALBUM_STATUS_CHANGE == message.what
                   || Msg.Business.BS_CMR_VOD_ADDED == message.what
                   || Msg.Business.BS_CMR_VOD_REMOVED == message.what
                   || Msg.Business.BS_CMR_VOD_RESPONSE == message.what
                   || Msg.Business.BS_DELETE_CMR_VOD_RESULT == message.what
                   || Msg.Business.BS_CMR_VOD_STATUS_CHANGE == message.what
                   || Msg.Business.BS_CLEAR_CMR_VOD == message.what) {
                // Any album, favourite or recorded-video change recounts the tab 2 badge.
                owner.updateAlbumBadge();
            } else if (Msg.Business.BS_PROMOTION_RESPONSE == message.what || Msg.Business.BS_RECEIVE_NEW_PROMOTION == message.what
                   || Msg.Business.BS_UPDATE_PROMOTION_TO_READ == message.what || Msg.Business.BS_STOP_PROMOTION == message.what) {
                owner.updateSettingsBadge();
            } else if (Msg.Business.BS_LAYER_OPERATION_RESPONSE == message.what) {
                // arg1 of 200 is the success code; other responses are ignored.
                if (message.arg1 == 200) {
                    owner.checkLayerOperation();
                }
            } else if (Msg.Business.BS_CLIENT_HAS_NEW_VERSION == message.what || Msg.Business.BS_UPDATE_NEW_FEATURE == message.what) {
                owner.updateSettingsBadge();
            } else if (Msg.Business.BS_GET_ADVERT_URL_RESPONSE == message.what) {
                // Opens the page only when the status is 200 and obj is a String.
                if (message.arg1 == 200 && message.obj instanceof String) {
                    String url = (String) message.obj;
                    L.i("MainActivity", "MainActivity get advert url " + url);
                    owner.openWebPage(url);
                }
            } else if (Msg.Business.BS_SAVE_RECORD_RESPONSE == message.what) {
                // setRemoteUrlTag does not use the record it is given; it refreshes the desktop
                // badge, and the call-record badge is recounted after it.
                owner.setRemoteUrlTag((CallRecord)message.obj);
                owner.updateCallRecordBadge();
            } else if (Msg.Business.BS_SCHEDULED_MEETING_REMINDER == message.what) {
                owner.showScheduledMeetingDialog(message);
            } else if (Msg.Business.BS_VOTE_START == message.what) {
                owner.handleVote(message);
            }
        }
    }

    /**
     * Clears the service's kicked-out prompt, then starts LoginActivity in a new task. CLEAR_TASK
     * removes the existing activities in the task, and the alert text is resolved from resourceId.
     */
    protected void handleKickedOut(int resourceId) {
        try {
            getAIDLService().updateUserKickedOutPrompt(null);
        } catch (RemoteException e) {
            L.e("updateUserKickedOutPrompt error: " + e);
        }
        Intent it = new Intent(this, LoginActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.putExtra("kicked_out_alert", getResources().getString(resourceId));
        startActivity(it);
    }


    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false after handling back; every other key goes to the adapter, which decides
        // whether it was consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onBackPressed();
            return false;
        }
        return fragmentAdapter.dispatchKeyEvent(keyCode, event);
    }

   /**
    * Does nothing during a call. Otherwise it queries the service and shows the dialog only for an
    * unread operation whose time window contains now. For example, with start 1000 and expire
    * 2000, a time of 1500 shows it, while 2000 does not, because the expiry bound is exclusive.
    */
   public void checkLayerOperation() {

       boolean login = false;
        try {
            login = getAIDLService().isInCall();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
       if(!login) {
        try {
            layerOperation = getAIDLService().queryLayerOperation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (layerOperation != null) {
            layerDialog.setLayerOperation(layerOperation);
            long currentTimeInMillis = System.currentTimeMillis();
            if (!layerOperation.isHasRead() && layerOperation.getStartTime() <= currentTimeInMillis && layerOperation.getExpireTime() > currentTimeInMillis) {
                        /* 现时间在有效范围内就显示*/
                showLayerDialog(layerOperation.getImage1());
            }
        }
       }
    }

    /**
     * Shown only when not in a call. The message is the reminder text, the title and "HH:mm ~
     * HH:mm" on separate lines, for example "09:00 ~ 10:00".
     */
    private void showScheduledMeetingDialog(Message message) {
        ScheduledMeeting scheduledMeeting = (ScheduledMeeting) message.obj;
        if (scheduledMeeting != null) {
            boolean login = false;
            try {
                login = getAIDLService().isInCall();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(!login) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                String start = format.format(scheduledMeeting.getStartTime());
                String end = format.format(scheduledMeeting.getEndTime());
                String msg = getString(R.string.scheduled_meeting_remind_txt) + "\n" + scheduledMeeting.getTitle();
                msg = msg + "\n" + start + " ~ " + end;
                NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null, getString(R.string.dialog_alert_title), msg, R.string.sure, 0);
            }
        }
    }

    /**
     * Registers this activity as the listener before showing the dialog with the first image.
     */
    private void showLayerDialog(String image1) {
        layerDialog.setActionListener(this);
        layerDialog.showDialog(image1);
    }

    private void handleVote(Message message) {
        VoteStartResponse voteStartResponse = (VoteStartResponse) message.obj;
        if (voteStartResponse != null) {
            if (voteStartResponse.getVoteType() == 2) {
                voteStartResponse.getConferenceNo();
                voteStartResponse.getDuration();
                voteStartResponse.getConferenceNo();
            }
        }

    }

    /**
     * The web dialog is built on first use and reused later; each call sets the close button and
     * loads the given URL.
     */
    private void showQuestionDialog(String url) {
        if (questionDialog == null) {
            questionDialog = new QuestionAlertDialog(this).builderWeb();
        }
        questionDialog
                .setCloseButton(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        questionDialog.disMiss();
                    }
                }).loadUrl(url)
                .show();
    }

    /**
     * When the result dialog's callback fires, a query string with the questionnaire id, host,
     * user id, security key, device id, device type, vertical direction and locale is appended
     * after "?". The base URL is therefore expected to have no query of its own.
     */
    public void showAnswerResult(Message message) {
        final PublicAnswerResponse answer = (PublicAnswerResponse) message.obj;
        DialogUtil.showAnswerResultDialog(this, new DialogUtil.DialogCallBack() {
            @Override
            public void callBack() {
                String url = answer.getWebViewUrl();
                StringBuffer sb = new StringBuffer();
                sb.append(url);
                sb.append("?");
                sb.append("questionnaireId=" + answer.getQuestionnaireId());
                sb.append("&h=" + UrlManager.getHost());
                sb.append("&uid=" + databaseAccessor.getLoginUser().getId());
                sb.append("&sk=" + RestManager.getSecurityKey());
                sb.append("&deviceId=" + databaseAccessor.getLoginDevice().getId());
                sb.append("&deviceType=" + DeviceType.SOFT.getValue());
                sb.append("&direction=vertical");
                sb.append("&locale=" + CommonUtils2.getCountry2());
                L.i(logTag, "startQuestion:url=" + url);
                showQuestionDialog(sb.toString());
            }
        });
    }

    @Override
    public void onDispear() {    }

    @Override
    public void onGoAway() {

    }

    /**
     * Saves the record through the service; when the service is unbound or the call throws, the
     * record is dropped.
     */
    private void addCallRecord(CallRecord callRecord) {
        if (getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(callRecord);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }
    }

    private String topic;

    /**
     * Saves a record for the room with call type 3, status 1 and the current start time, then
     * places an anonymous call. roomNumber is set to null afterwards so later checks see no room
     * pending.
     */
    private Runnable callRunnable = new Runnable() {
        @Override
        public void run() {
            CallRecord callRecord = new CallRecord();
            callRecord.setRoompwd(roomPassword);
            callRecord.setDailNumber(roomNumber);
            callRecord.setDeviceType(DeviceType.CONFNO.getValue());
            callRecord.setCallType(3);
            callRecord.setDisplayName(conferenceName);
            callRecord.setRemoteUrl(RemoteUri.generateUri(roomNumber, DeviceType.CONFNO));
            callRecord.setStartTime(System.currentTimeMillis());
            callRecord.setCallStatus(1);
            addCallRecord(callRecord);
            // Boolean.parseBoolean is true only for "true" in any case, so a missing or other
            // value leaves muting off.
            boolean isMuteVideo = autoAudioMute == null ? false : Boolean.parseBoolean(autoAudioMute);
            boolean isMuteAudio = autoVideoMute == null ? false : Boolean.parseBoolean(autoVideoMute);
            MakeCallManager makeCallManager = new MakeCallManager(MainActivity.this);
            makeCallManager.anonymousCall(roomNumber, roomPassword, isMuteVideo, isMuteAudio, true);
            roomNumber = null;

        }
    };


    /**
     * Only asks the service for the advert URL; does nothing if the service is unbound or linkId
     * has been cleared.
     */
    private Runnable linkRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAIDLService() != null && linkId != null) {
                try {
                    getAIDLService().getPushAdvertUrl(linkId);
                } catch (RemoteException e) {
                    L.e("service getPushfullUrl error", e);
                }
            }
        }
    };
    /**
     * The record argument is not read; the method only asks the service to refresh the desktop
     * badge, and returns early while it is unbound.
     */
    private void setRemoteUrlTag(CallRecord obj) {
        if (getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().updateDeskTopBadge();
        } catch (RemoteException e) {
            L.e("service updateDeskTopBadge error", e);
        }
    }

}
