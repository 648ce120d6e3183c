/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
 * here. Accounts live in memory for the life of the process, each with a random UUID as its uid. A
 * wrong password, an unknown email or an email already in use fails the Task with a short message;
 * it checks no email format or password length, as the screens check their input. It cannot send
 * mail: sendEmailVerification marks the account verified, standing for the user following the
 * link, and a password reset only checks that the account exists. Auth-state listeners hear
 * sign-in and sign-out on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("An account with this email exists already."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), password);
        accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return Tasks.forException(new Exception("No account has this email."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new Exception("Wrong password."));
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return Tasks.forException(new Exception("No account has this email."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private void notifyListeners() {
        for (final AuthStateListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            });
        }
    }
}
