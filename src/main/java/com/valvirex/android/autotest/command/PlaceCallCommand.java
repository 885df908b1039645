/*
 * Holds the arguments of a placecall command, parsed from the space-split tokens that
 * dispatchCommand passes in.
 */
package com.valvirex.android.autotest.command;

public class PlaceCallCommand extends Command {
    private String deviceId;
    private String reserved1;
    private String reserved2;

    /**
     * Skips args[0], the command word. The -1 limit keeps a trailing empty value, so 'deviceid='
     * sets an empty deviceId, which PlaceCallHandler reports as failure; with no deviceid token
     * the field stays null.
     */
    public PlaceCallCommand(String[] args) {
        for (int i = 1; i < args.length; i++) {
            String[] parts = args[i].split("=", -1);
            if (parts[0].equals("deviceid")) {
                setDeviceId(parts[1]);
            }
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

}
