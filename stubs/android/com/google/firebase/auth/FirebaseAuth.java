// Stand-in for Firebase Auth's FirebaseAuth (a sign-in service, not rebuilt here): signing in with a
// credential completes at once, so the app goes on with its own backend's sign-up.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult());
    }
}
