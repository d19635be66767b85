/*
 * Static guards that throw an unchecked exception carrying the message as text when a check fails.
 */
package com.brirevio.rxdiffutil.internal;

import android.os.Looper;

public final class Preconditions {

    private Preconditions() {}

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }



    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }



    public static void assertMainThread(Object errorMessage) {
        // Compares against the thread owning the main looper, so any other thread fails the check.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
