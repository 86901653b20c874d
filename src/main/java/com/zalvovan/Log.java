package com.zalvovan;

/**
 * The SDK's log: wraps android.util.Log and prints only while {@link Configuration#getUseLog()} is true.
 */
public class Log {
    /**
     * This tag sets the game-facing API calls apart from the SDK's internal logs.
     */
    private static final String API_TAG = "ZalvovanAPI";

    /**
     * The class has only static methods, so it is never instantiated.
     */
    private Log() {
    }

    public static void d(String tag, String msg) {
        // The flag is read on every call, so switching logging on or off takes effect at once.
        if (Configuration.getUseLog()) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Configuration.getUseLog()) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Configuration.getUseLog()) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Configuration.getUseLog()) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Configuration.getUseLog()) {
            android.util.Log.w(tag, msg);
        }
    }

    /** Logs that the game called an API, with its parameters. */
    public static void APICalled(String api, String params) {
        i(API_TAG, "[Called] " + api + " " + params);
    }

    /** Logs what an API handed back to the game. */
    public static void APICallback(String api, String result) {
        i(API_TAG, "[Callback] " + api + " " + result);
    }
}
