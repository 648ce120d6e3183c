/*
 * Shared constants: a pound-to-kilogram factor, the length of a day in milliseconds, paired
 * minimum and maximum values for weight, calories, mood, pH, ketone, protein and fat, and the
 * intent extra and action names.
 */
package com.WelvoLin.DietTrackerAndroid.data;

public class Constants {

    public static final double ONE_LBL_IN_KG = 0.453592;
    /**
     * Evaluated in int arithmetic as 86,400,000, which fits, and then widened to long, so callers
     * can multiply it by 8 without overflow.
     */
    public static final long DAY_IN_MILLI_SECONDS = 24*60*60*1000;

    /**
     * These bounds are not final, unlike the two constants above, so any code can reassign them
     * while the app runs.
     */
    public static double WEI_MIN = 50;
    public static double WEI_MAX = 250;
    public static double CAL_MIN = 0;
    public static double CAL_MAX = 3000;
    public static double MOOD_MIN = 0;
    public static double MOOD_MAX = 6;
    public static double PH_MIN = 4;
    public static double PH_MAX = 10;
    public static double KETONE_MIN =0;
    public static double KETONE_MAX =16;

    public static double PRT_MIN =0;
    public static double PRT_MAX =10;
    public static double FAT_MIN =0;
    public static double FAT_MAX =60;

    /**
     * Senders and receivers have to use the same constant, because an extra or action only matches
     * on an exact string.
     */
    public static final String EXTRA_EDIT_INDEX = "com.welvoLin.dietTracker.extra.edit_index";
    public static final String ACTION_EDIT_BEGIN = "com.welvoLin.dietTracker.action.edit_begin";
    public static final String ACTION_EDIT_ENDED = "com.welvoLin.dietTracker.action.edit_ended";
    public static final String ACTION_RELOAD_LIST = "com.welvoLin.dietTracker.action.reload_list";

}
