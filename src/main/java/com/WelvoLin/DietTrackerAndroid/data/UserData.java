/*
 * Holds one user's profile plus lists of weight, calorie and macro, mood and test-strip entries,
 * and converts all of it to and from nested HashMaps keyed by strings. getDataMap writes each
 * section with its entries keyed by timestamp, and fromMap rebuilds each section on its own
 * through the nested types' getDataList and fromMap. Entry timestamps are in seconds: the query
 * methods multiply them by 1000 to compare with System.currentTimeMillis, keep only entries less
 * than eight days old, and then match a date string from Utils.getWeekDateString to pick the day.
 * Totals, averages and week counts are recomputed from the current lists on every call.
 */
package com.WelvoLin.DietTrackerAndroid.data;

import android.content.Context;
import android.content.res.TypedArray;

import com.WelvoLin.DietTrackerAndroid.R;
import com.WelvoLin.DietTrackerAndroid.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserData {

    /**
     * A -1 in any field means it was never set, and getDataMap still writes that -1 out.
     */
    public static class Calories {
        public double calories = -1;
        public double protein = -1;
        public double carb = -1;
        public double fats = -1;
        public long timestamp = -1;

        /**
         * The keys match the field names, and fromMap reads back the same five keys.
         */
        public HashMap<String, Object> getDataMap() {

            HashMap<String, Object> map = new HashMap<>();
            map.put("calories", calories);
            map.put("protein", protein);
            map.put("carb", carb);
            map.put("fats", fats);
            map.put("timestamp", timestamp);

            return map;
        }

        /**
         * Each entry is keyed by its timestamp as a string, so entries with equal timestamps
         * collapse into one and the last one in the list wins. For example, two entries at
         * timestamp 100 leave one key "100".
         */
        public static HashMap<String, Object> getDataMapList(ArrayList<Calories> values) {
            HashMap<String, Object> result = new HashMap<>();
            for(Calories value: values) {
                result.put(String.valueOf(value.timestamp), value.getDataMap());
            }
            return result;
        }

        /**
         * Each value is parsed through toString, so a Long, a Double or a numeric String all work.
         * A missing key throws NullPointerException, and non-numeric text throws
         * NumberFormatException.
         */
        public static Calories fromMap(HashMap<String, Object> map) {
            Calories calories = new Calories();
            calories.calories = Double.valueOf(map.get("calories").toString());
            calories.protein = Double.valueOf(map.get("protein").toString());
            calories.carb = Double.valueOf(map.get("carb").toString());
            calories.fats = Double.valueOf(map.get("fats").toString());
            calories.timestamp = Long.valueOf(map.get("timestamp").toString());
            return calories;
        }

        /**
         * Only the outer map's values are read and its timestamp keys are ignored. The list comes
         * out in HashMap iteration order, not in time order.
         */
        public static ArrayList<Calories> getDataList(HashMap<String, HashMap> map) {
            ArrayList<Calories> resultData = new ArrayList<>();
            for(HashMap hashMap: map.values()) {
                Calories value = fromMap(hashMap);
                resultData.add(value);
            }
            return resultData;
        }

    }

    /**
     * The list fields stay null until fromMap fills them, and userName starts as "Unnamed".
     */
    public static class Strips  {
        public String hexSring = null;
        public String ownerId = null;
        public ArrayList<Double> solver1Value=null;
        public ArrayList<Double> solver2Value=null;
        public String stripeType =null;
        public String downloadUrl = null;

        public String userName = "Unnamed";
        public ArrayList<Double> userValue = null;
        public long timestamp = -1;

        public ArrayList<Integer> rgbMain = null;
        public ArrayList<ArrayList<Integer>> rgbPattern = null;
        public ArrayList<ArrayList<Integer>> refRectPoints =null;
        public ArrayList<List<Integer>> mainRectPoints;

                public HashMap<String, Object> getDataMap() {

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("hexSring", hexSring);
                    map.put("ownerId", ownerId);
                    map.put("solver1Value", solver1Value);
                    map.put("solver2Value", solver2Value);
                    map.put("stripeType", stripeType);
                    map.put("userName", userName);
                    map.put("userValue", userValue);
                    map.put("timestamp", timestamp);
                    map.put("rgbMain", rgbMain);
                    map.put("rgbPattern", rgbPattern);
                    map.put("refRectPoints", refRectPoints);
                    map.put("mainRectPoints", mainRectPoints);

                    // The key is left out when there is no URL, and fromMap mirrors this with
                    // containsKey.
                    if (downloadUrl!=null)
                        map.put("downloadUrl", downloadUrl);

                    return map;
                }

                /**
                 * Keys by timestamp string just as Calories.getDataMapList does, so strips with
                 * equal timestamps collapse into one.
                 */
                public static HashMap<String, Object> getDataMapList(ArrayList<Strips> values) {
                    HashMap<String, Object> result = new HashMap<>();
                    for(Strips value: values) {
                        result.put(String.valueOf(value.timestamp), value.getDataMap());
                    }
                    return result;
                }

                /**
                 * Each list section is cast, then copied element by element with null elements
                 * dropped and numbers parsed from their toString form. Integer fields need
                 * whole-number text such as "3", because "3.0" fails Integer.parseInt. A missing
                 * list key makes its for-each throw NullPointerException.
                 */
                public static Strips fromMap(HashMap<String, Object> map) {
                    Strips strips = new Strips();
                    strips.hexSring = (String) map.get("hexSring");
                    strips.ownerId = (String) map.get("ownerId");

                    ArrayList<Object> rgbMain =  (ArrayList<Object>)   map.get("rgbMain");
                    strips.rgbMain =  new ArrayList<Integer>();
                    // Skipping nulls means the rebuilt list can be shorter than the stored one,
                    // which shifts the positions of the later elements.
                    for(Object element: rgbMain){
                        if(element!=null) {strips.rgbMain.add(Integer.parseInt(element.toString()));}
                    }


                    ArrayList<ArrayList<Object>> mainRectPoints=  (ArrayList<ArrayList<Object>>)  map.get("mainRectPoints");
                    strips.mainRectPoints = new ArrayList<>();
                    // A null inner list is dropped entirely rather than kept as an empty list.
                    for(ArrayList<Object> l1: mainRectPoints){
                        if(l1!=null) {

                            ArrayList <Integer> l1Int = new ArrayList<Integer>();
                            for (Object element : l1) {
                                if (element != null) {l1Int.add(Integer.parseInt(element.toString()));}
                            }
                            strips.mainRectPoints.add(l1Int);
                        }
                    }

                    ArrayList<ArrayList<Object>> rgbPattern=  (ArrayList<ArrayList<Object>>)  map.get("rgbPattern");
                    strips.rgbPattern = new ArrayList<>();
                    for(ArrayList<Object> l1: rgbPattern){
                        if(l1!=null) {

                            ArrayList <Integer> l1Int = new ArrayList<Integer>();
                            for (Object element : l1) {
                                if (element != null) {l1Int.add(Integer.parseInt(element.toString()));}
                            }
                            strips.rgbPattern.add(l1Int);
                        }
                    }


                    ArrayList<ArrayList<Object>> refRectPoints=  (ArrayList<ArrayList<Object>>)  map.get("refRectPoints");
                    strips.refRectPoints = new ArrayList<>();
                    for(ArrayList<Object> l1: refRectPoints){
                        if(l1!=null) {

                            ArrayList <Integer> l1Int = new ArrayList<Integer>();
                            for (Object element : l1) {
                                if (element != null) {l1Int.add(Integer.parseInt(element.toString()));}
                            }
                            strips.refRectPoints.add(l1Int);
                        }
                    }




                    // The solver and user value lists are parsed as doubles, so both whole and
                    // fractional numbers are accepted.
                    ArrayList<Object> solver1Value =(ArrayList<Object>)  map.get("solver1Value");
                    strips.solver1Value = new ArrayList<Double>();
                    for(Object element: solver1Value){
                        if(element!=null) {strips.solver1Value.add(Double.parseDouble(element.toString()));}
                    }

                    ArrayList<Object> solver2Value =(ArrayList<Object>)  map.get("solver2Value");
                    strips.solver2Value = new ArrayList<Double>();
                    for(Object element: solver2Value){
                        if(element!=null) {strips.solver2Value.add(Double.parseDouble(element.toString()));}
                    }

                    strips.stripeType = (String) map.get("stripeType");

                    // A missing timestamp becomes 0. That entry is then older than eight days
                    // under any current clock, so the week-day queries never return it, and
                    // getStripsWeek counts weeks from time zero.
                    if (map.containsKey("timestamp")) {
                        strips.timestamp = Long.parseLong(map.get("timestamp").toString());
                    }
                    else {
                        strips.timestamp =0;
                    }
                    // This replaces the "Unnamed" default, and it becomes null when the key is
                    // absent.
                    strips.userName =(String) map.get("userName");

                    ArrayList<Object> userValue =(ArrayList<Object>)  map.get("userValue");
                    strips.userValue = new ArrayList<Double>();
                    for(Object element: userValue){
                        if(element!=null) {strips.userValue.add(Double.parseDouble(element.toString()));}
                    }

                    if (map.containsKey("downloadUrl")) {
                        strips.downloadUrl = map.get("downloadUrl").toString();
                    }
                    else {
                        strips.downloadUrl =null;
                    }
                    return strips;
                }

                public static ArrayList<Strips> getDataList(HashMap<String, HashMap> map) {
                    ArrayList<Strips> resultData = new ArrayList<>();
                    for(HashMap hashMap: map.values()) {
                        Strips value = fromMap(hashMap);
                        resultData.add(value);
                    }
                    return resultData;
                }

            }



    /**
     * Mood values are later truncated to an int index from 1 to 6 for titles and icons.
     */
    public static class Mood {
        public double mood = -1;
        public long timestamp = -1;

        /**
         * Writes the same two keys that fromMap reads back.
         */
        public HashMap<String, Object> getDataMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mood", mood);
            map.put("timestamp", timestamp);
            return map;
        }

        public static HashMap<String, Object> getDataMapList(ArrayList<Mood> values) {
            HashMap<String, Object> result = new HashMap<>();
            for(Mood value: values) {
                result.put(String.valueOf(value.timestamp), value.getDataMap());
            }
            return result;
        }

        public static Mood fromMap(HashMap<String, Object> map) {
            Mood mood = new Mood();
            mood.mood = Double.valueOf(map.get("mood").toString());
            mood.timestamp = Long.valueOf(map.get("timestamp").toString());
            return mood;
        }

        public static ArrayList<Mood> getDataList(HashMap<String, HashMap> map) {
            ArrayList<Mood> resultData = new ArrayList<>();
            for(HashMap hashMap: map.values()) {
                Mood value = fromMap(hashMap);
                resultData.add(value);
            }
            return resultData;
        }
    }


    /**
     * The weight is stored as given, with no unit conversion in this class.
     */
    public static class Weight {
        public double weight = -1;
        public long timestamp = -1;

        public HashMap<String, Object> getDataMap() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("weight", weight);
            map.put("timestamp", timestamp);
            return map;
        }

        public static HashMap<String, Object> getDataMapList(ArrayList<Weight> values) {
            HashMap<String, Object> result = new HashMap<>();
            for(Weight value: values) {
                result.put(String.valueOf(value.timestamp), value.getDataMap());
            }
            return result;
        }

        /**
         * Missing keys throw NullPointerException, which UserData.fromMap catches for the whole
         * weight section.
         */
        public static Weight fromMap(HashMap<String, Object> map) {
            Weight weight = new Weight();
            weight.weight = Double.valueOf(map.get("weight").toString());
            weight.timestamp = Long.valueOf(map.get("timestamp").toString());
            return weight;
        }

        public static ArrayList<Weight> getDataList(HashMap<String, HashMap> map) {
            ArrayList<Weight> resultData = new ArrayList<>();
            for(HashMap hashMap: map.values()) {
                Weight value = fromMap( hashMap);
                resultData.add(value);
            }
            return resultData;
        }

    }

    /**
     * Both callbacks take no arguments, so a caller learns only whether the update succeeded, not
     * why it failed.
     */
    public interface UserDataUpdateDelegate {
        void onUpdateSuccess();
        void onUpdateFailure();
    }

    /**
     * The uid is not written by getDataMap; fromMap receives it as a separate argument.
     */
    public String uid;

    /**
     * The lists start empty rather than null, so the queries work on a new object and keep these
     * defaults when a section fails to load.
     */
    public UserProfile profile = new UserProfile();
    public ArrayList<Weight> weight = new ArrayList<>();
    public ArrayList<Calories> calories = new ArrayList<>();
    public ArrayList<Mood> mood = new ArrayList<>();
    public ArrayList<Strips> strips = new ArrayList<>();


    public UserData(String uid) {
        this.uid = uid;
    }

    /**
     * Produces the shape that fromMap reads: "profile" plus four sections, each a map of timestamp
     * strings to entry maps.
     */
    public HashMap<String, Object> getDataMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("profile", profile.getDataMap());
        map.put("weight", Weight.getDataMapList(weight));
        map.put("calories", Calories.getDataMapList(calories));
        map.put("strips", Strips.getDataMapList(strips));
        map.put("mood", Mood.getDataMapList(mood));
        return map;
    }

    /**
     * Each section sits in its own try block, so a NullPointerException in one leaves that field
     * at its empty default while the other sections still load. Only NullPointerException is
     * caught here; a ClassCastException or NumberFormatException passes out to the caller.
     */
    public static UserData fromMap(HashMap<String, Object> map, String uid) {
        UserData data = new UserData(uid);
        try {
            data.profile = UserProfile.fromMap((HashMap<String, Object>) map.get("profile"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            data.weight = Weight.getDataList((HashMap<String, HashMap>) map.get("weight"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            data.calories = Calories.getDataList((HashMap<String, HashMap>) map.get("calories"));
        } catch ( NullPointerException e) {
            e.printStackTrace();
        }

        try {
            data.strips = Strips.getDataList((HashMap<String, HashMap>) map.get("strips"));
        } catch ( NullPointerException e) {
            e.printStackTrace();
        }

        try {
            data.mood = Mood.getDataList((HashMap<String, HashMap>) map.get("mood"));
        } catch ( NullPointerException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Averages only today's entries from getWeightValuesToday. For example, 70 and 72 give 71, and
     * no entries today gives 0.
     */
    public double getAverageWeight() {
        ArrayList<Weight> todayValues = getWeightValuesToday();
        double weightSum = 0;
        for (Weight w : todayValues) {
            weightSum +=  w.weight;
        }
        if (todayValues.size() > 0)
            return  weightSum / todayValues.size();
        else
            return  weightSum;
    }

    /**
     * With no mood entry today this returns 0, which getMoodAverageString shows as "--".
     */
    public double getAverageMood() {
        ArrayList<Mood> todayValues = getMoodValuesToday();
        double moodSum = 0;
        for (Mood w : todayValues) {
            moodSum +=  w.mood;
        }
        if (todayValues.size() > 0)
            return  moodSum / todayValues.size();
        else
            return  moodSum;
    }

    public String getWeightAverageString() {
        // Formatting and units are left to Utils.getWeightString with its two flags.
        return Utils.getWeightString(getAverageWeight(),false, true);
    }

    /**
     * The average is truncated, capped at 6, and shifted down by one to index the array. For
     * example, 3.7 becomes index 3 and picks moodArray[2], and any average below 1 shows "--". The
     * array needs at least six titles.
     */
    public String getMoodAverageString(Context context) {
        String[] moodArray = context.getResources().getStringArray(R.array.mood_titles);
        int index =  (int) getAverageMood();
        if (index >6) index = 6;
        String result = "--";
        if (index > 0) result = moodArray[index - 1];
        return result;
    }

    /**
     * Applies the same truncate, cap and shift rule to a single entry instead of today's average.
     */
    public static String  getMoodString(Context context, Mood moodData) {
        String[] moodArray = context.getResources().getStringArray(R.array.mood_titles);
        int index =  (int) moodData.mood;
        if (index >6) index = 6;
        String result = "--";
        if (index > 0) result = moodArray[index - 1];
        return result;
    }

    /**
     * Returns 0 when the mood is below 1. The TypedArray is recycled after reading so it is handed
     * back once the id has been taken.
     */
    public static int getMoodIcon(Context context, double  mood) {
        TypedArray moodArray = context.getResources().obtainTypedArray(R.array.mood_icons);
        int index =  (int) mood;
        if (index >6) index = 6;
        int result = 0;
        if (index > 0) result = moodArray.getResourceId(index - 1, 0);
        moodArray.recycle();
        return result;
    }



    public double getDailyTotalCalories() {
        double sum = 0;
        // Today's date as "MM/dd". It matches only if Utils.getWeekDateString gives the same form
        // for an entry's millisecond time.
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));
        final long curTimestamp = System.currentTimeMillis();
        for (Calories cal : calories) {
            // Age in milliseconds, with the stored seconds scaled by 1000.
            long realTime =  (curTimestamp - cal.timestamp *1000) ;
            // Entries with a zero or negative age (future timestamps) are skipped. The eight-day
            // window also stops the same MM/dd from an earlier year from counting as today.
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(cal.timestamp * 1000))) sum += cal.calories;
            }
        }
        return sum;
    }

    /**
     * Uses the same today filter as getDailyTotalCalories but sums protein.
     */
    public double getDailyTotalProtein() {
        double sum = 0.0;
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));
        final long curTimestamp = System.currentTimeMillis();
        for (Calories cal : calories) {
            long realTime =  (curTimestamp - cal.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(cal.timestamp * 1000))) sum += cal.protein;
            }
        }
        return sum;
    }

    /**
     * Uses the same today filter but sums carbs.
     */
    public double getDailyTotalCarb() {
        double sum = 0;
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));
        final long curTimestamp = System.currentTimeMillis();
        for (Calories cal : calories) {
            long realTime =  (curTimestamp - cal.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(cal.timestamp * 1000))) sum += cal.carb;
            }
        }
        return sum;
    }

    /**
     * Uses the same today filter but sums fats.
     */
    public double getDailyTotalFats() {
        double sum = 0;
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));
        final long curTimestamp = System.currentTimeMillis();
        for (Calories cal : calories) {
            long realTime =  (curTimestamp - cal.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(cal.timestamp * 1000)))sum += cal.fats;
            }
        }
        return sum;
    }

    /**
     * Sums every entry regardless of age. An unset -1 field counts as -1, so entries of 500 and -1
     * total 499.
     */
    public double getTotalCalories() {
        double sum = 0;
        for (Calories cal : calories) {
          sum += cal.calories;
        }
        return sum;
    }

    /**
     * Sums all protein with no date filter; the daily variant above applies the eight-day and date
     * filter.
     */
    public double getTotalProtein() {
        double sum = 0;
        for (Calories cal : calories) {
            sum += cal.protein;
        }
        return sum;
    }

    /**
     * Sums all carbs with no date filter.
     */
    public double getTotalCarb() {
        double sum = 0;
        for (Calories cal : calories) {
            sum += cal.carb;
        }
        return sum;
    }

    /**
     * Sums all fats with no date filter.
     */
    public double getTotalFats() {
        double sum = 0;
        for (Calories cal : calories) {
            sum += cal.fats;
        }
        return sum;
    }
    // gets the weights of the last eight days that fall on the week day provided
    public ArrayList<Weight> getWeightValuesForWeekDay(String weekDay) {
        ArrayList<Weight> weight = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();
        for (Weight values : this.weight) {
            // The age is in milliseconds because the stored seconds are multiplied by 1000; it
            // must be above zero and below eight days.
            long realTime =  (curTimestamp - values.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                 if (weekDay.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    weight.add(values);
                }
            }
        }
        return weight;
    }

    // average of the weights of the last eight days that fall on the week day provided, -1 if there are none
    public double getWeightAverageForWeekDay(String weekDay) {
        double total = -1;
        ArrayList<Weight> values = new ArrayList<Weight>();
        final long curTimestamp = System.currentTimeMillis();
        for (Weight weight : this.weight) {
             long realTime =  (curTimestamp - weight.timestamp *1000) ;
             if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                 if (weekDay.equals(Utils.getWeekDateString(weight.timestamp * 1000))) {
                    // The -1 sentinel is reset to 0 at the first match so the sum starts clean.
                    // For example, matches of 80 and 82 give 162 / 2 = 81.
                    if (total == -1) total = 0;
                    values.add(weight);
                    total += weight.weight;
                 }
             }
        }
        return values.size() > 0 ? total / values.size() : total;
    }

    /**
     * Does the same as getWeightValuesForWeekDay, but matches today's "MM/dd" in place of a given
     * string.
     */
    public ArrayList<Weight> getWeightValuesToday() {
        // get current date, ex: 09/12
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));

        ArrayList<Weight> weight = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();
        for (Weight values : this.weight) {
            long realTime =  (curTimestamp - values.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    weight.add(values);
                }
            }
        }
        return weight;
    }

    /**
     * Uses the same today filter as getWeightValuesToday, applied to mood entries.
     */
    public ArrayList<Mood> getMoodValuesToday() {
        // get current date, ex: 09/12
        final String curDate = new SimpleDateFormat("MM/dd").format(new Date(System.currentTimeMillis()));

        ArrayList<Mood> moodValues = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();
        for (Mood values : this.mood) {
            long realTime =  (curTimestamp - values.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (curDate.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    moodValues.add(values);
                }
            }
        }
        return moodValues;
    }

    // number of weeks since the earliest weight entry, counting from 1
    public double getWeightWeek(){
        final long curTimestamp = System.currentTimeMillis();
        long minTimeStamp = System.currentTimeMillis();
        for (Weight w: weight){
            if (w.timestamp*1000<minTimeStamp) minTimeStamp= w.timestamp*1000;
        }

        // Long division truncates before the +1. For example, an earliest entry 10 days old gives
        // 864,000,000 / 86,400,000 = 10, then 10 / 7 = 1, so week 2. An empty list leaves the
        // minimum at the current time, so the difference truncates to 0 and the result is week 1.
        double week =(1+ (curTimestamp-minTimeStamp)/ Constants.DAY_IN_MILLI_SECONDS/7L);
        return week;
    }

    /**
     * Uses the eight-day window and date-string match of getWeightValuesForWeekDay, applied to
     * calorie entries.
     */
    public ArrayList<Calories> getCaloriesValuesForWeekDay(String weekDay){
        ArrayList<Calories> calories = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();

        for (Calories values : this.calories) {
            long realTime =  (curTimestamp - values.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (weekDay.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    calories.add(values);
                }
            }
        }
        return calories;
    }

    /**
     * Returns -1 when nothing matches. For example, 1500 and 2100 give 1800.
     */
    public double getCaloriesAverageForWeekDay(String weekDay) {
        double total = -1;
        ArrayList<Calories> values = new ArrayList<Calories>();
        final long curTimestamp = System.currentTimeMillis();


        for (Calories calories : this.calories) {
            long realTime =  (curTimestamp - calories.timestamp *1000) ;
            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (weekDay.equals(Utils.getWeekDateString(calories.timestamp * 1000))) {
                    if (total == -1) total = 0;
                    values.add(calories);
                    total += calories.calories;
                }
            }
        }
        return values.size() > 0 ? total / values.size() : total;
    }

    /**
     * Counts weeks the same way as getWeightWeek, but from the earliest calorie entry; an empty
     * list gives 1.
     */
    public double getCaloriesWeek(){

        final long curTimestamp = System.currentTimeMillis();
        long minTimeStamp = System.currentTimeMillis();
        for (Calories c: calories){
            if (c.timestamp*1000<minTimeStamp) minTimeStamp=c.timestamp*1000;
        }

        double week =(1+ (curTimestamp-minTimeStamp)/ Constants.DAY_IN_MILLI_SECONDS/7L);
        return week;
    }

    /**
     * Uses the same eight-day, date-string filter, applied to mood entries.
     */
    public ArrayList<Mood> getMoodValuesForWeekDay(String weekDay){
        ArrayList<Mood> mood = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();

        for (Mood values : this.mood) {
            long realTime =  (curTimestamp - values.timestamp *1000) ;

            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (weekDay.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    mood.add(values);
                }
            }
        }
        return mood;
    }

    /**
     * Uses the -1 sentinel as getWeightAverageForWeekDay does. For example, moods 4 and 5 give
     * 4.5.
     */
    public double getMoodAverageForWeekDay(String weekDay){
        double total = -1;
        ArrayList<Mood> values = new ArrayList<Mood>();
        final long curTimestamp = System.currentTimeMillis();

        for (Mood mood : this.mood) {
            long realTime =  (curTimestamp - mood.timestamp *1000) ;

            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (weekDay.equals(Utils.getWeekDateString(mood.timestamp * 1000))) {
                    if (total == -1) total = 0;
                    values.add(mood);
                    total += mood.mood;
                }
            }
        }
        return values.size() > 0 ? total / values.size() : total;

    }

    /**
     * Uses the same filter on strips. A strip whose missing timestamp was read as 0 never passes
     * it.
     */
    public ArrayList<Strips> getStripsValuesForWeekDay(String weekDay){
        ArrayList<Strips> strips = new ArrayList<>();
        final long curTimestamp = System.currentTimeMillis();

        for (Strips values : this.strips) {
            long realTime =  (curTimestamp - values.timestamp *1000) ;

            if (realTime > 0 && realTime < Constants.DAY_IN_MILLI_SECONDS * 8) {
                if (weekDay.equals(Utils.getWeekDateString(values.timestamp * 1000))) {
                    strips.add(values);
                }
            }
        }
        return strips;
    }

    /**
     * Counts weeks from the earliest strip; a strip with timestamp 0 makes the count start from
     * time zero.
     */
    public double getStripsWeek(){

        final long curTimestamp = System.currentTimeMillis();
        long minTimeStamp = System.currentTimeMillis();
        for (Strips s: strips){
            if (s.timestamp*1000<minTimeStamp) minTimeStamp=s.timestamp*1000;
        }

        double week =(1+ (curTimestamp-minTimeStamp)/ Constants.DAY_IN_MILLI_SECONDS/7L);
        return week;
    }

    // average ketone of the strips of the last eight days that fall on the week day provided and
    // have a ketone pad, -1 if there are none
    public double getKetoneAverageForWeekDay(String weekDay){
        double total = -1;
        int count = 0;
        for (Strips strip : getStripsValuesForWeekDay(weekDay)) {
            // The literal is on the left, so a null stripeType does not throw and the strip is
            // counted.
            if (!"UxpH".equals(strip.stripeType)) {
                if (total == -1) total = 0;
                count++;
                total += Utils.getKetoneValue(strip);
            }
        }
        // A separate count is kept because the strips being averaged are a subset of the day's
        // strips.
        return count > 0 ? total / count : total;
    }

    // average pH of the strips of the last eight days that fall on the week day provided and have
    // a pH pad, -1 if there are none
    public double getPHAverageForWeekDay(String weekDay){
        double total = -1;
        int count = 0;
        for (Strips strip : getStripsValuesForWeekDay(weekDay)) {
            // Every strip type except "U1" is averaged here, null included.
            if (!"U1".equals(strip.stripeType)) {
                if (total == -1) total = 0;
                count++;
                total += Utils.getPHValue(strip);
            }
        }
        return count > 0 ? total / count : total;
    }
}
