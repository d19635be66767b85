// Stand-in for the Firebase Authentication SDK, which no registry here serves. There is no sign-in
// service here: nobody is signed in, and signing in with a credential fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        // Always null here; the real SDK returns the user whose sign-in it kept.
        return null;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException("Firebase sign-in is not available here"));
    }
}
