/*
 * Reads and writes the app's default shared preferences through a context that a subclass assigns,
 * and forwards change events to listeners kept per key. Every read and write looks up the default
 * preferences again through that context, so the context must be set before any call.
 */
package hu.obritor.teralite.control.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceStore {

    Context context;

    private Map<String, List<SharedPreferences.OnSharedPreferenceChangeListener>> listenersByKey = new HashMap<>();
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * unreferenced listener could be collected and stop receiving events.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    public int getInt(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    void registerChangeListener() {
        // Forwards each change to the listeners registered for that key
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = listenersByKey.get(key);
                if (listeners == null || listeners.size() <= 0) return;

                for(SharedPreferences.OnSharedPreferenceChangeListener l : listeners) {
                    l.onSharedPreferenceChanged(sharedPreferences, key);
                }
            }
        };

        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Dispatches on the runtime type; a value of any other type, such as Double, writes nothing,
     * yet apply still runs.
     */
    public void putValue(String key, Object value) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value == null) {
            prefs.putString(key, null);
        } else if (value instanceof Boolean) {
            prefs.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            prefs.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            prefs.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            prefs.putLong(key, (Long) value);
        } else if (value instanceof String) {
            prefs.putString(key, (String) value);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this call does not wait for the write.
        prefs.apply();
    }


    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
