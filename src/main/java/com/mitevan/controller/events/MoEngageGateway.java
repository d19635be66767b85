/*
 * Forwards analytics to the MoEngage SDK. A single, lazily created instance holds the application
 * context and the Firebase helper. Events are converted from a Bundle to Properties. Push tokens
 * go to the Firebase helper. Install or update status and user profile fields become MoEngage user
 * attributes.
 */
package com.mitevan.controller.events;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaApplication;
import com.moengage.core.Properties;
import com.moengage.core.analytics.MoEAnalyticsHelper;
import com.moengage.core.model.AppStatus;
import com.moengage.firebase.MoEFireBaseHelper;

public class MoEngageGateway {

    /**
     * Holder class: INSTANCE is built on the first getInstance call, so BlaBlaApplication must
     * already be initialized by then.
     */
    private static class Loader {
        static final MoEngageGateway INSTANCE = new MoEngageGateway();
    }

    private final Context context;
    private final MoEFireBaseHelper moEFireBaseHelper;

    public MoEngageGateway() {
        context = BlaBlaApplication.getInstance().getApplicationContext();
        moEFireBaseHelper = MoEFireBaseHelper.getInstance();
    }

    public static synchronized MoEngageGateway getInstance() {
        return Loader.INSTANCE;
    }

    public void logEvent(@NonNull String property, @NonNull Bundle bundle) {
        Properties properties = ConvertBundleToMap.INSTANCE.convert(bundle);
        MoEAnalyticsHelper.INSTANCE.trackEvent(context, property, properties);
    }

    public void setPushToken(@NonNull String pushToken) {
        moEFireBaseHelper.passPushToken(context, pushToken);
    }

    public void setAppStatus(Boolean isInstall) {
        // Unboxes the Boolean, so a null argument throws NullPointerException.
        if (isInstall) {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(context, AppStatus.INSTALL);
        } else {
            MoEAnalyticsHelper.INSTANCE.setAppStatus(context, AppStatus.UPDATE);
        }
    }

    public void addUserTracker(UserProfile user) {
        // Removes every "sf" in the number, so "sf12345" becomes "12345". The same value is used
        // as both unique id and mobile number.
        MoEAnalyticsHelper.INSTANCE.setUniqueId(context, user.userNumber.replace("sf", ""));
        MoEAnalyticsHelper.INSTANCE.setFirstName(context, user.userName);
        MoEAnalyticsHelper.INSTANCE.setMobileNumber(context, user.userNumber.replace("sf", ""));
        MoEAnalyticsHelper.INSTANCE.setEmailId(context, user.email);
        MoEAnalyticsHelper.INSTANCE.setUserAttribute(context, "BlaBlaMarketingConsent", getPromotionStatus(user.blablaNotification));
        MoEAnalyticsHelper.INSTANCE.setUserAttribute(context, "OtherMarketingConsent", getPromotionStatus(user.otherProductsNotification));
        MoEAnalyticsHelper.INSTANCE.setUserAttribute(context, "CommunicateViaEmail", getPromotionStatus(user.emailNotification));
        MoEAnalyticsHelper.INSTANCE.setUserAttribute(context, "CommunicateViaSMS", getPromotionStatus(user.textNotification));
        MoEAnalyticsHelper.INSTANCE.setUserAttribute(context, "CommunicateViaPush", getPromotionStatus(user.pushNotification));
    }

    private Boolean getPromotionStatus(String promotionType) {
        // Only the exact string "true" gives true, so "True" or "1" give false; a null field
        // throws NullPointerException.
        return promotionType.equals("true");
    }
}
