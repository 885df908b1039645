package android.log;

/**
 * Where L hands each log line besides logcat; SdkLogImpl sends them to the call SDK's log.
 */
public interface ISdkLog {
    void log(LogLevel level, String content);
}
