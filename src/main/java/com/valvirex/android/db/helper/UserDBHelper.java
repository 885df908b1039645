/*
 * Keeps one SQLite database per signed-in user through ORMLite, stored in a file named from the
 * user id. A single shared instance is handed out by getHelper, and each call to getHelper raises
 * a usage count. Each close lowers the count, and only the close that brings it to zero clears the
 * cached DAOs, drops the shared instance and closes the database. A new file gets every table from
 * the entity classes. An older file instead runs a chain of version-gated SQL steps. Each DAO is
 * built lazily and cached, and SQL failures are logged rather than thrown, so getters can return
 * null and writes can end without effect.
 */
package com.valvirex.android.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.log.L;

import com.valvirex.android.business.CallRecord;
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
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LastSocketRegTime;
import com.valvirex.android.rest.model.LastSyncDataFlag;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.VodStorageSpace;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The OrmLiteSqliteOpenHelper base class supplies getDao, getConnectionSource and the
 * onCreate/onUpgrade callbacks that Android's open helper runs when the stored schema version
 * differs from DATABASE_VERSION.
 */
public class UserDBHelper extends OrmLiteSqliteOpenHelper {
    
    private static String TAG = "UserDBHelper";

    /**
     * Appended to the numeric user id to form the file name, so user 42 gets "42_db.db".
     */
    private static final String DB_SUFFIX = "_db.db";
    /**
     * Each DAO field stays null until its getter first succeeds, and resetTable sets it back to
     * null so the next getter call fetches it again.
     */
    private Dao<UserProfile, Long> userProfileDao;
    private Dao<Config, Long> configDao;
    private Dao<UserDevice, Long> userDeviceDao;
    private Dao<LoginResponse, Long> loginRespDao;
    private Dao<NemoCircle, Long> nemoCircleDao;
    private Dao<UserNemoCircle, Long> userNemoCircleDao;
    private Dao<DeviceNemoCircle, Long> deviceNemoCircleDao;
    private Dao<KeyNemoEvent, Long> keyNemoEventDao;

    private Dao<VodFile, Long> vodFileDao;

    private Dao<Notification, Long> notificationDao;
    private Dao<LastSocketRegTime, Long> lastSocketRegTimeDao;

    private Dao<ScheduledMeeting, Long> scheduledMeetingDao;
    
    private Dao<VodStorageSpace, Long> vodStorageSpaceDao;//存储空间
    private Dao<ServerConfigResponse,Long> serverConfigRespDao;
    
    private Dao<Album, Long> albumDao;//企业空间相册
    private Dao<AlbumItem, Long> albumItemDao;//企业空间相册文件
    private Dao<UploadFile,Long> uploadFileDao;//待上传的相册文件
    private Dao<Promotion, Long> promotionDao;//启动页广告
    private Dao<LayerOperation, Long> layerOperationDao;//弹出窗口广告
    private Dao<UserConfig, Long> userConfigSpaceDao;
    private Dao<CallRecord, Long> callRecordDao;    // 呼叫记录
    private Dao<LastSyncDataFlag, Long> lastSyncDataFlagDao; // 数据更新标识
    private Dao<NemoNettoolAdvice,Long> nemoNettoolAdviceDao;
    private Dao<CloudMeetingRoom,Long> cloudMeetingRoomDao;
    
    private Dao<EnterpriseContactUser,Long> enterpriseUserContactDao;
    private Dao<EnterpriseContactNemo,Long> enterpriseNemoContactDao;
    private Dao<EnterpriseContactGroup,Long> enterpriseContactGroupDao;
    private Dao<Enterprise,Long> enterpriseDao;

    private Dao<Department,Long> departmentsDao;
    private Dao<GroupDepart,Long> groupDepartsDao;

    private Dao<ContactNumber,Long> contactNumbersDao;
    private Dao<ContactRelation,Long> contactRelationDao;

    /**
     * Counts getHelper calls not yet matched by close. It is static, so it follows the single
     * shared helper rather than any one instance.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    /**
     * Set by the first getHelper after start or after a full close. resetTable sets it back to
     * null.
     */
    private static UserDBHelper helper;// 单例模式

    /**
     * 数据库活动版本，下面的sql语句依据版本号进行升级，
     */
    public static final int DATABASE_VERSION = 139;

    /**
     * The version passed here is what the framework compares with the stored one to decide between
     * onCreate and onUpgrade. An instance built directly with this constructor is not the shared
     * one and is not counted.
     */
    public UserDBHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * Synchronized on the class, like the inner lock in close, so creating or counting the helper
     * cannot interleave with the final close. The userId matters only when no helper exists:
     * getHelper(ctx, 42) then getHelper(ctx, 7) both return the helper for "42_db.db", and the
     * count becomes 2.
     */
    public static synchronized UserDBHelper getHelper(Context context, long userId) {
        if (helper == null) {
            helper = new UserDBHelper(context, getUserDbName(userId));
        }

        // Incremented on every call, including the one that created the helper, so every getHelper
        // must be paired with exactly one close.
        usageCounter.incrementAndGet();
        return helper;
    }

    /**
     * Used for the database name passed to the constructor, for example 42 becomes "42_db.db".
     */
    public static String getUserDbName(long userId) {
        return userId + DB_SUFFIX;
    }

    /**
     * Runs only when the file has no schema yet. Each table is built from its class's ORMLite
     * annotations, so a new database starts at the current layout and never runs the upgrade
     * steps. The first SQLException stops the sequence, so the tables listed after the failing one
     * are not created, and the error is only logged.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            L.i(TAG, "onCreate: ");
            TableUtils.createTable(connectionSource, UserProfile.class);
            TableUtils.createTable(connectionSource, Config.class);
            TableUtils.createTable(connectionSource, UserDevice.class);
            TableUtils.createTable(connectionSource, LoginResponse.class);
            TableUtils.createTable(connectionSource, NemoCircle.class);
            TableUtils.createTable(connectionSource, UserNemoCircle.class);
            TableUtils.createTable(connectionSource, DeviceNemoCircle.class);
            TableUtils.createTable(connectionSource, ServerConfigResponse.class);
            TableUtils.createTable(connectionSource, UserConfig.class);
            TableUtils.createTable(connectionSource, KeyNemoEvent.class);
            TableUtils.createTable(connectionSource, VodFile.class);
            TableUtils.createTable(connectionSource, Notification.class);
            TableUtils.createTable(connectionSource, LastSocketRegTime.class);
            TableUtils.createTable(connectionSource, VodStorageSpace.class);
            TableUtils.createTable(connectionSource, Album.class);
            TableUtils.createTable(connectionSource, AlbumItem.class);
            TableUtils.createTable(connectionSource, UploadFile.class);
            TableUtils.createTable(connectionSource, Promotion.class);
            TableUtils.createTable(connectionSource, LayerOperation.class);
            TableUtils.createTable(connectionSource, CallRecord.class);
            TableUtils.createTable(connectionSource, NemoNettoolAdvice.class);
            TableUtils.createTable(connectionSource, CloudMeetingRoom.class);
            
            TableUtils.createTable(connectionSource, EnterpriseContactUser.class);
            TableUtils.createTable(connectionSource, EnterpriseContactNemo.class);
            TableUtils.createTable(connectionSource, EnterpriseContactGroup.class);
            TableUtils.createTable(connectionSource, Enterprise.class);
            TableUtils.createTable(connectionSource, ScheduledMeeting.class);
            TableUtils.createTable(connectionSource, Department.class);
            TableUtils.createTable(connectionSource, GroupDepart.class);
            TableUtils.createTable(connectionSource, ContactNumber.class);
            TableUtils.createTable(connectionSource, ContactRelation.class);

        } catch (SQLException e) {
            L.e("Unable to create datbases", e);
        }

    }

    /**
     * Each block runs when the file's stored version is below that block's number, and blocks run
     * top to bottom. A file at 110 runs all of them, while a file at 137 runs only the 138 and 139
     * blocks. Everything sits in one try, so the first failing statement skips all later blocks.
     * Because the exception is caught, onUpgrade then returns normally to the framework.
     */
    private void onOfficeUpgrade(SQLiteDatabase sqLiteDatabase,
                                 ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // A column added with a DEFAULT gives existing rows that value, here an empty string,
            // instead of NULL.
            if (oldVersion < 111) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `cloudMeetingRoom` VARCHAR DEFAULT '' ");
            }

            if (oldVersion < 112) {
                sqLiteDatabase.execSQL("ALTER TABLE config ADD COLUMN `hasObserverPermission` SMALLINT DEFAULT 0 ");
            }

            if (oldVersion < 113) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `nemoNumberHelpUrl` VARCHAR DEFAULT '' ");
            }

            if (oldVersion < 114) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `tos` VARCHAR DEFAULT '' ");
            }

            // Two columns are added in one block, so a failure on the first also skips the second
            // and every later block.
            if (oldVersion < 115) {
                sqLiteDatabase.execSQL("ALTER TABLE userconfig ADD COLUMN `embedAEC` VARCHAR DEFAULT '' ");
                sqLiteDatabase.execSQL("ALTER TABLE userconfig ADD COLUMN `audioSource` VARCHAR DEFAULT '' ");
            }

            // These two contact tables are created by hand-written SQL, and their columns must
            // match what the entity mappings expect when the DAOs read them.
            if (oldVersion < 116) {
                sqLiteDatabase.execSQL("CREATE TABLE `enterpriseusercontact` (`id` VARCHAR, `type` SMALLINT, `name` VARCHAR DEFAULT '', `nameCode` VARCHAR DEFAULT '', `uId` BIGINT, `pic` VARCHAR DEFAULT '',`cCode` VARCHAR DEFAULT '',`phone` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisenemocontact` (`id` VARCHAR, `type` SMALLINT, `name` VARCHAR DEFAULT '', `nameCode` VARCHAR DEFAULT '', `nId` BIGINT, `number` VARCHAR DEFAULT '',`adminName` VARCHAR DEFAULT '',`avatar` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
            }
            if (oldVersion < 117) {
                sqLiteDatabase.execSQL("CREATE TABLE `lastsyncdataflag` (`id` BIGINT, `lastsyncencontactversion` VARCHAR DEFAULT '0', PRIMARY KEY (`id`) )");
            }
            // Dropping and recreating the table discards every stored call record. The rebuilt
            // table is keyed by remoteUrl.
            if (oldVersion < 118) {
                sqLiteDatabase.execSQL("DROP TABLE callrecord");
                sqLiteDatabase.execSQL("CREATE TABLE `callrecord` (`remoteUrl` VARCHAR,`dailNumber` VARCHAR DEFAULT '', `displayName` VARCHAR DEFAULT '', `callStatus` SMALLINT DEFAULT 0, `startTime` BIGINT DEFAULT 0,`endTime` BIGINT DEFAULT 0,`callType` SMALLINT DEFAULT 0,`userPictureUrl` VARCHAR DEFAULT '',`roompwd` VARCHAR DEFAULT '',`deviceId` BIGINT DEFAULT 0,`hasRead` BIGINT DEFAULT 0,PRIMARY KEY (`remoteUrl`) )");
            }

            // This block rebuilds four tables from nothing, discarding their rows. For a file at
            // 115, blocks 116, 117 and 118 create these tables first, and then this block drops
            // and recreates them again.
            if (oldVersion < 119) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS userconfig");
                sqLiteDatabase.execSQL("CREATE TABLE `userconfig` (`id` BIGINT, `storageInMinutes` BIGINT DEFAULT 0, `watermarkClearable` SMALLINT DEFAULT 0,`vodDownloadable` SMALLINT DEFAULT 0,`flowControl` VARCHAR DEFAULT '',`embedAEC` VARCHAR DEFAULT '',`audioSource` VARCHAR DEFAULT '',PRIMARY KEY (`id`) )");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS lastsyncdataflag");
                sqLiteDatabase.execSQL("CREATE TABLE `lastsyncdataflag` (`id` BIGINT, `lastsyncencontactversion` VARCHAR DEFAULT '0', PRIMARY KEY (`id`) )");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS enterpriseusercontact");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS enterprisenemocontact");
                sqLiteDatabase.execSQL("CREATE TABLE `enterpriseusercontact` (`id` VARCHAR, `type` SMALLINT, `name` VARCHAR DEFAULT '', `nameCode` VARCHAR DEFAULT '', `uId` BIGINT, `pic` VARCHAR DEFAULT '',`cCode` VARCHAR DEFAULT '',`phone` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisenemocontact` (`id` VARCHAR, `type` SMALLINT, `name` VARCHAR DEFAULT '', `nameCode` VARCHAR DEFAULT '', `nId` BIGINT, `number` VARCHAR DEFAULT '',`adminName` VARCHAR DEFAULT '',`avatar` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");

                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS callrecord");
                sqLiteDatabase.execSQL("CREATE TABLE `callrecord` (`remoteUrl` VARCHAR,`dailNumber` VARCHAR DEFAULT '', `displayName` VARCHAR DEFAULT '', `callStatus` SMALLINT DEFAULT 0, `startTime` BIGINT DEFAULT 0,`endTime` BIGINT DEFAULT 0,`callType` SMALLINT DEFAULT 0,`userPictureUrl` VARCHAR DEFAULT '',`roompwd` VARCHAR DEFAULT '',`deviceId` BIGINT DEFAULT 0,`hasRead` BIGINT DEFAULT 0,PRIMARY KEY (`remoteUrl`) )");

            }
            // Blanks dailNumber in every existing call record, with no WHERE clause.
            if (oldVersion < 120) {
                sqLiteDatabase.execSQL("UPDATE callrecord SET dailNumber='' " );
            }
            if (oldVersion < 121) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `sharingServerUrl` VARCHAR DEFAULT '' ");
            }

            // Replaces the older contact tables with enterprisecontactuser, enterprisecontactnemo,
            // enterprisecontactgroup and enterprise. lastsyncdataflag is dropped here and no block
            // below creates it again.
            if (oldVersion < 122) {
                sqLiteDatabase.execSQL("DROP TABLE lastsyncdataflag");
                sqLiteDatabase.execSQL("DROP TABLE enterpriseusercontact");
                sqLiteDatabase.execSQL("DROP TABLE enterprisenemocontact");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisecontactuser` (`id` VARCHAR, `displayName` VARCHAR DEFAULT '', `displayNamePinYin` VARCHAR DEFAULT '', `displayNamePinYinFL` VARCHAR DEFAULT '', `enterpriseId` VARCHAR DEFAULT '', `uId` BIGINT, `pic` VARCHAR DEFAULT '',`cCode` VARCHAR DEFAULT '',`phone` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisecontactnemo` (`id` VARCHAR, `displayName` VARCHAR DEFAULT '', `displayNamePinYin` VARCHAR DEFAULT '', `displayNamePinYinFL` VARCHAR DEFAULT '', `enterpriseId` VARCHAR DEFAULT '', `nId` BIGINT, `number` VARCHAR DEFAULT '',`adminName` VARCHAR DEFAULT '',`avatar` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisecontactgroup` (`id` VARCHAR, `displayName` VARCHAR DEFAULT '', `displayNamePinYin` VARCHAR DEFAULT '', `displayNamePinYinFL` VARCHAR DEFAULT '', `enterpriseId` VARCHAR DEFAULT '',`confumber` VARCHAR DEFAULT '', `nemoIds` VARCHAR DEFAULT '', `userIds` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprise` (`id` VARCHAR, `name` VARCHAR DEFAULT '', `version` BIGINT, `adminName` VARCHAR DEFAULT '',`adminPhone` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
            }

            // Four flag columns added together, each defaulting to 0 for rows already stored.
            if (oldVersion < 123) {
                sqLiteDatabase.execSQL("ALTER TABLE config ADD COLUMN `disableReminderIncall` SMALLINT DEFAULT 0 ");
                sqLiteDatabase.execSQL("ALTER TABLE config ADD COLUMN `contactObserverOnly` SMALLINT DEFAULT 0 ");
                sqLiteDatabase.execSQL("ALTER TABLE config ADD COLUMN `observerAutoMute` SMALLINT DEFAULT 0 ");
                sqLiteDatabase.execSQL("ALTER TABLE config ADD COLUMN `disableRecordWhenMonitor` SMALLINT DEFAULT 0 ");
            }

            if (oldVersion < 124) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `liveEntryUrl` VARCHAR DEFAULT '' ");
            }

            // No block exists for 125, so a file at 124 runs the 126 block next. meetingRoomId has
            // no DEFAULT, so existing rows get NULL.
            if(oldVersion < 126) {
                sqLiteDatabase.execSQL("ALTER TABLE vodfile ADD COLUMN `meetingRoomId` VARCHAR ");
            }

            if(oldVersion < 127) {
                sqLiteDatabase.execSQL("ALTER TABLE enterprisecontactgroup ADD COLUMN `h323Ids` VARCHAR DEFAULT '' ");
            }

            // Rebuilds enterprisecontactnemo with systemId and callUri, discarding stored rows. It
            // also adds a server URL column and creates the scheduled meeting table.
            if (oldVersion < 128) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS enterprisecontactnemo");
                sqLiteDatabase.execSQL("CREATE TABLE `enterprisecontactnemo` (`id` VARCHAR, `displayName` VARCHAR DEFAULT '', `displayNamePinYin` VARCHAR DEFAULT '', `displayNamePinYinFL` VARCHAR DEFAULT '', `enterpriseId` VARCHAR DEFAULT '', `systemId` VARCHAR, `number` VARCHAR DEFAULT '',`adminName` VARCHAR DEFAULT '',`avatar` VARCHAR DEFAULT '', `type` SMALLINT, `callUri` VARCHAR DEFAULT '', PRIMARY KEY (`id`) )");
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `appInviteMeetingUrl` VARCHAR DEFAULT '' ");
                sqLiteDatabase.execSQL("CREATE TABLE `scheduledmeeting` (`id` VARCHAR, `startTime` BIGINT, `endTime` BIGINT, `ownerName` VARCHAR DEFAULT '', `ownerAvatar` VARCHAR DEFAULT '',`createTime` BIGINT, `title` VARCHAR DEFAULT '', `readStatus` SMALLINT, PRIMARY KEY (`id`) )");

            }

            // Adds validate and email to both userprofile and loginresponse, with defaults for
            // existing rows.
            if (oldVersion < 129) {
                sqLiteDatabase.execSQL("ALTER TABLE userprofile ADD COLUMN `validate` SMALLINT DEFAULT 0 ");
                sqLiteDatabase.execSQL("ALTER TABLE loginresponse ADD COLUMN `validate` SMALLINT DEFAULT 0 ");
                sqLiteDatabase.execSQL("ALTER TABLE loginresponse ADD COLUMN `email` VARCHAR DEFAULT '' ");
                sqLiteDatabase.execSQL("ALTER TABLE userprofile ADD COLUMN `email` VARCHAR DEFAULT '' ");
            }

            if (oldVersion < 130) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `webServerUrl` VARCHAR DEFAULT '' ");
            }

            // Creates the department, group and contact directory tables. These four are the same
            // ones cleanTable empties. The loginresponse column added at the end has no DEFAULT,
            // so existing rows hold NULL.
            if (oldVersion < 131) {
                sqLiteDatabase.execSQL("CREATE TABLE `department` (`id` BIGINT,`level` BIGINT,`name` VARCHAR DEFAULT '',`orderId` BIGINT,`pid` BIGINT,`version` BIGINT,PRIMARY KEY (`id`))");
                sqLiteDatabase.execSQL("CREATE TABLE `groupdepart` (`callable` BOOLEAN, `id`  VARCHAR ,`name` VARCHAR DEFAULT '',`visible` BOOLEAN,`version` BIGINT,PRIMARY KEY (`id`))");
                sqLiteDatabase.execSQL("CREATE TABLE `contactnumber` (`id` VARCHAR,`name` VARCHAR DEFAULT '',`namePinyin` VARCHAR DEFAULT '',`phone` VARCHAR DEFAULT '',`type` SMALLINT,`avatar` VARCHAR DEFAULT '',`email` VARCHAR DEFAULT '',`number` VARCHAR DEFAULT '',`version` BIGINT,`clientType` SANALLINT,`departmentId` BIGINT,`memberId` VARCHAR DEFAULT '',`isDevice` SMALLINT DEFAULT 0,PRIMARY KEY (`id`))");
                sqLiteDatabase.execSQL("CREATE TABLE `contactrelation` (`id` VARCHAR,`dgid` VARCHAR DEFAULT '',`type` BIGINT,`contactId` VARCHAR DEFAULT '',`orderId` BIGINT,PRIMARY KEY (`id`))");
                sqLiteDatabase.execSQL("ALTER TABLE loginresponse ADD COLUMN `userInEnterprise` BOOLEAN ");
            }

            if (oldVersion < 132) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `conferenceControlUrl` VARCHAR DEFAULT '' ");
            }

            if (oldVersion < 133) {
                sqLiteDatabase.execSQL("ALTER TABLE serverconfigresponse ADD COLUMN `meetingControlMemebersUrl` VARCHAR DEFAULT ''");
            }

            if (oldVersion < 134) {
                sqLiteDatabase.execSQL("ALTER TABLE contactnumber ADD COLUMN `callUri` VARCHAR DEFAULT '' ");
            }

            // No blocks exist for 135 or 136, so a file at 134 runs this one next.
            if (oldVersion < 137) {
                sqLiteDatabase.execSQL("ALTER TABLE contactnumber ADD COLUMN `namePinyinFl` VARCHAR DEFAULT '' ");
            }

            // Besides adding cCode, this block drops and recreates serverconfigresponse with one
            // column per server setting. Any server config stored before this step is lost.
            if (oldVersion < 138) {
                sqLiteDatabase.execSQL("ALTER TABLE contactnumber ADD COLUMN `cCode` VARCHAR DEFAULT '' ");
                sqLiteDatabase.execSQL("DROP TABLE serverconfigresponse");
                sqLiteDatabase.execSQL("create table serverconfigresponse( 'accessServer' VARCHAR,'albumServerClearPrefix' VARCHAR, 'appDownload' VARCHAR, 'appInviteMeetingUrl' VARCHAR, 'appShareCenterUrl' VARCHAR, 'bbs' VARCHAR, 'cloudMeetingRoom' VARCHAR, 'conferenceControlUrl' VARCHAR,'faq' VARCHAR, 'featurenemo' VARCHAR, 'id' BIGINT  primary key, 'imageUpload' VARCcHAR, 'ipeiban' VARCHAR, 'liveCustomerService' VARCHAR,'liveEntryUrl' VARCHAR, 'logServer' VARCHAR, 'matrixApplicationServer' VARCHAR,'meetingControlMemebersUrl' VARCHAR, 'nemoConfigHelpPageUrl' VARCHAR,'nemoConfigPageUrl' VARCHAR, 'nemoNumberHelpUrl' VARCHAR, 'newFetaure' VARCHAR, 'officialSite' VARCHAR, 'opennemos' VARCHAR,'privacyPolicyUrl' VARCHAR, 'pstnOutNumbers' VARCHAR,'serviceLine' VARCHAR, 'sharingServerUrl' VARCHAR, 'shopping' VARCHAR,'stunserver' VARCHAR, 'tos' VARCHAR, 'vodBrokerHost' VARCHAR, 'vodPub' VARCHAR,'vodUpload' VARCHAR, 'webServerUrl' VARCHAR);");
            }

            // Existing call records get deviceType -1, and new rows that omit it get -1 as well.
            if (oldVersion < 139) {
                sqLiteDatabase.execSQL("ALTER TABLE callrecord ADD COLUMN `deviceType` BIGINT DEFAULT -1 ");
            }

        } catch (Exception e) {
            L.e("onUpgrade sql error ", e);
        }

    }

    /**
     * Called by the framework when the stored version is below DATABASE_VERSION. It logs both
     * versions and hands off to the version-gated chain.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i("upgrade database from version " + oldVersion + " to new "
                + newVersion);

        onOfficeUpgrade(database, connectionSource, oldVersion, newVersion);
    }

    /**
     * Every cached getter follows this pattern. The first call asks ORMLite for the DAO and stores
     * it. On SQLException the error is logged, null is returned, and the next call tries again.
     * The check and the store are not synchronized.
     */
    public Dao<UserProfile, Long> getUserProfileDao() {
        if (userProfileDao == null) {
            try {
                userProfileDao = getDao(UserProfile.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return userProfileDao;
    }

    public Dao<Config, Long> getConfigDao() {
        if (configDao == null) {
            try {
                configDao = getDao(Config.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return configDao;
    }

    public Dao<UserDevice, Long> getUserDeviceDao() {
        if (userDeviceDao == null) {
            try {
                userDeviceDao = getDao(UserDevice.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return userDeviceDao;
    }

    public Dao<LoginResponse, Long> getLoginRespDao() {
        if (loginRespDao == null) {
            try {
                loginRespDao = getDao(LoginResponse.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return loginRespDao;
    }

    public Dao<NemoCircle, Long> getNemoCircleDao() {
        if (nemoCircleDao == null) {
            try {
                nemoCircleDao = getDao(NemoCircle.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return nemoCircleDao;
    }

    public Dao<UserNemoCircle, Long> getUserNemoCircle() {
        if (userNemoCircleDao == null) {
            try {
                userNemoCircleDao = getDao(UserNemoCircle.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return userNemoCircleDao;
    }

    public Dao<DeviceNemoCircle, Long> getDeviceNemoCircle() {
        if (deviceNemoCircleDao == null) {
            try {
                deviceNemoCircleDao = getDao(DeviceNemoCircle.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return deviceNemoCircleDao;
    }

    /**
     * The call record DAO maps CallRecord from the business package; its table is the one rebuilt
     * and extended by the upgrade chain.
     */
    public Dao<CallRecord, Long> getCallRecordDao() {
        if (callRecordDao == null) {
            try {
                callRecordDao = getDao(CallRecord.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return callRecordDao;
    }

    public Dao<LastSyncDataFlag, Long> getLastSyncDataFlagDao() {
        if (lastSyncDataFlagDao == null) {
            try {
                lastSyncDataFlagDao = getDao(LastSyncDataFlag.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return lastSyncDataFlagDao;
    }

    /**
     * A null config is ignored. createOrUpdate inserts or replaces by the config's id. Any
     * exception is logged, including the NullPointerException that occurs when getConfigDao
     * returned null.
     */
    public void createOrUpdateUserDeviceConfig(final Config netConfig) {
        if (netConfig == null)
            return;

        try {
            getConfigDao().createOrUpdate(netConfig);
        } catch (Exception e) {
            L.e("sql error when save user device NetConfig", e);
        }
    }

    /**
     * Empties the four directory tables in the order listed. If one clear throws, the tables after
     * it keep their rows, and the error is only printed.
     */
    public void cleanTable() {
        try {
            TableUtils.clearTable(getConnectionSource(),ContactRelation.class);
            TableUtils.clearTable(getConnectionSource(),ContactNumber.class);
            TableUtils.clearTable(getConnectionSource(),Department.class);
            TableUtils.clearTable(getConnectionSource(),GroupDepart.class);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored. The work runs inside ORMLite's callBatchTasks on the device DAO, so
     * the delete and all the upserts go through as one batch. A failure is logged by the outer
     * catch and not reported to the caller.
     */
    public void saveSyncDeviceListResponse(final List<UserDevice> userDevices) {
        if (userDevices == null)
            return;

        try {
            getUserDeviceDao().callBatchTasks(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        // Deleting first makes synced devices that are missing from the new list
                        // disappear. The upserts that follow then restore or refresh every device
                        // in the list.
                        deleteAllDevicesExceptThis();

                        for (UserDevice device : userDevices) {
                            if (device.getConfig() != null) {
                                // The config takes its device's id, so device 5's config is stored
                                // as config row 5 and can be looked up by the device id.
                                device.getConfig().setId(device.getId());
                                createOrUpdateUserDeviceConfig(device
                                        .getConfig());
                            }
                            // Every device saved from this list is given type 2 and marked seen.
                            // The seen mark is exactly what the delete filter matches on the next
                            // sync.
                            device.setType(2);
                            device.setSeenDevice(true);
                            getUserDeviceDao().createOrUpdate(device);
                        }
                    } catch (Exception ex) {
                        L.e("sql error when move user device", ex);
                        // Rethrown so callBatchTasks sees the failure; the outer catch then logs
                        // it a second time.
                        throw ex;
                    }
                    return true;
                }

                // 删除除本地设备以外的所有设备
                private void deleteAllDevicesExceptThis() {
                    try {

                        // Login response row id 1 is read as the record of the current login, and
                        // its device is the one kept.
                        LoginResponse localLoginResp = getLoginRespDao()
                                .queryForId((long) 1);
                        if (localLoginResp == null
                                || localLoginResp.getUserDevice() == null)
                            return;

                        // Deletes rows whose id differs from the local device and whose seenDevice
                        // is true. With local device 10 and rows 10 (seen), 11 (seen) and 12 (not
                        // seen), only row 11 is removed.
                        DeleteBuilder<UserDevice, Long> builder = getUserDeviceDao().deleteBuilder();
                        Where<UserDevice, Long> where = builder.where();
                        where.ne("id", localLoginResp.getUserDevice().getId());
                        where.and().eq("seenDevice", true);
                        builder.delete();
                    } catch (SQLException e) {
                        L.e("sql error", e);
                    }
                }
            });
        } catch (Exception e) {
            L.e("Exception e", e);
        }
    }

    /**
     * Ids of zero or below return null without querying. A missing row or any exception also gives
     * null.
     */
    public UserProfile getUserProfile(long id) {
        if (id <= 0)
            return null;

        try {
            return getUserProfileDao().queryForId(id);
        } catch (Exception e) {
            L.e("sql error when save user device NetConfig", e);
            return null;
        }
    }

    /**
     * A null profile is ignored. Otherwise the profile is inserted or replaced by its id, and
     * errors are logged.
     */
    public void createOrUpdateUserProfile(final UserProfile netConfig) {
        if (netConfig == null)
            return;

        try {
            getUserProfileDao().createOrUpdate(netConfig);
        } catch (Exception e) {
            L.e("sql error when save user device NetConfig", e);
        }
    }

    public Dao<KeyNemoEvent, Long> getKeyNemoEventDao() {
        if (keyNemoEventDao == null) {
            try {
                keyNemoEventDao = getDao(KeyNemoEvent.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return keyNemoEventDao;
    }

    public Dao<VodFile, Long> getVodFileDao() {
        if (vodFileDao == null) {
            try {
                vodFileDao = getDao(VodFile.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return vodFileDao;
    }

    public Dao<ScheduledMeeting, Long> getScheduledMeetingDao() {
        if (scheduledMeetingDao == null) {
            try {
                scheduledMeetingDao = getDao(ScheduledMeeting.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return scheduledMeetingDao;
    }

    public Dao<LastSocketRegTime, Long> getLastSocketRegTimeDao() {
        if (lastSocketRegTimeDao == null) {
            try {
                lastSocketRegTimeDao = getDao(LastSocketRegTime.class);
            } catch (SQLException e) {
                L.e("sql exception, ", e);
            }
        }
        return lastSocketRegTimeDao;
    }

    public Dao<VodStorageSpace, Long> getVodStorageSpaceDao(){
        if(vodStorageSpaceDao==null){
            try{
                vodStorageSpaceDao=getDao(VodStorageSpace.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return vodStorageSpaceDao;
    }
    public Dao<UserConfig, Long> getUserConfigDao(){
        if(userConfigSpaceDao==null){
            try{
                userConfigSpaceDao = getDao(UserConfig.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return userConfigSpaceDao;
    }

    public Dao<Album, Long> getAlbumDao(){
        if(albumDao == null){
            try{
                albumDao = getDao(Album.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return albumDao;
    }

    public Dao<AlbumItem, Long> getAlbumItemDao(){
        if(albumItemDao == null){
            try{
                albumItemDao = getDao(AlbumItem.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return albumItemDao;
    }

    public Dao<UploadFile, Long> getUploadFileDao(){
        if(uploadFileDao == null){
            try{
                uploadFileDao = getDao(UploadFile.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return uploadFileDao;
    }

    public Dao<Promotion, Long> getPromotionDao(){
        if(promotionDao == null){
            try{
                promotionDao = getDao(Promotion.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return promotionDao;
    }

    public Dao<Notification, Long> getNotificationDao(){
        if(notificationDao == null){
            try{
                notificationDao = getDao(Notification.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return notificationDao;
    }


    public Dao<ServerConfigResponse, Long> getServerConfigRespDao(){
        if(serverConfigRespDao == null){
            try{
                serverConfigRespDao = getDao(ServerConfigResponse.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return serverConfigRespDao;
    }

    public Dao<LayerOperation, Long> getLayerOperationDao(){
        if(layerOperationDao == null){
            try{
                layerOperationDao = getDao(LayerOperation.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return layerOperationDao;
    }

    public Dao<NemoNettoolAdvice, Long> getNemoNettoolAdviceDao(){
        if(nemoNettoolAdviceDao == null){
            try{
                nemoNettoolAdviceDao = getDao(NemoNettoolAdvice.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return nemoNettoolAdviceDao;
    }


    public Dao<CloudMeetingRoom, Long> getCloudMeetingRoomDao(){
        if(cloudMeetingRoomDao == null){
            try{
                cloudMeetingRoomDao = getDao(CloudMeetingRoom.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return cloudMeetingRoomDao;
    }

    public Dao<EnterpriseContactUser, Long> getEnterpriseUserContactDao(){
        if(enterpriseUserContactDao == null){
            try{
                enterpriseUserContactDao = getDao(EnterpriseContactUser.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return enterpriseUserContactDao;
    }

    public Dao<EnterpriseContactNemo, Long> getEnterpriseNemoContactDao(){
        if(enterpriseNemoContactDao == null){
            try{
                enterpriseNemoContactDao = getDao(EnterpriseContactNemo.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return enterpriseNemoContactDao;
    }

    public Dao<EnterpriseContactGroup, Long> getEnterpriseContactGroupDao(){
        if(enterpriseContactGroupDao == null){
            try{
                enterpriseContactGroupDao = getDao(EnterpriseContactGroup.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return enterpriseContactGroupDao;
    }

    public Dao<Enterprise, Long> getEnterpriseDao(){
        if(enterpriseDao == null){
            try{
                enterpriseDao = getDao(Enterprise.class);
            }catch(SQLException e){
                L.e("sql exception, ", e);
            }
        }
        return enterpriseDao;
    }

    /**
     * Unlike the getters above, this one and the next two print the stack trace instead of logging
     * through L. They still return null on failure and cache on success.
     */
    public Dao<GroupDepart, Long> getGroupDepartsDao(){
        if(groupDepartsDao == null){
            try{
                groupDepartsDao = getDao(GroupDepart.class);
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return groupDepartsDao;
    }

    public Dao<Department, Long> getDepartmentsDao(){
        if(departmentsDao == null){
            try{
                departmentsDao = getDao(Department.class);
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return departmentsDao;
    }

    public Dao<ContactNumber, Long> getContactNumbersDao(){
        if(contactNumbersDao == null){
            try{
                contactNumbersDao = getDao(ContactNumber.class);
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
        return contactNumbersDao;
    }

    /**
     * This getter has no null check, so it calls getDao and overwrites the field on every call. On
     * SQLException it returns whatever the field last held, which is null if it never succeeded.
     */
    public Dao<ContactRelation, Long> getContactRalationDao(){
        try{
            contactRelationDao = getDao(ContactRelation.class);
        }catch(SQLException e){
            e.printStackTrace();
        }

        return contactRelationDao;
    }

    /**
     * Both timestamps live in LastSocketRegTime row id 1. A missing row or a SQLException gives 0.
     */
    public long getUserLastNotifTime() {
        try {
            LastSocketRegTime time = getLastSocketRegTimeDao().queryForId(1l);
            if (time != null) {
                return time.getWsLastTimestamp();
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }

        return 0;
    }

    /**
     * Updates the existing row in place, so the sync timestamp in the same row is kept. When the
     * row does not exist, a new row 1 is created holding only this value.
     */
    public void setUserLastNotifTime(long value) {
        try {
            LastSocketRegTime time = getLastSocketRegTimeDao().queryForId(1l);
            if (time != null) {
                time.setWsLastTimestamp(value);
                getLastSocketRegTimeDao().update(time);
            } else {
                time = new LastSocketRegTime();
                time.setId(1l);
                time.setWsLastTimestamp(value);
                getLastSocketRegTimeDao().create(time);
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
    }

    /**
     * Reads the sync timestamp from the same row 1. A missing row or a failure gives 0, just as
     * for the notification time.
     */
    public long getUserLastSyncDataTime() {
        try {
            LastSocketRegTime time = getLastSocketRegTimeDao().queryForId(1l);
            if (time != null) {
                return time.getLastSyncDataTimestamp();
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }

        return 0;
    }

    /**
     * Mirrors setUserLastNotifTime: it changes only the sync timestamp in an existing row 1, or
     * creates row 1 when it is absent.
     */
    public void setUserLastSyncDataTime(long value) {
        try {
            LastSocketRegTime time = getLastSocketRegTimeDao().queryForId(1l);
            if (time != null) {
                time.setLastSyncDataTimestamp(value);
                getLastSocketRegTimeDao().update(time);
            } else {
                time = new LastSocketRegTime();
                time.setId(1l);
                time.setLastSyncDataTimestamp(value);
                getLastSocketRegTimeDao().create(time);
            }
        } catch (SQLException e) {
            L.e("sql exception, ", e);
        }
    }

    /**
     * Clears the cached DAOs and the singleton instance.
     */
    public synchronized void resetTable() {
        // Setting each DAO to null makes every getter ask ORMLite again on its next call. The
        // database connection is not closed here.
        configDao = null;
        userProfileDao = null;
        userDeviceDao = null;
        loginRespDao = null;
        nemoCircleDao = null;
        userNemoCircleDao = null;
        deviceNemoCircleDao = null;
        keyNemoEventDao = null;
        vodFileDao = null;
        notificationDao = null;
        lastSocketRegTimeDao = null;
        vodStorageSpaceDao = null;
        // After this, the next getHelper builds a fresh helper named from that call's userId,
        // which may belong to a different user.
        helper = null;
        userConfigSpaceDao = null;
        serverConfigRespDao = null;
        albumDao = null;
        albumItemDao = null;
        uploadFileDao = null;
        promotionDao = null;
        layerOperationDao = null;
        callRecordDao = null;
        nemoNettoolAdviceDao = null;
        cloudMeetingRoomDao = null;
        lastSyncDataFlagDao = null;
        enterpriseUserContactDao = null;
        enterpriseNemoContactDao = null;
        enterpriseDao = null;
        enterpriseContactGroupDao = null;

        departmentsDao = null;
        groupDepartsDao = null;
        contactNumbersDao = null;
        contactRelationDao = null;

        L.i(TAG,"database close ");
    }

    /**
     * The instance lock is taken first, then the class lock shared with getHelper. Only the call
     * that brings the count to zero resets and closes. After two getHelper calls, the first close
     * leaves 1 and does nothing, and the second reaches 0 and shuts down.
     */
    @Override
    public synchronized void close() {
        synchronized (UserDBHelper.class) {
            if (usageCounter.decrementAndGet() == 0) {
                resetTable();
                // Runs after resetTable, so the shared instance is already gone and no cached DAO
                // remains when the underlying database closes.
                super.close();
            }
        }
    }
}
