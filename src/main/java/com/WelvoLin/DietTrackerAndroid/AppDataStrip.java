package com.WelvoLin.DietTrackerAndroid;

/**
 * Reference tables of the strip mode last loaded by AppSharedBuffer.getStripData, one entry per
 * element (pad) of the strip: its name, the values of its reference colours, their labels, the
 * reference colours themselves and the thresholds of its indicator dot.
 */
public class AppDataStrip {
    public static AppData.StripMode mode;
    public static String[] parameters;
    public static double[][] xvalues;
    public static String[][] textvalues;
    public static int[][] colors;
    /** Per element: below the first value the dot is green, below the second orange, else red. */
    public static double[][] colorIndicators;
}
