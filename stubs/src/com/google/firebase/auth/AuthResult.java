// Stand-in for the Firebase Authentication SDK, which no registry here serves: the result of a
// sign-in (the stand-in FirebaseAuth never produces one).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
