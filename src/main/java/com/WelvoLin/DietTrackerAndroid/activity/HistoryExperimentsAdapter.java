/*
 * Binds a list of Experiment objects to row views, one row per experiment showing its name, date,
 * mode and a nested list of its element results. getView reuses a recycled row when one is passed
 * in, and otherwise inflates the layout given to the constructor. It then fills the row from the
 * experiment at that position in the same list handed to the superclass. The element array is
 * converted using the experiment's mode and given to a second adapter, whose list is resized to
 * its full content height.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;
import com.WelvoLin.DietTrackerAndroid.models.ElementItem;
import com.WelvoLin.DietTrackerAndroid.models.ElementItem2;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryExperimentsAdapter extends ArrayAdapter<Experiment> {

    private final Context context;
    private final List<Experiment> data;
    private final int layoutResourceId;

    public HistoryExperimentsAdapter(Context context, int layoutResourceId, List<Experiment> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context fails here with ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            itemView = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView testName = (TextView) itemView.findViewById(R.id.testName);
        TextView testMode = (TextView) itemView.findViewById(R.id.testMode);
        TextView testDate = (TextView) itemView.findViewById(R.id.testDate);
        ListView listView = (ListView) itemView.findViewById(R.id.list);

        Experiment experiment = data.get(position);
        String expName = experiment.getTableName();
        testName.setText(expName);

        String date = experiment.getDate();
        testDate.setText(date);
        testMode.setText(experiment.getMode().toString());

        ElementItem[] results = experiment.getElements();
        // A null element array clears the nested list's adapter, so a recycled row does not keep
        // showing the previous experiment's results.
        if(results != null) {
            ElementItem2[] results2 = ElementItem.convert2(results, experiment.getMode());
            HistoryExperimentItemsAdapter itemsAdapter = new HistoryExperimentItemsAdapter(context, R.layout.history_element_item, new ArrayList<ElementItem2>(Arrays.asList(results2)));
            listView.setAdapter(itemsAdapter);
            // Sizing the nested list to all its children lets every element show inside the outer
            // row instead of scrolling inside it.
            Utils.setListViewHeightBasedOnChildren(listView);
        } else {
            listView.setAdapter(null);
        }

        return itemView;
    }
}
