/*
 * Stand-in for Firebase Authentication's result of a sign-in (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
