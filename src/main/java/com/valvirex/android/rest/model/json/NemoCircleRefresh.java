/*
 * Pairs a nemoid with a circle id. Both are long values that start at zero, set and read through
 * plain accessors with no validation.
 */
package com.valvirex.android.rest.model.json;

/**
 * 刷新分圈数据
 */
public class NemoCircleRefresh {

    private long nemoid;


    /**
     * 圈子id
     */
    private long circleid;


    public long getNemoid() {
        return nemoid;
    }

    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public long getCircleid() {
        return circleid;
    }

    public void setCircleid(long circleid) {
        this.circleid = circleid;
    }
}
