package android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The phone's screen size, make, system version and ids, collected once at start and read for
 * the user agent and reports.
 */
public class DeviceInfo {

    private static volatile DeviceData info = new DeviceData();

    private DeviceInfo() {
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void collect(Context context) {
        DeviceData data = new DeviceData();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        data.width2 = metrics.widthPixels;
        data.height2 = metrics.heightPixels;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // These ids need the phone-state permission, and newer systems refuse them to apps.
            try {
                data.deviceId = orEmpty(telephony.getDeviceId());
                data.simSerial = orEmpty(telephony.getSimSerialNumber());
            } catch (SecurityException e) {
                // left empty
            }
        }
        info = data;
    }

    public static DeviceData getInfo() {
        return info;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static class DeviceData {
        private int width2;
        private int height2;
        private final String manufacturer = Build.MANUFACTURER;
        private final String model = Build.MODEL;
        private final String release = Build.VERSION.RELEASE;
        private final int sdkInt = Build.VERSION.SDK_INT;
        private String deviceId = "";
        private String simSerial = "";

        public int getWidth2() {
            return width2;
        }

        public int getHeight2() {
            return height2;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getModel() {
            return model;
        }

        public String getRelease() {
            return release;
        }

        public int getSdkInt() {
            return sdkInt;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getSimSerial() {
            return simSerial;
        }
    }
}
