/*
 * Stand-in for the app's in-app billing helper (its copy of the helper of Google's in-app billing v3
 * sample, missing from the first commit; no registry serves it): the old billing service that it binds
 * to can't be had, so setup always fails with "billing unavailable" and nothing is bought through it.
 * The app's purchases go through Google Play Billing (BlaBlaHome).
 */
package com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Would bind to the billing service and then tell the activity; refuses. */
    public void startSetup(Activity setupCallback) throws IabException {
        throw new IabException("Billing unavailable");
    }
}
