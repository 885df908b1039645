/*
 * Receives one sensor reading: its type and three integer axis values.
 */
package com.selvovel.glass3.framework.hid;

public interface  SensorListener {
    void onSensorChanged(int type, int x, int y, int z);
}
