/*
 * Keeps three strip modes' reference tables as constant arrays and publishes one mode's set on
 * request. getStripData writes the chosen mode's rows into AppDataStrip's static fields and
 * returns a new AppDataStrip whose own fields are those statics, so a later call for another mode
 * also changes what any earlier returned object reads. getNsize gives the number of rows that
 * getStripData sets for the same mode. The rows hold these constant arrays by reference, so
 * writing into an AppDataStrip row changes it for every mode.
 */
package com.WelvoLin.DietTrackerAndroid;

/**
 * The reference tables of the three strips the app reads: Ux-1K (ketone), Ux-2K (ketone and pH)
 * and UxpH (two pH pads, an acid and an alkaline range).
 */
public class AppSharedBuffer {

    /**
     * Index-aligned with KETONE_TEXT and KETONE_COLORS: entry i of each describes the same
     * reference colour, so all three must keep six entries.
     */
    private static final double[] KETONE_X = {0, 0.5, 1.5, 4, 8, 16};
    private static final String[] KETONE_TEXT = {"Negative", "Trace", "Small", "Moderate", "Large", "Large"};
    private static final int[] KETONE_COLORS = {0xFFF3E2C0, 0xFFE9B8C2, 0xFFD58DAA, 0xFFB2547F, 0xFF8A2F66, 0xFF5C1B4A};
    /**
     * Read by AppData.getColorIndicator: 0.3 gives green, 1.5 orange, 4 or more red.
     */
    private static final double[] KETONE_INDICATOR = {0.5, 4};

    /**
     * Seven entries, aligned index by index with PH_TEXT and PH_COLORS.
     */
    private static final double[] PH_X = {5, 6, 6.5, 7, 7.5, 8, 8.5};
    private static final String[] PH_TEXT = {"", "", "", "", "", "", ""};
    private static final int[] PH_COLORS = {0xFFF08A24, 0xFFE5B83C, 0xFFC7C83E, 0xFF8DB84A, 0xFF4FA36B, 0xFF2F8A87, 0xFF2B5F9E};
    private static final double[] PH_INDICATOR = {7.5, 8.5};

    private static final double[] PH_LOW_X = {4, 4.3, 4.6, 5, 5.5, 6};
    private static final String[] PH_LOW_TEXT = {"", "", "", "", "", ""};
    private static final int[] PH_LOW_COLORS = {0xFFE0402A, 0xFFEA5F2A, 0xFFF07E2A, 0xFFF39C2E, 0xFFEDB638, 0xFFE2C842};

    /**
     * Every branch replaces all five tables, so no rows from the previous mode remain; a null mode
     * is stored first and then makes the switch throw NullPointerException.
     */
    public static AppDataStrip getStripData(AppData.StripMode mode) {
        AppDataStrip.mode = mode;
        switch (mode) {
            case U1:
                AppDataStrip.parameters = new String[]{"Ketone"};
                AppDataStrip.xvalues = new double[][]{KETONE_X};
                AppDataStrip.textvalues = new String[][]{KETONE_TEXT};
                AppDataStrip.colors = new int[][]{KETONE_COLORS};
                AppDataStrip.colorIndicators = new double[][]{KETONE_INDICATOR};
                break;
            case U2ka:
                AppDataStrip.parameters = new String[]{"Ketone", "pH"};
                AppDataStrip.xvalues = new double[][]{KETONE_X, PH_X};
                AppDataStrip.textvalues = new String[][]{KETONE_TEXT, PH_TEXT};
                AppDataStrip.colors = new int[][]{KETONE_COLORS, PH_COLORS};
                AppDataStrip.colorIndicators = new double[][]{KETONE_INDICATOR, PH_INDICATOR};
                break;
            case UxpH:
                // Element 0 is the lower range and element 1 the PH_X range, in the same order as
                // the names.
                AppDataStrip.parameters = new String[]{"pH", "pH High"};
                AppDataStrip.xvalues = new double[][]{PH_LOW_X, PH_X};
                AppDataStrip.textvalues = new String[][]{PH_LOW_TEXT, PH_TEXT};
                AppDataStrip.colors = new int[][]{PH_LOW_COLORS, PH_COLORS};
                AppDataStrip.colorIndicators = new double[][]{PH_INDICATOR, PH_INDICATOR};
                break;
        }
        return new AppDataStrip();
    }

    /** Number of elements a test of this mode measures. */
    public static int getNsize(AppData.StripMode mode) {
        // U1 is the only one-row mode; AppData.makeNewExperiment sizes its elements and indexes
        // both solver arrays with this count.
        return mode == AppData.StripMode.U1 ? 1 : 2;
    }
}
