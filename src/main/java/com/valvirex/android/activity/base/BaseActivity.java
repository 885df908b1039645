/*
 * Base activity that binds to a background service for its whole life and listens for a broadcast
 * that announces a downloaded update package. onCreate binds and registers the receiver. onDestroy
 * and finish undo this, and the service connection is released only once. When the service
 * connects, an optional subclass messenger is registered with it and then the subclass hook runs.
 * A received update path must name a package of this same app before the system installer is
 * opened on it, and every lifecycle callback logs the class, task id and instance.
 */
package com.valvirex.android.activity.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import app.service.IServiceAIDL;

import com.valvirex.android.intent.IntentActions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;
import com.jalrovik.util.file.FileUtils;

import java.io.File;

public class BaseActivity extends AppCompatActivity{


    /**
     * Set when the service connects and cleared when it disconnects. It stays null if binding
     * never happened, so callers of getAIDLService must check for null.
     */
    private IServiceAIDL mService = null;
    private static final String TAG = "BaseActivity";
    /**
     * Non-null only after a successful registration with the service. doUnbindService uses it to
     * unregister before unbinding.
     */
    private Messenger mMessenger = null;
    private InstallApkReceiver receiver;
    /**
     * Last accepted update path, written by the receiver just before the installer is opened.
     */
    private String newApkPath;

    public IServiceAIDL getAIDLService() {return mService; }

    /**
     * Subclass hook that runs after the service connected and any messenger was registered. It is
     * not called when registration fails.
     */
    protected void onServiceConnected(IServiceAIDL service) {}

    protected void onServiceDisconnected(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i(TAG, "onCreate current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
        // The connection result arrives asynchronously after binding, so subclasses cannot expect
        // the service to be available inside their own onCreate.
        doBindService();
        receiver = new InstallApkReceiver();
        receiver.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i(TAG, "onStop current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        L.i(TAG, "onRestart current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
        // Releases the service before the receiver. If finish already unbound, servConn is null
        // here and the unbind step is skipped.
        doUnbindService();
        receiver.unregister();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unbinding starts as soon as the activity finishes. The later onDestroy call then skips
        // the unbind because servConn was set to null.
        doUnbindService();
        super.finish();
    }

    @Override
    protected void onPause() {
        L.i(TAG, "onPause current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume current activity:" + this.getClass().getName() + ", taskId:" + this.getTaskId() + ", object:" + this);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports the selection to the analytics agent before handling it; the matching
        // handleClickResult calls report the outcome.
        VdsAgent.onOptionsItemSelected(this, item);
        //点击系统自带的返回按钮的动作
        if(item.getItemId()==android.R.id.home){
            // The toolbar home arrow closes the keyboard first, then finishes the activity and
            // consumes the event with true. Other items return false so subclasses or the
            // framework can handle them.
            hideInputMethod();
            finish();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        VdsAgent.handleClickResult(new Boolean(false));
        return false;
    }

    public void hideInputMethod() {
        InputMethodManager toBeClosed = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so with no focused view there is nothing
        // to hide and the call is skipped.
        if (toBeClosed != null && toBeClosed.isActive() && getCurrentFocus() != null) {
            toBeClosed.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Service binding
     */
    private void doBindService(){
        // The implicit service intent is turned into an explicit one. When that yields null
        // nothing is bound, mService stays null and onServiceConnected never fires.
        Intent i = new Intent(IntentActions.Service.getNemoService(this));
        Intent eintent= IntentActions.Service.createExplicitFromImplicitIntent(this, i);
        if (eintent != null) {
            bindService(eintent, servConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService(){
        // The messenger is unregistered first, while the binder can still be called. Failures are
        // printed and ignored so the rest of teardown continues.
        if (mService != null && mMessenger!= null) {
            try {
                mService.unregisterClient(mMessenger);
            }catch ( Exception e){
                e.printStackTrace();
            }
            mMessenger = null;
        }
        // servConn is set to null only after a successful unbind, so a second call, such as finish
        // followed by onDestroy, does nothing here.
        if (servConn != null) {
            try {
                unbindService(servConn);
                servConn = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the up arrow in the support action bar and makes it clickable; its clicks reach
     * onOptionsItemSelected as android.R.id.home. Nothing happens when the theme has no action
     * bar.
     */
    protected void enableHomeButton(boolean enabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }


    private ServiceConnection servConn = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            L.i("oscd","oscd");

            mService = IServiceAIDL.Stub.asInterface(service);
            mMessenger = getMessenger();
            // A null messenger means the subclass wants no callbacks, so registration is skipped
            // but the subclass hook still runs.
            if(mMessenger != null) {
                try {
                    mService.registerClient(mMessenger);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A failed registration clears the messenger so that unbinding will not try to
                    // unregister it. The subclass hook is skipped, while mService stays set.
                    mMessenger = null;
                    return;
                }
            }
            BaseActivity.this.onServiceConnected(mService);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared. The binding itself stays active, so the system can call
            // onServiceConnected again when the service returns.
            mService = null;
            BaseActivity.this.onServiceDisconnected();
        }
    };

    /**
     * Subclasses return a messenger to register with the service; the default null registers
     * nothing.
     */
    protected Messenger getMessenger() {
        return null;
    }


    /**
     * Active only while the activity exists: register is called from onCreate and unregister from
     * onDestroy.
     */
    class InstallApkReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            //安装更新Apk的广播
            filter.addAction("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK");
            // Only a sender holding the app's own signature permission (UpgradeTask) is heard.
            // From Android 13 it is also registered as not exported, which Android 14 requires it to state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BaseActivity.this.registerReceiver(this, filter, "com.valvirex.caslink.permission.INSTALL_NEW_APK", null, Context.RECEIVER_NOT_EXPORTED);
            } else {
                BaseActivity.this.registerReceiver(this, filter, "com.valvirex.caslink.permission.INSTALL_NEW_APK", null);
            }
        }

        public void unregister() {
            BaseActivity.this.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and other actions. The path extra must be non-empty and must
            // name a package of this app before anything is launched.
            if (intent != null) {
                L.i(TAG, "receiver:" + intent.getAction());
                if ("com.valvirex.dragoon.ACTION_INSTALL_NEW_APK".equals(intent.getAction())) {
                    String filePath = intent.getStringExtra("apkFilePath");
                    if (StringUtils.isNotEmpty(filePath) && BaseActivity.this.isUpgradeOfThisApp(filePath)) {
                        newApkPath = filePath;
                        BaseActivity.this.checkInstallApkPermission(filePath);
                    }
                }
            }
        }
    }


    /**
     * Parses the archive's manifest. Returns false when parsing fails (null info) or when the
     * package name differs, so an archive of another app at that path is ignored.
     */
    private boolean isUpgradeOfThisApp(String filePath) {
        PackageInfo info = getPackageManager().getPackageArchiveInfo(filePath, 0);
        return info != null && getPackageName().equals(info.packageName);
    }

    private void checkInstallApkPermission(String filePath) {
        L.i(TAG, "checkInstallApkPermission:" + filePath);
        // On Android 8 and later the install-permission state is only logged, and both branches go
        // on to launch the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = this.getPackageManager().canRequestPackageInstalls();
            if(haveInstallPermission) {
                L.i(TAG, "can request package");
                launchUpgrade(new File(filePath));
            } else {
                L.i(TAG, "can not request package");
                launchUpgrade(new File(filePath));
            }
        } else {
            launchUpgrade(new File(filePath));
        }
    }

    /**
     * Opens the archive with ACTION_VIEW and the package-archive MIME type, which the system
     * package installer handles. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    private void launchUpgrade(File apkFile) {
        // 打开一个文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 on, the receiving activity is also granted read access to the URI
            // returned by FileUtils.getFileUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(FileUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(FileUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        L.i("UpgradeTask launchUpgrade, StartActivity: ACTION_VIEW");
    }

}
