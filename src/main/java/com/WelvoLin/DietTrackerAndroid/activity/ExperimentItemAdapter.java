/*
 * Array adapter showing one row per Experiment with its table name, date and mode, plus the first
 * element's value to one decimal and an image taken from dotBmps at the row's position: a dot in the
 * first element's indicator colour, drawn when its row is first shown.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppDataStrip;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.WelvoLin.DietTrackerAndroid.utils.utils;

public class ExperimentItemAdapter extends ArrayAdapter<Experiment> {
    private Context context;
    private int layoutResourceId;
    private Experiment data[] = null;
    private Bitmap dotBmps[] = null;
    private int[] colors = null;
    private double[] values = null;

    public ExperimentItemAdapter(Context context, int layoutResourceId, Experiment[] data) {
        super(context, layoutResourceId, data);
        this.data = data;

        // dotBmps has one slot per experiment, and each slot starts as null until its row is shown.
        dotBmps = new Bitmap[data.length];

        this.context = context;
    }

    @Override
    public View getView(int row_index, View convertView, ViewGroup parent) {
        // context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        // A new row view is inflated on every call; convertView is never reused.
        View rootView = inflater.inflate(R.layout.test_result_item, null, true);

        Experiment element = this.data[row_index];

        TextView testNameView = (TextView)rootView.findViewById(R.id.testName);
        TextView testDateView = (TextView)rootView.findViewById(R.id.testDate);
        TextView testModeView = (TextView)rootView.findViewById(R.id.testMode);

        testNameView.setText(element.getTableName());
        testDateView.setText(element.getDate());
        testModeView.setText(element.getMode().toString());

        int count = element.getCount();

        // Only index 0 fills views, so a count of 0 leaves the layout's default text in place.
        for(int i = 0; i < count; i++) {
            if(i == 0) {
                TextView itemNameView1 = (TextView) rootView.findViewById(R.id.item_item1);
                TextView itemConcentrationView1 = (TextView) rootView.findViewById(R.id.item_concentration1);
                ImageView itemConcentrationColor1 = (ImageView) rootView.findViewById(R.id.item_concentration_color1);

                // One decimal in the default locale, e.g. 12.345 shows as 12.3.
                itemConcentrationView1.setText(String.format("%.1f", element.getElement(i).getValue()));
                if (this.dotBmps[row_index] == null) {
                    AppSharedBuffer.getStripData(element.getMode());
                    this.dotBmps[row_index] = utils.loadBitmap(context.getResources(), R.drawable.dot_icon, 60, 60,
                            AppData.getColorIndicator(element.getElement(i).getValue(), AppDataStrip.colorIndicators[i]));
                }
                itemConcentrationColor1.setImageBitmap(this.dotBmps[row_index]);
            }
        }

        return rootView;
    }

}
