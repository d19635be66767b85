// Stand-in for the Firebase Performance Monitoring SDK, which no registry here serves: nothing is
// measured, so instrument hands back the connection it was given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
