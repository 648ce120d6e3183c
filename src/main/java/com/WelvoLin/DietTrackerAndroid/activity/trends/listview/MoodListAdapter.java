/*
 * Feeds a list of mood entries to a list view, one MoodListItem row per entry. Count and items
 * come from mData rather than ArrayAdapter's own storage, and changeData swaps in a new list and
 * refreshes the rows.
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

public class MoodListAdapter extends ArrayAdapter<UserData.Mood> {
  private static final int TYPE_ITEM = 0;
  private static final int TYPE_SEPARATOR = 1;

  private Context mContext;
  private LayoutInflater mInflater;
  /**
   * Starts empty, so the constructors that leave it unset give zero rows until changeData supplies
   * a list.
   */
  public ArrayList<UserData.Mood> mData = new ArrayList<>();

  public void changeData(ArrayList<UserData.Mood> newData) {
    mData = newData;
    notifyDataSetChanged();
  }

  public MoodListAdapter(Context context, int resource) {
    super(context, resource);
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public MoodListAdapter(Context context, int resource, int textViewResourceId) {
    super(context, resource, textViewResourceId);
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public MoodListAdapter(Context context, int resource, UserData.Mood[] objects) {
    super(context, resource, objects);
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public MoodListAdapter(Context context, int resource, ArrayList<UserData.Mood> objects) {
    super(context, resource, objects);
    // Shares the caller's list rather than copying it, so later changes to that list appear after
    // a refresh.
    mData = objects;
    mContext = context;
    mInflater = LayoutInflater.from(context);
  }

  public UserData.Mood getItem(int position) {
    return mData.get(position);
  }

  public int getCount() {
    return mData.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A recycled row is rebound in place. The inflated root must be a MoodListItem, and its index
    // is set to the position before bindView.
    View rowView = convertView;
    if (rowView == null) {
      rowView = mInflater.inflate(R.layout.activity_trends_mood_item, null);
    }

    MoodListItem item = (MoodListItem) rowView;
    item.index = position;
    item.bindView(this.getItem(position));

    return rowView;
  }
}
