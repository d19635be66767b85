/*
 * Per-tag wrapper over Android logging that writes messages or exception stack traces only while
 * the shared static switch is on, using debug priority unless another is given.
 */
package io.seon.androidsdk.logger;

import android.util.Log;

public class Logger {
    /**
     * Static and off by default, so one assignment enables or silences output from every instance.
     */
    public static Boolean LOGGING_ENABLED = Boolean.FALSE;

    private final String TAG;
    private final int priority = Log.DEBUG;

    private Logger(String tag) {
        TAG = tag;
    }

    public static <T> Logger withClass(Class<T> clazz) {
        return new Logger(clazz.getName());
    }

    public static Logger withTag(String tag) {
        return new Logger(tag);
    }

    public Logger log(String message) {
        return log(message, priority);
    }

    public Logger log(String message, int priority) {
        if (LOGGING_ENABLED) {
            Log.println(priority, TAG, message);
        }
        // Returns this so log calls can be chained.
        return this;
    }

    public void withCause(Exception e) {
        withCause(e, priority);
    }

    public void withCause(Exception e, int priority) {
        if (LOGGING_ENABLED) {
            Log.println(priority, TAG, Log.getStackTraceString(e));
        }
    }
}
