/*
 * A plain serializable holder for one report entry. It has five string fields, each with a getter
 * and a setter, and no checks. Every field stays null until it is set.
 */
package com.valvirex.shared.call;

import java.io.Serializable;

/**
 * The "content" object of a report event: what happened, where and when.
 */
public class ReportContent implements Serializable {

    /**
     * A fixed id keeps the serialized stream matching when the class is recompiled. Without it
     * Java computes an id from the class shape, so an added method would change it. Removing or
     * retyping a field still needs care.
     */
    private static final long serialVersionUID = 1L;

    private String module;
    private String content;
    private String details;
    private String time;
    private String device;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
