/*
 * Opens a URL in a Custom Tab.
 */
package com.mitevan.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/** Opens a web address in a Custom Tab. */
public class ChromeManager {
    public static void openLink(Context context, String url) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        // Starting an activity from a non-Activity context, such as the application context,
        // requires the new-task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.launchUrl(context, Uri.parse(url));
    }
}
