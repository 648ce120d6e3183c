/*
 * Keeps the current user's data in one process-wide instance, loaded from and written back to the
 * users/<uid> node. loadData and observeData parse snapshots through UserData.fromMap into curData
 * and report through a load delegate. The save methods write either the whole record or one
 * timestamped or profile child and report through a save delegate. Apart from saveData, they take
 * the uid from curData, so a load must have filled curData first. All results arrive later in
 * Firebase callbacks, not when the method returns.
 */
package com.WelvoLin.DietTrackerAndroid.models;

import com.WelvoLin.DietTrackerAndroid.data.UserData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class UserDataModel {
    /**
     * Created on the first getInstance call; because the field is public and static, other code
     * can also replace it.
     */
    public static UserDataModel sInstanse = null;
    /**
     * Null until a load or observe callback has run, then replaced on every callback.
     */
    public UserData curData;
    public static UserDataModel getInstance() {
        if (sInstanse == null) {
            sInstanse = new UserDataModel();
        }
        return sInstanse;
    }
    /**
     * Performs a single read. If the node holds no data, getValue yields null and that null map is
     * what UserData.fromMap receives; a value that is not an object throws ClassCastException.
     */
    public void loadData(String uid, final UserDataLoadDelegate delegate) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        ref = ref.child("users").child(uid);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                    HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                    curData = UserData.fromMap(map, uid);
                    delegate.onDataLoaded(curData);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                delegate.onDataLoadFailed();
            }
        });
    }
    /**
     * Keeps listening: the delegate is called once with the current data and again after every
     * change. Each call registers one more listener, so calling it twice delivers each change to
     * both delegates.
     */
    public void observeData(String uid, final UserDataLoadDelegate delegate) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        ref = ref.child("users").child(uid);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                HashMap<String,Object> map = (HashMap <String,Object>) dataSnapshot.getValue();
                curData = UserData.fromMap(map, uid);
                delegate.onDataLoaded(curData);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                delegate.onDataLoadFailed();
            }
        });
    }
    /**
     * setValue replaces the whole users/<uid> node with curData's map, so any child that map lacks
     * is deleted. It uses the uid argument rather than curData.uid, and throws
     * NullPointerException if curData is null.
     */
    public void saveData(String uid, final UserDataSaveDelegate delegate) {
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        DatabaseReference ref = db.
                getReference().
                child("users").
                child(uid);
        ref.setValue(curData.getDataMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // A null error means the write was committed.
                if (databaseError == null) {
                    delegate.onDataSaved(curData);
                }
                else {
                    delegate.onDataSaveFailed();
                }
            }
        });
    }
    /**
     * Keyed by the timestamp's decimal string, for example users/<uid>/calories/12345, so two
     * entries with the same timestamp overwrite each other.
     */
    public void saveCalories(UserData.Calories cal, final UserDataSaveDelegate delegate) {
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        DatabaseReference ref = db.
                getReference().
                child("users").
                child(curData.uid).
                child("calories").
                child(String.valueOf(cal.timestamp));
        ref.setValue(cal.getDataMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    delegate.onDataSaved(curData);
                }
                else {
                    delegate.onDataSaveFailed();
                }
            }
        });
    }
    /**
     * Replaces only the profile child and leaves the other children of the user node untouched.
     */
    public void saveProfile(final UserDataSaveDelegate delegate) {
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        DatabaseReference ref = db.
                getReference().
                child("users").
                child(curData.uid).
                child("profile");
        ref.setValue(curData.profile.getDataMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    delegate.onDataSaved(curData);
                }
                else {
                    delegate.onDataSaveFailed();
                }
            }
        });
    }
    /**
     * Stored under weight/<timestamp>, so an entry with an equal timestamp is overwritten.
     */
    public void saveWeight(UserData.Weight wei, final UserDataSaveDelegate delegate) {
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        DatabaseReference ref = db.
                getReference().
                child("users").
                child(curData.uid).
                child("weight").
                child(String.valueOf(wei.timestamp));
        ref.setValue(wei.getDataMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    delegate.onDataSaved(curData);
                }
                else {
                    delegate.onDataSaveFailed();
                }
            }
        });
    }
    /**
     * Stored under mood/<timestamp>, so an entry with an equal timestamp is overwritten.
     */
    public void saveMood(UserData.Mood mood, final UserDataSaveDelegate delegate) {
        FirebaseDatabase db =  FirebaseDatabase.getInstance();
        DatabaseReference ref = db.
                getReference().
                child("users").
                child(curData.uid).
                child("mood").
                child(String.valueOf(mood.timestamp));
        ref.setValue(mood.getDataMap(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null) {
                    delegate.onDataSaved(curData);
                }
                else {
                    delegate.onDataSaveFailed();
                }
            }
        });
    }
    /**
     * Exactly one of the two methods is called for each completed read or change.
     */
    public interface UserDataLoadDelegate {
        public void onDataLoaded(UserData d);
        public void onDataLoadFailed();
    }
    public interface UserDataSaveDelegate {
        /**
         * Receives the whole curData, not the sub-record that was written.
         */
        public void onDataSaved(UserData d);
        public void onDataSaveFailed();
    }
}
