/*
 * Parses the two shapes of push payload with JsonUtils into the business module's models. In both
 * shapes a field holds a whole JSON document as a string, so each message is parsed twice: once
 * for the envelope, then again for the inner string.
 */
package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;

import com.valvirex.android.business.po.NotificationResult;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.rest.model.NonPersistentNotificationContent;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ScheduledMeetingReminderContent;
import com.valvirex.json.JsonUtils;

import org.junit.Test;

/**
 * Push messages parsed the way the business module parses them.
 */
public class PushNotificationJsonTest {

    @Test
    public void aScheduledMeetingReminderCarriesTheMeetingAsJsonInItsRequestContent() {
        // The requestContent value is itself a JSON object escaped into a string, so the outer
        // parse leaves it as plain text.
        String push = "{\"subType\":26,\"content\":{\"requestContent\":"
                + "\"{\\\"id\\\":\\\"m1\\\",\\\"title\\\":\\\"Weekly\\\",\\\"startTime\\\":1000,\\\"endTime\\\":2000}\"}}";

        NonPersistentNotificationContent npnc = JsonUtils.fromJson(push, NonPersistentNotificationContent.class);
        // Parsing only the subType is enough to tell that the message is a scheduled meeting
        // reminder, before its content is read.
        assertEquals(NonPersistentNotificationContent.SCHEDULED_MEETING_REMINDER, npnc.getSubType());
        // The same push text is parsed again as the reminder model to reach the nested request
        // content.
        String meetingJson = JsonUtils.fromJson(push, ScheduledMeetingReminderContent.class)
                .getContent().getRequestContent();
        // The inner string gets its own parse into the meeting record, with its id, title and
        // times.
        ScheduledMeeting meeting = JsonUtils.fromJson(meetingJson, ScheduledMeeting.class);
        assertEquals("m1", meeting.getId());
        assertEquals("Weekly", meeting.getTitle());
        assertEquals(2000, meeting.getEndTime());
    }

    @Test
    public void aFriendRequestEventNamesTheRequesteeAndTheDeviceItCameThrough() {
        // An events array where each event's content is again a JSON object escaped into a string,
        // holding the requestee and the devices the request came through.
        String push = "{\"events\":[{\"type\":\"FRIEND_REQ\",\"timestamp\":42,\"content\":"
                + "\"{\\\"msgId\\\":\\\"7\\\",\\\"requestee\\\":{\\\"id\\\":5,\\\"name\\\":\\\"Ann\\\"},"
                + "\\\"sourcenemos\\\":[{\\\"id\\\":9,\\\"name\\\":\\\"Living room\\\",\\\"number\\\":\\\"600\\\"}]}\"}]}";

        NotificationRest event = JsonUtils.fromJson(push, NotificationResult.class).getEvents().get(0);
        assertEquals("FRIEND_REQ", event.getType());
        assertEquals(42, event.getTimestamp());
        // The event's content string is parsed a second time to reach the message id, requestee
        // and source devices.
        NotificationContent content = JsonUtils.fromJson(event.getContent(), NotificationContent.class);
        assertEquals("7", content.getMsgId());
        assertEquals(5, content.getRequestee().getId());
        assertEquals("Living room", content.getSourcenemos().get(0).getName());
        // The device number stays a string ("600"), not a number.
        assertEquals("600", content.getSourcenemos().get(0).getNumber());
    }
}
