// Stand-in for the MoEngage SDK, which no registry here serves: a Kotlin object in the SDK, used
// from Java as MoEAnalyticsHelper.INSTANCE. Events and user attributes go nowhere.
package com.moengage.core.analytics;

import android.content.Context;

import com.moengage.core.Properties;
import com.moengage.core.model.AppStatus;

public final class MoEAnalyticsHelper {
    /**
     * The real object records each event and user attribute and syncs them with the MoEngage
     * service.
     */
    public static final MoEAnalyticsHelper INSTANCE = new MoEAnalyticsHelper();

    private MoEAnalyticsHelper() {
    }

    public void trackEvent(Context context, String eventName, Properties properties) {
    }

    public void setAppStatus(Context context, AppStatus status) {
    }

    public void setUniqueId(Context context, String uniqueId) {
    }

    public void setFirstName(Context context, String firstName) {
    }

    public void setMobileNumber(Context context, String mobileNumber) {
    }

    public void setEmailId(Context context, String emailId) {
    }

    public void setUserAttribute(Context context, String name, Boolean value) {
    }
}
