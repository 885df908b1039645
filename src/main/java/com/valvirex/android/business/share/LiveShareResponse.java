package com.valvirex.android.business.share;

/**
 * What a web page offers to share: title, description, link and thumbnail.
 */
public class LiveShareResponse {
    private String shareTitle;
    private String shareDescription;
    private String shareUrl;
    private String shareThumbnail;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareThumbnail() {
        return shareThumbnail;
    }
}
