/*
 * Shows the signed-in user's saved experiments as a history list, with buttons for taking a new
 * image and opening the information screen. The user id read in onCreate locates that user's
 * records under "posts" in the Firebase database. On resume, if AppData holds no experiments, a
 * one-time read of that location parses every child into an Experiment, appends each to AppData
 * and shows them newest first; otherwise the list is built directly from AppData. An auth-state
 * listener, attached in onStart and removed in onStop, closes the screen once the user is signed
 * out.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ChildEventListener, ValueEventListener {
    private final static String TAG = "MainActivity";
    private ImageButton imageButtonCamera;
    private ImageView imageButtonInfo;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private ListView list;
    private DatabaseReference myRef;
    private Context mcontext;

    private String userId;
    /**
     * Requires a signed-in user, because the uid is read straight from getCurrentUser.
     */
    public String getUid() {
        return mAuth.getCurrentUser().getUid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "MainActivity onCreate");

        imageButtonCamera = (ImageButton) findViewById(R.id.cameraButton);
        imageButtonInfo = (ImageView) findViewById(R.id.infoButton);

        imageButtonInfo.setOnClickListener(this);
        imageButtonCamera.setOnClickListener(this);

        mAuth = FirebaseAuth.getInstance();
        mcontext = this;
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    finish();
                }
            }
        };

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();

        userId = getUid();
        // Each user's experiments are kept under posts/<uid>; myRef is fixed to the user who was
        // signed in when this activity was created.
        myRef = ref.child("posts").child(userId);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "AppData has " + AppData.getExperiments().size() + " experiments.");
        // The database is read only while AppData is empty. After that, every resume reuses
        // AppData without a network read, so the list changes only through what is added to or
        // cleared from AppData.
        if (AppData.getExperiments().size() <= 0) {

            myRef.addListenerForSingleValueEvent(this);

        } else {
            list = (ListView) findViewById(R.id.list);

            // This path shows experiments in AppData's own order, whereas onDataChange shows them
            // reversed.
            HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext, R.layout.history_experiment_item, AppData.getExperiments());
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both casts are needed because removeEventListener is overloaded for the two listener
        // types and this activity implements both.
        myRef.removeEventListener((ValueEventListener) this);
        myRef.removeEventListener((ChildEventListener)this);
    }

    @Override
    public void onClick(View view) {
        if (view == imageButtonCamera) {
            startActivity(new Intent(this, TakeImageActivity.class));
        } else if (view == imageButtonInfo){
            startActivity(new Intent(this, InformationActivity.class));
        }
    }

    private void userLogout() {
        if (mAuth.getCurrentUser() != null) {
            mAuth.signOut();
            finish();
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        TextView test = (TextView)findViewById(R.id.textView2);
        // The placeholder text is hidden as soon as the single read completes, even if the read
        // returned no children.
        test.setVisibility(View.INVISIBLE);


        System.out.println("We're done loading the initial " + dataSnapshot.getChildrenCount() + " items");

        // Each child's raw value is read as a map, turned into an Experiment and run through
        // fromStringNew before it is appended to AppData.
        for(DataSnapshot child: dataSnapshot.getChildren()) {
            HashMap<String, Object> user = (HashMap<String, Object>) child.getValue();
            Experiment experiment = Experiment.fromMap(user);
            experiment.fromStringNew();
            AppData.addNewExperiment(experiment);
        }

        // show list here.
        AppData.getCountOfExperiments();
        ArrayList<Experiment> local_experiments = AppData.getExperiments();
        ArrayList<Experiment> expers = new ArrayList<Experiment>();
        // Walking backwards reverses AppData's order. For example, stored A, B, C become rows C,
        // B, A, which puts the last appended experiment at the top.
        for(int i = local_experiments.size() - 1; i >= 0; --i) {
            expers.add(local_experiments.get(i));
        }
        HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext, R.layout.history_experiment_item, expers);
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A failed read is only logged; the list and the placeholder text stay as they were.
        Log.e("test", databaseError.toString());

    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String s) {
        // Unlike onDataChange, this path keeps an experiment only when fromStringNew leaves it
        // with a non-null element array.
        Experiment post = Experiment.fromMap((HashMap<String, Object>) snapshot.getValue());

        if (post == null) {
            Log.e(TAG, "Experiments " + userId + " is unexpectedly null");
        } else {
            Log.e(TAG, "Experiments " + userId + " is valid");
            post.fromStringNew();

            if(post.getElements() != null) {
                AppData.addNewExperiment(post);
            }
        }

        Log.e(TAG, "Experiments " + post + " are the elements");

        // The placeholder text switches to a loading message each time a child arrives.
        TextView test = (TextView)findViewById(R.id.textView2);
        test.setText("Loading Experiments...");
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String s) {
        Log.e("test", snapshot.toString());
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        Log.e("test", snapshot.toString());
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String s) {
        Log.e("test", snapshot.toString());
    }

}
