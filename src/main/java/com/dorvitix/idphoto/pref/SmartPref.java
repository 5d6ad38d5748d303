/*
 * Key-value storage for preferences named smart_pref, reached in two ways: Context-based getters
 * and setters that go straight to SharedPreferences and report commit results, and static put
 * methods that go through SPUtils without a Context. Both use the same name and private mode, so a
 * value written through one can be read through the other when the type matches. Doubles use the
 * SPUtils path and are stored as strings.
 */
package com.dorvitix.idphoto.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.SPUtils;

import java.util.Set;

public class SmartPref {
    private static final String PREF_NAME = "smart_pref";
    public static final String KEY_COOKIE = "KEY_COOKIE";

    /**
     * Each call looks up the store again through the application context, so an activity, service
     * or application context all reach the same preferences.
     */
    public static int getInt(Context context, String key, int defValue) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * commit writes to disk synchronously and returns whether it succeeded, so on the main thread
     * this blocks until the write finishes.
     */
    public static boolean setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static boolean setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static boolean setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static boolean setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Like the other setters, this returns the commit result rather than applying the change in
     * the background.
     */
    public static boolean setStringSet(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet(key, value);
        return editor.commit();
    }

    /**
     * Returns null rather than an empty set when the key is missing, so callers must check for
     * null before iterating.
     */
    public static Set<String> getStringSet(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getStringSet(key, null);
    }

    /**
     * Removing a key that does not exist still commits, and the result only tells whether that
     * commit succeeded.
     */
    public static boolean removeKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Gives the SPUtils view of the same smart_pref preferences, which the static put methods
     * below use.
     */
    public static SPUtils getSPUtils() {
        return SPUtils.getInstance(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The true argument makes SPUtils commit synchronously, matching the Context-based setters,
     * though these overloads return nothing.
     */
    public static void put(String key, long obj) {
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
     * Stores the double as its decimal string, because SharedPreferences has no double type; for
     * example 1.5 is stored as "1.5".
     */
    public static void putDouble(String key, double obj) {
        getSPUtils().put(key, String.valueOf(obj), true);
    }

    /**
     * Reads back what putDouble stored: "1.5" gives 1.5, and a missing key uses the default "0"
     * and gives 0.0.
     */
    public static double getDouble(String key) {
        return Double.valueOf(getSPUtils().getString(key, "0"));
    }

}
