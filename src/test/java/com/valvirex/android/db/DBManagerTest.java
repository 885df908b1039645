/*
 * Checks that DatabaseAccessor keeps a separate database file for each user id. One accessor is
 * switched between users with initDbHelper, and writes for one user must stay invisible to the
 * other. DBManager is initialised before each test and released after it. The test also releases
 * and reinitialises it midway to show that a fresh DBManager still picks the right user's file.
 */
package com.valvirex.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.rest.model.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    @Before
    public void setUp() {
        // Must run before any accessor opens a database. tearDown releases it again.
        DBManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DBManager.release();
    }

    @Test
    public void eachUserKeepsOwnDatabase() {
        DatabaseAccessor dba = new DatabaseAccessor();
        // Switching users reuses the same accessor, and every later read and write goes to that
        // user's database.
        dba.initDbHelper(1L);
        dba.createOrUpdateContact(contact(11L, "Ann"));

        dba.initDbHelper(2L);
        // Contact 11 was written for user 1, so user 2's database does not have it.
        assertNull(dba.getContactById(11L));
        dba.createOrUpdateContact(contact(22L, "Bob"));

        dba.initDbHelper(1L);
        assertEquals("Ann", dba.getContactById(11L).getDisplayName());
        assertNull(dba.getContactById(22L));

        Context context = RuntimeEnvironment.getApplication();
        // Each user's database is a file named after the user id, for example user 1 gives
        // "1_db.db".
        assertTrue(context.getDatabasePath("1_db.db").exists());
        assertTrue(context.getDatabasePath("2_db.db").exists());

        // released and opened again, the next user still gets their own file
        DBManager.release();
        DBManager.init(context);
        dba.initDbHelper(2L);
        // Bob's contact survives release and init, because it was stored in user 2's own file.
        assertEquals("Bob", dba.getContactById(22L).getDisplayName());
        assertNull(dba.getContactById(11L));
    }

    /**
     * Builds a contact with only an id and a display name, which is all these checks read.
     */
    private static UserProfile contact(long id, String name) {
        UserProfile profile = new UserProfile();
        profile.setId(id);
        profile.setDisplayName(name);
        return profile;
    }
}
