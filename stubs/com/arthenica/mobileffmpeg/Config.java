// Stand-in for mobile-ffmpeg's Config: return codes, the log level handed to the
// ffmpeg binary and the callback that receives ffmpeg's output lines.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";

    public static final int RETURN_CODE_SUCCESS = 0;

    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile Level logLevel;

    private static volatile LogCallback logCallback;

    public static void setLogLevel(Level level) {
        // Only stored here; the library also sets ffmpeg's native level.
        logLevel = level;
    }

    static Level getLogLevel() {
        return logLevel;
    }

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(String line) {
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(line));
        }
    }
}
