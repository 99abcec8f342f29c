// Stand-in for the RemotePreferences library (no registry serves it here). On a phone it reads the
// preferences of another process through a content provider; here the wallpaper, the launcher screen
// and the settings screen run in one process, so it hands on to the context's SharedPreferences file
// of that name, and its change listeners fire as that file's do.
package com.crossbowffs.remotepreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class RemotePreferences implements SharedPreferences {
    private final SharedPreferences prefs;

    public RemotePreferences(Context context, String authority, String prefFileName) {
        this.prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    @Override public Map<String, ?> getAll() { return prefs.getAll(); }

    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }

    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }

    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }

    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }

    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }

    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

    @Override public boolean contains(String key) { return prefs.contains(key); }

    @Override public Editor edit() { return prefs.edit(); }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
