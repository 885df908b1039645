/*
 * Builds the settings screen: onCreate inflates the layout, creates the version, upgrade and
 * new-feature helpers, and wires each row to open a web page, an activity, a call dialog or a
 * version check. The log uploader is only created in onViewAndServiceReady, so the logo hold
 * gesture has no effect before the service is ready. Tapping the version row disables it and shows
 * a progress dialog, and the listener set on upgradeUtil hides the dialog and enables the row
 * again when the result arrives. Touch listeners on the logo and feedback rows add timed hold
 * gestures, the second through a runnable posted on mHandler.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.CommonUtils2;
import com.jalrovik.util.file.FileManager;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.RecommendDownloadActivity;
import com.valvirex.android.activity.business.actions.WebBusinessActivity;
import com.valvirex.android.business.BaiduLocationManager;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.preferences.VersionPrefs;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.utils.UpgradeUtil;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.baidu.location.BDLocation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.net.manager.UrlManager;

public class SettingActivity extends BaseMobileActivity {
    /**
     * Passed as the page URL to WebBusinessActivity by the FAQ row.
     */
    public static final String USER_GUIDE_URL = "http://www.videoconf.example/support/tutorial#";

    /**
     * Created in onCreate; the feedback touch listener schedules audioCfgRunnable on it and
     * cancels it.
     */
    private Handler mHandler;
    private LinearLayout mDebugLayout;

    private VersionPrefs mVersionPrefs;
    private LinearLayout mSettingVersionLayout;

    private UpgradeUtil upgradeUtil;
    private NewFeatureUtils newFeatureUtils;
    private ImageView mNewFeatureRedtipView;
    /**
     * Null until onViewAndServiceReady runs, which is why the logo touch listener checks it before
     * use.
     */
    private UploadLogUtil uploadLogUtil;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();
        mVersionPrefs = new VersionPrefs(this);
        newFeatureUtils = new NewFeatureUtils(this);
        upgradeUtil = new UpgradeUtil(this, getSupportFragmentManager());

        setTitle(R.string.setting_label);
        mNewFeatureRedtipView = (ImageView) findViewById(R.id.newfeature_redtip);
        // holding the logo for more than 5 seconds zips and uploads the logs
        findViewById(R.id.nemo_logo).setOnTouchListener(new View.OnTouchListener() {
            // Time of the last ACTION_DOWN; an ACTION_UP more than 5000 ms later, e.g. down at
            // 1000 and up at 6500, starts the upload.
            long then = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both branches return false, so the view still handles the events itself and the
                // long-click listener below can fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    if (now - then > 5000L && uploadLogUtil != null) {
                        uploadLogUtil.startZipUploadLogs("Android_feedback_"+ VersionUtil.getVersionName(SettingActivity.this));
                        return false;
                    }
                }
                return false;
            }
        });
        // Fires after the platform long-press delay, independently of the 5-second timing above,
        // and toasts the current H5 page version.
        findViewById(R.id.nemo_logo).setOnLongClickListener(v -> {
            L.i("on logo long clicked");
            Toast.makeText(SettingActivity.this, "当前h5页面版本号：" + H5PageManager.getInstance().getCurrentVersion(), Toast.LENGTH_SHORT).show();
            return true;
        });

        // Posted to the UI thread because it touches the dialog and views; it toasts the
        // newest-version text only when no upgrade happened, and it re-enables the row that the
        // click handler disabled.
        upgradeUtil.setCheckVersionListener(hadUpgraded -> runOnUiThread(() -> {
            hideDialog();
            if (!hadUpgraded) {
                AlertUtil.toastText(R.string.string_version_newest);
            }
            mSettingVersionLayout.setClickable(true);
        }));

        findViewById(R.id.layout_newfeature).setOnClickListener(v -> {
            // Clears the red dot and marks the features read before the page opens.
            updateNewfeature2Read();
            String url = UrlManager.getInstance().getNewFeatureUrl();
            Intent pageIntent = new Intent(SettingActivity.this, WebPageActivity.class);
            pageIntent.putExtra("webpageactivity.key.url", url);
            pageIntent.putExtra("webpageactivity.key.title", getString(R.string.newfeature));
            startActivity(pageIntent);
        });

        findViewById(R.id.layout_service_phone).setOnClickListener(v -> alartServicePhone());

        findViewById(R.id.layout_live_service).setOnClickListener(v -> {
            String version = CommonDef.getAppVersionName(getApplicationContext());
            BDLocation bdLocation = BaiduLocationManager.instance().getBdLocation();
            // Builds the support page URL from the last location held by the location manager,
            // longitude then latitude as strings, plus the app version.
            String url = UrlManager.getInstance().getLiveCustomerServiceUrl(Double.toString(bdLocation.getLongitude()), Double.toString(bdLocation.getLatitude()), version);
            Intent pageIntent = new Intent(SettingActivity.this, WebPageActivity.class);
            pageIntent.putExtra("webpageactivity.key.url", url);
            startActivity(pageIntent);
        });

        findViewById(R.id.action_item_faq).setOnClickListener(v -> {
            Intent pageIntent = new Intent(SettingActivity.this, WebBusinessActivity.class);
            pageIntent.putExtra("web_business_url", USER_GUIDE_URL);
            pageIntent.putExtra("web_business_title", getString(R.string.nemo_faq));
            startActivity(pageIntent);
        });
        findViewById(R.id.action_recommend_download).setOnClickListener(v -> {
            startActivity(new Intent(SettingActivity.this, RecommendDownloadActivity.class));
        });
        mDebugLayout = (LinearLayout) findViewById(R.id.layout_profile_debug);
        // The click listener stays attached, but a GONE row cannot be tapped.
        mDebugLayout.setVisibility(View.GONE); // 隐藏入口
        mDebugLayout.setOnClickListener(v ->
                startActivity(new Intent(SettingActivity.this, DebuggingActivity.class))
        );

        //使用协议
        findViewById(R.id.settting_service_lisence).setOnClickListener(v -> startWebPager(UrlManager.getInstance().getAgreementUrl()));
        // Stores the privacy policy URL in policyUri.
        initPolicy();

        findViewById(R.id.settting_nemo_web).setOnClickListener(v -> startWebPager(UrlManager.getInstance().getOfficialSiteUrl()));

        findViewById(R.id.setting_layout_feedback).setOnClickListener(view -> {
            startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
        });
        // holding the feedback entry for 2 seconds writes the audio config file
        findViewById(R.id.setting_layout_feedback).setOnTouchListener(new View.OnTouchListener() {
            long then = 0;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    then = System.currentTimeMillis();
                    // Scheduled on press; lifting before 2000 ms removes it, otherwise it has
                    // already run.
                    mHandler.postDelayed(audioCfgRunnable, 2000L);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long now = System.currentTimeMillis();
                    // Returning true consumes the up event, so a long hold does not also open
                    // FeedbackActivity through the click listener; e.g. down at 0 and up at 2500
                    // returns true.
                    if (now - then >= 2000L) {

                        return true;
                    } else {
                        mHandler.removeCallbacks(audioCfgRunnable);
                    }
                }
                // Returning false lets the view handle the event, so a short tap still reaches the
                // click listener.
                return false;
            }
        });
        mSettingVersionLayout = (LinearLayout) findViewById(R.id.setting_version_layout);
        mSettingVersionLayout.setOnClickListener(view -> {
            // Stays disabled until the version-check listener enables it again, so repeated taps
            // cannot start overlapping checks.
            mSettingVersionLayout.setClickable(false);
            popupDialog(R.string.checking_new_version);
            // Clears the stored new-version flag before the check starts.
            mVersionPrefs.setHasNewVersion(false);
            upgradeUtil.checkVersion(true); // 层主动点进来的，要检查新版本
            L.i("sync h5 page by click new version clicked");
        });

        TextView versionCurrent = (TextView) findViewById(R.id.setting_version_current);
        // 判断是否有新版本
        if (mVersionPrefs.hasNewVersion()) {
            versionCurrent.setText("");
            BadgeView badgeView = new BadgeView(this, versionCurrent, false);
            badgeView.setText("NEW");
            badgeView.setBadgePosition(5);
            badgeView.show();

        } else {
            versionCurrent.setText(R.string.string_version_newest);
        }

        String versionName = VersionUtil.getVersionName(this);
        ((TextView) findViewById(R.id.setting_version_label)).setText(getString(R.string.string_nemo_at_home, versionName));
        String serviceNumber = UrlManager.getInstance().getServiceLine();
        // A blank service line keeps the number already in the layout.
        if (!CommonUtils2.isBlank(serviceNumber)) {
            ((TextView) findViewById(R.id.service_number_text)).setText(serviceNumber);
        }
    }

    private void checkInstallApkPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Asks for the package-install permission through RxPermissions, which emits one Boolean
        // for the single permission requested.
        rxPermissions.request("android.permission.REQUEST_INSTALL_PACKAGES").subscribe(granted -> granted.booleanValue());
    }

    private void initPolicy() {
        policyUri = UrlManager.getInstance().getPrivacyPolicyUrl();
    }

    private String policyUri;

    /**
     * Used by the agreement and official-site rows; opens WebPageActivity with the URL and no
     * title extra.
     */
    private void startWebPager(String url) {
        Intent pageIntent = new Intent(SettingActivity.this, WebPageActivity.class);
        pageIntent.putExtra("webpageactivity.key.url", url);
        startActivity(pageIntent);

    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Built with the debug log upload URL once the service is ready; from then on the logo
        // hold gesture can start an upload.
        uploadLogUtil = new UploadLogUtil(this, null, UrlManager.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
        // The red dot shows only when there are unread new features.
        mNewFeatureRedtipView.setVisibility(newFeatureUtils.hasNewFeature() ? View.VISIBLE : View.GONE);
    }

    /**
     * Always hides the red dot, but only when something was new does it mark the features read and
     * notify the service; a missing service or a RemoteException still leaves the features marked
     * read locally.
     */
    private void updateNewfeature2Read() {
        mNewFeatureRedtipView.setVisibility(View.GONE);
        if (newFeatureUtils.hasNewFeature()) {
            newFeatureUtils.updateNewfeature2Read();
            //通知服务端
            IServiceAIDL service = getAIDLService();
            if (service != null) {
                try {
                    service.updateNewfeature();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void alartServicePhone() {
        final String servicePhone = UrlManager.getInstance().getServiceLine();
        String phone;
        // Falls back to the number in the app resources when the configured line is empty.
        if (servicePhone.isEmpty()) {
            phone = getString(R.string.service_phone_number);
        } else {
            phone = servicePhone;
        }

        final String tmpPhone = phone; //servickPhone只能是成员变量或final变量
        NemoPromptDialog.DialogCallback clickListener = () -> {
            try {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + tmpPhone.replace("-", ""))));
            } catch (SecurityException e) {
                Toast.makeText(SettingActivity.this, getResources().getString(R.string.grant_make_call), Toast.LENGTH_SHORT).show();
            }
        };
        // The dialog body shows the number with the service hours on a new line; only the dial
        // button runs clickListener.
        NemoPromptDialog.newInstance(getSupportFragmentManager(), clickListener, null, getString(R.string.service_phone),
                phone + "\n"+getString(R.string.service_phone_time),
                R.string.service_phone_daile, R.string.action_cancel);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    private Runnable audioCfgRunnable = () -> {
        // Copies the AE config file through FileManager and then confirms with a toast on the UI
        // thread.
        FileManager.getManager().copyAEConfigFile(SettingActivity.this);
        runOnUiThread(() -> {
            Toast.makeText(SettingActivity.this, R.string.audio_debug_open_aeconfig, Toast.LENGTH_SHORT).show();
        });

    };
}
