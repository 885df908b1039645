package com.valvirex.android.activity.call.view.content;

/**
 * The metadata part of a content upload: its type ("frames" for image frames), the frame
 * metadata as JSON text, and additional text.
 */
public class Metadata {

    private String type;

    private String content;

    private String additional;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdditional() {
        return additional;
    }

    public void setAdditional(String additional) {
        this.additional = additional;
    }

    @Override
    public String toString() {
        return "Metadata [type=" + type + ", content=" + content + ", additional=" + additional + "]";
    }
}
