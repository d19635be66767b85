// Stand-in for the Firebase App Check SDK, which no registry here serves: holds the installed
// provider factory and does nothing else (there is no App Check service to attest against).
package com.google.firebase.appcheck;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckProviderFactory factory;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        // The factory is only stored here; the real SDK builds its token provider from it.
        this.factory = factory;
    }
}
