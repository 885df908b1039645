/*
 * Carries twenty-one string-valued settings: nineteen named as show or enable switches, plus a
 * license value and an enterprise logo. It renders most of them as one line of text. Every field
 * starts as null and changes only through its setter. Nothing here checks or converts the values,
 * so a caller must compare the text itself and treat null as never set. The accessors have no side
 * effects and need no order between calls.
 */
package com.valvirex.android.rest.model.json;

public class CustomizationState {

    /**
     * Each switch below is kept as a String rather than a boolean, so the exact text given is
     * stored; two values spelled differently compare unequal under equals.
     */
    private String showInviteCall;
    private String showUserName;
    private String showLive;
    private String enableChangeMail;
    private String enableCreateMeeting;
    private String showJoinMeeting;
    private String showHostMeeting;
    private String showCalendar;
    private String enableChangePassword;
    private String showWhiteboard;
    private String showScheduleMeeting;
    private String enableChangeName;
    private String showRecordInCall;
    private String showInviteMeeting;
    private String enableCreateLive;
    private String showImageShare;
    private String showPassword;
    /**
     * This value's name does not read as a show or enable switch, yet it is stored, read and
     * printed exactly like its neighbours.
     */
    private String customerServiceLicense;
    private String showShareCenter;
    private String showMailbox;
    /**
     * 用户企业的logo
     */
    private String customizedEnterpriseLogo4App;

    public String getShowInviteCall() {
        return showInviteCall;
    }

    /**
     * Setters store the argument reference as given, with no trimming or validation; passing null
     * returns the field to its unset state.
     */
    public void setShowInviteCall(String showInviteCall) {
        this.showInviteCall = showInviteCall;
    }

    public String getShowUserName() {
        return showUserName;
    }

    public void setShowUserName(String showUserName) {
        this.showUserName = showUserName;
    }

    public String getShowLive() {
        return showLive;
    }

    public void setShowLive(String showLive) {
        this.showLive = showLive;
    }

    public String getEnableChangeMail() {
        return enableChangeMail;
    }

    public void setEnableChangeMail(String enableChangeMail) {
        this.enableChangeMail = enableChangeMail;
    }

    public String getEnableCreateMeeting() {
        return enableCreateMeeting;
    }

    public void setEnableCreateMeeting(String enableCreateMeeting) {
        this.enableCreateMeeting = enableCreateMeeting;
    }

    public String getShowJoinMeeting() {
        return showJoinMeeting;
    }

    public void setShowJoinMeeting(String showJoinMeeting) {
        this.showJoinMeeting = showJoinMeeting;
    }

    public String getShowHostMeeting() {
        return showHostMeeting;
    }

    public void setShowHostMeeting(String showHostMeeting) {
        this.showHostMeeting = showHostMeeting;
    }

    public String getShowCalendar() {
        return showCalendar;
    }

    public void setShowCalendar(String showCalendar) {
        this.showCalendar = showCalendar;
    }

    public String getEnableChangePassword() {
        return enableChangePassword;
    }

    public void setEnableChangePassword(String enableChangePassword) {
        this.enableChangePassword = enableChangePassword;
    }

    public String getShowWhiteboard() {
        return showWhiteboard;
    }

    public void setShowWhiteboard(String showWhiteboard) {
        this.showWhiteboard = showWhiteboard;
    }

    public String getShowScheduleMeeting() {
        return showScheduleMeeting;
    }

    public void setShowScheduleMeeting(String showScheduleMeeting) {
        this.showScheduleMeeting = showScheduleMeeting;
    }

    public String getEnableChangeName() {
        return enableChangeName;
    }

    public void setEnableChangeName(String enableChangeName) {
        this.enableChangeName = enableChangeName;
    }

    public String getShowRecordInCall() {
        return showRecordInCall;
    }

    public void setShowRecordInCall(String showRecordInCall) {
        this.showRecordInCall = showRecordInCall;
    }

    public String getShowInviteMeeting() {
        return showInviteMeeting;
    }

    public void setShowInviteMeeting(String showInviteMeeting) {
        this.showInviteMeeting = showInviteMeeting;
    }

    public String getEnableCreateLive() {
        return enableCreateLive;
    }

    public void setEnableCreateLive(String enableCreateLive) {
        this.enableCreateLive = enableCreateLive;
    }

    public String getShowImageShare() {
        return showImageShare;
    }

    public void setShowImageShare(String showImageShare) {
        this.showImageShare = showImageShare;
    }

    public String getShowPassword() {
        return showPassword;
    }

    public void setShowPassword(String showPassword) {
        this.showPassword = showPassword;
    }

    public String getCustomerServiceLicense() {
        return customerServiceLicense;
    }

    public void setCustomerServiceLicense(String customerServiceLicense) {
        this.customerServiceLicense = customerServiceLicense;
    }

    public String getShowShareCenter() {
        return showShareCenter;
    }

    public void setShowShareCenter(String showShareCenter) {
        this.showShareCenter = showShareCenter;
    }

    public String getShowMailbox() {
        return showMailbox;
    }

    public void setShowMailbox(String showMailbox) {
        this.showMailbox = showMailbox;
    }

    /**
     * Returns the logo text unchanged. toString does not print this field, so read it here when it
     * is needed in a log.
     */
    public String getCustomizedEnterpriseLogo4App() {
        return customizedEnterpriseLogo4App;
    }

    /**
     * Stores the logo value without checks; null clears it.
     */
    public void setCustomizedEnterpriseLogo4App(String customizedEnterpriseLogo4App) {
        this.customizedEnterpriseLogo4App = customizedEnterpriseLogo4App;
    }

    /**
     * Builds one line listing the first twenty fields in declaration order, each as name='value'
     * and separated by a comma and space, wrapped in CustomizationState{...}.
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the text null rather than throwing. An
        // unset showLive therefore prints as showLive='null', which reads the same as a field
        // holding the four-letter string null.
        return "CustomizationState{" +
                "showInviteCall='" + showInviteCall + '\'' +
                ", showUserName='" + showUserName + '\'' +
                ", showLive='" + showLive + '\'' +
                ", enableChangeMail='" + enableChangeMail + '\'' +
                ", enableCreateMeeting='" + enableCreateMeeting + '\'' +
                ", showJoinMeeting='" + showJoinMeeting + '\'' +
                ", showHostMeeting='" + showHostMeeting + '\'' +
                ", showCalendar='" + showCalendar + '\'' +
                ", enableChangePassword='" + enableChangePassword + '\'' +
                ", showWhiteboard='" + showWhiteboard + '\'' +
                ", showScheduleMeeting='" + showScheduleMeeting + '\'' +
                ", enableChangeName='" + enableChangeName + '\'' +
                ", showRecordInCall='" + showRecordInCall + '\'' +
                ", showInviteMeeting='" + showInviteMeeting + '\'' +
                ", enableCreateLive='" + enableCreateLive + '\'' +
                ", showImageShare='" + showImageShare + '\'' +
                ", showPassword='" + showPassword + '\'' +
                ", customerServiceLicense='" + customerServiceLicense + '\'' +
                ", showShareCenter='" + showShareCenter + '\'' +
                ", showMailbox='" + showMailbox + '\'' +
                '}';
    }
}
