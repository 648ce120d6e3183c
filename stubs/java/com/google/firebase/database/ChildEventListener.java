/*
 * Stand-in for the Firebase Realtime Database child listener (see FirebaseDatabase in this folder).
 * The app's screens implement it and remove it; this stand-in takes no child listeners, so none of
 * its events is raised.
 */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
