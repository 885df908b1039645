/*
 * ORMLite open helper for the system-wide database, which stores SystemTable rows with per-user
 * active and lastLoginUser flags, plus WelcomeOperation rows. getHelper returns one shared
 * instance and counts its callers; close only really closes the database when that count reaches
 * zero, so each getHelper must be balanced by exactly one close. The two DAOs are created on first
 * use and cached until the real close. setUserLoggedIn and setUserLogout move the flags between
 * rows, and getActiveUser and getLastLoginUser read them back.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.db.SystemTable;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理系统级数据,包括登录状态,当前登录ID、其它配置信息入口
 */
public class MasterDBHelper extends OrmLiteSqliteOpenHelper {
    private static MasterDBHelper helper;
    /**
     * Schema version handed to the open helper; raising it runs onUpgrade, which only logs, so
     * existing tables are left unchanged.
     */
    private final static int db_V = 139;
    private static final String SYS_DB_NAME = "nemoappsys.db";
    /**
     * Count of getHelper calls not yet matched by close; it is static, so it tracks the one shared
     * instance.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private Dao<SystemTable, Long> systemTableDao;
    private Dao<WelcomeOperation, Long> welcomeOperationDao;

    private long lastLoginId = -1L;

    public MasterDBHelper(Context context) {
        super(context, SYS_DB_NAME, null, db_V);
    }

    public synchronized static MasterDBHelper getHelper(Context context) {

        // Only the first caller's Context is used; later calls get the existing instance whatever
        // Context they pass.
        if (helper == null) {
            helper = new MasterDBHelper(context);

        }

        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is new; a failure is logged, and if the first table
            // fails the second is not created.
            TableUtils.createTable(connectionSource, SystemTable.class);
            TableUtils.createTable(connectionSource, WelcomeOperation.class);

        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        L.i("SharedDbHelper, upgrade database from version " + oldVersion + " to new "
                + newVersion);

    }

    /**
     * On a getDao failure the error is logged and null is returned; the next call tries again
     * because the field stays null.
     */
    public Dao<SystemTable, Long> getSystemTableDao() {
        if (systemTableDao == null) {
            try {
                systemTableDao = getDao(SystemTable.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return systemTableDao;
    }

    public Dao<WelcomeOperation, Long> getWelcomeOperationDao() {
        if (welcomeOperationDao == null) {
            try {
                welcomeOperationDao = getDao(WelcomeOperation.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return welcomeOperationDao;
    }

    /**
     * 获取当前已选定的用户
     */
    public SystemTable getActiveUser() {
        L.i(">>getActiveUser");
        SystemTable table = null;
        try {
            // 封装查询的条件
            List<SystemTable> list = getSystemTableDao().queryForEq("active", true);
            L.i(">>getActiveUser：" + (list.size()));

            // With several active rows the first one returned is used; with none, null is
            // returned.
            if (list != null && list.size() >= 1) {
                table = list.get(0);
            }
        } catch (Exception e) {
            L.e("sql exception, ", e);
        }
        L.i("<<getActiveUser:" + table);
        return table;
    }

    /**
     * 获取最后一个登录用户
     */
    public SystemTable getLastLoginUser() {
        L.i(">>getLastLoginUser");
        SystemTable table = null;
        try {
            // 封装查询的条件
            List<SystemTable> list = getSystemTableDao().queryForEq("lastLoginUser", true);
            getSystemTableDao().clearObjectCache();
            // Exactly one flagged row is required; zero rows or several rows give null.
            if (list != null && list.size() == 1) {
                table = list.get(0);
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
        L.i(">>getLastLoginUser:" + table);
        return table;
    }

    /**
     * 保存登录的用户ID
     */
    public void setUserLoggedIn(long userId) {
        try {
            L.i("setUserLoggedIn:" + "userId:" + userId);
            // This update has no where clause, so both flags are cleared on every row before the
            // chosen user's row is marked below.
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", false);
            updateBuilder.update();
            List<SystemTable> list = getSystemTableDao().queryForEq("userId", userId);

            // There is no row for this user, so a new SystemTable(userId) is inserted with
            // whatever flags that constructor sets.
            if (list == null || list.size() == 0) {
                // 用户为空则新增记录
                getSystemTableDao().create(new SystemTable(userId));

            } else {
                SystemTable systemTable = list.get(0);
                systemTable.setActive(true);
                systemTable.setLastLoginUser(true);
                getSystemTableDao().update(systemTable);
            }
        } catch (SQLException e) {
            L.e("sql error", e);
        }
    }

    /**
     * 登出用户
     */
    public void setUserLogout(long userId) {
        try {
            L.i("setUserLogout:" + "userId:" + userId);
            UpdateBuilder<SystemTable, Long> updateBuilder = getSystemTableDao().updateBuilder();
            updateBuilder.updateColumnValue("active", false);
            updateBuilder.updateColumnValue("lastLoginUser", true);
            // Limited to this user's rows; lastLoginUser is set to true so getLastLoginUser still
            // finds the user after logout.
            updateBuilder.where().eq("userId", userId);
            updateBuilder.update();
        } catch (SQLException e) {
            L.e("sql error", e);
        }
    }

    @Override
    public synchronized void close() {
        // Locks the class, the same lock that static getHelper holds, so a count change and the
        // reset of helper cannot interleave with getHelper. Example: two getHelper calls make the
        // count 2. The first close drops it to 1 and keeps the database open. The second drops it
        // to 0, closes the database and nulls helper, so the next getHelper builds a fresh
        // instance.
        synchronized (MasterDBHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                systemTableDao = null;
                welcomeOperationDao = null;
                helper = null;
            }
        }
    }

    public long getLastLoginId() {
        return lastLoginId;
    }
}
