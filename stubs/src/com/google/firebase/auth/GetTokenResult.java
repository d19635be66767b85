// Stand-in for the Firebase Authentication SDK, which no registry here serves: the ID token of a
// signed-in user (the stand-in FirebaseAuth never produces one).
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
