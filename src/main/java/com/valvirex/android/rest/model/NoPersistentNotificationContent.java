package com.valvirex.android.rest.model;

/**
 * A non-persistent push whose content carries a request: requestContent is itself a JSON string,
 * requestId names the request (a log upload).
 */
public class NoPersistentNotificationContent extends NonPersistentNotificationContent {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String requestContent;
        private String requestId;

        public String getRequestContent() {
            return requestContent;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
