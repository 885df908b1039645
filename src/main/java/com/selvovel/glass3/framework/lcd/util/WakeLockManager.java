/*
 * Keeps at most one wake lock for the process through an eagerly created singleton. acquire
 * creates and takes a partial, CPU-only lock only when none is held. release frees the lock and
 * clears the field, so the next acquire makes a new one.
 */
package com.selvovel.glass3.framework.lcd.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * WakeLock的管理工具类，用于在框架中获取和释放
 */
public class WakeLockManager {
    private PowerManager.WakeLock wakeLock = null;
    private static final WakeLockManager INSTANCE = new WakeLockManager();

    private WakeLockManager() {
    }

    public static WakeLockManager getInstance() {
        return INSTANCE;
    }

    /** 申请WakeLock */
    public void acquire(Context context) {
        if(wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);

            wakeLock = powerManager.newWakeLock(PowerManager
                    .PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");

            if(wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /** 释放WakeLock */
    public void release() {
        if(wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
