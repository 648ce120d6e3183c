/*
 * Shows an information screen of tappable text rows, all routed through one click handler. Four
 * rows each start a separate screen on top of this one. The logout row signs the user out of
 * Firebase, empties the experiments held by AppData, closes this screen and opens the login
 * screen.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.view.LineTextView;
import com.google.firebase.auth.FirebaseAuth;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {
    private LineTextView textview_usage, textview_urine_interpretation, textview_water_interpretation, textview_contact, textview_logout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        textview_usage  = (LineTextView) findViewById(R.id.usage);
        textview_urine_interpretation = (LineTextView) findViewById(R.id.urine_interpretation);
        textview_water_interpretation = (LineTextView) findViewById(R.id.water_interpretation);
        textview_contact = (LineTextView) findViewById(R.id.contact);
        textview_logout = (LineTextView) findViewById(R.id.logout);

        // The activity itself listens to every row, so onClick tells the rows apart by comparing
        // the clicked view with these stored fields.
        textview_usage.setOnClickListener(this);
        textview_urine_interpretation.setOnClickListener(this);
        textview_water_interpretation.setOnClickListener(this);
        textview_contact.setOnClickListener(this);
        textview_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == textview_usage) {
            Intent intent = new Intent(getApplicationContext(), UsageActivity.class);
            startActivity(intent);
        } else if(view ==textview_urine_interpretation) {
            Intent intent = new Intent(getApplicationContext(), UrineInterpretationActivity.class);
            startActivity(intent);
        } else if (view ==textview_water_interpretation) {
            Intent intent = new Intent(getApplicationContext(), WaterInterpretationActivity.class);
            startActivity(intent);
        } else if(view == textview_contact) {
            Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
            startActivity(intent);
        } else if (view == textview_logout) {
            // logout
            FirebaseAuth.getInstance().signOut();
            // Clearing the cached experiments matters because MainActivity shows AppData's
            // experiments directly and only reads the database when AppData is empty; without
            // this, the next account to log in would see this account's history.
            AppData.clearAllExperiments();
            // finish runs before the login screen starts, so this screen is not left underneath
            // it; only this screen is finished here.
            finish();
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }
    }
}
