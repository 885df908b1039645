/*
 * Exercises DatabaseAccessor against a database opened for each test. setUp opens it for user 5
 * and saves a login response with that user as Me and device 50 as the phone; tearDown releases
 * it. The tests check the login state before and after logout, and how friend states follow the
 * saved and requested lists. They also cover storing and removing devices and circles, the
 * enterprise address book's order and paging, and the order in which notifications and call
 * records come back.
 */
package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.GroupMember;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DatabaseAccessorTest {

    /**
     * The one accessor every test uses; it reaches the database that DBManager opens in setUp.
     */
    private final DatabaseAccessor dba = new DatabaseAccessor();

    @Before
    public void setUp() {
        DBManager.init(RuntimeEnvironment.getApplication());
        // 5 is the logged-in user's id, the same as the profile saved just below.
        dba.initDbHelper(5L);
        LoginResponse login = new LoginResponse();
        login.setId(LoginResponse.STATIC_ID);
        login.setUserProfile(contact(5L, "Me"));
        login.setUserDevice(device(50L, 5L));
        dba.saveLoginResponse(login);
    }

    @After
    public void tearDown() {
        DBManager.release();
    }

    @Test
    public void loginIsNeededAfterLogoutOnly() {
        assertFalse(dba.checkNeedLogin());
        assertEquals("Me", dba.getLoginUser().getDisplayName());
        assertEquals(50L, dba.getLoginDevice().getId());

        // After logout the stored user is gone and login is needed again.
        dba.saveUserLogout();
        assertTrue(dba.checkNeedLogin());
        assertNull(dba.getLoginUser());
    }

    @Test
    public void friendsFollowTheServerListAndRemovedFriendIsGone() {
        // Users 3 and 1 come from the server list; then 9 arrives only as a request, and 1 is
        // requested while already a friend.
        dba.saveContactList(Arrays.asList(contact(3L, "C"), contact(1L, "A")));
        dba.saveRequestedFriend(contact(9L, "R"));
        dba.saveRequestedFriend(contact(1L, "A"));
        // A listed friend reads state 4 and a request-only contact state 1, while requesting an
        // existing friend keeps it at 4.
        assertEquals(4, dba.getContactById(3L).getState());
        assertEquals(1, dba.getContactById(9L).getState());
        assertEquals(4, dba.getContactById(1L).getState());

        // A list without user 3 drops it to state 0 but keeps the row, so getContactById still
        // finds it.
        dba.saveContactList(Collections.singletonList(contact(1L, "A")));
        assertEquals(0, dba.getContactById(3L).getState());

        // Deleting the related data removes the contact row itself too.
        dba.deleteContactRelatedData(1L);
        assertNull(dba.getContactById(1L));
    }

    @Test
    public void devicesAndCirclesComeBackAndRemovedDeviceIsGone() {
        // Device 100 is owned by user 5, the logged-in user, so isMyDevice holds for it but not
        // for 200, which is owned by 6.
        UserDevice mine = device(100L, 5L);
        mine.setConfig(new Config());
        dba.saveSyncDeviceListResponse(Arrays.asList(mine, device(200L, 6L)));
        assertNotNull(dba.getDeviceConfig(100L));
        assertTrue(dba.isMyDevice(100L));
        assertFalse(dba.isMyDevice(200L));

        NemoCircle circle = new NemoCircle();
        circle.setId(1000L);
        // The circle points at the device and the manager as read back from the database, not at
        // the objects built above.
        circle.setNemo(dba.getDeviceById(100L));
        circle.setManager(dba.getLoginUser());
        dba.createOrUpdateNemoCircle(circle);
        // Members 8 and 3 are added in that order, both with privacy off; the update then turns
        // privacy on for user 8 only, found through device 100.
        for (long userId : new long[]{8L, 3L}) {
            dba.createOrUpdateContact(contact(userId, "U" + userId));
            UserNemoCircle member = new UserNemoCircle();
            member.setUser(dba.getContactById(userId));
            member.setCircle(circle);
            member.setPrivacy(false);
            dba.createOrUpdateUserNemoCircle(member);
        }
        dba.updateUserNemoCirclePrivacyByDeviceId(100L, 8L, true);

        List<NemoCircle> circles = dba.queryNemoCircleByDeviceId(100L);
        assertEquals(1, circles.size());
        assertEquals("Me", circles.get(0).getManager().getDisplayName());
        List<UserNemoCircle> members = new ArrayList<UserNemoCircle>(circles.get(0).getUsers());
        assertEquals(2, members.size());
        // User 3 comes back first even though user 8 was added first.
        assertEquals(3L, members.get(0).getUser().getId());
        assertEquals("U8", members.get(1).getUser().getDisplayName());
        assertTrue(members.get(1).getPrivacy());

        // Removing the device also drops its config and every circle tied to it.
        dba.removeDevice(100L);
        assertNull(dba.getDeviceById(100L));
        assertNull(dba.getDeviceConfig(100L));
        assertTrue(dba.queryNemoCircleByDeviceId(100L).isEmpty());

        // a device the server no longer lists is dropped, the phone itself stays
        dba.saveSyncDeviceListResponse(Collections.<UserDevice>emptyList());
        // Device 50 is the login device saved in setUp, and it survives the empty sync.
        assertNull(dba.getDeviceById(200L));
        assertNotNull(dba.getDeviceById(50L));
    }

    @Test
    public void enterpriseAddressBookPagesInSavedOrder() {
        Gson gson = new Gson();
        // Department 1 is the root at level 0; 2 and 3 are its children at level 1, with orderId 1
        // and 0.
        AllDepartments all = gson.fromJson("{departments:[{id:1,pid:0,level:0,orderId:0,name:'Corp'},"
                + "{id:2,pid:1,level:1,orderId:1,name:'Dev'},{id:3,pid:1,level:1,orderId:0,name:'Ops'}],"
                + "groups:[{id:'g1',name:'Board',callable:true,visible:true}]}", AllDepartments.class);
        List<DepartmentsMumber> members = gson.fromJson("[{id:'21',name:'Zoe',departmentId:2},"
                + "{id:'22',name:'Amy',departmentId:2},{id:'23',name:'Bo',clientType:1,number:'9001',departmentId:2}]",
                new TypeToken<List<DepartmentsMumber>>() {}.getType());
        List<GroupMember> groupMembers = gson.fromJson("[{groupId:'g1',id:'22',name:'Amy'}]",
                new TypeToken<List<GroupMember>>() {}.getType());
        dba.saveOrUpdateDepartmentData(all.getDepartments(), 3);
        dba.saveOrUpdateGroupDepartData(all.getGroups(), 3);
        // Department members and group members go in through separate calls, each passing null for
        // the other list.
        dba.saveOrUpdataContactMember(null, members, 3);
        dba.saveOrUpdataContactMember(groupMembers, null, 3);

        assertEquals("Corp", dba.queryDepartmentData(0, 0, false).getDepartments().get(0).getName());
        // The children come back as Ops, then Dev, which follows their orderId of 0 and 1 and not
        // the order in which they were saved.
        List<AllDepartments.DepartmentsBean> subs = dba.queryDepartmentData(1, 1, false).getDepartments();
        assertEquals("Ops", subs.get(0).getName());
        assertEquals("Dev", subs.get(1).getName());
        assertEquals("Board", dba.queryDepartmentData(0, 0, true).getGroups().get(0).getName());

        // A page of 2 from offset 0 holds Zoe, then Amy, in the order they were saved; offset 2
        // holds Bo, the third member.
        List<DepartmentsMumber> page = dba.queryMembersByDepartmentId("2", 2, 0);
        assertEquals("Zoe", page.get(0).getName());
        assertEquals("22", page.get(1).getId());
        // The department name is filled in from department 2's row, though the member JSON gives
        // only departmentId.
        assertEquals("Dev", page.get(1).getDepartmentName());
        assertEquals("9001", dba.queryMembersByDepartmentId("2", 2, 2).get(0).getNumber());
        assertEquals("Dev", dba.queryMembersByGroupId("g1").get(0).getDepartmentName());
        // The lowercase keyword bo finds Bo.
        assertEquals("Bo", dba.searchMembersByKeyword("bo", 10, 0).get(0).getName());

        // Clearing the contact table empties the department pages as well.
        dba.cleanContactTable();
        assertTrue(dba.queryMembersByDepartmentId("2", 10, 0).isEmpty());
    }

    @Test
    public void messagesComeNewestFirstAndCallsEarliestFirst() {
        dba.createOrUpdateNotification(notification("n1", 100L));
        dba.createOrUpdateNotification(notification("n2", 300L));
        // n2 has the later timestamp, 300 against 100, so it comes first among the unread
        // messages.
        assertEquals("n2", dba.getUnitedMsgsByReadStatus(0).get(0).getNotification().getId());
        // Both unread notifications count toward the badge.
        assertEquals(2, dba.getDeskTopBadgeCount());
        dba.updateNotifsToHasRead();
        assertTrue(dba.getUnitedMsgsByReadStatus(0).isEmpty());

        // The calls start at 1 and 2, and the query below returns the earlier one first.
        dba.createOrUpdateCallRecord(call("a@NEMONO", "100", 1L));
        dba.createOrUpdateCallRecord(call("b@NEMONO", "200", 2L));
        // The room password is set through the dialled number and read back the same way.
        dba.updateCallRecordPwd("100", "pw");
        // The screens reverse the calls to show the latest on top.
        assertEquals("a@NEMONO", dba.queryCallRecord().get(0).getRemoteUrl());
        assertEquals("pw", dba.queryCallRecordByNumber("100").getRoompwd());
    }

    private static UserProfile contact(long id, String name) {
        UserProfile profile = new UserProfile();
        profile.setId(id);
        profile.setDisplayName(name);
        return profile;
    }

    private static UserDevice device(long id, long ownerId) {
        UserDevice device = new UserDevice();
        device.setId(id);
        device.setUserProfileID(ownerId);
        device.setDisplayName("D" + id);
        return device;
    }

    private static Notification notification(String id, long timestamp) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setType("FRIEND_REQ");
        notification.setTimestamp(timestamp);
        return notification;
    }

    private static CallRecord call(String remoteUrl, String number, long startTime) {
        CallRecord record = new CallRecord();
        record.setRemoteUrl(remoteUrl);
        record.setDailNumber(number);
        record.setStartTime(startTime);
        return record;
    }
}
