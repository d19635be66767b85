// Stand-in for the Firebase App Check SDK, which no registry here serves: the type that
// FirebaseAppCheck.installAppCheckProviderFactory takes. No attestation happens here.
package com.google.firebase.appcheck;

/**
 * This stub lacks the create method that the real interface declares.
 */
public interface AppCheckProviderFactory {
}
