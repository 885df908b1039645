/*
 * Holds a type string and a content string together with a handler activity name; the two-argument
 * constructor keeps the default handler name, and the three-argument one replaces it.
 */
package com.valvirex.android.rest.model;

public class ToNotificationBar {
    /**
     * The default used by the two-argument constructor; setHandlerActivity can change it later.
     */
    private String handlerActivity = "intent.nemo.main.activity";

    private String type;

    private String content;

    public ToNotificationBar(String type,String content){
        this.type = type;
        this.content = content;
    }

    public ToNotificationBar(String type,String content,String handlerActivity){
        this.type = type;
        this.content = content;
        this.handlerActivity = handlerActivity;
    }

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

    public String getHandlerActivity() {
        return handlerActivity;
    }

    public void setHandlerActivity(String handlerActivity) {
        this.handlerActivity = handlerActivity;
    }
}
