package com.WelvoLin.DietTrackerAndroid.activity;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The storage locations of the device, by name; "sdCard" is the primary external storage. */
public class ExternalStorage {

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> locations = new HashMap<>();
        locations.put("sdCard", Environment.getExternalStorageDirectory());
        return locations;
    }
}
