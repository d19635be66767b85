// Stand-in for the Firebase Authentication SDK, which no registry here serves: the signed-in user
// type. The stand-in FirebaseAuth never signs anyone in, so there is no instance.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}
