/*
 * Lazily created singleton that opens PREFS_NAME on each call and wraps string and boolean
 * get/put.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file, PREFS_NAME, read through AppInitializer.context.
 */
public class PreferenceHelper {
    public static final String PREFS_NAME = "rczy_preferences";

    public static PreferenceHelper instance;

    /**
     * Synchronised so concurrent first calls create only one instance.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    // Looked up on each use so a new application context (e.g. per test) is honoured.
    public SharedPreferences prefs() {
        return AppInitializer.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // null when missing
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    // false when missing
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate getString already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
