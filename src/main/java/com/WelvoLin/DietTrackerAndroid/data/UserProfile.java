/*
 * Holds one user's body and activity settings as public fields and converts them to and from a
 * string-keyed map. getDataMap boxes each of the seven fields under its own field name, and
 * fromMap reads those keys back by calling toString on each value and parsing it, so a map built
 * by getDataMap round-trips. A key that is missing or maps to null is caught per field and given a
 * fallback. Any other exception, such as a NumberFormatException from a value that does not parse,
 * is not caught and leaves fromMap.
 */
package com.WelvoLin.DietTrackerAndroid.data;

import java.util.HashMap;

public class UserProfile {
    public int activityType = 0;
    public String email = "";
    /**
     * Age, height and weight start at -1, which SettingsFragment displays as an empty value.
     */
    public int age = -1;
    public boolean isMale = false;
    public double height = -1;
    public double weight = -1;
    public double targetWeight = 70.0;

    public UserProfile() {
    }

    public HashMap<String, Object> getDataMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("activityType", activityType);
        result.put("age", age);
        result.put("email", email);
        result.put("height", height);
        result.put("weight", weight);
        result.put("isMale", isMale);
        result.put("targetWeight", targetWeight);
        return result;
    }

    public static UserProfile fromMap(HashMap<String, Object> dataMap) {
        UserProfile profile = new UserProfile();

        // Fallbacks below differ from the field defaults: a missing age becomes 0 rather than -1,
        // and a missing isMale becomes true.
        try{
            profile.activityType = Integer.valueOf(dataMap.get("activityType").toString());
        }catch(NullPointerException e){
            e.printStackTrace();
            profile.activityType = 0;
        }

        try{
            profile.age = Integer.valueOf(dataMap.get("age").toString());
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.age = 0;
        }

        try{
            profile.height = Double.valueOf(dataMap.get("height").toString());
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.height = 0;
        }

        try{
            profile.email = dataMap.get("email").toString();
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.email = "";
        }

        try{
            profile.weight = Double.valueOf(dataMap.get("weight").toString());
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.weight = 0;
        }

        try{
            profile.isMale = Boolean.valueOf(dataMap.get("isMale").toString());
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.isMale = true;
        }

        try{
            profile.targetWeight = Double.valueOf(dataMap.get("targetWeight").toString());
        }catch (NullPointerException e){
            e.printStackTrace();
            profile.targetWeight = 0;
        }

        return profile;
    }
}
