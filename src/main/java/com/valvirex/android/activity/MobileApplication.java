/*
 * Application class that sets up the app's process-wide services and keeps a list of live
 * activities so that groups of them can be closed together. onCreate stores the context and
 * instance statically in every process. It runs the rest of the setup only when the process name
 * equals the main package name, so side processes skip logging, networking, crash reporting and
 * the activity list. Within that setup, logging comes first so later steps can log, and
 * registerActivityCallbacks fills the list that the finish methods and logoutAndRestart walk.
 * attachBaseContext installs MultiDex before onCreate runs, and the static block loads a native
 * library when the class loads.
 */
package com.valvirex.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.log.L;
import android.log.LogSettings;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.utils.ACRACrashSender;
import android.utils.DeviceInfo;
import com.jalrovik.util.file.FileManager;
import android.utils.LogUtils;
import android.utils.PrefsUtils;
import android.utils.ProcessUtil;
import android.utils.RestartHandler;
import android.utils.ResourceUtils;
import android.utils.Signature;
import android.utils.VersionUtil;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;

import com.valvirex.android.R;
import com.valvirex.android.activity.login.LoginActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.LoginInfoUtil;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.NewFeatureUtils;
import com.valvirex.android.utils.SdkLogImpl;
import com.valvirex.shared.CodecType;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.DragoonAppInterface;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.net.client.RestApiClient;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import vulture.module.call.sdk.CallSdkJni;

/**
 * ACRA reports silently, without prompting the user, and each report holds only the listed fields.
 */
@ReportsCrashes(mode = ReportingInteractionMode.SILENT,
		customReportContent = {ReportField.APP_VERSION_NAME,
				ReportField.ANDROID_VERSION,
				ReportField.APP_VERSION_CODE,
				ReportField.PHONE_MODEL,
				ReportField.PACKAGE_NAME,
				ReportField.DEVICE_ID,
				ReportField.BRAND,
				ReportField.REPORT_ID,
				ReportField.STACK_TRACE})
public class MobileApplication extends Application implements DragoonAppInterface {

	private static final String LOG_TAG = "DMAPP";
	// Set in onCreate before the process check, so getAppContext and getInstance work in every
	// process once onCreate has run.
	private static Context appContext;
	private static MobileApplication instance;
	private ImageLoader imageLoader;
	private AvatarCache imageCache;
	// Created only in the main process and null elsewhere, which is why the finish methods check
	// for null.
	private List<Activity> activities;
	private ActivityLifecycleCallbacks activityCallbacks;

	static {
		// Runs once when the class is loaded, before attachBaseContext and onCreate.
		System.loadLibrary("screenrecorderrtmp");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		instance = this;
		int pId = Process.myPid();
		// Several processes can start this Application, and each one calls onCreate. The name
		// check limits the setup to the main process.
		String processName = ProcessUtil.getProcessName(this, pId);
		// 只在主进程中初始化
		if (processName.equals("com.valvirex.caslink")) {
			IntentActions.Service.startService(getApplicationContext());
			IntentActions.Service.initActionActivity(this);
			CallSdkJni.initNativeLibraries();
			ResourceUtils.init(getApplicationContext());
			// Must come before the L.i calls below, because initLogging installs the log
			// implementation they write through.
			initLogging(getApplicationContext());
			L.i(LOG_TAG, "-------------------------");
			L.i(LOG_TAG, "This is a brand new start, pId: " + pId + " pName: " + ProcessUtil.getProcessName(this, pId));
			// The server address and URL hosts are set before RestManager is configured and
			// initialised, so its setup sees them.
			ServerAddress.init(getApplicationContext(), "meeting.example");
			UrlManager.setServerHosts("meeting.example","backup.example");
			UrlManager.reset();
			RestManager.configure(true, "caslink", true);
			RestManager.getInstance().init(this);
			registerActivityCallbacks();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(getApplicationContext());
			imageCache = AvatarCache.getInstance();
			imageCache.init(getApplicationContext());
			Signature.init(getPackageResourcePath());
			PrefsUtils.setContext(getApplicationContext());

			ACRA.init(this);
			// The custom sender replaces ACRA's default one, and it can only be set after
			// ACRA.init.
			ACRA.getErrorReporter().setReportSender(new ACRACrashSender());
			RestartHandler.init(getApplicationContext());
			AlertUtil.init(getApplicationContext());
			H5PageManager.getInstance().init(this);
			LoginInfoUtil.init(getApplicationContext());
			NewFeatureUtils.checkPostAppUpgrade(getApplicationContext());

			// The strategy turns on user info and ANR and native crash monitoring before
			// CrashReport is initialised with it.
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
			strategy.setEnableUserInfo(true);
			strategy.setEnableANRCrashMonitor(true);
			strategy.setEnableNativeCrashMonitor(true);

			CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

			FileManager.getManager().deleteAEConfigFile(getApplicationContext());

			startService(new Intent(this,RecordService.class));

			initStetho();
		}

	}

	/**
	 * 初始化Stetho
	 */
	private void initStetho() {
		// Stetho is set up only when the app is built debuggable; other builds return here.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			return;
		}
		Stetho.initializeWithDefaults(this);
		new OkHttpClient.Builder()
				.addNetworkInterceptor(new StethoInterceptor())
				.build();
	}

	// Activities are appended on creation and removed on destruction. The list therefore holds
	// every main-process activity that has been created and not yet destroyed, in creation order.
	private void registerActivityCallbacks() {
		activities = new ArrayList<>();
		activityCallbacks = new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
				L.i(LOG_TAG, "onActivityCreated:" + activity.getClass().getSimpleName());
				// Called only for its side effect of logging the component name of each tracked
				// activity.
				getActivities();
			}

			@Override
			public void onActivityStarted(Activity activity) {
				L.i(LOG_TAG, "onActivityStarted:" + activity.getClass().getSimpleName());
			}

			@Override
			public void onActivityResumed(Activity activity) {
				L.i(LOG_TAG, "onActivityResumed:" + activity.getClass().getSimpleName());
			}

			@Override
			public void onActivityPaused(Activity activity) {
				L.i(LOG_TAG, "onActivityPaused:" + activity.getClass().getSimpleName());
			}

			@Override
			public void onActivityStopped(Activity activity) {
				L.i(LOG_TAG, "onActivityStopped:" + activity.getClass().getSimpleName());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				L.i(LOG_TAG, "onActivitySaveInstanceState:" + activity.getClass().getSimpleName());
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
				L.i(LOG_TAG, "onActivityDestroyed:" + activity.getClass().getSimpleName());
				getActivities();
			}
		};
		registerActivityLifecycleCallbacks(activityCallbacks);
	}

	// Finishes every tracked activity, then starts LoginActivity in a fresh task.
	// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
	// context, and FLAG_ACTIVITY_CLEAR_TASK clears that task. The "kicked_out_alert" extra carries
	// the message for the login screen.
	public void logoutAndRestart(){
		if (activities != null) {
			for (Activity activity : activities) {
				// finish only requests destruction. The entry is removed later in
				// onActivityDestroyed, not in this loop.
				activity.finish();
			}
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("kicked_out_alert", getResources().getString(R.string.dialog_kicked_out_security_key_invalid));
		startActivity(intent);
	}

	// Compares component names, so every instance of the target's activity class survives, not
	// just the target itself.
	public void finishOtherActivities(Activity targetActivity) {
		if (activities != null) {
			for (Activity activity : activities) {
				if (!activity.getComponentName().equals(targetActivity.getComponentName())) {
					activity.finish();
				}
			}
		}
	}

	// Keeps only activities whose runtime class is exactly targetClass. Subclasses do not match
	// and are finished.
	public void finishActivitiesExcept(Class targetClass) {
		if (activities != null) {
			for (Activity activity : activities) {
				if (!activity.getClass().equals(targetClass)) {
					activity.finish();
				}
			}
		}
	}

	// The reverse of finishActivitiesExcept: only instances of exactly targetClass are finished.
	public void finishActivitiesOfClass(Class targetClass) {
		if (activities != null) {
			for (Activity activity : activities) {
				if (activity.getClass().equals(targetClass)) {
					activity.finish();
				}
			}
		}
	}

	// Logs each entry with its index and returns the live list itself, so callers see later
	// changes. It expects registerActivityCallbacks to have run.
	public List<Activity> getActivities() {
		for (int i = 0; i < activities.size(); i++) {
			L.i("getActivitys:" + "i=" + i + "  " + activities.get(i).getComponentName());
		}
		return activities;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static MobileApplication getInstance() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before any code that may need them, since
		// attachBaseContext runs before onCreate.
		MultiDex.install(base);
	}

	@Override
	public void onTerminate() {
		int pId = Process.myPid();
		String processName = ProcessUtil.getProcessName(this, pId);
		// The release runs only in the main process, which is where onCreate did the setup.
		if (processName.equals("com.valvirex.caslink")) {
			DBManager.release();
		}
		super.onTerminate();
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.SOFT;
	}

	@Override
	public CodecType getCodecType() {
		return CodecType.SVC;
	}

	// Builds a query-string style user agent of KEY=value pairs joined by "&", such as
	// PL=ANDROID&CK=caslink&…&RL=width*height, and hands it to RestApiClient. It reads DeviceInfo,
	// so DeviceInfo.collect must run first, as it does in initLogging.
	private static void reportStartup() {
		final DeviceInfo.DeviceData deviceData = DeviceInfo.getInfo();

		StringBuffer userAgent = new StringBuffer();
		userAgent.append("PL=ANDROID").append("&CK=caslink")
				.append("&AV=1022400")
				.append("&DR=4145")
				.append("&RL=" + deviceData.getWidth2() + "*" + deviceData.getHeight2())
				.append("&MF=" + deviceData.getManufacturer())
				.append("&MO=" + deviceData.getModel())
				.append("&OS=" + deviceData.getRelease())
				.append("&API=" + deviceData.getSdkInt());
		RestApiClient.setUserAgent(userAgent.toString());
	}

	// Passes getAppContext() to LogSettings but the given context to the other steps, so
	// appContext must already be set; onCreate sets it before calling this. The steps run in
	// order: log settings, the SDK log, the log implementation, then device info and the user
	// agent.
	public static void initLogging(Context context) {
		LogSettings.init(getAppContext(), ".dragoon.release", "com.valvirex.dragoon.log", "dragoon_logcat.log", "dragoon.zip");
		String versionName = VersionUtil.getVersionName(context);
		SdkLogImpl.getInstance().initSdkLog(versionName);
		L.setLogImpl(context, SdkLogImpl.getInstance());
		LogUtils.initializeLogging(context);
		DeviceInfo.collect(context);
		reportStartup();
	}

	private void refreshResources() {
		Resources resources = getApplicationContext().getResources();
		resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
