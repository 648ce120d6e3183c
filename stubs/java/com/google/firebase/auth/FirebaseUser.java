/*
 * Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    final String password;
    private boolean emailVerified;

    FirebaseUser(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail can be sent here: the account counts as verified, as if its link was followed. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return Tasks.forResult(null);
    }
}
