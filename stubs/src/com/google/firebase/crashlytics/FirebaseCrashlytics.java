// Stand-in for the Firebase Crashlytics SDK, which no registry here serves: there is no crash
// reporting service here, so a recorded exception is only printed to the log.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        // The real SDK keeps the exception as a non-fatal report for upload.
        android.util.Log.w("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
