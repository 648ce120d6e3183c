/*
 * Stand-in for a Firebase Realtime Database error (see FirebaseDatabase in this folder). The
 * in-memory tree never fails, so none is ever made; callers only pass it on and print it.
 */
package com.google.firebase.database;

public class DatabaseError {
}
