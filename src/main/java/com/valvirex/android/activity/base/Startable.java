/*
 * Declares a single no-argument start method for implementers.
 */
package com.valvirex.android.activity.base;

public interface Startable {

    public void start();
}
