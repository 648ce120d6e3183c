/*
 * List adapter showing two measured parameters per row. The constructor precomputes each row's
 * colour indicator, parameter name and formatted value for both slots into parallel arrays, using
 * AppDataStrip tables and AppData helpers. getView then only copies those values into recycled
 * views, clearing the second slot when a row has no second item. Rows in UxpH mode take a pH
 * colour for the first slot, and their second slot is left empty.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.WelvoLin.DietTrackerAndroid.models.ElementItem;
import com.WelvoLin.DietTrackerAndroid.models.ElementItem2;

import java.util.List;

public class HistoryExperimentItemsAdapter extends ArrayAdapter<ElementItem2> {
    private final Context context;
    private final int layoutResourceId;
    private final List<ElementItem2> data;

    /**
     * Parallel arrays indexed by list position, filled once in the constructor, so later changes
     * to data are not reflected in them.
     */
    private int[] color1;
    private int[] color2;
    private String[] name1;
    private String[] name2;
    private String[] value1;
    private String[] value2;


    public HistoryExperimentItemsAdapter(final Context context, final int layoutResourceId,
                                         List<ElementItem2> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.context = context;

        this.color1 = new int[data.size()];
        this.color2 = new int[data.size()];
        this.name1 = new String[data.size()];
        this.name2 = new String[data.size()];
        this.value1 = new String[data.size()];
        this.value2 = new String[data.size()];

        // Row i reads AppDataStrip entries 2i and 2i+1, e.g. row 3 reads entries 6 and 7, so those
        // tables need at least twice as many entries as data has rows.
        for(int i = 0; i < data.size(); i++) {
            ElementItem2 item = this.data.get(i);
            ElementItem item1 = item.getItem1();
            ElementItem item2 = item.getItem2();
            // Called with the row's mode before AppDataStrip's arrays are read; its return value
            // is unused.
            AppSharedBuffer.getStripData(item.mode);

            /* -- For uxpH -- */
            if(item.mode == AppData.StripMode.UxpH)
                item2 = null;
            /* -- End For uxpH -- */

            if (item1 != null) {
                // This is the default colour; for UxpH the next lines replace it with
                // AppData.getpHColor.
                this.color1[i] = AppData.getColorIndicator(item1.getValue(), AppDataStrip.colorIndicators[i*2]);
                /* -- For UxpH -- */
                if(item.mode == AppData.StripMode.UxpH)
                    this.color1[i] = AppData.getpHColor(item1.getValue());
                /* -- For UxpH -- */
                this.name1[i] = AppDataStrip.parameters[i*2];
                double[] x = AppDataStrip.xvalues[i*2];
                String[]text = AppDataStrip.textvalues[i*2];
                String textVal = AppData.getTextValue(item1.getValue(), x, text, AppDataStrip.mode);
                // With a value of 7.0 and a text label "N", value1 becomes "7.0   [N]   ".
                String val = String.format("%.1f", item1.getValue());
                if (textVal != ""){
                    val+= "   [" + textVal + "]   ";
                }
                this.value1[i] = val;
            }

            if(item2 != null) {
                // Reached only for non-UxpH rows with a second item; otherwise color2, name2 and
                // value2 keep their defaults of 0 and null.
                this.color2[i] = AppData.getColorIndicator(item2.getValue(), AppDataStrip.colorIndicators[i*2 + 1]);
                this.name2[i] = AppDataStrip.parameters[i*2 + 1];
                double[] x = AppDataStrip.xvalues[i*2 +1];
                String[]text = AppDataStrip.textvalues[i*2 +1];
                String textVal = AppData.getTextValue(item2.getValue(), x, text, AppDataStrip.mode);
                String val = String.format("%.1f", item2.getValue());
                if (textVal != ""){
                    val+= "   [" + textVal + "]   ";
                }
                this.value2[i] = val;
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // A recycled view is reused when one is offered; only a null view is inflated.
        if(view == null)
            view = inflater.inflate(layoutResourceId, parent, false);

        ElementItem2 item = this.data.get(position);
        ElementItem item1 = item.getItem1();

        if(item1 != null) {
            TextView itemNameView = (TextView) view.findViewById(R.id.item_item1);
            TextView itemConcentrationView = (TextView) view.findViewById(R.id.item_concentration1);
            ImageView colorIndicator = (ImageView) view.findViewById(R.id.item_concentration_color1);

            itemConcentrationView.setText(this.value1[position]);
            itemNameView.setText(this.name1[position]);
            int color_indicator = this.color1[position];
            // Alpha is forced to 255, so the indicator is opaque whatever alpha the stored colour
            // has.
            colorIndicator.setColorFilter(Color.argb(255, Color.red(color_indicator), Color.green(color_indicator), Color.blue(color_indicator)));
        } else {
            ((TextView) view.findViewById(R.id.item_item1)).setText("");
            ((TextView) view.findViewById(R.id.item_concentration1)).setText("");
            ((ImageView) view.findViewById(R.id.item_concentration_color1)).setColorFilter(Color.argb(255, 255, 255, 255));
        }

        // The second slot's views are looked up whether or not the row has a second item, so they
        // can be cleared below.
        TextView itemNameView = (TextView) view.findViewById(R.id.item_item2);
        TextView itemConcentrationView = (TextView) view.findViewById(R.id.item_concentration2);
        ImageView colorIndicator = (ImageView) view.findViewById(R.id.item_concentration_color2);

        // value2 stays null where the constructor filled no second slot, as for UxpH rows.
        if(this.value2[position] != null) {
            itemConcentrationView.setText(this.value2[position]);
            itemNameView.setText(this.name2[position]);
            int color_indicator = this.color2[position];
            colorIndicator.setColorFilter(Color.argb(255, Color.red(color_indicator), Color.green(color_indicator), Color.blue(color_indicator)));
        } else {
            // Clearing the text and tinting white keeps a recycled view from showing a previous
            // row's second item.
            itemConcentrationView.setText("");
            itemNameView.setText("");
            colorIndicator.setColorFilter(Color.argb(255, 255, 255, 255));
        }

        return view;
    }
}
