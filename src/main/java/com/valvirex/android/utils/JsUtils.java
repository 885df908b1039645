/*
 * Holds JavaScript function names as string constants for other code.
 */
package com.valvirex.android.utils;

public class JsUtils {

    //JS获取函数
    public static final String FUNCTION_CONFIG_CUSTOM = "configCustom";
    public static final String FUNCTION_UPDATE_RECENTCALL = "recentCallUpdate";//最近通话列表更新
}
