/*
 * An adapter that feeds weight entries to WeightListItem rows. It keeps its own list, mData, and
 * getItem and getCount read only that list, so changeData can swap the data without touching the
 * superclass's storage. getView inflates a row when no recycled one is given, records the position
 * as the row's index and binds the entry.
 */
package com.WelvoLin.DietTrackerAndroid.activity.trends.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.data.UserData;

import java.util.ArrayList;
import java.util.Arrays;

public class WeightListAdapter extends ArrayAdapter<UserData.Weight> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The two constructors without data leave this list empty, so no rows appear until changeData
     * is called.
     */
    public ArrayList<UserData.Weight> mData = new ArrayList<>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public WeightListAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public WeightListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public WeightListAdapter(Context context, int resource, UserData.Weight[] objects) {
        super(context, resource, objects);
        // Wraps the array in a resizable copy owned by the adapter.
        mData = new ArrayList<>(Arrays.asList(objects));
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public WeightListAdapter(Context context, int resource, ArrayList<UserData.Weight> data) {
        super(context, resource, data);
        // Keeps the caller's list by reference, so later changes to it show once
        // notifyDataSetChanged runs.
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void changeData(ArrayList<UserData.Weight> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public UserData.Weight getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = mInflater.inflate(R.layout.activity_trends_weight_item, null);

        // The cast requires the layout's root to be a WeightListItem. index is set before bindView
        // so that edit broadcasts carry the current position.
        WeightListItem item = (WeightListItem)view;
        item.index = position;
        item.bindView(getItem(position));

        return view;
    }
}
