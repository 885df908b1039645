/*
 * Keeps login data and a one-time flag in Android SharedPreferences through a static Context. init
 * must run before any other method, because every method calls context.getSharedPreferences on it.
 * storeLoginInfo writes the key and the account into two separate preference files. getLoginInfo
 * reads back only the key, wrapped in a LoginResponse whose other fields stay unset. Both flag
 * methods store the brand-guide flag in its own file as true.
 */
package com.valvirex.android.rest.model;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginInfoUtil{

    /**
     * SECURITY_KEY and ACCOUNT each serve as both the preference file name and the key inside that
     * file; the brand-guide flag uses UPDATE_BRAND_GUIDE_SHOW as the file and UPDATE_UI_PAGE as
     * the key.
     */
    private static String SECURITY_KEY="security_key";
    private static String ACCOUNT = "account";
    private static String UPDATE_BRAND_GUIDE_SHOW = "new_update_brand_guide_show";
    private static String UPDATE_UI_PAGE = "update_ui_page";


    private static Context context;

    public static void init(Context context){
        LoginInfoUtil.context = context;
    }

    /**
     * store the login info to shared preference
     * @param securityKey
     * @param account
     */
    public static void storeLoginInfo(String securityKey, String account){
        // A null, empty or whitespace-only key (for example "  ", which trims to length 0) returns
        // before anything is written, so the account is not stored either.
        if(securityKey==null||securityKey.trim().length()<=0)
            return;
        storeSK(securityKey);
        storeAccount(account);
    }

    /**
     * tag for the brand update page
     */
    public static boolean isUpdateBrandGuideShowed() {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_BRAND_GUIDE_SHOW, Context.MODE_PRIVATE);
        boolean show = sp.getBoolean(UPDATE_UI_PAGE, false);
        // Test-and-set: the first call returns false and stores true, so every later call returns
        // true.
        if(!show){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(UPDATE_UI_PAGE, true);
            editor.apply();

        }
        return show;
    }

    public static void setUpdateBrandGuideShowed(){
        SharedPreferences sp = context.getSharedPreferences(UPDATE_BRAND_GUIDE_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(UPDATE_UI_PAGE, true);
        editor.apply();
    }

    public static LoginResponse getLoginInfo(){
        SharedPreferences sp = context.getSharedPreferences(SECURITY_KEY, Context.MODE_PRIVATE);
        String securityKey = sp.getString(SECURITY_KEY, null);

        // An empty stored string counts as absent, so callers get null both for a missing key and
        // for "".
        if(securityKey!=null&&!securityKey.isEmpty()){
            LoginResponse loginInfo = new LoginResponse();
            loginInfo.setSecurityKey(securityKey);
            return loginInfo;
        }
        return null;
    }

    private static void storeSK(String securityKey) {
        SharedPreferences sp = context.getSharedPreferences(SECURITY_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SECURITY_KEY, securityKey);
        // commit writes synchronously, unlike the apply used by the flag methods.
        editor.commit();
    }

    private static void storeAccount(String account) {
        SharedPreferences sp = context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCOUNT, account);
        editor.commit();
    }
}
