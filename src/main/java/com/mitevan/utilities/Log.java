/*
 * Wraps android.util.Log with one fixed tag, so callers pass only the message or the throwable.
 */
package com.mitevan.utilities;

/**
 * The app's logger. Everything goes to android.util.Log: normal messages at debug level,
 * exceptions at error level with their stack trace.
 */
public class Log {

    private static final String TAG = "com.miteVan";

    private Log() {
    }

    /**
     * Logs the throwable and its stack trace under the app tag. A null throwable is logged as
     * the text "null exception".
     */
    public static void exception(Throwable throwable) {
        if (throwable == null) {
            android.util.Log.e(TAG, "null exception");
            return;
        }
        // getMessage() may be null, and String.valueOf turns it into the text "null"; the stack
        // trace still comes from the throwable itself.
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Logs a message under the app tag; null is logged as "null".
     */
    public static void normal(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs a message under the given tag, or under the app tag when the tag is null.
     */
    public static void normal(String tag, String message) {
        // Debug level, as in normal(String); a null tag falls back to TAG.
        android.util.Log.d(tag != null ? tag : TAG, String.valueOf(message));
    }
}
