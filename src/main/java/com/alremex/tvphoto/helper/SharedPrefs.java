/*
 * Thin wrapper over one private SharedPreferences file. Each getter returns the stored value or
 * the given default. Each setter opens its own editor and commits it in the background with apply.
 */
package com.alremex.tvphoto.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Reads and writes one named SharedPreferences file. packageName + "_preferences" is the file that
 * the settings screen writes, so the code and the settings share it.
 */
public class SharedPrefs {
    private final SharedPreferences mPrefs;

    public SharedPrefs(Context context, String name) {
        // With MODE_PRIVATE only this app can read the file. Opening the same name again yields
        // the same preferences object, so separate wrappers see each other's writes.
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return mPrefs.getStringSet(key, defValues);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a read right after sees the new value,
        // while the disk write happens later.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        // The set passed here and the set returned by getStringSet should not be modified in
        // place; copy before editing.
        mPrefs.edit().putStringSet(key, values).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
