package com.valvirex.android.business;
import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.utils.ThreadedHandler;

import com.valvirex.android.R;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.rest.model.Album;
import com.valvirex.android.rest.model.AlbumDataBuilder;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.AlbumRestData;
import com.valvirex.android.rest.model.ChangeNemoConfigData;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CommunityNemo;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.CommunityUser;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DataLoadedRecorder;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.LayerOperation;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleRestData;
import com.valvirex.android.rest.model.NemoNettoolAdvice;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UploadFile;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.json.JsonUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BusinessModuleProcessor implements Handler.Callback,Messager {


    private ThreadedHandler mBusinessThread;

    private DataLoadedRecorder dataRecorder = new DataLoadedRecorder();

    private WelcomeImageManager welcomeImageManager;

    private EventReportManager eventReportManager;
    private Context mContext;
    private DatabaseAccessor mDBA;

    /**
     * On success, only a non-empty list is saved and acknowledged with 4602. An empty list sends
     * no message. Failures forward arg1 and obj.
     */
    private void handleSyncCMRVodResponse(Message msg) {

        if (msg.arg1 == 200) {
            String cnid = (String)msg.obj;
            List<VodFile> vods = msg.getData().getParcelableArrayList(
                    "business.response.list.data");

            if (vods != null && vods.size() > 0) {
                for (VodFile vod : vods) {
                    // Synced files are stored as already read.
                    vod.setHasRead(true);
                }
                mDBA.saveCMRVods(vods);
                sendMessage(4602, msg.arg1, null);
            }
        } else {
            sendMessage(4602, msg.arg1, msg.obj);
        }
    }

    /**
     * Unlike the CMR variant, success always sends 4058, and the list is iterated without a null
     * check.
     */
    private void handleSyncHomelessVodResponse(Message msg) {

        if (msg.arg1 == 200) {
            List<VodFile> homelessVods = msg.getData().getParcelableArrayList(
                    "business.response.list.data");

            for (VodFile vod : homelessVods) {
                vod.setHasRead(true);
            }
            mDBA.saveFavoriteFiles(homelessVods);
            sendMessage(4058, msg.arg1, null);
        } else {
            sendMessage(4058, msg.arg1, msg.obj);
        }
    }


    /**
     * A successful null promotion clears every promotion and tells the activity with 4214 and a
     * null obj. A promotion without an activity URL is dropped: no DB change and no message.
     */
    private void handleSyncPromotionResponse(Message msg) {
        if (msg.arg1 == 200) {
            Promotion promotion = (Promotion) msg.obj;
            if(promotion == null){
                mDBA.deleteAllPromotions();
                Message messageToActivity = Message.obtain();
                messageToActivity.obj = null;
                messageToActivity.what = 4214;
                sendMessage2Activity(messageToActivity);

            }else{
                if (TextUtils.isEmpty(promotion.getActivityUrl())) {
                    return;
                }

                // Other promotions are cleared by start time before this one is written, so the
                // stored set ends up with this promotion.
                mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
                mDBA.createOrUpdatePromotion(promotion);

                sendMessage(4211, msg.arg1, promotion);
            }
        } else {
            sendMessage(4211, msg.arg1, msg.obj);
        }
    }

    /**
     * Failed responses are ignored: no DB change and no message.
     */
    private void handleOperationActivityResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<OperationActivity> activities = msg.getData().getParcelableArrayList(
                    "business.response.list.data");
            handleOperationActivity(false, msg, activities);
        }
    }


    /**
     * Only WELCOME and LAYER types are handled, and other types are skipped. DELETED removes the
     * stored operation, and NORMAL replaces it. isFromNotification only decides whether a
     * "received" event is reported.
     */
    private void handleOperationActivity(boolean isFromNotification, Message msg,
                                         List<OperationActivity> activities) {

        if(activities == null || activities.size() ==0){
            return;
        }
        for (OperationActivity item : activities) {

            if (item.getType() == OperationActivity.OperationActivityType.WELCOME.getType()) {

                if (item.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {

                    mDBA.deleteWelcomeOperation();
                    welcomeImageManager.deleteWelcomeFile();

                } else if (item.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {

                    // Reporting reads the login device and login user, so both must exist when
                    // this comes from a notification.
                    if (isFromNotification) {
                        eventReportManager
                                .reportOperationActivity(
                                        "welcome",
                                        "received",
                                        mDBA.getLoginDevice().getId(),
                                        mDBA.getLoginUser().getId(),
                                        item.getId());
                    }
                    WelcomeOperation welcomeOperation = mDBA.queryWelcomeOperation();
                    WelcomeOperation itemOperation = new WelcomeOperation(item);
                    if (welcomeOperation == null) {

                        mDBA.createOrUpdateWelcomeOperation(itemOperation);
                        // The row is written before the download. A malformed image1 URL leaves
                        // the welcome operation stored without a downloaded image.
                        try {
                            welcomeImageManager.downloadWelcomeImage(
                                    new URL(itemOperation.getImage1()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Same operation id means nothing changes, so a repeated sync neither
                        // re-downloads the image nor touches the stored row. The stored operation
                        // id is expected to be non-null.
                        if (!welcomeOperation.getOperationId().equals(
                                itemOperation.getOperationId())) {
                            mDBA.deleteWelcomeOperation();
                            mDBA.createOrUpdateWelcomeOperation(itemOperation);
                            try {
                                welcomeImageManager.downloadWelcomeImage(new URL(itemOperation.getImage1()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (item.getType() == OperationActivity.OperationActivityType.LAYER.getType()) {

                if (item.getStatus() == OperationActivity.OperationActivityStatus.DELETED.getValue()) {
                    mDBA.deleteLayerOperation();
                } else if (item.getStatus() == OperationActivity.OperationActivityStatus.NORMAL.getValue()) {

                    if (isFromNotification) {
                        eventReportManager
                                .reportOperationActivity("layer", "received", mDBA.getLoginDevice()
                                        .getId(), mDBA.getLoginUser().getId(), item.getId());
                    }
                    LayerOperation layerOperation = mDBA.queryLayerOperation();
                    LayerOperation operation = new LayerOperation(item);

                    if (layerOperation == null) {
                        mDBA.createOrUpdateLayerOperation(operation);
                        sendMessage(4221, msg.arg1, operation);

                    } else {
                        // Layer listeners get 4221 only when the stored operation is new or its id
                        // changed. A repeat of the same id sends nothing.
                        if (!layerOperation.getOperationId().equals(operation.getOperationId())) {
                            mDBA.deleteLayerOperation();
                            mDBA.createOrUpdateLayerOperation(operation);
                            sendMessage(4221, msg.arg1, operation);
                        }
                    }
                }
            }

        }


    }

    /**
     * An empty list and a failed response both leave the stored events untouched and send no 4041.
     */
    private void handleSyncNemoKeyEventsResponse(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<String> events                       = msg.getData()
                    .getStringArrayList(
                            "business.response.list.data");

            if (events != null && events.size() > 0) {
                KeyNemoEvent keyEvent;
                List<KeyNemoEvent> keyEventList = new ArrayList<KeyNemoEvent>();
                for (String event : events) {
                    keyEvent = JsonUtils.fromJson(event, KeyNemoEvent.class);
                    // The played flag is carried over from the stored event with the same file id,
                    // so a resync keeps what was already played. The favourite flag is derived
                    // instead: favoriteId 0 gives false, 17 gives true.
                    KeyNemoEvent queriedEvent = mDBA.queryKeyEventById(keyEvent.getFileId());
                    if (queriedEvent != null) {
                        keyEvent.setPlayed(queriedEvent.isPlayed());
                    }
                    keyEvent.setFavority(keyEvent.getFavoriteId() > 0);
                    keyEventList.add(keyEvent);
                }
                mDBA.updatedAllKeyEvents(keyEventList);
                sendMessage(4041, msg.arg1, null);
            }
        }
    }


    private void handleNemoCircleLoaded(Message msg) {
        L.i("BMP", "handleNemoCircleLoaded enter");

        if (msg.arg1 == 200) {

            NemoCircleRestData circle = (NemoCircleRestData) msg.obj;
            // delete old circles
            List<NemoCircle> nemoCircles = mDBA.queryNemoCircleByDeviceId(circle.getNemo().getId());
            for (NemoCircle oldCircle : nemoCircles) {
                if (oldCircle.getId() != circle.getId()) {
                    mDBA.deleteNemoCircle(oldCircle);
                }
            }

            NemoCircle dbCircle = new NemoCircle();
            dbCircle.setId(circle.getId());
            dbCircle.setManager(circle.getManager());
            dbCircle.setNemo(circle.getNemo());

            // 先删除一下再存
            mDBA.deleteNemoCircleData(dbCircle.getId(), false);

            UserProfile manager = null;

            // Contacts and devices already stored are kept as they are; only missing ones are
            // created from the response.
            if (mDBA.getContactById(dbCircle.getManager().getId()) == null) {
                manager = dbCircle.getManager();
                mDBA.createOrUpdateContact(manager);
            }

            UserDevice device = mDBA.getDeviceById(dbCircle.getNemo().getId());

            if (device == null) {
                device = dbCircle.getNemo();
            }
            // The circle's device is always stored as seen, whether it was already known or new.
            device.setSeenDevice(true);
            mDBA.createOrUpdateDevice(device);

            mDBA.createOrUpdateNemoCircle(dbCircle);

            if (circle.getUsers() != null) {
                for (CommunityUser user : circle.getUsers()) {
                    UserProfile profile = mDBA.getContactById(user.getUser().getId());
                    if (profile == null) {
                        profile = user.getUser();
                        mDBA.createOrUpdateContact(profile);
                    }

                    UserNemoCircle userNemoCircle = new UserNemoCircle();
                    userNemoCircle.setUser(profile);
                    userNemoCircle.setCircle(dbCircle);
                    // Rules are iterated without a null check, and "privacy" is matched
                    // case-insensitively. If several match, the last one wins.
                    for (CommunityRules rule : user.getRules()) {

                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            userNemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }
                    mDBA.createOrUpdateUserNemoCircle(userNemoCircle);
                }
            }

            if (circle.getNemos() != null) {
                for (CommunityNemo nemo : circle.getNemos()) {

                    UserDevice userDevice = mDBA.getDeviceById(nemo.getNemo().getId());
                    if (userDevice == null) {
                        userDevice = nemo.getNemo();
                        mDBA.createOrUpdateDevice(userDevice);
                    }

                    DeviceNemoCircle nemoCircle = new DeviceNemoCircle();
                    nemoCircle.setDevice(userDevice);
                    nemoCircle.setCircle(dbCircle);
                    nemoCircle.setAdminDisplayName(nemo.getAdminDisplayName());
                    nemoCircle.setNemoNumber(nemo.getNemoNumber());

                    for (CommunityRules rule : nemo.getRules()) {
                        if (rule.getAuthName().equalsIgnoreCase("privacy")) {
                            nemoCircle.setPrivacy(rule.getAuthValue());
                        }
                    }

                    mDBA.createOrUpdateDeviceNemoCircle(nemoCircle);
                }
            }

            // 4120 is sent only on success; failures send nothing.
            sendMessage(4120, 200, null);
        }

        L.i("BMP", "handleNemoCircleLoaded exit");
    }

    private void handleSyncAlbumResponse(Message msg) {
        L.i("BMP", "handleNemoAlbumLoaded enter");
        if (msg.arg1 == 200) {
            // arg2 carries the nemo id that every album is stored under. An empty or missing list
            // saves nothing and sends no 4200.
            List<AlbumRestData> albumList                  = (ArrayList<AlbumRestData>) msg.obj;
            int                 nemoId = msg.arg2;
            if (albumList != null && albumList.size() > 0) {
                List<Album>         albums = new ArrayList<Album>();
                for (AlbumRestData albumRestData : albumList) {
                    Album album = new Album();
                    album.setRecordid(albumRestData.getRecordid());
                    album.setChannel(albumRestData.getChannel());
                    album.setNemoid(nemoId);
                    album.setOperator(albumRestData.getOperator());
                    album.setCount(albumRestData.getCount());
                    album.setTimestamp(albumRestData.getTimestamp());
                    album.setHasRead(true);

                    // Each item gets the record id and a back-reference to its album before the
                    // save.
                    for (AlbumItem albumItem : albumRestData.getItems()) {
                        albumItem.setRecordid(albumRestData.getRecordid());
                        albumItem.setAlbum(album);
                    }

                    albums.add(album);
                }
                mDBA.saveAlbumsFromApi(nemoId, albums, albumList);

                sendMessage(4200, 200, null);
            }
        }
        L.i("BMP", "handleNemoAlbumLoaded exit");
    }

    public void handleDeleteAlbumFromNemoResponse(Message msg) {
        if (msg.arg1 == 200) {
            String recordId = (String) msg.obj;
            mDBA.deleteAlbum(recordId);
        }
        // The result is always forwarded, but the album is deleted locally only on 200.
        sendMessage(4202, msg.arg1, msg.obj);
    }

    public void handleGetAdvertUrl(Message msg) {
        if (msg.arg1 == 200) {
            sendMessage(4222, msg.arg1, msg.obj);
        }
    }

    /**
     * 4202 is sent only when the album existed locally, and obj is the album rather than a record
     * id.
     */
    private void handleDeleteAlbumFromNemoByNotification(NotificationContent notificationContent) {
        Album album = mDBA.queryAlbumByRecordId(notificationContent.getRecordid());
        if (album != null) {
            mDBA.deleteAlbum(album.getRecordid());
            sendMessage(4202, 200, album);
        }
    }

    /**
     * Only the enableAutoRecord and nemoType keys are read, and a later duplicate key overwrites
     * an earlier one. Empty values leave the stored field unchanged.
     */
    private void handleChangeNemoConfig(NotificationContent notificationContent) {
        List<ChangeNemoConfigData.KVConfig> config            = notificationContent.getConfig();
        String                              enableAutoRecord = "";
        String                              nemoType         = "";
        for (ChangeNemoConfigData.KVConfig item : config) {
            if (item.getName().equals("enableAutoRecord")) {
                enableAutoRecord = item.getValue();
            }
            if (item.getName().equals("nemoType")) {
                nemoType = item.getValue();
            }
        }

        if (!TextUtils.isEmpty(enableAutoRecord) || !TextUtils.isEmpty(nemoType)) {

            Config cfg = mDBA.getDeviceConfig(notificationContent.getNemoId());
            // Without a stored config for this nemo, nothing is saved and no 4116 is sent.
            if (cfg != null) {
                if (!TextUtils.isEmpty(enableAutoRecord)) {
                    cfg.setEnableAutoRecord(enableAutoRecord);
                }
                if (!TextUtils.isEmpty(nemoType)) {
                    cfg.setNemoType(nemoType);
                }
                mDBA.createOrUpdateUserDeviceConfig(cfg);

                Message message = Message.obtain();
                message.obj = cfg;
                message.what = 4116;
                sendMessage2Activity(message);
            }


        }
    }

    public boolean isMyCMRNumber(String number) {
        return mDBA.isMyCMRNumber(number);
    }


    public void handleNemoNettoolAdvice(NotificationContent notificationContent) {

        NemoNettoolAdvice advice = new NemoNettoolAdvice();
        advice.setId(notificationContent.getAdviceId());
        advice.setAdviceType(notificationContent.getAdviceType());
        advice.setNemoId(notificationContent.getNemoId());
        advice.setCreateTime(advice.getCreateTime());

        // Older advice for the same nemo is replaced by this one.
        mDBA.saveNemoNettoolAdviceWithDeleteOldByNemoId(advice);

        sendMessage(4502,null);

    }

    private void handleAddAlbumRecord(NotificationContent notificationContent) {


        Album album = AlbumDataBuilder.buildAlbum(notificationContent);
        List<AlbumItem> albumItems = AlbumDataBuilder
                .buildAlbumItems(album, notificationContent);

        // save db
        mDBA.createOrUpdateAlbumAndItems(false, album, albumItems);

        mDBA.getLoginResponse();

        // delete upload record;
        try {
            UploadFile uploadFile = mDBA.queryUploadFile(album.getNemoid(), album.getRecordid());
            if (uploadFile != null) {
                List<String> files = uploadFile.getUploadFiles();
                for (String f : files) {
                    File file = new File(f);
                    // File.deleteOnExit only schedules deletion for when the VM exits. The upload
                    // record itself is removed right away.
                    file.deleteOnExit();
                }
                mDBA.deleteUploadFile(album.getNemoid(), album.getRecordid());
            }
        }catch(Exception e){
            // failures while cleaning up upload records are ignored
        }

        // A notification is shown only for albums added by someone other than the logged-in user.
        if (album.getOperator() != mDBA.getLoginUser().getId()) {

            UserProfile userProfile = mDBA.getContactById(album.getOperator());

            String resultStr = "";
            if (userProfile != null) {
                resultStr = userProfile.getDisplayName();
            }

            String displayName;
            if (TextUtils.isEmpty(resultStr)) {
                displayName = mContext.getResources().getString(R.string.someone);
            } else {
                displayName = resultStr;
            }
            // With 3 items, the text is the operator's display name, or the "someone" string when
            // it is missing or empty, followed by notice_receive_new_album formatted with 3.
            String finalInfo = displayName + mContext.getResources().getString(R.string.notice_receive_new_album, notificationContent.getItems().size());

            sendNotificationBarMessage(new ToNotificationBar("ADD_RECORD_TO_ALBUM", finalInfo));
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(mContext,finalInfo,mDBA.getDeskTopBadgeCount());
        }

        sendMessage(4054, 200, null);
    }

    /**
     * Circles whose device is missing from the new list are deleted before the list is saved. Each
     * remaining device then triggers a circle, favourite-file and album sync.
     */
    private void handleSyncDeviceListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<UserDevice> deviceList = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");
            List<NemoCircle> oldNemoCircles = mDBA.queryNemoCircle();

            if (oldNemoCircles != null) {
                List<NemoCircle> nemoCirclesToDelete = new ArrayList<NemoCircle>();
                {
                    for (NemoCircle nc : oldNemoCircles) {
                        boolean find = false;
                        for (UserDevice updatedDevice : deviceList) {
                            if (nc.getNemo().getId() == updatedDevice.getId()) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            nemoCirclesToDelete.add(nc);
                        }
                    }
                }

                if (nemoCirclesToDelete.size() > 0) {
                    // ids and circleIds are parallel: index i holds the device id and the circle
                    // id of the same circle.
                    long[] ids = new long[nemoCirclesToDelete.size()];
                    long[] circleIds = new long[nemoCirclesToDelete.size()];
                    for (int i = 0; i < nemoCirclesToDelete.size(); i++) {
                        NemoCircle nc = nemoCirclesToDelete.get(i);
                        ids[i] = nc.getNemo().getId();
                        circleIds[i] = nc.getId();
                    }
                    mDBA.deleteNemoCirclesWithDeviceIds(ids, circleIds);
                }
            }


            mDBA.saveSyncDeviceListResponse(deviceList);

            if (deviceList.size() > 0) {
                for (UserDevice device : deviceList) {
                    long deviceId = device.getId();
                    ContactManager.getInstance().syncNemoCircle(mBusinessThread, deviceId);
                    MeetingManager.getInstance().syncFavoriteFiles(deviceId);
                    MeetingManager.getInstance().getAlbumList(deviceId);
                }
            } else {
                mDBA.deleteAllNemoCircles();
                sendMessage(4120, 200, null);
            }

            sendMessage(4100, null);

        }
        // The loaded mark for slot 2 is set whether the response succeeded or failed.
        dataRecorder.setLoaded(2);
    }

    private void handleSyncCmrListResponse(Message msg) {
        if (msg.arg1 == 200) {
            List<CloudMeetingRoom> cmrs = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");
            // Only the first room's vod list is synced, and only when it has a non-empty id.
            if (!cmrs.isEmpty()) {
                if (cmrs.get(0) != null && !TextUtils.isEmpty(cmrs.get(0).getId())){
                    //sync cmr vod files
                    MeetingManager.getInstance().syncCmrVodList(cmrs.get(0).getId());
                }
                //update local cmrs in db
                List<CloudMeetingRoom> oldCmrs = mDBA.getCmrs();
                if (oldCmrs.isEmpty()) {
                    for (CloudMeetingRoom cmr : cmrs) {
                        mDBA.createOrUpdateCmr(cmr);
                    }
                } else {
                    // Stored rooms still present on the server are updated, and those missing from
                    // the server list are deleted.
                    for(CloudMeetingRoom oldCmr:oldCmrs) {
                        boolean exist = false;
                        for(CloudMeetingRoom cmr:cmrs) {
                            if(oldCmr.getId().equals(cmr.getId())) {
                                exist = true;
                                mDBA.createOrUpdateCmr(cmr);
                                break;
                            }
                        }
                        if(!exist) {
                            mDBA.deleteCmr(oldCmr.getId());
                        }
                    }
                }
            } else {//delete all local cmrs
                // An empty server list removes every stored room, and 4520 still follows.
                mDBA.deleteCmr();
            }

            sendMessage(4520, 200, null);

        }

    }

    private void handleSyncContactResponse(Message msg) {
        if (msg.arg1 == 200) {
            ArrayList<UserProfile> contacts = msg.getData()
                    .getParcelableArrayList(
                            "business.response.list.data");

            // A null list skips the save but still sends 4063.
            if (contacts != null) {
                mDBA.saveContactList(contacts);
            }
            sendMessage(4063, msg.arg1, null);

        } else {
            sendMessage(4063, msg.arg1, msg.obj);
        }
        // The loaded mark for slot 1 is set on both success and failure.
        dataRecorder.setLoaded(1);
    }

}
