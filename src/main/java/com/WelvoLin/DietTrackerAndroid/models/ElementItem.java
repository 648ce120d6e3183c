/*
 * Holds one measured color reading from a strip: its main color, the RGB pattern list and two
 * solver results, plus an optional value entered by the user. getValue and getRealEditedValue
 * return the user's value once setValue has stored one, and the second solver's value before that.
 * convert2 groups readings two at a time for paired display.
 */
package com.WelvoLin.DietTrackerAndroid.models;

import com.WelvoLin.DietTrackerAndroid.AppData;

import java.util.List;

public class ElementItem {
    private int color;
    private List<Integer> rgbPattern;
    private List<Integer> refRectPointsI;
    private List<Integer> mainRectPointsI;
    /**
     * The solver results are fixed at construction; only the edited value can change afterwards.
     */
    private final double solver1value;
    private final double solver2value;
    /**
     * Sentinel meaning "not edited"; -100 is exact in both float and double, so the == tests below
     * match it, and a user value of exactly -100 reads back as the solver2 value.
     */
    private static double NOVALUE = -100.0f;
    private double editedvalue;

    public ElementItem(int color, List<Integer> rgbPattern, double solver1value, double solver2value) {
        this.color = color;
        this.rgbPattern = rgbPattern;
        this.solver1value = solver1value;
        this.solver2value = solver2value;
        this.editedvalue = NOVALUE;
    }

    public int getColor() {
        return color;

    }

    /**
     * Returns the stored list itself, so callers that change it change this item.
     */
    public List<Integer> getSmallColor() {
        return this.rgbPattern;
    }

    public List<Integer> getMainRectPointsI() {
        return this.mainRectPointsI;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getValue() {
        if (this.editedvalue == NOVALUE) {
            return this.solver2value;
        }
        return this.editedvalue;
    }

    public void setValue(double value) {
        this.editedvalue = value;
    }

    public double getSolver1value() {
        return this.solver1value;
    }

    public double getSolver2value() {
        return this.solver2value;
    }

    public double getRealEditedValue() {
        if (this.editedvalue == NOVALUE) {
            return this.solver2value;
        }
        return this.editedvalue;
    }

    // service function
    public static ElementItem2[] convert2(ElementItem[] e,  AppData.StripMode mode) {
        // Makes ceil(n/2) pairs: for 5 items the pairs are (0,1), (2,3) and (4,null); a null array
        // throws NullPointerException.
        int sz = e.length;
        ElementItem2[] ee = new ElementItem2[(sz + 1)/2];
        for (int i = 0; i <(sz + 1)/2; i ++ ) {
            ee[i] = new ElementItem2(e[i*2], (i*2+1) < sz ? e[i*2+1] : null,  mode);

        }
        return ee;
    }
}
