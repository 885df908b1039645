/*
 * Extends the OrmLite SQLite helper so that a database version change logs the old and new
 * versions and copies the stored login's security key and identity out to LoginInfoUtil. It makes
 * no schema change itself.
 */
package com.valvirex.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.rest.model.LoginInfoUtil;
import com.valvirex.android.rest.model.LoginResponse;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

/**
 * Base database helper
 *
 */

public abstract class BaseDataBaseHelper extends OrmLiteSqliteOpenHelper {

    public BaseDataBaseHelper(Context context, String databaseName,
            SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i("BaseDataBaseHelper onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        saveSecurityKey();
    }


    /**
     * Reads the LoginResponse row with id 1 through its DAO and, when found, stores its security
     * key and identity; a missing row stores nothing, and any exception is logged and swallowed so
     * the upgrade carries on.
     */
    private void saveSecurityKey() {

        L.i("BaseDataBaseHelper saveSecurityKey");
        try {
            LoginResponse loginResponse = null;

            if (getDao(LoginResponse.class) != null) {
                loginResponse = this.<Dao<LoginResponse, Long>, LoginResponse>getDao(LoginResponse.class).queryForId(1L);
                if (loginResponse != null) {
                    LoginInfoUtil.storeLoginInfo(loginResponse.getSecurityKey(), loginResponse.getIndentity());
                }
            }
        } catch (Exception e) {
            L.e("BaseDataBaseHelper saveSecurityKey error", e);
        }
    }
}
