/*
 * Subclasses pass a file name and get typed getters that return the given default when a key is
 * absent, plus setters that each open their own editor for a single value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one private SharedPreferences file; writes are applied asynchronously.
 */
public abstract class PreferencesBase {

    protected final SharedPreferences preferences;

    protected PreferencesBase(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app; two subclasses passing the same file name
        // share one set of keys.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but the next get sees the value at once; storing
        // a key under another type makes getters of the old type throw ClassCastException.
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
