/*
 * Routes app logging into the native call SDK through an eager singleton. initSdkLog sends a JSON
 * settings map to CallSdkJni under "initSDK". Each log call then sends "level,content" under
 * "uilog".
 */
package com.valvirex.android.utils;

import android.log.ISdkLog;
import android.log.LogLevel;
import android.log.LogSettings;
import android.os.Build;

import com.valvirex.json.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import vulture.module.call.sdk.CallSdkJni;

public class SdkLogImpl implements ISdkLog {
    private static SdkLogImpl instance = new SdkLogImpl();

    private SdkLogImpl() {

    }

    public static SdkLogImpl getInstance() {
        return instance;
    }

    public void initSdkLog(String swVersion) {
        String initSdkLogParams = getInitSdkLogParams(swVersion);
        CallSdkJni.invokeSdk("initSDK", initSdkLogParams);
    }

    private String getInitSdkLogParams(String swVersion) {
        File folderFile = LogSettings.getFolderFile();
        File logFile = new File(folderFile, LogSettings.getFileName());
        String logPath = logFile.getAbsolutePath();
        // Eight entries stay below the 12-entry resize threshold of a 16-slot map. The log file
        // sits inside the log folder, and that folder is also passed as both the debug folder and
        // the SDK folder.
        Map<String, Object> initParams = new HashMap<>(16);
        initParams.put("sysType", "SYS_TYPE_ANDROID_APP");
        initParams.put("osVersion", Build.VERSION.RELEASE);
        initParams.put("swVersion", swVersion);
        initParams.put("deviceModel", Build.BRAND + Build.MODEL);
        initParams.put("logPath", logPath);
        initParams.put("logLevel", LogLevel.LogLevel_Debug);
        initParams.put("mpDebugFolder", folderFile.getAbsolutePath());
        initParams.put("sdkFolder", folderFile.getAbsolutePath());

        return JsonUtils.toJson(initParams);
    }

    @Override
    public void log(LogLevel level, String content) {
        // The level value and the text are joined by a comma, so a value of 3 with "hi" sends
        // "3,hi"; commas inside the text are passed on as they are.
        String uilogParams = level.getValue() + "," + content;
        CallSdkJni.invokeSdk("uilog", uilogParams);
    }
}
