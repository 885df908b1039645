/*
 * Holds intent action strings grouped by target (service, call, activity, receiver) and builds the
 * app-specific ones from the manifest meta-data key "VALVIREX_APP_ID". Service.initActionActivity
 * rewrites the mutable Call.INCOMING and OUTGOING, so it must run before code reads them.
 * Service.startService resolves the service action from meta-data and makes the implicit intent
 * explicit only when exactly one service matches. It then starts that service, as a foreground
 * service on Android O and later. The nested classes cannot be instantiated from outside and are
 * used through their static members.
 */
package com.valvirex.android.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

public class IntentActions {
    private IntentActions() {
    }


    public static final class Service{
        private Service(){

        }
        /**
         * Rewrites Call.INCOMING and OUTGOING from the manifest meta-data "VALVIREX_APP_ID". Code
         * that reads those fields before this runs gets the defaults. If the package lookup fails,
         * the defaults are kept.
         */
        public static void initActionActivity(Context context) {
            try {
                // GET_META_DATA makes the package manager fill appInfo.metaData from the manifest.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {

                    // Example: meta-data value "demo" gives "intent.demo.call.incoming_call" here
                    // and "intent.demo.call.out_call" below.
                    IntentActions.Call.INCOMING = "intent." + appInfo.metaData.getString("VALVIREX_APP_ID")
                            + ".call.incoming_call";
                    IntentActions.Call.OUTGOING = "intent." + appInfo.metaData.getString("VALVIREX_APP_ID")
                            + ".call.out_call";
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        /**
         * Builds the service start action from the same meta-data key, for example
         * "intent.demo.SERVICE_START".
         */
        public static String getNemoService(Context context){
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    return "intent." + appInfo.metaData.getString("VALVIREX_APP_ID") + ".SERVICE_START";
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Fallback returned when the package lookup throws.
            return "intent.valvirex.openapi.SERVICE_START";
        }

        public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
            // Zero matches and several matches both give null, so no choice is made among multiple
            // services.
            if (resolveInfo == null || resolveInfo.size() != 1) {
                return null;
            }
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            // Copies the action and extras of the implicit intent, then pins the copy to the
            // single resolved component.
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }

        public static void startService(Context context ){
            Intent intentServer = new Intent(getNemoService(context));
            Intent explicitIntent = createExplicitFromImplicitIntent(context, intentServer);
            // Without a unique matching service nothing is started and no error is raised.
            if (explicitIntent == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a background start must use this call, and the started service
                // must then call startForeground promptly.
                context.startForegroundService(explicitIntent);
            } else {
                context.startService(explicitIntent);
            }
        }
    }

    public static final class Call {
        public static final String CONNECTED = "intent.action.call.connected";

        /**
         * Not final, because initActionActivity replaces these defaults at runtime.
         */
        public static String INCOMING = "intent.action.call.incoming_call";
        public static String OUTGOING = "intent.action.call.out_call";


        private Call() {
        }
    }

    public static final class NemoAction {
        public static final String BIND_NEMO_SUCCESS = "intent.nemo.bind.success";

        private NemoAction() {
        }
    }


    public static final class Receiver {
        /**
         * Also non-final, so it can be reassigned at runtime.
         */
        public static String START_AUTOTEST = "nemo.intent.action.StartAutoTest";

        private Receiver() {
        }
    }


    public static final class Activity {
        public static final String SPLASH_ACTIVITY = "android.intent.action.MAIN";
        public static final String ANONYMOUS_ACTIVITY = "intent.nemo.login.anonymous.activity";
        public static final String MAIN_ACTIVITY = "intent.nemo.main.activity";
        public static final String LOGIN_ACTIVITY = "intent.nemo.login.activity";
        /**
         * The value is used as spelled, so any matching filter must use the same string.
         */
        public static final String UNBOUND_ACTIVITY = "itent.nemo.unbound.activity";
        public static final String CIRCLE_ALBUM_ACTIVITY = "intent.nemo.activity.circlealbum";
        public static final String NEW_MSG_ACTIVITY = "intent.nemo.activity.newmsg";

        private Activity() {
        }

        /**
         * Builds the web page action from meta-data, or returns null when the package lookup
         * throws, whereas getNemoService falls back to a default.
         */
        public static String getWebviewActivityIntent(Context context){
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    return "intent." + appInfo.metaData.getString("VALVIREX_APP_ID") + ".WebPageActivity.by_linkkey";
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return null;
        }
    }
}
