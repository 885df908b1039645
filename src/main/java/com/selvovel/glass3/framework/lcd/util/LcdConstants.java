package com.selvovel.glass3.framework.lcd.util;

/**
 * LCD使用到的常量
 */
public interface LcdConstants {

    /** 是否启用了 */
    boolean ENABLED = true;

    /** 屏幕宽度 */
    int WIDTH = 640;

    /** 屏幕高度 */
    int HEIGHT = 400;

    /** 屏幕密度 */
    int DENSITY = 1;

    /** 默认的TAG */
    String TAG = "---tag---";
}
