package android.log;

/**
 * Log levels, with the number that the call SDK's log takes for each.
 */
public enum LogLevel {
    LogLevel_Debug(1),
    LogLevel_Info(2),
    LogLevel_Warning(3),
    LogLevel_Error(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
