/*
 * Stores per-account network, observer and recording settings and a guide counter, plus per-device
 * red-tip flags, in a package-scoped preferences file. Account keys start with the accountId
 * field, so setAccountId must be called before the account accessors; until then they use account
 * 0.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalConfigPreference {
    private SharedPreferences prefs;

    private final String netModeKey = "_save_net_mode";
    private final String netModeNotifyKey = "_save_net_mode_notify";
    private final String observerModeKey = "_save_observer_mode";
    private final String recordingModeKey = "_save_recording_mode";
    private final String familyGuideCounterKey = "_add_family_guide_counter";
    private final String redTipVisibilityKey = "_xiaoyu_live_redtip_visibility";
    private final String configPrefsSuffix = "_local_config_prefrences";

    /**
     * Not persisted; it lives only in this object and starts at 0.
     */
    private long accountId;

    public LocalConfigPreference(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + configPrefsSuffix, Context.MODE_PRIVATE);
    }

    public boolean getNetMode() {
        // Keys are the id followed by the suffix, so account 42 reads "42_save_net_mode"; with
        // nothing stored this and the notify flag default to true.
        return prefs.getBoolean(accountId + netModeKey, true);
    }

    public void setNetMode(boolean auto) {
        prefs.edit().putBoolean(accountId + netModeKey, auto).apply();
    }

    public boolean getNetModeNotify() {
        return prefs.getBoolean(accountId + netModeNotifyKey, true);
    }

    public void setNetModeNotify(boolean noMoreNotify) {
        prefs.edit().putBoolean(accountId + netModeNotifyKey, noMoreNotify).apply();
    }

    public int getObserverMode() {
        // Observer mode defaults to 1, while recording mode defaults to 2, the same number
        // SaveRecodingMode.SHARE carries.
        return prefs.getInt(accountId + observerModeKey, 1);
    }

    public void setObserverMode(int mode) {
        prefs.edit().putInt(accountId + observerModeKey, mode).apply();
    }

    public int getRecordingMode() {
        return prefs.getInt(accountId + recordingModeKey, 2);
    }

    public void setRecordingMode(int mode) {
        prefs.edit().putInt(accountId + recordingModeKey, mode).apply();
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getFamilyGuideCounter() {
        return prefs.getInt(accountId + familyGuideCounterKey, 0);
    }

    public void setFamilyGuideCounter(int counter) {
        prefs.edit().putInt(accountId + familyGuideCounterKey, counter).apply();
    }

    public boolean isRedTipVisible(long deviceId) {
        // Keyed by the given device id rather than the accountId field, so the flag is shared
        // across accounts for that device; it defaults to false.
        return prefs.getBoolean(deviceId + redTipVisibilityKey, false);
    }

    public void setRedTipVisible(long deviceId, boolean visible) {
        prefs.edit().putBoolean(deviceId + redTipVisibilityKey, visible).apply();
    }

    public enum SaveRecodingMode {

        /**
         * getType gives the int form, 1 or 2, for comparing with the int that getRecordingMode
         * returns.
         */
        SAVE_ONLY(1), SHARE(2);

        private int type;

        SaveRecodingMode(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
