/*
 * Static helpers over one SPUtils store named by PREF_NAME in private mode; each put goes through
 * getSPUtils, and doubles are stored as strings.
 */
package com.dorvitix.idphoto.pref;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

public class DataPref {
    private static final String PREF_NAME = "ir_data_pref";

    public static SPUtils getSPUtils() {
        return SPUtils.getInstance(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, long obj) {
        // Passing true asks SPUtils to commit the write synchronously instead of applying it
        // later.
        getSPUtils().put(key, obj, true);
    }

    public static void put(String key, String obj) {
        getSPUtils().put(key, obj, true);
    }

    public static void put(String key, int obj) {
        getSPUtils().put(key, obj, true);
    }

    public static void put(String key, boolean obj) {
        getSPUtils().put(key, obj, true);
    }

    /**
     * For deviceCode "A1" and key "KEY_AIR_STATE" this returns "A1_KEY_AIR_STATE", so each device
     * gets its own copy of a key.
     */
    public static String deviceCombineKey(String deviceCode, String key) {
        return String.format("%s_%s", deviceCode, key);
    }

    public static void putDouble(String key, double obj) {
        getSPUtils().put(key, String.valueOf(obj), true);
    }

    /**
     * Parses the string written by putDouble; a missing key falls back to "0", which gives 0.0,
     * while a stored non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    public static double getDouble(String key) {
        return Double.valueOf(getSPUtils().getString(key, "0"));
    }

    // 设备内添加的所有设备信息
    public static final String KEY_DEVICE_ADDED_LIST_JSON = "KEY_DEVICE_ADDED_LIST_JSON";

    public static final String KEY_AIR_STATE = "KEY_AIR_STATE";


}
