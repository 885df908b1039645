/*
 * Hands out one database helper per signed-in user and one shared system helper, both kept as
 * static singletons and built lazily from the Context stored by init, so init must run before
 * either getter. getDBHelper keeps the user helper while the same userId is asked for and replaces
 * it when the id changes. release closes both helpers. Every public accessor is synchronized on
 * the class.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.log.L;

import java.lang.ref.WeakReference;

/**
 * 管理和数据库相关的帮助类
 */
public class DBManager {

    /**
     * Held weakly; once the Context has been collected, the getters throw IllegalStateException
     * instead of building a helper.
     */
    private static WeakReference<Context> contextRef;
    private static UserDBHelper databaseHelper;
    private static MasterDBHelper sysDbHelper;
    /**
     * Id the current databaseHelper was built for; getDBHelper compares against it on every call.
     */
    private static long cachedUserId;

    public static void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public synchronized static UserDBHelper getDBHelper(long userId) {
        if (databaseHelper == null) {
            createDBHelper(userId);
        } else if (cachedUserId != userId) {
            // Example: the helper was built for user 5 and the call asks for 7, so the old helper
            // is closed first, then a new one is built for 7 and cachedUserId becomes 7.
            releaseDBHelper();
            createDBHelper(userId);
        }
        L.i("databaseHelper:" + databaseHelper);
        return databaseHelper;
    }

    /**
     * 获取系统信息帮助类
     */
    public synchronized static MasterDBHelper getSysDbHelper() {
        if (sysDbHelper == null) {
            if (contextRef.get() == null) {
                throw new IllegalStateException("you must set context before you use database helper.");
            }

            sysDbHelper = MasterDBHelper.getHelper(contextRef.get());
        }

        return sysDbHelper;
    }

    /**
     * 释放数据库
     */
    private static synchronized void releaseDBHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }

    }

    /**
     * 创建数据库帮助类
     */
    private static synchronized void createDBHelper(long userId) {
        if (contextRef.get() == null) {
            throw new IllegalStateException("you must set context before you use database helper.");
        }

        databaseHelper = UserDBHelper.getHelper(contextRef.get(), userId);
        DBManager.cachedUserId = userId;
    }

    public synchronized static void release() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        if (sysDbHelper != null) {
            sysDbHelper.close();
            sysDbHelper = null;
        }
    }
}
