package io.jalvato.util.log;

import android.util.Log;

/**
 * Stand-in for the deep-link SDK's logger (the SDK is not served): writes warnings to
 * android.util.Log under the tag "JalvaTo".
 */
public final class Logger {
    private static final String TAG = "JalvaTo";

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
