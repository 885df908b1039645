/*
 * Gives the app's screens and business code one place to read and write local data: the login,
 * configs, contacts, devices, circles, messages, recordings, albums, promotions and the enterprise
 * address book. Most public methods hand a lambda to execute. execute looks up the user marked
 * active in the system database through DBManager and runs the lambda against that user's
 * UserDBHelper DAOs, so the data a call touches depends on which user is active at that moment.
 * The welcome page and getLastLoginResponse call DBManager directly instead. Address book rows are
 * converted to and from the screen beans through one shared Gson instance.
 */
package com.valvirex.android.business;

import android.log.L;

import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.GroupMember;
import com.valvirex.android.data.ent.EntGroup;
import com.valvirex.android.data.ent.EntNemo;
import com.valvirex.android.data.ent.EntUser;
import com.valvirex.android.db.SystemTable;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.db.helper.UserDBHelper;
import com.valvirex.android.db.po.ContactNumber;
import com.valvirex.android.db.po.ContactRelation;
import com.valvirex.android.db.po.Department;
import com.valvirex.android.db.po.Enterprise;
import com.valvirex.android.db.po.EnterpriseContactGroup;
import com.valvirex.android.db.po.EnterpriseContactNemo;
import com.valvirex.android.db.po.EnterpriseContactUser;
import com.valvirex.android.db.po.GroupDepart;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.android.utils.PinyinUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库访问入口. Reads and writes the database of the user marked active in the system
 * database (DBManager), so every instance works on the same per-user file. Nothing is read or
 * written while no user is logged in; errors are logged and give the empty answer.
 */
public class DatabaseAccessor {

    /**
     * Log tag for every sql error caught in this class.
     */
    private static final String TAG = "DatabaseAccessor";

    /**
     * Contact states kept in UserProfile.state, as the contact screens read them.
     */
    private static final int STATE_STRANGER = 0;
    /**
     * Written by saveContactsRequested and saveRequestedFriend through saveRequester.
     */
    private static final int STATE_FRIEND_REQUESTED = 1;
    /**
     * The only state getContacts lists, and the state saveContactList moves back to STATE_STRANGER
     * for friends missing from the server list.
     */
    private static final int STATE_FRIEND = 4;
    /**
     * Written by saveRequestedByNemoNumber; like STATE_FRIEND_REQUESTED, saveRequester never lets
     * it replace a stored STATE_FRIEND.
     */
    private static final int STATE_NEMO_REQUESTED = 8;

    /**
     * Fixed primary key of the server config row. getServerConfigResp reads only this key, so a
     * config stored under another id is not returned.
     */
    private static final long SERVER_CONFIG_ID = 1L;

    /**
     * The unit of work that execute runs against one helper. Declaring a checked Exception lets
     * lambdas call DAO methods that throw SQLException without catching them.
     */
    private interface DbTask<T> {
        T run(UserDBHelper helper) throws Exception;
    }

    /**
     * Runs the task on the active user's database; fallback when nobody is logged in or on error.
     */
    private <T> T execute(T fallback, DbTask<T> task) {
        // Both the helper lookup and the task are inside the try, so a failure while opening the
        // user's database also yields the fallback.
        try {
            UserDBHelper helper = getUserDbHelper();
            if (helper == null) {
                return fallback;
            }
            // The task's result is returned as is. Write methods pass null as the fallback and
            // ignore the result, which is often an ORMLite row count.
            return task.run(helper);
        } catch (Exception e) {
            L.e(TAG, "sql error", e);
            return fallback;
        }
    }

    private UserDBHelper getUserDbHelper() {
        // The active user is looked up again on every call and no helper is cached, so a switch
        // made through initDbHelper applies to the next call.
        SystemTable activeUser = DBManager.getSysDbHelper().getActiveUser();
        if (activeUser == null) {
            return null;
        }
        return DBManager.getDBHelper(activeUser.getUserId());
    }

    // ---------------------------------------------------------------- login

    /**
     * Marks the user active in the system database and opens that user's database.
     */
    public void initDbHelper(long userId) {
        L.i(TAG, "initDbHelper userId:" + userId);
        // The system database must name the user first, because every later execute call finds its
        // helper through getActiveUser.
        DBManager.getSysDbHelper().setUserLoggedIn(userId);
        // Called only for its side effect; the returned helper is not kept.
        DBManager.getDBHelper(userId);
    }

    /**
     * True while no user is active or the active user has no stored login.
     */
    public boolean checkNeedLogin() {
        // This goes through execute, so a missing active user gives the null fallback and counts
        // as needing login, the same as an active user with no stored login row.
        return getLoginResponse() == null;
    }

    public LoginResponse getLoginResponse() {
        // The login is a single row keyed by LoginResponse.STATIC_ID, so each save replaces it
        // instead of adding a row.
        return execute(null, helper -> helper.getLoginRespDao().queryForId(LoginResponse.STATIC_ID));
    }

    /**
     * Stores the login with its user profile, device and device config.
     */
    public void saveLoginResponse(final LoginResponse response) {
        // A null response returns before the database is touched, so no empty login row is
        // written.
        if (response == null) {
            return;
        }
        execute(null, helper -> {
            // The profile and the device go to their own tables first, so getContactById and
            // getDeviceById can also find them by id.
            if (response.getUserProfile() != null) {
                helper.getUserProfileDao().createOrUpdate(response.getUserProfile());
            }
            if (response.getUserDevice() != null) {
                // saveDevice also stores the device's config under the device id.
                saveDevice(helper, response.getUserDevice());
            }
            helper.getLoginRespDao().createOrUpdate(response);
            return null;
        });
    }

    public UserProfile getLoginUser() {
        LoginResponse response = getLoginResponse();
        return response == null ? null : response.getUserProfile();
    }

    public UserDevice getLoginDevice() {
        LoginResponse response = getLoginResponse();
        return response == null ? null : response.getUserDevice();
    }

    /**
     * Logs the active user out; the data stays for the next login.
     */
    public void saveUserLogout() {
        // Only the system table changes. The user's database, including the login row, stays in
        // place, which is why getLastLoginResponse can still read it.
        SystemTable activeUser = DBManager.getSysDbHelper().getActiveUser();
        if (activeUser != null) {
            DBManager.getSysDbHelper().setUserLogout(activeUser.getUserId());
        }
    }

    /**
     * Removes the stored login and logs the active user out.
     */
    public void deleteLoginData() {
        // The delete runs while the user is still active. Logging out first would leave execute
        // with no helper, and the delete would be skipped.
        execute(null, helper -> helper.getLoginRespDao().deleteById(LoginResponse.STATIC_ID));
        saveUserLogout();
    }

    public void updateUserKickedOutPrompt(final String prompt) {
        execute(null, helper -> {
            // Reads, changes and writes the whole row, and only kickedOutPrompt changes. Nothing
            // is written when no login is stored.
            LoginResponse response = helper.getLoginRespDao().queryForId(LoginResponse.STATIC_ID);
            if (response != null) {
                response.setKickedOutPrompt(prompt);
                helper.getLoginRespDao().update(response);
            }
            return null;
        });
    }

    public void updateLoginResponseUserinEnterpriseById(final boolean userInEnterprise) {
        execute(null, helper -> {
            // A column update by key, so the rest of the login row is untouched, and a missing row
            // just means zero rows change.
            UpdateBuilder<LoginResponse, Long> builder = helper.getLoginRespDao().updateBuilder();
            builder.updateColumnValue(LoginResponse.FIELD_USERINENTERPRISE, userInEnterprise);
            builder.where().idEq(LoginResponse.STATIC_ID);
            return builder.update();
        });
    }

    public void updateCurrentUserDisplayName(final String displayName) {
        // The profile is read from the login row before execute and changed inside it. With no
        // stored login, nothing is written.
        final UserProfile user = getLoginUser();
        if (user == null) {
            return;
        }
        execute(null, helper -> {
            user.setDisplayName(displayName);
            // update writes by the profile's id, so only an existing profile row changes.
            return helper.getUserProfileDao().update(user);
        });
    }

    public void updateCurrentUserProfilePicture(final String picture) {
        final UserProfile user = getLoginUser();
        if (user == null) {
            return;
        }
        execute(null, helper -> {
            user.setProfilePicture(picture);
            return helper.getUserProfileDao().update(user);
        });
    }

    // ---------------------------------------------------------------- configuration

    public ServerConfigResponse getServerConfigResp() {
        return execute(null, helper -> helper.getServerConfigRespDao().queryForId(SERVER_CONFIG_ID));
    }

    public void saveServerConfigResp(final ServerConfigResponse config) {
        execute(null, helper -> helper.getServerConfigRespDao().createOrUpdate(config));
    }

    public void saveUserConfigResponse(final UserConfig config) {
        execute(null, helper -> helper.getUserConfigDao().createOrUpdate(config));
    }

    public Config getDeviceConfig(final long nemoId) {
        // Device configs are keyed by the device id; saveDevice copies that id into the config
        // before storing it.
        return execute(null, helper -> helper.getConfigDao().queryForId(nemoId));
    }

    public void createOrUpdateUserDeviceConfig(final Config config) {
        execute(null, helper -> {
            helper.createOrUpdateUserDeviceConfig(config);
            return null;
        });
    }

    public void updateObserverPermission(final long nemoId, final boolean hasObserverPermission) {
        execute(null, helper -> {
            // A column update by device id, so the other config values stay as stored.
            UpdateBuilder<Config, Long> builder = helper.getConfigDao().updateBuilder();
            builder.updateColumnValue(Config.FIELD_HAS_OBSERVER_PERIMISSION, hasObserverPermission);
            builder.where().idEq(nemoId);
            return builder.update();
        });
    }

    // ---------------------------------------------------------------- contacts

    public UserProfile getContactById(final long id) {
        return execute(null, helper -> helper.getUserProfile(id));
    }

    public void createOrUpdateContact(final UserProfile profile) {
        execute(null, helper -> {
            helper.createOrUpdateUserProfile(profile);
            return null;
        });
    }

    /**
     * The friend list from the server: every listed user becomes a friend, friends missing from
     * the list become strangers (their rows stay for circles and messages).
     */
    public void saveContactList(final List<UserProfile> contacts) {
        // Resetting missing friends and rewriting the listed ones run as one batch on the profile
        // DAO. A null list throws inside the task, and execute logs it.
        execute(null, helper -> helper.getUserProfileDao().callBatchTasks(() -> {
            Dao<UserProfile, Long> dao = helper.getUserProfileDao();
            // Server ids are collected first so the reset can leave them out.
            List<Long> ids = new ArrayList<Long>();
            for (UserProfile contact : contacts) {
                ids.add(contact.getId());
            }
            UpdateBuilder<UserProfile, Long> builder = dao.updateBuilder();
            // Example: stored friends 1, 2 and 3 with a server list of 2, 3 and 5. User 1 goes to
            // STATE_STRANGER, 2 and 3 are left and then rewritten, and 5 is created, all three as
            // STATE_FRIEND.
            builder.updateColumnValue("state", STATE_STRANGER);
            Where<UserProfile, Long> where = builder.where().eq("state", STATE_FRIEND);
            // With an empty server list the NOT IN clause is left out, so every stored friend
            // becomes a stranger.
            if (!ids.isEmpty()) {
                where.and().notIn("id", ids);
            }
            builder.update();
            for (UserProfile contact : contacts) {
                // The incoming objects are changed in place before they are stored, so the
                // caller's list also ends up with the friend state.
                contact.setState(STATE_FRIEND);
                dao.createOrUpdate(contact);
            }
            return null;
        }));
    }

    /**
     * Users who asked to become friends; a friend stays a friend.
     */
    public void saveContactsRequested(final List<UserProfile> requesters) {
        // A null element is skipped by saveRequester; a null list throws inside the task and is
        // logged.
        execute(null, helper -> {
            for (UserProfile requester : requesters) {
                saveRequester(helper, requester, STATE_FRIEND_REQUESTED);
            }
            return null;
        });
    }

    public void saveRequestedFriend(final UserProfile requester) {
        execute(null, helper -> {
            saveRequester(helper, requester, STATE_FRIEND_REQUESTED);
            return null;
        });
    }

    public void saveRequestedByNemoNumber(final UserProfile requester) {
        execute(null, helper -> {
            saveRequester(helper, requester, STATE_NEMO_REQUESTED);
            return null;
        });
    }

    private void saveRequester(UserDBHelper helper, UserProfile requester, int state) throws Exception {
        if (requester == null) {
            return;
        }
        // The stored row is read first so an existing friendship is not downgraded. A stored
        // friend who sends a new request keeps STATE_FRIEND, while a stranger or an unknown user
        // gets the given state.
        UserProfile stored = helper.getUserProfileDao().queryForId(requester.getId());
        requester.setState(stored != null && stored.getState() == STATE_FRIEND ? STATE_FRIEND : state);
        // createOrUpdate writes the whole incoming profile, so its other fields replace the stored
        // ones.
        helper.getUserProfileDao().createOrUpdate(requester);
    }

    public void updateToFriend(final long userId) {
        execute(null, helper -> {
            // Only the state column changes. A user with no stored row stays absent, because an
            // update creates nothing.
            UpdateBuilder<UserProfile, Long> builder = helper.getUserProfileDao().updateBuilder();
            builder.updateColumnValue("state", STATE_FRIEND);
            builder.where().idEq(userId);
            return builder.update();
        });
    }

    /**
     * Removes a friend: the contact, its circle memberships and its friend requests.
     */
    public void deleteContactRelatedData(final long contactId) {
        execute(null, helper -> {
            // Links and requests are removed before the profile row: every circle membership of
            // the user, then every notification the user requested.
            DeleteBuilder<UserNemoCircle, Long> circles = helper.getUserNemoCircle().deleteBuilder();
            circles.where().eq(UserNemoCircle.USER_FIELD, contactId);
            circles.delete();
            DeleteBuilder<Notification, Long> notifications = helper.getNotificationDao().deleteBuilder();
            notifications.where().eq(Notification.REQUESTERUSERID_FIELD, contactId);
            notifications.delete();
            // Returns the number of profile rows deleted, which the void caller ignores.
            return helper.getUserProfileDao().deleteById(contactId);
        });
    }

    // ---------------------------------------------------------------- devices

    public UserDevice getDeviceById(final long id) {
        return execute(null, helper -> helper.getUserDeviceDao().queryForId(id));
    }

    public void createOrUpdateDevice(final UserDevice device) {
        execute(null, helper -> {
            saveDevice(helper, device);
            return null;
        });
    }

    /**
     * Copies the device id into the config before storing it, so getDeviceConfig(deviceId) finds
     * it. A device without a config leaves any stored config row as it is.
     */
    private void saveDevice(UserDBHelper helper, UserDevice device) throws Exception {
        if (device.getConfig() != null) {
            device.getConfig().setId(device.getId());
            helper.createOrUpdateUserDeviceConfig(device.getConfig());
        }
        helper.getUserDeviceDao().createOrUpdate(device);
    }

    public void updateDevice(final UserDevice device) {
        // update changes only an existing row and, unlike createOrUpdateDevice, does not write the
        // device's config.
        execute(null, helper -> helper.getUserDeviceDao().update(device));
    }

    public void saveSyncDeviceListResponse(final List<UserDevice> devices) {
        execute(null, helper -> {
            helper.saveSyncDeviceListResponse(devices);
            return null;
        });
    }

    /**
     * Removes the device with its config and every circle it belongs to or heads.
     */
    public void removeDevice(final long deviceId) {
        execute(null, helper -> {
            // Circles headed by the device are removed first, each with all its members. Then the
            // device's own memberships in other circles go, then its config, then its row.
            for (NemoCircle circle : helper.getNemoCircleDao().queryForEq(NemoCircle.DEVICE_FIELD, deviceId)) {
                deleteCircle(helper, circle.getId(), true);
            }
            DeleteBuilder<DeviceNemoCircle, Long> members = helper.getDeviceNemoCircle().deleteBuilder();
            members.where().eq(DeviceNemoCircle.DEVICE_FIELD, deviceId);
            members.delete();
            // The config shares the device's id as its key, so it is deleted by the same id.
            helper.getConfigDao().deleteById(deviceId);
            return helper.getUserDeviceDao().deleteById(deviceId);
        });
    }

    /**
     * A device bound to the logged-in user.
     */
    public boolean isMyDevice(long deviceId) {
        UserProfile user = getLoginUser();
        UserDevice device = getDeviceById(deviceId);
        // Two separate reads. The result is false when either the login or the device row is
        // missing, and true only when the device's owner id equals the login user's id.
        return user != null && device != null && device.getUserProfileID() == user.getId();
    }

    public void updateNemoName(final String nemoName, final long nemoId) {
        execute(null, helper -> {
            UpdateBuilder<UserDevice, Long> builder = helper.getUserDeviceDao().updateBuilder();
            // Writes the displayName column directly by device id, so no row is created for an
            // unknown device.
            builder.updateColumnValue("displayName", nemoName);
            builder.where().idEq(nemoId);
            return builder.update();
        });
    }

    public void updateNemoAvatar(final long nemoId, final String avatar) {
        execute(null, helper -> {
            UpdateBuilder<UserDevice, Long> builder = helper.getUserDeviceDao().updateBuilder();
            builder.updateColumnValue(UserDevice.AVATAR_FIELD, avatar);
            builder.where().idEq(nemoId);
            return builder.update();
        });
    }

    // ---------------------------------------------------------------- circles

    public List<NemoCircle> queryNemoCircle() {
        // The fallback is a new empty list, so callers can iterate without a null check.
        return execute(new ArrayList<NemoCircle>(), helper -> helper.getNemoCircleDao().queryForAll());
    }

    public NemoCircle queryNemoCircleById(final long circleId) {
        return execute(null, helper -> helper.getNemoCircleDao().queryForId(circleId));
    }

    /**
     * The circles headed by the device.
     */
    public List<NemoCircle> queryNemoCircleByDeviceId(final long deviceId) {
        return execute(new ArrayList<NemoCircle>(),
                helper -> helper.getNemoCircleDao().queryForEq(NemoCircle.DEVICE_FIELD, deviceId));
    }

    public void createOrUpdateNemoCircle(final NemoCircle circle) {
        execute(null, helper -> helper.getNemoCircleDao().createOrUpdate(circle));
    }

    public void deleteNemoCircle(final NemoCircle circle) {
        execute(null, helper -> {
            deleteCircle(helper, circle.getId(), true);
            return null;
        });
    }

    /**
     * Removes the circle's members, and the circle itself when deleteCircle is set.
     */
    public void deleteNemoCircleData(final long circleId, final boolean deleteCircle) {
        execute(null, helper -> {
            deleteCircle(helper, circleId, deleteCircle);
            return null;
        });
    }

    /**
     * Used by the circle, device and batch removals. Member links go before the circle row; with
     * deleteCircle false the circle row stays, now with no members.
     */
    private void deleteCircle(UserDBHelper helper, long circleId, boolean deleteCircle) throws Exception {
        DeleteBuilder<UserNemoCircle, Long> users = helper.getUserNemoCircle().deleteBuilder();
        users.where().eq(UserNemoCircle.CIRCLE_FIELD, circleId);
        users.delete();
        DeleteBuilder<DeviceNemoCircle, Long> devices = helper.getDeviceNemoCircle().deleteBuilder();
        devices.where().eq(DeviceNemoCircle.CIRCLE_FIELD, circleId);
        devices.delete();
        // Only this flag decides whether the circle row itself is deleted.
        if (deleteCircle) {
            helper.getNemoCircleDao().deleteById(circleId);
        }
    }

    /**
     * ids[i] is the device heading the circle circleIds[i]; both go.
     */
    public void deleteNemoCirclesWithDeviceIds(final long[] ids, final long[] circleIds) {
        execute(null, helper -> {
            // Every listed circle is removed before any device row. The two arrays are walked
            // separately.
            for (long circleId : circleIds) {
                deleteCircle(helper, circleId, true);
            }
            for (long id : ids) {
                helper.getUserDeviceDao().deleteById(id);
            }
            return null;
        });
    }

    public void deleteAllNemoCircles() {
        execute(null, helper -> {
            // Both link tables are cleared before the circle table.
            TableUtils.clearTable(helper.getConnectionSource(), UserNemoCircle.class);
            TableUtils.clearTable(helper.getConnectionSource(), DeviceNemoCircle.class);
            return TableUtils.clearTable(helper.getConnectionSource(), NemoCircle.class);
        });
    }

    /**
     * One row per circle and user: an existing link is updated.
     */
    public void createOrUpdateUserNemoCircle(final UserNemoCircle userCircle) {
        // Checked before the database is opened, because the lookup below needs both the circle id
        // and the user id.
        if (userCircle.getUser() == null || userCircle.getCircle() == null) {
            return;
        }
        execute(null, helper -> {
            // Looks for an existing link with the same circle and user. Copying its id onto the
            // incoming object makes createOrUpdate overwrite that row instead of adding a second
            // link. Example: a stored link with id 7 for circle 3 and user 9; a new object for
            // circle 3 and user 9 gets id 7 and replaces it.
            List<UserNemoCircle> stored = helper.getUserNemoCircle().queryBuilder().where()
                    .eq(UserNemoCircle.CIRCLE_FIELD, userCircle.getCircle().getId()).and()
                    .eq(UserNemoCircle.USER_FIELD, userCircle.getUser().getId()).query();
            if (!stored.isEmpty()) {
                userCircle.setId(stored.get(0).getId());
            }
            return helper.getUserNemoCircle().createOrUpdate(userCircle);
        });
    }

    /**
     * One row per circle and device: an existing link is updated.
     */
    public void createOrUpdateDeviceNemoCircle(final DeviceNemoCircle deviceCircle) {
        if (deviceCircle.getDevice() == null || deviceCircle.getCircle() == null) {
            return;
        }
        execute(null, helper -> {
            // Same lookup as for user links, keyed on circle and device, so each pair keeps one
            // row.
            List<DeviceNemoCircle> stored = helper.getDeviceNemoCircle().queryBuilder().where()
                    .eq(DeviceNemoCircle.CIRCLE_FIELD, deviceCircle.getCircle().getId()).and()
                    .eq(DeviceNemoCircle.DEVICE_FIELD, deviceCircle.getDevice().getId()).query();
            if (!stored.isEmpty()) {
                deviceCircle.setId(stored.get(0).getId());
            }
            return helper.getDeviceNemoCircle().createOrUpdate(deviceCircle);
        });
    }

    public void deleteUserNemoCircle(final List<UserNemoCircle> userCircles) {
        // ORMLite deletes each listed row by its id.
        execute(null, helper -> helper.getUserNemoCircle().delete(userCircles));
    }

    public void deleteDeviceNemoCircle(final List<DeviceNemoCircle> deviceCircles) {
        execute(null, helper -> helper.getDeviceNemoCircle().delete(deviceCircles));
    }

    public void updateUserNemoCirclePrivacy(final long circleId, final long userId, final Boolean privacy) {
        execute(null, helper -> {
            UpdateBuilder<UserNemoCircle, Long> builder = helper.getUserNemoCircle().updateBuilder();
            builder.updateColumnValue("privacy", privacy);
            // Matches on both circle and user, so only that one membership's privacy changes.
            builder.where().eq(UserNemoCircle.CIRCLE_FIELD, circleId).and().eq(UserNemoCircle.USER_FIELD, userId);
            return builder.update();
        });
    }

    public void updateDeviceNemoCirclePrivacy(final long circleId, final long deviceId, final Boolean privacy) {
        execute(null, helper -> {
            UpdateBuilder<DeviceNemoCircle, Long> builder = helper.getDeviceNemoCircle().updateBuilder();
            builder.updateColumnValue("privacy", privacy);
            builder.where().eq(DeviceNemoCircle.CIRCLE_FIELD, circleId).and().eq(DeviceNemoCircle.DEVICE_FIELD, deviceId);
            return builder.update();
        });
    }

    /**
     * Sets the member's privacy in the circles headed by the device.
     */
    public void updateUserNemoCirclePrivacyByDeviceId(final long nemoId, final long userId, final Boolean privacy) {
        // Each circle headed by the device gets its own execute call. No circles are found when no
        // user is active, and then nothing changes.
        for (NemoCircle circle : queryNemoCircleByDeviceId(nemoId)) {
            updateUserNemoCirclePrivacy(circle.getId(), userId, privacy);
        }
    }

    // ---------------------------------------------------------------- notifications

    public void createOrUpdateNotification(final Notification notification) {
        execute(null, helper -> helper.getNotificationDao().createOrUpdate(notification));
    }

    /**
     * A notification already stored keeps its read status.
     */
    public void createOrUpdateNotificationWithReadStatusCheck(final Notification notification) {
        execute(null, helper -> {
            // Looks up the stored copy by Notification.ID_FIELD and copies its read status onto
            // the incoming object. A re-synced notification that was already read therefore stays
            // read.
            Notification stored = helper.getNotificationDao().queryBuilder().where()
                    .eq(Notification.ID_FIELD, notification.getId()).queryForFirst();
            if (stored != null) {
                notification.setReadStatus(stored.getReadStatus());
            }
            return helper.getNotificationDao().createOrUpdate(notification);
        });
    }

    public boolean existNotification(final String id) {
        // countOf runs in SQL, so no rows are loaded. The false fallback also covers no active
        // user.
        return execute(false, helper -> helper.getNotificationDao().queryBuilder().where()
                .eq(Notification.ID_FIELD, id).countOf() > 0);
    }

    public void updateNotificationWhenFriendReqFinish(final Notification notification) {
        execute(null, helper -> helper.getNotificationDao().update(notification));
    }

    public void deleteNotificationById(final String id) {
        execute(null, helper -> {
            DeleteBuilder<Notification, Long> builder = helper.getNotificationDao().deleteBuilder();
            builder.where().eq(Notification.ID_FIELD, id);
            return builder.delete();
        });
    }

    public void deleteNotificationByNemoId(final long nemoId) {
        execute(null, helper -> {
            DeleteBuilder<Notification, Long> builder = helper.getNotificationDao().deleteBuilder();
            // Matches the device as either the requester or the requestee.
            builder.where().eq("requesterNemoDeviceId", nemoId).or()
                    .eq(Notification.REQUESTEE_NEMO_DEVICE_ID_FIELD, nemoId);
            return builder.delete();
        });
    }

    public void updateNotifsToHasRead() {
        execute(null, helper -> {
            UpdateBuilder<Notification, Long> builder = helper.getNotificationDao().updateBuilder();
            // Only rows with status 0 change to 1. 0 is the unread value that getDeskTopBadgeCount
            // counts.
            builder.updateColumnValue(Notification.READ_STATUS_FIELD, 1);
            builder.where().eq(Notification.READ_STATUS_FIELD, 0);
            return builder.update();
        });
    }

    public long getLastNotificationTimestamp() {
        // The fallback is 0 when there is no active user or on error.
        return execute(0L, helper -> helper.getUserLastNotifTime());
    }

    public void updateLastNotifTime(final long timestamp) {
        execute(null, helper -> {
            helper.setUserLastNotifTime(timestamp);
            return null;
        });
    }

    /**
     * Notifications and scheduled meetings with the read status, newest first.
     */
    public List<UnitedMessage> getUnitedMsgsByReadStatus(final int readStatus) {
        return execute(new ArrayList<UnitedMessage>(), helper -> {
            List<UnitedMessage> messages = new ArrayList<UnitedMessage>();
            // Two queries are wrapped into one UnitedMessage list and sorted in memory, so both
            // kinds interleave by time.
            for (Notification notification : helper.getNotificationDao()
                    .queryForEq(Notification.READ_STATUS_FIELD, readStatus)) {
                messages.add(new UnitedMessage(notification));
            }
            for (ScheduledMeeting meeting : helper.getScheduledMeetingDao().queryForEq("readStatus", readStatus)) {
                messages.add(new UnitedMessage(meeting));
            }
            Collections.sort(messages, new Comparator<UnitedMessage>() {
                @Override
                public int compare(UnitedMessage m1, UnitedMessage m2) {
                    // The arguments are swapped so larger timestamps come first. Long.compare
                    // avoids the overflow that subtracting two longs could give. Example: 100, 300
                    // and 200 sort to 300, 200, 100.
                    return Long.compare(m2.getSortTimestamp(), m1.getSortTimestamp());
                }
            });
            return messages;
        });
    }

    public void deleteAllUnitedMessage() {
        execute(null, helper -> {
            // Both message tables are emptied; the second clear's result is returned only to
            // satisfy the task type.
            TableUtils.clearTable(helper.getConnectionSource(), Notification.class);
            return TableUtils.clearTable(helper.getConnectionSource(), ScheduledMeeting.class);
        });
    }

    /**
     * A meeting already stored keeps its read status.
     */
    public void saveOrUpdateScheduledMeetingWithCheckReadStatus(final ScheduledMeeting meeting) {
        execute(null, helper -> {
            // Same pattern as notifications: a stored meeting's read status is copied onto the
            // incoming one before createOrUpdate, so a re-sync does not mark it unread again.
            ScheduledMeeting stored = helper.getScheduledMeetingDao().queryBuilder().where()
                    .eq("id", meeting.getId()).queryForFirst();
            if (stored != null) {
                meeting.setReadStatus(stored.getReadStatus());
            }
            return helper.getScheduledMeetingDao().createOrUpdate(meeting);
        });
    }

    public void updateScheduleMeetings2HasRead() {
        execute(null, helper -> {
            UpdateBuilder<ScheduledMeeting, Long> builder = helper.getScheduledMeetingDao().updateBuilder();
            // There is no where clause, so every scheduled meeting is set to 1.
            builder.updateColumnValue("readStatus", 1);
            return builder.update();
        });
    }

    /**
     * Unread messages, meetings, recordings and album records.
     */
    public int getDeskTopBadgeCount() {
        // Unread messages are counted by loading them all, then the unread recordings and albums
        // are counted in SQL and added.
        int messages = getUnitedMsgsByReadStatus(0).size();
        // The two counts are summed as longs and cast to int; the fallback is 0. Example: 2 unread
        // notifications, 1 unread meeting, 3 unread recordings and 1 unread album give 7.
        return messages + execute(0, helper -> (int) (helper.getVodFileDao().queryBuilder().where()
                .eq(VodFile.HASREAD_FIELD, false).countOf()
                + helper.getAlbumDao().queryBuilder().where().eq(Album.HASREAD_FIELD, false).countOf()));
    }

    // ---------------------------------------------------------------- call records

    public void createOrUpdateCallRecord(final CallRecord record) {
        execute(null, helper -> helper.getCallRecordDao().createOrUpdate(record));
    }

    /**
     * All call records, the earliest first: the screens that list them reverse the list, so the
     * latest shows on top.
     */
    public List<CallRecord> queryCallRecord() {
        return execute(new ArrayList<CallRecord>(), helper -> helper.getCallRecordDao().queryBuilder()
                .orderBy(CallRecord.CALLRECORD_STARTTIME, true).query());
    }

    /**
     * The latest call record of the dialled number.
     */
    public CallRecord queryCallRecordByNumber(final String number) {
        // Sorted by descending start time before queryForFirst, so the first row is the latest.
        // The result is null when the number has no record.
        return execute(null, helper -> helper.getCallRecordDao().queryBuilder()
                .orderBy(CallRecord.CALLRECORD_STARTTIME, false)
                .where().eq(CallRecord.CALLRECORD_ROOM_NUMBER, number).queryForFirst());
    }

    public void updateCallRecordPwd(final String number, final String pwd) {
        execute(null, helper -> {
            UpdateBuilder<CallRecord, Long> builder = helper.getCallRecordDao().updateBuilder();
            builder.updateColumnValue(CallRecord.CALLRECORD_ROOM_PWD, pwd);
            // Sets the password on every record of the number, not only on the latest.
            builder.where().eq(CallRecord.CALLRECORD_ROOM_NUMBER, number);
            return builder.update();
        });
    }

    public void updateCallRecordHeader(final String remoteUrl, final String pictureUrl) {
        execute(null, helper -> {
            UpdateBuilder<CallRecord, Long> builder = helper.getCallRecordDao().updateBuilder();
            builder.updateColumnValue(CallRecord.CALLRECORD_ROOM_USERPICTUREURL, pictureUrl);
            // Every record with that remote URL gets the new picture.
            builder.where().eq(CallRecord.CALLRECORD_ROOM_REMOTEURL, remoteUrl);
            return builder.update();
        });
    }

    // ---------------------------------------------------------------- cloud meeting rooms

    public List<CloudMeetingRoom> getCmrs() {
        return execute(new ArrayList<CloudMeetingRoom>(), helper -> helper.getCloudMeetingRoomDao().queryForAll());
    }

    public void createOrUpdateCmr(final CloudMeetingRoom cmr) {
        execute(null, helper -> helper.getCloudMeetingRoomDao().createOrUpdate(cmr));
    }

    public boolean existCmr(final String id) {
        // Matches the room's FIELD_ID string column; countOf keeps the check in SQL.
        return execute(false, helper -> helper.getCloudMeetingRoomDao().queryBuilder().where()
                .eq(CloudMeetingRoom.FIELD_ID, id).countOf() > 0);
    }

    public void deleteCmr(final String id) {
        execute(null, helper -> {
            DeleteBuilder<CloudMeetingRoom, Long> builder = helper.getCloudMeetingRoomDao().deleteBuilder();
            builder.where().eq(CloudMeetingRoom.FIELD_ID, id);
            return builder.delete();
        });
    }

    public void deleteCmr() {
        // Empties the whole room table, unlike the overload that deletes by room id.
        execute(null, helper -> TableUtils.clearTable(helper.getConnectionSource(), CloudMeetingRoom.class));
    }

    /**
     * Whether the number is the meeting number of one of the user's cloud meeting rooms.
     */
    public boolean isMyCMRNumber(final String number) {
        return execute(false, helper -> helper.getCloudMeetingRoomDao().queryBuilder().where()
                .eq(CloudMeetingRoom.FIELD_MEETING_NUMBER, number).countOf() > 0);
    }

    // ---------------------------------------------------------------- recordings and key events

    public void saveVodFile(final VodFile vod) {
        execute(null, helper -> helper.getVodFileDao().createOrUpdate(vod));
    }

    public void saveFavoriteFiles(final List<VodFile> vods) {
        // All rows are written in one batch on the recording DAO. A null list throws inside the
        // task, and execute logs it.
        execute(null, helper -> helper.getVodFileDao().callBatchTasks(() -> {
            for (VodFile vod : vods) {
                helper.getVodFileDao().createOrUpdate(vod);
            }
            return null;
        }));
    }

    public void saveCMRVods(List<VodFile> vods) {
        // Cloud meeting room recordings go to the same table through the same batch.
        saveFavoriteFiles(vods);
    }

    public VodFile getVodFileByFavoriteId(final long favoriteId) {
        // The favorite id is the DAO key of a recording row.
        return execute(null, helper -> helper.getVodFileDao().queryForId(favoriteId));
    }

    public void deleteVodFile(final long favoriteId) {
        execute(null, helper -> helper.getVodFileDao().deleteById(favoriteId));
    }

    public void deleteVodFileByFileId(final long fileId) {
        execute(null, helper -> {
            // Deletes by the id column, the file id, rather than by the key. So a recording can be
            // reached by its favorite id (the key) or by its file id.
            DeleteBuilder<VodFile, Long> builder = helper.getVodFileDao().deleteBuilder();
            builder.where().eq("id", fileId);
            return builder.delete();
        });
    }

    public void clearCMRVodsByCMRId(final String meetingRoomId) {
        execute(null, helper -> {
            DeleteBuilder<VodFile, Long> builder = helper.getVodFileDao().deleteBuilder();
            // Removes only the recordings of that one meeting room.
            builder.where().eq(VodFile.FEILD_MEETING_ROOM_ID, meetingRoomId);
            return builder.delete();
        });
    }

    /**
     * Marks the recordings of the device read.
     */
    public void updateVodFileReadStatus(final long nemoId, final boolean hasRead) {
        execute(null, helper -> {
            UpdateBuilder<VodFile, Long> builder = helper.getVodFileDao().updateBuilder();
            builder.updateColumnValue(VodFile.HASREAD_FIELD, hasRead);
            // Only the device's recordings change.
            builder.where().eq(VodFile.DEVICE_FIELD, nemoId);
            return builder.update();
        });
    }

    /**
     * Marks the recordings of the cloud meeting rooms read.
     */
    public void updateCMRVodReadStatus(final boolean hasRead) {
        execute(null, helper -> {
            UpdateBuilder<VodFile, Long> builder = helper.getVodFileDao().updateBuilder();
            builder.updateColumnValue(VodFile.HASREAD_FIELD, hasRead);
            // Any row with a meeting room id counts as a cloud meeting room recording; rows
            // without one are left.
            builder.where().isNotNull(VodFile.FEILD_MEETING_ROOM_ID);
            return builder.update();
        });
    }

    public void updateVodPublicUrl(final long favoriteId, long vodFileId, final String publicUrl) {
        execute(null, helper -> {
            UpdateBuilder<VodFile, Long> builder = helper.getVodFileDao().updateBuilder();
            builder.updateColumnValue("publicID", publicUrl);
            builder.where().idEq(favoriteId);
            return builder.update();
        });
    }

    public void updateVodDisplayName(final long fileId, final String displayName) {
        execute(null, helper -> {
            UpdateBuilder<VodFile, Long> builder = helper.getVodFileDao().updateBuilder();
            // Matches the file id, so every row with that file id gets the name.
            builder.updateColumnValue("displayName", displayName);
            builder.where().eq("id", fileId);
            return builder.update();
        });
    }

    public void updateFavoriteDisplayName(final long favoriteId, final String displayName) {
        execute(null, helper -> {
            UpdateBuilder<VodFile, Long> builder = helper.getVodFileDao().updateBuilder();
            // Matches the key, so only that one favorite row is renamed.
            builder.updateColumnValue("displayName", displayName);
            builder.where().idEq(favoriteId);
            return builder.update();
        });
    }

    public KeyNemoEvent getKeyNemoEvent(final long fileId) {
        return execute(null, helper -> helper.getKeyNemoEventDao().queryForId(fileId));
    }

    public KeyNemoEvent queryKeyEventById(long fileId) {
        // Same lookup as getKeyNemoEvent.
        return getKeyNemoEvent(fileId);
    }

    public void removeKeyNemoEvent(final long fileId) {
        execute(null, helper -> helper.getKeyNemoEventDao().deleteById(fileId));
    }

    public void saveTopKeyEvent(final KeyNemoEvent event) {
        execute(null, helper -> helper.getKeyNemoEventDao().createOrUpdate(event));
    }

    public void updateKeyNemoEvent(final KeyNemoEvent event) {
        execute(null, helper -> helper.getKeyNemoEventDao().update(event));
    }

    public void updateKeyNemoEvent(final long fileId, final String displayName, final boolean openToCircle) {
        execute(null, helper -> {
            // Reads, changes and writes the row, so only the name and the circle sharing change.
            // The task returns 0 when the event is not stored.
            KeyNemoEvent event = helper.getKeyNemoEventDao().queryForId(fileId);
            if (event == null) {
                return 0;
            }
            event.setDisplayName(displayName);
            event.setOpenToCircle(openToCircle);
            return helper.getKeyNemoEventDao().update(event);
        });
    }

    public void updateEventFavorities(final long favoriteId, final long fileId, final boolean favority) {
        execute(null, helper -> {
            // Same read-modify-write, setting the favorite link and the flag together.
            KeyNemoEvent event = helper.getKeyNemoEventDao().queryForId(fileId);
            if (event == null) {
                return 0;
            }
            event.setFavoriteId(favoriteId);
            event.setFavority(favority);
            return helper.getKeyNemoEventDao().update(event);
        });
    }

    public void removeAutoRecordEventFavoritieStatus(final long fileId) {
        // Favorite id 0 with the flag false clears the event's favorite link.
        updateEventFavorities(0L, fileId, false);
    }

    /**
     * Marks the event played and returns it; null when it is not stored.
     */
    public KeyNemoEvent setKeyNemoEventPlayed(final long fileId) {
        return execute(null, helper -> {
            // The played flag is written through an update of the whole row. The returned object
            // is the one just updated.
            KeyNemoEvent event = helper.getKeyNemoEventDao().queryForId(fileId);
            if (event != null) {
                event.setPlayed(true);
                helper.getKeyNemoEventDao().update(event);
            }
            return event;
        });
    }

    /**
     * Replaces every stored key event with the synced list.
     */
    public void updatedAllKeyEvents(final List<KeyNemoEvent> events) {
        execute(null, helper -> helper.getKeyNemoEventDao().callBatchTasks(() -> {
            // Clearing and inserting run inside one batch. create is enough here because the table
            // was just emptied; a duplicate key within the list makes create throw, and execute
            // logs it.
            TableUtils.clearTable(helper.getConnectionSource(), KeyNemoEvent.class);
            for (KeyNemoEvent event : events) {
                helper.getKeyNemoEventDao().create(event);
            }
            return null;
        }));
    }

    // ---------------------------------------------------------------- albums and uploads

    /**
     * Replaces the device's albums with the synced ones; albums[i] comes from albumList[i].
     */
    public void saveAlbumsFromApi(final long nemoId, final List<Album> albums, final List<AlbumRestData> albumList) {
        execute(null, helper -> helper.getAlbumDao().callBatchTasks(() -> {
            // Every album of the device is removed with its items before the synced albums are
            // stored.
            deleteAlbums(helper, Album.NEMOID_FIELD, nemoId);
            // Walks both lists by index, so they must be the same length, or get(i) throws and
            // execute logs it. Example: albums [a, b] with albumList [ra, rb] store a with ra's
            // items and b with rb's.
            for (int i = 0; i < albums.size(); i++) {
                saveAlbum(helper, albums.get(i), albumList.get(i).getItems());
            }
            return null;
        }));
    }

    public void createOrUpdateAlbumAndItems(final boolean hasRead, final Album album, final List<AlbumItem> items) {
        execute(null, helper -> {
            // The read flag is set on the object before it is stored. Any album with the same
            // record id is first removed with its items, so a re-sent album replaces its items
            // instead of adding to them.
            album.setHasRead(hasRead);
            deleteAlbums(helper, Album.RECORDID_FIELD, album.getRecordid());
            saveAlbum(helper, album, items);
            return null;
        });
    }

    private void saveAlbum(UserDBHelper helper, Album album, List<AlbumItem> items) throws Exception {
        // The album is written first, then each item with its album set. A null item list stores
        // the album alone.
        helper.getAlbumDao().createOrUpdate(album);
        if (items != null) {
            for (AlbumItem item : items) {
                item.setAlbum(album);
                // Items use create, so callers remove the album's old items first, as deleteAlbums
                // does.
                helper.getAlbumItemDao().create(item);
            }
        }
    }

    private void deleteAlbums(UserDBHelper helper, String column, Object value) throws Exception {
        // Deletes per matching album: first its items, matched on album_id, then the album rows
        // with its record id. value goes to eq, so it is a device id or a record id depending on
        // column.
        for (Album album : helper.getAlbumDao().queryForEq(column, value)) {
            DeleteBuilder<AlbumItem, Long> items = helper.getAlbumItemDao().deleteBuilder();
            items.where().eq("album_id", album.getRecordid());
            items.delete();
            DeleteBuilder<Album, Long> builder = helper.getAlbumDao().deleteBuilder();
            builder.where().eq(Album.RECORDID_FIELD, album.getRecordid());
            builder.delete();
        }
    }

    public Album queryAlbumByRecordId(final String recordId) {
        return execute(null, helper -> helper.getAlbumDao().queryBuilder().where()
                .eq(Album.RECORDID_FIELD, recordId).queryForFirst());
    }

    public void deleteAlbum(final String recordId) {
        execute(null, helper -> {
            deleteAlbums(helper, Album.RECORDID_FIELD, recordId);
            return null;
        });
    }

    public void deleteFamilyAlbumByNemoId(final long nemoId) {
        execute(null, helper -> {
            deleteAlbums(helper, Album.NEMOID_FIELD, nemoId);
            return null;
        });
    }

    /**
     * Marks the album records of the device read.
     */
    public void updateAlbumReadStatus(final long nemoId, final boolean hasRead) {
        execute(null, helper -> {
            // Changes only the device's albums.
            UpdateBuilder<Album, Long> builder = helper.getAlbumDao().updateBuilder();
            builder.updateColumnValue(Album.HASREAD_FIELD, hasRead);
            builder.where().eq(Album.NEMOID_FIELD, nemoId);
            return builder.update();
        });
    }

    public void createOrUpdateUploadFile(final UploadFile uploadFile) {
        execute(null, helper -> helper.getUploadFileDao().createOrUpdate(uploadFile));
    }

    public UploadFile queryUploadFile(final long id) {
        return execute(null, helper -> helper.getUploadFileDao().queryForId(id));
    }

    public UploadFile queryUploadFile(final long nemoId, final String recordId) {
        // An upload is found either by its key or by the pair of device id and record id.
        return execute(null, helper -> helper.getUploadFileDao().queryBuilder().where()
                .eq(UploadFile.NEMOID_FIELD, nemoId).and().eq(UploadFile.RECORDID_FIELD, recordId).queryForFirst());
    }

    public void deleteUploadFile(final long id) {
        execute(null, helper -> helper.getUploadFileDao().deleteById(id));
    }

    public void deleteUploadFile(final long nemoId, final String recordId) {
        execute(null, helper -> {
            DeleteBuilder<UploadFile, Long> builder = helper.getUploadFileDao().deleteBuilder();
            builder.where().eq(UploadFile.NEMOID_FIELD, nemoId).and().eq(UploadFile.RECORDID_FIELD, recordId);
            return builder.delete();
        });
    }

    // ---------------------------------------------------------------- promotions and operations

    public void createOrUpdatePromotion(final Promotion promotion) {
        execute(null, helper -> helper.getPromotionDao().createOrUpdate(promotion));
    }

    public void deleteAllPromotions() {
        execute(null, helper -> TableUtils.clearTable(helper.getConnectionSource(), Promotion.class));
    }

    public void deleteOtherPromotionsExclude(final long startTime) {
        execute(null, helper -> {
            DeleteBuilder<Promotion, Long> builder = helper.getPromotionDao().deleteBuilder();
            // Deletes every promotion whose start time differs, leaving only rows with this start
            // time.
            builder.where().ne("startTime", startTime);
            return builder.delete();
        });
    }

    public void updatePromotion2HasRead() {
        execute(null, helper -> {
            UpdateBuilder<Promotion, Long> builder = helper.getPromotionDao().updateBuilder();
            // There is no where clause, so every promotion is marked read.
            builder.updateColumnValue("hasRead", true);
            return builder.update();
        });
    }

    public LayerOperation queryLayerOperation() {
        // Returns the first row, or null when the table is empty.
        return execute(null, helper -> helper.getLayerOperationDao().queryBuilder().queryForFirst());
    }

    public void createOrUpdateLayerOperation(final LayerOperation operation) {
        execute(null, helper -> helper.getLayerOperationDao().createOrUpdate(operation));
    }

    public void deleteLayerOperation() {
        execute(null, helper -> TableUtils.clearTable(helper.getConnectionSource(), LayerOperation.class));
    }

    /**
     * The welcome page is kept in the system database, so it shows before login too.
     */
    public WelcomeOperation queryWelcomeOperation() {
        try {
            // Not run through execute, so no active user is needed; the try covers only the system
            // database call.
            return DBManager.getSysDbHelper().getWelcomeOperationDao().queryForId(WelcomeOperation.STATIC_ID);
        } catch (Exception e) {
            L.e(TAG, "sql error", e);
            return null;
        }
    }

    public void createOrUpdateWelcomeOperation(WelcomeOperation operation) {
        try {
            DBManager.getSysDbHelper().getWelcomeOperationDao().createOrUpdate(operation);
        } catch (Exception e) {
            L.e(TAG, "sql error", e);
        }
    }

    public void deleteWelcomeOperation() {
        try {
            DBManager.getSysDbHelper().getWelcomeOperationDao().deleteById(WelcomeOperation.STATIC_ID);
        } catch (Exception e) {
            L.e(TAG, "sql error", e);
        }
    }

    /**
     * Keeps one advice per device: older ones of the device are replaced.
     */
    public void saveNemoNettoolAdviceWithDeleteOldByNemoId(final NemoNettoolAdvice advice) {
        execute(null, helper -> {
            // The device's stored advices are deleted before create, so two saves for one device
            // leave only the second.
            DeleteBuilder<NemoNettoolAdvice, Long> builder = helper.getNemoNettoolAdviceDao().deleteBuilder();
            builder.where().eq(NemoNettoolAdvice.FIELD_NEMOID, advice.getNemoId());
            builder.delete();
            return helper.getNemoNettoolAdviceDao().create(advice);
        });
    }

    public void updateNemoNettoolAdvice2HasRead(final long nemoId) {
        execute(null, helper -> {
            UpdateBuilder<NemoNettoolAdvice, Long> builder = helper.getNemoNettoolAdviceDao().updateBuilder();
            // Marks read every advice of the device.
            builder.updateColumnValue(NemoNettoolAdvice.FIELD_HASREAD, true);
            builder.where().eq(NemoNettoolAdvice.FIELD_NEMOID, nemoId);
            return builder.update();
        });
    }

    // ---------------------------------------------------------------- enterprises

    public void saveOrUpdateEnterprise(final Enterprise enterprise) {
        execute(null, helper -> helper.getEnterpriseDao().createOrUpdate(enterprise));
    }

    /**
     * Removes the enterprise with its users, devices and groups.
     */
    public void removeEnterpriseById(final String enterpriseId) {
        execute(null, helper -> {
            // Users, devices and groups are matched by enterprise id first; the enterprise row is
            // deleted last, by its id column.
            DeleteBuilder<EnterpriseContactUser, Long> users = helper.getEnterpriseUserContactDao().deleteBuilder();
            users.where().eq(EnterpriseContactUser.FILED_ENTERPRISE_ID, enterpriseId);
            users.delete();
            DeleteBuilder<EnterpriseContactNemo, Long> nemos = helper.getEnterpriseNemoContactDao().deleteBuilder();
            nemos.where().eq(EnterpriseContactNemo.FILED_ENTERPRISE_ID, enterpriseId);
            nemos.delete();
            DeleteBuilder<EnterpriseContactGroup, Long> groups = helper.getEnterpriseContactGroupDao().deleteBuilder();
            groups.where().eq(EnterpriseContactGroup.FILED_ENTERPRISE_ID, enterpriseId);
            groups.delete();
            DeleteBuilder<Enterprise, Long> enterprise = helper.getEnterpriseDao().deleteBuilder();
            enterprise.where().eq("id", enterpriseId);
            return enterprise.delete();
        });
    }

    public void deleteAllEnterprises() {
        execute(null, helper -> {
            // All three contact tables are cleared before the enterprise table.
            TableUtils.clearTable(helper.getConnectionSource(), EnterpriseContactUser.class);
            TableUtils.clearTable(helper.getConnectionSource(), EnterpriseContactNemo.class);
            TableUtils.clearTable(helper.getConnectionSource(), EnterpriseContactGroup.class);
            return TableUtils.clearTable(helper.getConnectionSource(), Enterprise.class);
        });
    }

    public void saveEnterpriseContactUsers(final String enterpriseId, final List<EntUser> users) {
        // A null list returns before the database is touched; an empty one runs an empty batch.
        if (users == null) {
            return;
        }
        execute(null, helper -> helper.getEnterpriseUserContactDao().callBatchTasks(() -> {
            for (EntUser user : users) {
                // Each row is built from the enterprise id and the item and written with
                // createOrUpdate, so a repeated sync overwrites by key.
                helper.getEnterpriseUserContactDao().createOrUpdate(new EnterpriseContactUser(enterpriseId, user));
            }
            return null;
        }));
    }

    public void saveEnterpriseContactNemos(final String enterpriseId, final List<EntNemo> nemos) {
        if (nemos == null) {
            return;
        }
        execute(null, helper -> helper.getEnterpriseNemoContactDao().callBatchTasks(() -> {
            for (EntNemo nemo : nemos) {
                helper.getEnterpriseNemoContactDao().createOrUpdate(new EnterpriseContactNemo(enterpriseId, nemo));
            }
            return null;
        }));
    }

    public void saveEnterpriseContactGroups(final String enterpriseId, final List<EntGroup> groups) {
        if (groups == null) {
            return;
        }
        execute(null, helper -> helper.getEnterpriseContactGroupDao().callBatchTasks(() -> {
            for (EntGroup group : groups) {
                helper.getEnterpriseContactGroupDao().createOrUpdate(new EnterpriseContactGroup(enterpriseId, group));
            }
            return null;
        }));
    }

    /**
     * Empties the enterprise address book (departments, groups, members).
     */
    public void cleanContactTable() {
        execute(null, helper -> {
            // Delegates to the helper, which decides which tables it empties.
            helper.cleanTable();
            return null;
        });
    }

    // ---------------------------------------------------------------- enterprise address book

    /**
     * Rows become the screens' beans and back through JSON, as the downloaded files are read.
     */
    private static final Gson GSON = new Gson();

    /**
     * ContactRelation.type: a department member or a contact group member.
     */
    private static final int RELATION_DEPARTMENT = 0;
    /**
     * Relations of this type are read by queryMembersByGroupId; department relations use
     * RELATION_DEPARTMENT.
     */
    private static final int RELATION_GROUP = 1;

    /**
     * Stores members of departments or of contact groups; each keeps its place in its
     * department or group in the order saved.
     */
    public void saveOrUpdataContactMember(final List<GroupMember> groupMembers,
                                          final List<DepartmentsMumber> departmentMembers, final int version) {
        // The whole save runs as one batch on the contact DAO.
        execute(null, helper -> helper.getContactNumbersDao().callBatchTasks(() -> {
            // Order numbering continues from the number of relations already stored, so members
            // saved by later calls sort after earlier ones, and departments come before groups
            // within a call. Example: with 10 stored relations, 2 department members and 1 group
            // member get orders 10, 11 and 12.
            int order = (int) helper.getContactRalationDao().countOf();
            if (departmentMembers != null) {
                for (DepartmentsMumber member : departmentMembers) {
                    // The department id is turned into a string, the form relations store as dgid.
                    saveMember(helper, member, String.valueOf(member.getDepartmentId()), RELATION_DEPARTMENT, order++, version);
                }
            }
            if (groupMembers != null) {
                for (GroupMember member : groupMembers) {
                    saveMember(helper, member, member.getGroupId(), RELATION_GROUP, order++, version);
                }
            }
            return null;
        }));
    }

    private void saveMember(UserDBHelper helper, DepartmentsMumber member, String dgid, int type, int order,
                            int version) throws Exception {
        // Same row as an incremental update gives: id is the member id followed by its client type.
        String contactId = member.getId() + member.getClientType();
        // The member is copied into JSON and extra columns are added before Gson builds the
        // ContactNumber, so the row gets every field the bean shares with it plus the search
        // columns.
        JsonObject json = GSON.toJsonTree(member).getAsJsonObject();
        // Replaces id with the composite contactId and keeps the plain id as memberId, which
        // queryMembersByMemberId and toMembers read.
        json.addProperty("id", contactId);
        json.addProperty("memberId", member.getId());
        // Full pinyin and initials let searchMembersByKeyword match a name typed in latin letters.
        json.addProperty("namePinyin", PinyinUtils.getPinYin(member.getName()));
        json.addProperty("namePinyinFl", PinyinUtils.getPinyinFirstLetters(member.getName()));
        // isDevice is 0 only for client type 0 and 1 for any other type.
        json.addProperty("isDevice", member.getClientType() == 0 ? 0 : 1);
        json.addProperty("version", version);
        // A group member already listed in a department keeps that department.
        if (type == RELATION_DEPARTMENT
                || helper.getContactNumbersDao().queryBuilder().where().eq("id", contactId).countOf() == 0) {
            // createOrUpdate keys on contactId, so a department save overwrites the row while a
            // group save only adds rows that are not stored yet.
            helper.getContactNumbersDao().createOrUpdate(GSON.fromJson(json, ContactNumber.class));
        }

        JsonObject relation = new JsonObject();
        // The relation id is the dgid, an underscore and the contactId, so saving the same member
        // again under the same dgid updates that relation and gives it the new order.
        relation.addProperty("id", dgid + "_" + contactId);
        relation.addProperty("dgid", dgid);
        relation.addProperty("type", type);
        relation.addProperty("contactId", contactId);
        relation.addProperty("orderId", order);
        helper.getContactRalationDao().createOrUpdate(GSON.fromJson(relation, ContactRelation.class));
    }

    public void saveOrUpdateDepartmentData(final List<AllDepartments.DepartmentsBean> departments, final int version) {
        if (departments == null) {
            return;
        }
        execute(null, helper -> helper.getDepartmentsDao().callBatchTasks(() -> {
            for (AllDepartments.DepartmentsBean bean : departments) {
                // The bean becomes a Department through a JSON tree, which copies fields with
                // matching names; each row is stamped with the version.
                Department department = GSON.fromJson(GSON.toJsonTree(bean), Department.class);
                department.setVersion(version);
                helper.getDepartmentsDao().createOrUpdate(department);
            }
            return null;
        }));
    }

    public void saveOrUpdateGroupDepartData(final List<AllDepartments.GroupsBean> groups, final int version) {
        if (groups == null) {
            return;
        }
        execute(null, helper -> helper.getGroupDepartsDao().callBatchTasks(() -> {
            for (AllDepartments.GroupsBean bean : groups) {
                // Same conversion for contact groups, also stamped with the version.
                GroupDepart group = GSON.fromJson(GSON.toJsonTree(bean), GroupDepart.class);
                group.setVersion(version);
                helper.getGroupDepartsDao().createOrUpdate(group);
            }
            return null;
        }));
    }

    /**
     * The contact groups when isGroup is set; otherwise the departments of the level, below
     * department pid from level 1 on, in their order.
     */
    public AllDepartments queryDepartmentData(final int level, final int pid, final boolean isGroup) {
        // The fallback is an AllDepartments with two empty lists, built the same way as a real
        // answer.
        return execute(toAllDepartments(null, null), helper -> {
            if (isGroup) {
                // Group mode ignores level and pid and returns every group in table order.
                return toAllDepartments(null, helper.getGroupDepartsDao().queryForAll());
            }
            Where<Department, Long> where = helper.getDepartmentsDao().queryBuilder()
                    .orderBy("orderId", true).where().eq("level", level);
            // Level 0 skips the pid filter. Example: level 0 gives every top department; level 2
            // with pid 7 gives the level 2 departments under department 7, sorted by orderId.
            if (level > 0) {
                where.and().eq("pid", pid);
            }
            return toAllDepartments(where.query(), null);
        });
    }

    /**
     * Every department, to name the departments of members found by search.
     */
    public AllDepartments queryContactDpNameBYDepartMentId() {
        return execute(toAllDepartments(null, null),
                helper -> toAllDepartments(helper.getDepartmentsDao().queryBuilder().orderBy("orderId", true).query(), null));
    }

    public AllDepartments searchDepartmentData(final String keyword) {
        // The keyword goes into the LIKE pattern as is, so a % or _ in it acts as a wildcard.
        return execute(toAllDepartments(null, null), helper -> toAllDepartments(helper.getDepartmentsDao()
                .queryBuilder().orderBy("orderId", true).where().like("name", "%" + keyword + "%").query(), null));
    }

    private AllDepartments toAllDepartments(List<Department> departments, List<GroupDepart> groups) {
        // The answer is built through JSON with both keys always present, a null list becoming an
        // empty one.
        JsonObject json = new JsonObject();
        json.add("departments", GSON.toJsonTree(departments == null ? new ArrayList<Department>() : departments));
        json.add("groups", GSON.toJsonTree(groups == null ? new ArrayList<GroupDepart>() : groups));
        return GSON.fromJson(json, AllDepartments.class);
    }

    /**
     * One page of a department's members, in their order there.
     */
    public List<DepartmentsMumber> queryMembersByDepartmentId(final String departmentId, final int count, final int offset) {
        // limit and offset are set on the relation query before queryRelatedMembers adds its
        // filter, so a page counts the department's relations in their order. Example: count 20
        // with offset 40 gives the 41st to 60th members.
        return execute(new ArrayList<DepartmentsMumber>(), helper -> queryRelatedMembers(helper,
                helper.getContactRalationDao().queryBuilder().limit((long) count).offset((long) offset),
                departmentId, RELATION_DEPARTMENT));
    }

    /**
     * One page of all members, by name.
     */
    public List<DepartmentsMumber> queryMembersByDepartmentId(final int count, final int offset) {
        // Pages over the contact rows themselves, sorted by pinyin, with no department filter.
        return execute(new ArrayList<DepartmentsMumber>(), helper -> toMembers(helper, helper.getContactNumbersDao()
                .queryBuilder().orderBy("namePinyin", true).limit((long) count).offset((long) offset).query()));
    }

    public List<DepartmentsMumber> queryMembersByGroupId(final String groupId) {
        // There is no paging: every member of the group, in relation order.
        return execute(new ArrayList<DepartmentsMumber>(), helper -> queryRelatedMembers(helper,
                helper.getContactRalationDao().queryBuilder(), groupId, RELATION_GROUP));
    }

    public List<DepartmentsMumber> queryMembersByMemberId(final String memberId) {
        // Matches memberId, so a member stored with several client types can give several rows.
        return execute(new ArrayList<DepartmentsMumber>(),
                helper -> toMembers(helper, helper.getContactNumbersDao().queryForEq("memberId", memberId)));
    }

    /**
     * One page of the members whose name, pinyin, initials, phone or number hold the keyword.
     */
    public List<DepartmentsMumber> searchMembersByKeyword(final String keyword, final int count, final int offset) {
        return execute(new ArrayList<DepartmentsMumber>(), helper -> {
            String like = "%" + keyword + "%";
            // A row matches when any one of the five columns holds the keyword; the paging applies
            // to the filtered, pinyin-sorted rows.
            return toMembers(helper, helper.getContactNumbersDao().queryBuilder().orderBy("namePinyin", true)
                    .limit((long) count).offset((long) offset).where().like("name", like).or()
                    .like("namePinyin", like).or().like("namePinyinFl", like).or().like("phone", like).or()
                    .like("number", like).query());
        });
    }

    private List<DepartmentsMumber> queryRelatedMembers(UserDBHelper helper, QueryBuilder<ContactRelation, Long> relations,
                                                        String dgid, int type) throws Exception {
        // Only contactId is selected and read back as raw strings, in orderId order.
        relations.selectColumns("contactId").orderBy("orderId", true).where().eq("dgid", dgid).and().eq("type", type);
        List<String> ids = new ArrayList<String>();
        for (String[] row : relations.queryRaw()) {
            ids.add(row[0]);
        }
        // An empty result is returned early, so no IN query with an empty list runs.
        if (ids.isEmpty()) {
            return new ArrayList<DepartmentsMumber>();
        }
        // The IN query returns rows in database order, so they are copied into a list and sorted
        // back into relation order.
        List<ContactNumber> contacts = new ArrayList<ContactNumber>(helper.getContactNumbersDao().queryBuilder()
                .where().in("id", ids).query());
        Collections.sort(contacts, new Comparator<ContactNumber>() {
            @Override
            public int compare(ContactNumber c1, ContactNumber c2) {
                // The sort key is each id's position in ids, so with ids [c, a, b] the rows come
                // out as c, a, b.
                return ids.indexOf(c1.getId()) - ids.indexOf(c2.getId());
            }
        });
        return toMembers(helper, contacts);
    }

    private List<DepartmentsMumber> toMembers(UserDBHelper helper, List<ContactNumber> contacts) throws Exception {
        // Every department is loaded once per call into an id-to-name map, then each contact
        // becomes the screen bean.
        Map<Integer, String> departmentNames = new HashMap<Integer, String>();
        for (Department department : helper.getDepartmentsDao().queryForAll()) {
            departmentNames.put(department.getId(), department.getName());
        }
        List<DepartmentsMumber> members = new ArrayList<DepartmentsMumber>();
        for (ContactNumber contact : contacts) {
            JsonObject json = GSON.toJsonTree(contact).getAsJsonObject();
            // The bean's id is the plain member id, not the composite row id.
            json.addProperty("id", contact.getMemberId());
            // The name is null when the contact's department is not stored.
            json.addProperty("departmentName", departmentNames.get(contact.getDepartmentId()));
            members.add(GSON.fromJson(json, DepartmentsMumber.class));
        }
        return members;
    }

    // ---------------------------------------------------------------- read by BusinessModule

    /**
     * The stored login of the user who logged in last, also after a logout.
     */
    public LoginResponse getLastLoginResponse() {
        try {
            // Reads the last user's database directly rather than through execute, so no active
            // user is needed, for example after saveUserLogout.
            SystemTable lastUser = DBManager.getSysDbHelper().getLastLoginUser();
            if (lastUser == null) {
                return null;
            }
            return DBManager.getDBHelper(lastUser.getUserId()).getLoginRespDao().queryForId(LoginResponse.STATIC_ID);
        } catch (Exception e) {
            L.e(TAG, "sql error", e);
            return null;
        }
    }

    public UserConfig getUserConfig() {
        // Returns the first stored row, or null when there is none.
        return execute(null, helper -> helper.getUserConfigDao().queryBuilder().queryForFirst());
    }

    public VodStorageSpace getVodStorageSpace() {
        return execute(null, helper -> helper.getVodStorageSpaceDao().queryBuilder().queryForFirst());
    }

    public List<UserProfile> getContacts() {
        // Friends only; strangers and pending requesters kept for circles and messages are left
        // out.
        return execute(new ArrayList<UserProfile>(), helper -> helper.getUserProfileDao().queryForEq("state", STATE_FRIEND));
    }

    public List<UserDevice> queryDevices() {
        return execute(new ArrayList<UserDevice>(), helper -> helper.getUserDeviceDao().queryForAll());
    }

    /**
     * All recordings, the latest first.
     */
    public List<VodFile> queryVodFiles() {
        return execute(new ArrayList<VodFile>(), helper -> helper.getVodFileDao().queryBuilder()
                .orderBy(VodFile.START_TIME_FIELD, false).query());
    }

    /**
     * The key events of the device, the latest first.
     */
    public List<KeyNemoEvent> queryKeyNemoEvents(final long nemoId) {
        return execute(new ArrayList<KeyNemoEvent>(), helper -> helper.getKeyNemoEventDao().queryBuilder()
                .orderBy(KeyNemoEvent.START_TIME_FIELD, false).where().eq(KeyNemoEvent.DEVICE_ID, nemoId).query());
    }

    public List<Album> queryAlbums() {
        return execute(new ArrayList<Album>(), helper -> helper.getAlbumDao().queryForAll());
    }

    /**
     * The album records of the device, the latest first.
     */
    public List<Album> queryAlbums(final long nemoId) {
        // Filters by device and sorts by Album.TIMESTAMP_FIELD, descending.
        return execute(new ArrayList<Album>(), helper -> helper.getAlbumDao().queryBuilder()
                .orderBy(Album.TIMESTAMP_FIELD, false).where().eq(Album.NEMOID_FIELD, nemoId).query());
    }

    /**
     * The device's uploads, the latest first (an upload's id is its start time).
     */
    public List<UploadFile> queryUploadFiles(final long nemoId) {
        return execute(new ArrayList<UploadFile>(), helper -> helper.getUploadFileDao().queryBuilder()
                .orderBy("id", false).where().eq(UploadFile.NEMOID_FIELD, nemoId).query());
    }

    public Promotion queryLatestPromotion() {
        // Sorted by descending start time, so the first row is the newest; null when no promotion
        // is stored.
        return execute(null, helper -> helper.getPromotionDao().queryBuilder().orderBy("startTime", false).queryForFirst());
    }

    public void updateLayerOperation2HasRead() {
        execute(null, helper -> {
            UpdateBuilder<LayerOperation, Long> builder = helper.getLayerOperationDao().updateBuilder();
            // There is no where clause, so every layer operation is marked read.
            builder.updateColumnValue("hasRead", true);
            return builder.update();
        });
    }

    public NemoNettoolAdvice queryUnreadNemoNettoolAdvice(final long nemoId) {
        // The first stored advice of the device that is still unread, or null.
        return execute(null, helper -> helper.getNemoNettoolAdviceDao().queryBuilder().where()
                .eq(NemoNettoolAdvice.FIELD_NEMOID, nemoId).and().eq(NemoNettoolAdvice.FIELD_HASREAD, false).queryForFirst());
    }

    /** A call record's hasRead counts it unread (missed calls get 1): seen, it goes back to 0. */
    public void updateCallRecordHasRead() {
        execute(null, helper -> {
            UpdateBuilder<CallRecord, Long> builder = helper.getCallRecordDao().updateBuilder();
            // There is no where clause, so every call record is reset.
            builder.updateColumnValue(CallRecord.HASREAD_FIELD, 0);
            return builder.update();
        });
    }

    public List<EnterpriseContactUser> queryEnterpriseContactUsers() {
        // The whole table, across every enterprise.
        return execute(new ArrayList<EnterpriseContactUser>(), helper -> helper.getEnterpriseUserContactDao().queryForAll());
    }

    public List<EnterpriseContactNemo> queryEnterpriseContactNemos() {
        return execute(new ArrayList<EnterpriseContactNemo>(), helper -> helper.getEnterpriseNemoContactDao().queryForAll());
    }

    public List<EnterpriseContactGroup> queryEnterpriseContactGroups() {
        return execute(new ArrayList<EnterpriseContactGroup>(), helper -> helper.getEnterpriseContactGroupDao().queryForAll());
    }
}
