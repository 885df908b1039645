package com.valvirex.shared.call;

/**
 * A change of shared content in a call: its state and where its images are fetched or put.
 */
public class ContentStateInfo {
    private ContentState state;
    private String resourceId;
    private String key;
    private String url;
    private int callIndex;
    private int clientId;

    public ContentStateInfo(ContentState state, String resourceId, String key, String url,
                            int callIndex, int clientId) {
        this.state = state;
        this.resourceId = resourceId;
        this.key = key;
        this.url = url;
        this.callIndex = callIndex;
        this.clientId = clientId;
    }

    public ContentState getState() {
        return state;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
