package com.WelvoLin.DietTrackerAndroid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;

/** How to read the water results, a page of text opened from InformationActivity. */
public class WaterInterpretationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        ((TextView) findViewById(R.id.page_text)).setText(R.string.water_interpretation_text);
    }
}
