package com.mitevan.utilities.BadgeControls;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon. Launchers that show counts (Samsung, LG, Sony,
 * HTC, Nova and others) take it from the common BADGE_COUNT_UPDATE broadcast naming the app's
 * launcher activity.
 */
public class Badges {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

    private Badges() {
    }

    /**
     * Shows count on the launcher icon; 0 removes it.
     *
     * @throws IllegalStateException when the app has no launcher activity
     */
    public static void setBadge(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent != null ? launchIntent.getComponent() : null;
        if (launcher == null) {
            throw new IllegalStateException("No launcher activity in " + context.getPackageName());
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, Math.max(count, 0));
        intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, launcher.getPackageName());
        intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void removeBadge(Context context) {
        setBadge(context, 0);
    }
}
