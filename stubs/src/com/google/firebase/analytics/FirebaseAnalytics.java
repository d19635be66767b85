// Stand-in for the Firebase Analytics SDK, which no registry here serves: events go nowhere.
// getInstance is called by BlaBlaService; logEvent is for BlaBlaHome.logFireBaseEvent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The event is dropped here; the real SDK queues it for upload.
     */
    public void logEvent(String name, Bundle params) {
    }
}
