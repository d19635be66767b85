// Stand-in for the Firebase Dynamic Links SDK, which no registry here serves: the link that
// FirebaseDynamicLinks.getDynamicLink read from an Intent.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
