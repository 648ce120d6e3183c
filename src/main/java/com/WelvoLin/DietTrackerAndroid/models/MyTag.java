/*
 * Plain holder pairing a view with an index, a numeric value and a position id; the no-argument
 * constructor sets the view to null and the numbers to zero.
 */
package com.WelvoLin.DietTrackerAndroid.models;

import android.view.View;

public class MyTag {
    public View view;
    public int idx;
    public double value;
    public int xPosID;

    public MyTag() {
        this.view = null;
        this.idx = 0;
        this.value = 0;
        this.xPosID = 0;
    }
    public MyTag(View view, int idx, double value, int xPosID) {
        this.view = view;
        this.idx = idx;
        this.value = value;
        this.xPosID = xPosID;
    }
}
