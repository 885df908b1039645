// Stand-in for the attributes of the glasses' accelerator and gyroscope as the device's service reports them (not
// rebuilt); the app reads none of them.
package com.selvovel.glass3.sdk.hid;

public class AcceleratorGyroAttribute {
}
