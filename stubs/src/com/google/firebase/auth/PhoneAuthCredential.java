// Stand-in for the Firebase Authentication SDK, which no registry here serves: a phone credential
// as made by PhoneAuthProvider.getCredential. There is no sign-in service to check it against.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
