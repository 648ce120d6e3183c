/*
 * Holds up to two readings and a strip mode as one paired unit, as built by ElementItem.convert2,
 * where item2 is null for the last pair of an odd-length array.
 */
package com.WelvoLin.DietTrackerAndroid.models;

import com.WelvoLin.DietTrackerAndroid.AppData;

public class ElementItem2 {
    private ElementItem item1 = null, item2 = null;

    public AppData.StripMode mode = null;

    /**
     * Leaves both items and the mode null.
     */
    public  ElementItem2() {
        this.item1 = null;
        this.item2 = null;
        this.mode = null;
    }
    public  ElementItem2(ElementItem item1, ElementItem item2,   AppData.StripMode mode) {
        this.item1 = item1;this.item2 = item2;
        this.mode = mode;

    }
    public ElementItem getItem1() {
        return item1;
    }
    public ElementItem getItem2() {
        return item2;
    }

}
