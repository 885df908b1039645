// Stand-in for the glasses' screen information as the device's service reports it (not
// rebuilt); the app reads none of it.
package com.selvovel.glass3.sdk.lcd;

public class LCDInfo {
}
