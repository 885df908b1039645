package com.valvirex.android.rest.model;

/**
 * A bullet comment for the call screen: action "push" shows the content, any other action clears
 * it. Parsed from a push.
 */
public class DanmakuCommand {
    private String action;
    private String content;
    private String location;
    private int scroll;

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getLocation() {
        return location;
    }

    public int getScroll() {
        return scroll;
    }
}
