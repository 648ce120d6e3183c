/*
 * Shows the signed-in user's history of strip experiments in a list, with buttons that open the
 * camera screen and the information screen. onCreateView inflates the layout, wires both buttons
 * to onClick and builds a reference to users/<uid>/strips, so a user must already be signed in. On
 * each resume, if the shared AppData cache is empty it asks for a one-time read of that node, and
 * onDataChange parses every child into an Experiment, adds it to AppData and binds the list newest
 * first. Otherwise it binds the cached list as stored, without reversing it. onPause removes the
 * fragment's listeners from the same reference.
 */
package com.WelvoLin.DietTrackerAndroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.activity.HistoryExperimentsAdapter;
import com.WelvoLin.DietTrackerAndroid.activity.InformationActivity;
import com.WelvoLin.DietTrackerAndroid.activity.TakeImageActivity;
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

/**
 * The fragment is its own click handler and its own database listener, so the callbacks below run
 * on this instance and share its fields.
 */
public class TestFragment extends Fragment implements View.OnClickListener, ChildEventListener, ValueEventListener {
    private static final String TAG = "TestFragment";
    private Context mcontext;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String userId;
    /**
     * Set in onCreateView and used in onResume and onPause, so both rely on the view having been
     * created first.
     */
    private DatabaseReference myRef;
    private ListView list;
    private ImageView imageButtonInfo;
    private ImageButton imageButtonCamera;
    private View rootView;


    /**
     * FirebaseAuth.getCurrentUser returns null when nobody is signed in, so this throws
     * NullPointerException in that case.
     */
    public String getUid() {
        return mAuth.getCurrentUser().getUid();
    }

    public TestFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_test, null);
        Log.e(TAG, "MainActivity onCreate");

        imageButtonCamera = (ImageButton) rootView.findViewById(R.id.cameraButton);
        imageButtonInfo = (ImageView) rootView.findViewById(R.id.infoButton);
        imageButtonInfo.setOnClickListener(this);
        imageButtonCamera.setOnClickListener(this);

        mAuth = FirebaseAuth.getInstance();
        mcontext = getActivity();
        // The listener only reads the current user and does nothing with it; onStart adds it and
        // onStop removes it.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        };

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        // The uid is read once here, so the path stays fixed to that user for the fragment's
        // lifetime.
        userId = getUid();
        myRef = ref.child("users").child(userId).child("strips");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards removal in case the listener was never created.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "AppData has " + AppData.getExperiments().size() + " experiments.");
        // An empty cache triggers a single read whose result arrives later in onDataChange, which
        // fills AppData and binds the list.
        if (AppData.getExperiments().size() <= 0) {
            myRef.addListenerForSingleValueEvent(this);
        } else {
            list = (ListView) rootView.findViewById(R.id.list);
            HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext, R.layout.history_experiment_item, AppData.getExperiments());
            list.setAdapter(adapter);
            TextView emptyContent = (TextView) rootView.findViewById(R.id.textView2);
            // The ListView shows textView2 whenever the adapter has no rows and hides it
            // otherwise.
            list.setEmptyView(emptyContent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // removeEventListener is overloaded for both listener types and this class implements
        // both, so each cast picks one overload; without the casts the call would be ambiguous.
        myRef.removeEventListener((ValueEventListener) this);
        myRef.removeEventListener((ChildEventListener) this);
    }

    @Override
    public void onClick(View view) {

        // Matches by object identity against the buttons found in onCreateView.
        if (view == imageButtonCamera) {
            startActivity(new Intent(getActivity(), TakeImageActivity.class));
        } else if (view == imageButtonInfo) {
            startActivity(new Intent(getActivity(), InformationActivity.class));

        }
    }


    /**
     * Signs out and closes the host activity only when a user is signed in; with no user it does
     * nothing.
     */
    private void userLogout() {
        if (mAuth.getCurrentUser() != null) {
            mAuth.signOut();
            getActivity().finish();
        }

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        TextView emptyContent = (TextView) rootView.findViewById(R.id.textView2);
        // Hidden while the new adapter is built; setEmptyView at the end makes the list show or
        // hide it again from the adapter's row count.
        emptyContent.setVisibility(View.INVISIBLE);

        long itemCount = dataSnapshot.getChildrenCount();
        System.out.println("We're done loading the initial " + itemCount + " items");
        // Each child is parsed on its own, so a malformed record (a missing list or a wrong cast
        // inside fromMap) is printed and skipped without stopping the rest.
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            try {
                Experiment e = Experiment.fromMap((HashMap<String, Object>) child.getValue());
                e.fromStringNew();
                AppData.addNewExperiment(e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppData.getCountOfExperiments();
        ArrayList<Experiment> history = AppData.getExperiments();
        ArrayList<Experiment> newestFirst = new ArrayList<Experiment>();
        // Copies in reverse index order, so a cache of [A, B, C] is displayed as C, B, A.
        for (int i = history.size() - 1; i >= 0; i--) {
            newestFirst.add(history.get(i));
        }
        HistoryExperimentsAdapter adapter = new HistoryExperimentsAdapter(mcontext, R.layout.history_experiment_item, newestFirst);
        list = (ListView) rootView.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setEmptyView(emptyContent);

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A failed or denied read is only logged; the list is left unbound.
        Log.e("test", databaseError.toString());
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String prevKey) {

        // The snapshot value is cast to a map, so a child that is not an object throws
        // ClassCastException here.
        Experiment post = Experiment.fromMap((HashMap<String, Object>) dataSnapshot.getValue());
        if (post == null) {
            Log.e(TAG, "Experiments " + userId + " is unexpectedly null");
        } else {
            Log.e(TAG, "Experiments " + userId + " is valid");
            // Builds the element array from the parsed parallel lists before the experiment is
            // cached.
            post.fromStringNew();

            if(post.getElements() != null)
                AppData.addNewExperiment(post);
        }
        Log.e(TAG, "Experiments " + post + " are the elements");

        TextView emptyContent = (TextView) rootView.findViewById(R.id.textView2);
        // Replaces the empty-view text while children arrive.
        emptyContent.setText("Loading Experiments...");

    }

    /**
     * Changes, removals and moves are only logged; the cache and the list are not updated.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        Log.e("test", dataSnapshot.toString());
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        Log.e("test", dataSnapshot.toString());

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        Log.e("test", dataSnapshot.toString());

    }

}
