// Stand-in for the Firebase Dynamic Links SDK, which no registry here serves. There is no link
// service: the link an Intent carries is its data Uri (none: the result is null), or the deep link
// in its "link" parameter when it is a built link, the long form made from the domain prefix and
// the link itself.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        // A short link has no "link" parameter and comes back unresolved; the real SDK resolves it
        // through its service.
        if (link != null && link.isHierarchical() && link.getQueryParameter("link") != null) {
            link = Uri.parse(link.getQueryParameter("link"));
        }
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
