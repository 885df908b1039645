/*
 * Holds preference key strings; interface fields are implicitly public static final, so callers
 * read them as constants.
 */
package com.valvirex.android.utils;

public interface PerferConstant {
     String XIAOYU_TAB_USER_GUIDE = "xiaoyu_tab_user_guide";
     String NEW_FEATURE = "newfeature";
     String UPLOAD_PROFILE_PICTURE = "uploadprofilepicture";
     String SHOW_NEMO_DIAL_BADGE = "shownemodialbadge";
     String SECURITY_KEY = "securityKey";
     String IS_USERDB_CREATED_BEFORE_LOGIN = "isUserDbCreatedBeforeLogin";
     String SCROLL_MONITOER_PICTURE = "scrollhelperpicture";
}
