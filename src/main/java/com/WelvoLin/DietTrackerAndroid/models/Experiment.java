/*
 * Represents one strip test as stored under a user's database node: parallel per-element lists of
 * colors, patterns, solver results and user values, plus rectangle points, a download URL and a
 * timestamp, alongside an ElementItem array used inside the app. toMap flattens the elements into
 * those lists and returns the map to write. fromMap rebuilds the lists from a database map, and
 * fromStringNew must be called afterwards to turn them back into elements, as TestFragment does.
 * The element count comes from AppSharedBuffer.getNsize for the mode in stripeType.
 */
package com.WelvoLin.DietTrackerAndroid.models;

import android.graphics.Bitmap;
import android.net.Uri;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When Firebase maps a snapshot onto this class, database keys with no matching field are ignored.
 */
@IgnoreExtraProperties
public class Experiment {
    public String values, colors;
    public List<Integer> rgbMain;
    public String hexSring;
    public String editedvalues;
    public String ownerId;
    public Long count;
    public Long success;
    /**
     * getMode reads stripeType, not this field; the constructor and setMode write both so that
     * they stay equal.
     */
    public String mode = "U2ka";
    public String stripeType;

    public List<List<Integer>> rgbPattern;
    public List<List<Integer>> mainRectPoints;
    public List<List<Integer>> refRectPoints;
    public List<Double> solver1Value;
    public List<Double> solver2Value;
    public List<Double> userValue;
    public String imagebase64;
    public String name;
    public String userName;
    /**
     * Written in seconds since the epoch by the constructor and by toMap.
     */
    public long timestamp;
    public String downloadUrl;

    public Bitmap expBmp;

    public String getTableName() {
        return this.userName;
    }
    public void setTableName(String name) {
        this.userName = name;
    }
    /**
     * Any value not greater than the current time in seconds is taken as seconds: 1500000000
     * becomes 1500000000000 ms, while a value already in milliseconds is larger and passes
     * unchanged. Formatting uses the device's default time zone.
     */
    public String getDate() {
        long milliSeconds = timestamp;
        // timestamps stored in seconds are converted to milliseconds
        if (milliSeconds <= (System.currentTimeMillis()/1000)) {
            milliSeconds *= 1000;
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd yyyy HH:mm");
        return sDateFormat.format(new Date(milliSeconds));
    }

    /**
     * Ignores its argument, so the shown date comes only from timestamp.
     */
    public void setDate(String d) {
    }

    /**
     * Set by the constructor or setElements, or rebuilt by fromStringNew; it is not one of the
     * keys that toMap writes.
     */
    private ElementItem[] elements;

    public Experiment() {
    }

    public ElementItem[] getElements() {
        return this.elements;
    }

    public void setElements(ElementItem[] e) {
        this.elements = e;
    }

    /**
     * A null Uri throws NullPointerException.
     */
    public void setDownloadUrl(Uri url) {
        this.downloadUrl = url.toString();
    }


    public Experiment(String name, String imagebase64, AppData.StripMode mode, Long success, Long count, ElementItem[] e,
                      List<List<Integer>> mainRectPoints, List<List<Integer>> refRectPoints,  Bitmap expBmp, String imagebase64Str) {
        this.name = name;
        // Stored in seconds, which matches what getDate and toMap expect.
        this.timestamp = System.currentTimeMillis()/1000;
        // A null mode throws NullPointerException here.
        this.mode = mode.toString();
        this.stripeType = mode.toString();

        this.success = success;
        this.count = count;
        this.elements = e;
        this.mainRectPoints = mainRectPoints;
        this.refRectPoints = refRectPoints;
        this.expBmp = expBmp;
        this.imagebase64 = imagebase64Str;

    }

    /**
     * An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public ElementItem getElement(int index) {
        return this.elements[index];
    }
    public void setElement(int index, ElementItem item) {
            this.elements[index] = item;
        }

    /**
     * count stays null on objects built by fromMap or the no-argument constructor, so this throws
     * NullPointerException for them.
     */
    public int getCount() {
        return this.count.intValue();
    }
    public void setCount(int count) {
        this.count = Long.valueOf(count);
    }

    public List<List<Integer>> getMainRectPoints() {
        return this.mainRectPoints;
    }
    /**
     * Enum.valueOf throws IllegalArgumentException when stripeType names no constant and
     * NullPointerException when it is null.
     */
    public AppData.StripMode getMode() {
        return AppData.StripMode.valueOf(this.stripeType);
    }
    public void setMode(AppData.StripMode mode) {
        this.mode = mode.toString();
        this.stripeType = mode.toString();
    }

    /**
     * Firebase skips this method when serializing the object. The map holds neither name, count,
     * success, imagebase64 nor mode.
     */
    @Exclude
    public Map<String, Object> toMap() {
        // Needs a signed-in user; otherwise getCurrentUser returns null and this throws.
        this.ownerId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The lists are rebuilt on every call, so calling toMap repeatedly never piles up entries.
        rgbMain = new ArrayList<Integer>();
        rgbPattern  = new ArrayList<List<Integer>>();
        solver1Value  = new ArrayList<Double>();
        solver2Value  = new ArrayList<Double>();
        userValue = new ArrayList<Double>();
        this.hexSring = "";
        // Reads exactly getNsize(mode) elements, so the array must be at least that long and hold
        // no nulls there. Each color is written in hex followed by a comma: colors 255 and 16 give
        // "ff,10,", and a negative int such as -1 gives "-1,".
        for (int i =0; i < AppSharedBuffer.getNsize(getMode()); i++) {
            this.hexSring += Integer.toString(this.elements[i].getColor(), 16);
            this.rgbMain.add(this.elements[i].getColor());
            List<Integer> rgbP = new ArrayList<Integer>();
            // Copies the pattern into a fresh list; an element with a null pattern throws here.
            for (Integer c : this.elements[i].getSmallColor()) {
                rgbP.add(c.intValue());
            }
            this.rgbPattern.add(rgbP);
            this.solver1Value.add(this.elements[i].getSolver1value());
            this.solver2Value.add(this.elements[i].getSolver2value());
            // An element that was never edited contributes its solver2 value, so userValue always
            // holds a number for every element.
            this.userValue.add(this.elements[i].getRealEditedValue());

            this.hexSring += ",";
        }


        Map<String, Object> result = new HashMap<>();
        result.put("hexSring", this.hexSring);
        result.put("ownerId", this.ownerId);
        result.put("rgbMain", this.rgbMain);
        result.put("rgbPattern", this.rgbPattern);
        result.put("solver1Value", this.solver1Value);
        result.put("solver2Value", this.solver2Value);
        result.put("stripeType", this.getMode().toString());
        // Writes the time of serialization, not the timestamp field, and leaves the field
        // unchanged.
        result.put("timestamp", System.currentTimeMillis()/1000);
        result.put("userName", this.getTableName());
        result.put("userValue", this.userValue);

        result.put("mainRectPoints", this.mainRectPoints);
        result.put("refRectPoints", this.refRectPoints);
        result.put("downloadUrl", this.downloadUrl);

        return result;
    }

    /**
     * All seven list keys must be present: a missing key gives null, and the for-each over it
     * throws NullPointerException. Firebase returns whole numbers as Long and fractions as Double,
     * so each entry goes through toString and a parse; a Long 16711680 becomes the int 16711680,
     * while a Double such as 3.5 in an int list fails parseInt. Null entries are dropped, so [a,
     * null, c] becomes [a, c], and the indices of later entries shift relative to the other lists.
     */
    public static Experiment fromMap(HashMap<String, Object> map) {
        Experiment experiment = new Experiment();
        experiment.hexSring = (String) map.get("hexSring");
        experiment.ownerId = (String) map.get("ownerId");
        ArrayList<Integer> rgbMainRaw = (ArrayList) map.get("rgbMain");
        experiment.rgbMain = new ArrayList<Integer>();
        for (Object rgbElement : rgbMainRaw){
            if (rgbElement != null)
                experiment.rgbMain.add(Integer.parseInt(rgbElement.toString()));
        }

        ArrayList<List<Integer>> mainRectPointsRaw = (ArrayList<List<Integer>>) map.get("mainRectPoints");
        experiment.mainRectPoints = new ArrayList<List<Integer>>();
            for (Object mainRectPointElement : mainRectPointsRaw){
                if (mainRectPointElement != null) {
                    ArrayList<Integer> arrayElement = (ArrayList) mainRectPointElement;
                    ArrayList<Integer> arrayTmp = new ArrayList<Integer>();
                    for (Object e : arrayElement) {
                        if (e != null) {
                            arrayTmp.add(Integer.parseInt(e.toString()));
                        }
                    }
                    experiment.mainRectPoints.add(arrayTmp);
                }
            }


        ArrayList<List<Integer>> rgbPatternRaw = (ArrayList<List<Integer>>) map.get("rgbPattern");
        experiment.rgbPattern = new ArrayList<List<Integer>>();
        for (Object rgbPatternElement : rgbPatternRaw){
            if (rgbPatternElement != null) {
                ArrayList<Integer> arrayElement = (ArrayList) rgbPatternElement;
                ArrayList<Integer> arrayTmp = new ArrayList<Integer>();
                for (Object e : arrayElement) {
                    if (e != null) {
                        arrayTmp.add(Integer.parseInt(e.toString()));
                    }
                }
                experiment.rgbPattern.add(arrayTmp);
            }
        }
        ArrayList<List<Integer>> refRectPointsRaw = (ArrayList<List<Integer>>) map.get("refRectPoints");
        experiment.refRectPoints = new ArrayList<List<Integer>>();
        for (Object refRectPointsElement : refRectPointsRaw){
            if (refRectPointsElement != null) {
                ArrayList<Integer> arrayElement = (ArrayList) refRectPointsElement;
                ArrayList<Integer> arrayTmp = new ArrayList<Integer>();
                for (Object e : arrayElement) {
                    if (e != null) {
                        arrayTmp.add(Integer.parseInt(e.toString()));
                    }
                }
                experiment.refRectPoints.add(arrayTmp);
            }
        }

        // parseDouble also accepts whole numbers, so a stored Long 5 becomes 5.0.
        ArrayList<Double> solver1valueRaw = (ArrayList<Double>) map.get("solver1Value");
        experiment.solver1Value = new ArrayList<Double>();
        for (Object o : solver1valueRaw) {
            if (o != null) {
                experiment.solver1Value.add(Double.parseDouble(o.toString()));
            }
        }
        ArrayList<Double> solver2valueRaw = (ArrayList<Double>) map.get("solver2Value");
        experiment.solver2Value = new ArrayList<Double>();
            for (Object o : solver2valueRaw) {
                if (o != null) {
                    experiment.solver2Value.add(Double.parseDouble(o.toString()));
                }
            }
        experiment.stripeType = (String) map.get("stripeType");
        // An absent timestamp becomes 0. A present one must be integral, since parseLong rejects
        // text such as "12.5".
        if (map.containsKey("timestamp")) {
            experiment.timestamp = Long.parseLong(map.get("timestamp").toString());
        } else {
            experiment.timestamp = 0;
        }
        experiment.userName = (String) map.get("userName");
        ArrayList<Double> userValueRaw = (ArrayList<Double>) map.get("userValue");
        experiment.userValue = new ArrayList<Double>();
        for (Object o : userValueRaw) {
            if (o != null) {
                experiment.userValue.add(Double.parseDouble(o.toString()));
            }
        }
        // An absent key leaves the URL null; a present value goes through toString.
        if (map.containsKey("downloadUrl")) {
            experiment.downloadUrl = map.get("downloadUrl").toString();
        } else {
            experiment.downloadUrl = null;
        }

        experiment.stripeType = (String) map.get("stripeType");

        return experiment;
    }



    // service function
    private String[] analysisString(String e) {
        return e.split("\\s+");
    }

    /**
     * Rebuilds elements from the parallel lists, using min(getNsize(mode), rgbMain.size()) as the
     * length: a mode size of 10 with 8 colors gives 8 elements. stripeType must name a valid mode,
     * and every other list that is used must have at least that many entries, or get(i) throws
     * IndexOutOfBoundsException.
     */
    public void  fromStringNew () {

        int sz = AppSharedBuffer.getNsize(getMode());
        // rgbMain is dereferenced here, before the null check further down, so a null rgbMain
        // throws NullPointerException at this point.
        if (sz > rgbMain.size()) {
            sz = rgbMain.size();
        }
        this.elements = new ElementItem[sz];
        for (int i = 0; i < sz; i++) {
            // If only one solver list exists it is used for both values; this takes effect on the
            // first pass and holds for the rest.
            if (solver1Value == null) {
                solver1Value = solver2Value;
            } else if (solver2Value == null) {
                solver2Value = solver1Value;
            }
            // When both solver lists or userValue are missing, the slots stay null, and the array
            // keeps its full length.
            if (solver1Value != null && solver2Value != null && rgbMain != null && userValue != null) {
                List<Integer> rgb = new ArrayList<Integer>();
                // A null pattern list leaves an empty pattern for every element.
                if (rgbPattern != null)
                    rgb = rgbPattern.get(i);
                elements[i] = new ElementItem(rgbMain.get(i), rgb,
                        solver1Value.get(i), solver2Value.get(i));
                // Because toMap stored solver2 for unedited elements, a reloaded element counts as
                // edited unless its stored value is exactly -100.
                elements[i].setValue(userValue.get(i));
            }
        }
    }

    /**
     * Returns a new empty array on every call.
     */
    public ElementItem[] getfirstElement() {
        return new ElementItem[0];
    }
}
