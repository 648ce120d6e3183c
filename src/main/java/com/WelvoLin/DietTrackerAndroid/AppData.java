package com.WelvoLin.DietTrackerAndroid;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.WelvoLin.DietTrackerAndroid.models.ElementItem;
import com.WelvoLin.DietTrackerAndroid.models.Experiment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zallenix.ZColorInfo;

/**
 * State shared by the strip-test screens: the selected strip, the last recognition and the
 * experiments of the signed-in user.
 */
public class AppData {

    public enum StripMode { U1, U2ka, UxpH }

    public static StripMode stripMode = StripMode.U1;
    public static StripMode lastTestMode = StripMode.U1;
    public static ZColorInfo lastColorInfo;
    public static double[] lastSolvers1;
    public static double[] lastSolvers2;
    public static List<List<Integer>> mainRectPoints;
    public static List<List<Integer>> refRectPoints;

    private static final ArrayList<Experiment> experiments = new ArrayList<>();
    private static Experiment lastExperiment;

    public static ArrayList<Experiment> getExperiments() {
        return experiments;
    }

    public static void addNewExperiment(Experiment experiment) {
        experiments.add(experiment);
    }

    public static int getCountOfExperiments() {
        return experiments.size();
    }

    public static void clearAllExperiments() {
        experiments.clear();
        lastExperiment = null;
    }

    public static Experiment getLastExperiment() {
        return lastExperiment;
    }

    public static void setLastExperiment(Experiment experiment) {
        lastExperiment = experiment;
    }

    /**
     * Builds the experiment of the last recognition, one element per measured pad with its colour,
     * its reference colours and both solver values. A failed recognition (success 0) gives none.
     */
    public static Experiment makeNewExperiment(String base64, int success, Bitmap bitmap) {
        if (success == 0) {
            return null;
        }
        int count = AppSharedBuffer.getNsize(lastTestMode);
        ElementItem[] elements = new ElementItem[count];
        for (int i = 0; i < count; i++) {
            zallenix.Color big = lastColorInfo.getBigColor(i);
            List<Integer> small = new ArrayList<>();
            for (int j = 0; j < lastColorInfo.getSmallCount(i); j++) {
                zallenix.Color c = lastColorInfo.getSmallColor(i, j);
                small.add(Color.rgb(c.r, c.g, c.b));
            }
            elements[i] = new ElementItem(Color.rgb(big.r, big.g, big.b), small, lastSolvers1[i], lastSolvers2[i]);
        }
        String name = "Test " + (experiments.size() + 1);
        Experiment experiment = new Experiment(name, base64, lastTestMode, (long) success, (long) count, elements,
                mainRectPoints, refRectPoints, bitmap, base64);
        experiment.setTableName(name);
        return experiment;
    }

    /** Stores the last experiment under users/{uid}/strips, keyed by its timestamp. */
    public static void saveLastExperiment() {
        Map<String, Object> map = lastExperiment.toMap();
        FirebaseDatabase.getInstance().getReference()
                .child("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("strips").child(String.valueOf(map.get("timestamp")))
                .setValue(map, null);
    }

    public static int getColorIndicator(double value, double[] thresholds) {
        if (value < thresholds[0]) return Color.rgb(67, 160, 71);
        if (value < thresholds[1]) return Color.rgb(251, 140, 0);
        return Color.rgb(229, 57, 53);
    }

    /** Colour of a pH value on the usual scale: red when acid, green when neutral, blue when alkaline. */
    public static int getpHColor(double value) {
        if (value < 5) return Color.rgb(229, 57, 53);
        if (value < 6) return Color.rgb(251, 140, 0);
        if (value < 7) return Color.rgb(253, 216, 53);
        if (value < 8) return Color.rgb(67, 160, 71);
        return Color.rgb(30, 136, 229);
    }

    /** The label of the reference value that the value matches, or "" when it matches none. */
    public static String getTextValue(double value, double[] xvalues, String[] textvalues, StripMode mode) {
        for (int i = 0; i < xvalues.length && i < textvalues.length; i++) {
            if (Math.abs(xvalues[i] - value) < 1e-6) {
                return textvalues[i];
            }
        }
        return "";
    }
}
