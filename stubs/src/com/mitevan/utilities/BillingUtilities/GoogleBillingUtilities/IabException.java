/*
 * Stand-in for the app's in-app billing helper's exception (see IabHelper, missing from the first
 * commit; no registry serves it): a failed billing step, with its message.
 */
package com.mitevan.utilities.BillingUtilities.GoogleBillingUtilities;

public class IabException extends Exception {

    public IabException(String message) {
        super(message);
    }
}
