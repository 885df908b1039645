/*
 * Sensor contract: listeners registered per sensor-type bitmask, attribute reads for the compass
 * and the accelerometer-gyroscope pair, and setters for enable flags, rate and mode that report
 * success as a boolean.
 */
package com.selvovel.glass3.framework.hid;

import com.selvovel.glass3.sdk.hid.AcceleratorGyroAttribute;
import com.selvovel.glass3.sdk.hid.CompassAttribute;

public interface SensorApi {

    /**
     * start listener for sensor data
     */
    boolean addSensorListener(int sensorType, SensorListener listener);

    /**
     * remove a sensor listener
     */
    boolean removeSensorListener(SensorListener listener);

    CompassAttribute getCompassAttribute();

    boolean setCompassEnabled(boolean enabled);

    AcceleratorGyroAttribute getAcceleratorGyroAttribute();

    boolean setAcceleratorEnabled(boolean enabled);

    boolean setSensorRate(int rate);

    boolean setGyroscopeEnabled(boolean enabled);

    boolean setSensorMode(int mode);

}
