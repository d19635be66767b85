/*
 * Builds one analytics event for each stage of a paid call and sends it to three sinks. Each
 * public method starts from a shared bundle that holds the caller's and the callee's details. It
 * adds that stage's fields and hands the bundle to logEvent under a fixed event name. The caller's
 * details come from the logged-in account and the callee's from the dialled number, with country
 * names looked up in English. The singleton keeps no state of its own, so the methods can be
 * called in any order.
 */
package com.mitevan.utilities;

import android.os.Bundle;

import com.mitevan.controller.events.MoEngageGateway;
import com.mitevan.data.room.model.UserProfile;
import com.mitevan.view.BlaBlaApplication;
import com.mitevan.view.BlaBlaHome;

/**
 * Analytics of paid (SIP) calls: the call being placed, its end and the user's rating, each sent
 * to Facebook, MoEngage and Firebase like the app's other events. Logging never throws to the
 * caller.
 */
public class PaidCallEventLogger {

    /**
     * Holder class: the JVM initialises it, and so creates the single instance, only on the first
     * getInstance call.
     */
    private static class Loader {
        static final PaidCallEventLogger INSTANCE = new PaidCallEventLogger();
    }

    public static PaidCallEventLogger getInstance() {
        return Loader.INSTANCE;
    }

    private PaidCallEventLogger() {
    }

    /** A paid call is being placed to phoneNumber; remainingCalls is the bundle calls left. */
    public void logPaidCallEvent(String remainingCalls, String phoneNumber) {
        // Any exception while building or sending is only logged, such as a number that fails to
        // parse, and the event is then dropped.
        try {
            Bundle logEvents = callEventBundle(phoneNumber);
            putRemainingMinutes(logEvents, remainingCalls);
            logEvent("PaidCall", logEvents);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /** A paid call ended with the CallController status code after duration milliseconds. */
    public void logEndPaidCallEvent(String remainingCalls, String phoneNumber, int status, long duration) {
        try {
            Bundle logEvents = callEventBundle(phoneNumber);
            putRemainingMinutes(logEvents, remainingCalls);
            logEvents.putString("CallStatus", callStatusName(status));
            // Whole seconds, truncated: 65,999 ms becomes 65.
            logEvents.putLong("NumericDurationSeconds", duration / 1000);
            logEvent("EndPaidCall", logEvents);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /** The user rated the paid call to phoneNumber with rating stars. */
    public void logPaidCallRateEvent(String phoneNumber, int rating) {
        try {
            Bundle logEvents = callEventBundle(phoneNumber);
            logEvents.putLong("NumericRating", rating);
            logEvent("PaidCallRate", logEvents);
        } catch (Exception e) {
            Log.exception(e);
        }
    }

    /**
     * Common fields of every paid-call event. Account fields are skipped when nobody is logged in,
     * and callee fields are skipped when phoneNumber is null.
     */
    private Bundle callEventBundle(String phoneNumber) {
        Bundle logEvents = new Bundle();
        logEvents.putString("Language", AndroidUtilities.getCurrentLang());
        if (UserProfile.loggedInAccount != null) {
            String userNumber = UserProfile.loggedInAccount.userNumber.replace("sf", "");
            int userLoginCodeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(userNumber);
            logEvents.putString("MobileNumber", userNumber);
            // A lookup result of -1 means no country matched, so the number itself is logged in
            // place of a name. English resources keep the name the same whatever the UI language.
            logEvents.putString("LoginCountry", userLoginCodeCountry == -1 ? userNumber : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(userLoginCodeCountry));
            logEvents.putString("Currency", UserProfile.loggedInAccount.currency);
            // An empty balance is left out. A non-numeric one throws, and the caller's catch drops
            // the whole event.
            if (!UserProfile.loggedInAccount.balance.isEmpty()) {
                logEvents.putDouble("NumericCurrentBalance", Double.parseDouble(UserProfile.loggedInAccount.balance));
            }
        }
        if (phoneNumber != null) {
            int codeCountry = CountryCode.getInstance().getCountryNameByPhoneNumber(phoneNumber);
            logEvents.putString("ReceivingNumber", phoneNumber);
            logEvents.putString("ReceivingCountry", codeCountry == -1 ? phoneNumber : AndroidUtilities.getEnglishResources(BlaBlaApplication.getInstance()).getString(codeCountry));
            // The ISO code is lower-cased, so "GB" is sent as "gb".
            logEvents.putString("ReceivingCountryISO", CountryCode.getInstance().getCountryISOByPhoneNumber(phoneNumber).toLowerCase());
        }
        return logEvents;
    }

    private void putRemainingMinutes(Bundle logEvents, String remainingCalls) {
        // BundlesController gives "" when nobody is logged in.
        if (remainingCalls != null && !remainingCalls.isEmpty()) {
            // A value that is not a whole number throws NumberFormatException, which drops the
            // event in the caller's catch.
            logEvents.putLong("NumericRemainingMinutes", Long.parseLong(remainingCalls));
        }
    }

    /** The names of CallController's end states (Call.status). */
    private String callStatusName(int status) {
        switch (status) {
            case 0:
                return "Cancelled";
            case 7:
                return "Ended";
            case 9:
                return "Busy";
            case 10:
                return "Declined";
            case 13:
                return "NoAnswer";
            case 14:
                return "NotAvailable";
            default:
                // Codes without a name are sent as their digits, so 5 becomes "5".
                return String.valueOf(status);
        }
    }

    private void logEvent(String name, Bundle logEvents) {
        // The same name and bundle go to all three sinks in this order. An exception in one skips
        // the ones after it.
        BlaBlaHome.logFacebookEvent(name, logEvents);
        MoEngageGateway.getInstance().logEvent(name, logEvents);
        BlaBlaHome.logFireBaseEvent(name, logEvents);
    }
}
