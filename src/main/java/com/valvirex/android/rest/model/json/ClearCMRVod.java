/*
 * Holds a long user profile id and a meeting room id string, each read and written through a plain
 * getter and setter with no checks.
 */
package com.valvirex.android.rest.model.json;

public class ClearCMRVod {
    private long userProfileId;

    private String meetingRoomid;

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public String getMeetingRoomid() {
        return meetingRoomid;
    }

    public void setMeetingRoomid(String meetingRoomid) {
        this.meetingRoomid = meetingRoomid;
    }
}
