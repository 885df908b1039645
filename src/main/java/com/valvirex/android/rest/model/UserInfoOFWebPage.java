/*
 * Gathers the signed-in user's identity, session key, app version, language and web host into one
 * object, filled either by the constructor or by copyFromLoginResponse. copyFromLoginResponse is
 * the only path that sets appVersion, configCustom, lang, host and customizedKey. cmrId and
 * cmrName come only from their setters. toString prints the identity fields and cmrId, but not the
 * web, language or custom fields.
 */
package com.valvirex.android.rest.model;

import android.log.L;
import android.text.TextUtils;

import com.jalrovik.net.manager.UrlManager;

import java.util.Locale;

public class UserInfoOFWebPage {

    private String TAG = UserInfoOFWebPage.class.getSimpleName();

    /**
     * Fixed value; nothing in this class changes it.
     */
    private String platform = "ANDROID";
    private long profileID;
    private String securityKey;

    private String email;
    private String name;
    private String profilePicture;
    private String cmrNumber;
    private String cellPhone;

    private String cmrId;
    private String cmrName;

    private String host;
    private String appVersion;
    private String lang;

    private String configCustom;

    //定制
    private String customizedKey;

    public UserInfoOFWebPage() {
    }

    public UserInfoOFWebPage(long id, String s, String email, String name, String profilePicture, String cmreNumber, String cmreCellPhone) {

        this.profileID = id;
        this.securityKey = s;
        this.email = email;
        this.name = name;
        this.profilePicture = profilePicture;
        this.cmrNumber = cmreNumber;
        this.cellPhone = cmreCellPhone;

    }

    public void setCmrId(String cmrId) {
        this.cmrId = cmrId;
    }

    public void setCmrName (String cmrName) {
        this.cmrName = cmrName;
    }

    public String getCmrId() {
        return this.cmrId;
    }

    /**
     * Requires loginResponse and its user profile to be non-null, since the profile is read five
     * times without a check.
     */
    public void copyFromLoginResponse(LoginResponse loginResponse, String cmrNumber, String appVersion, String configCustom) {

        this.profileID = loginResponse.getUserProfile().getId();
        this.securityKey = loginResponse.getSecurityKey();
        this.email = loginResponse.getUserProfile().getEmail();
        this.name = loginResponse.getUserProfile().getDisplayName();
        this.profilePicture = loginResponse.getUserProfile().getProfilePicture();
        this.cmrNumber = cmrNumber;
        this.cellPhone = loginResponse.getUserProfile().getCellPhone();
        this.appVersion = appVersion;
        this.configCustom = configCustom;
        L.i("configCustom:" + configCustom);

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Maps the default locale's country to a language tag. For example, "HK" gives "zh_TW" and
        // "CN" gives "zh_CN"; any other country, including an empty one, gives "en_US".
        if (country.equals("TW") || country.equals("HK") || country.equals("MO")) {
            lang = "zh_TW";
        } else if (country.equals("CN")) {
            lang = "zh_CN";
        } else {
            lang = "en_US";
        }

        // host changes only when a server config exists and has a non-empty web URL; otherwise it
        // keeps its prior value, which is null on a fresh object.
        if (UrlManager.getServerConfig() != null && !TextUtils.isEmpty(UrlManager.getServerConfig().getWebServerUrl())) {
            host = UrlManager.getServerConfig().getWebServerUrl();
        }

        customizedKey = "caslink";

    }

    @Override
    public String toString() {
        return "profileID=" + profileID +
                ", securityKey=" + securityKey +
                ", email=" + email +
                ", name=" + name +
                ", profilePicture=" + profilePicture +
                ", cmrNumber=" + cmrNumber +
                ", cellPhone=" + cellPhone +
                ", cmrId=" + cmrId;
    }
}
