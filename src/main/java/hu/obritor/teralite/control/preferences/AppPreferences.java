/*
 * Lazily creates one shared preference store bound to the application context. During setup it
 * clears the view-change notifier and restores the previous one afterwards.
 */
package hu.obritor.teralite.control.preferences;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppPreferences extends PreferenceStore {

    private Context applicationContext;

    private static AppPreferences instance;

    private AppPreferences(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AppPreferences(context.getApplicationContext());
            instance.setup();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void setup() {
        // The inherited context must be set before registering, because registration reads the
        // default preferences through it.
        context = applicationContext;
        registerChangeListener();
    }
}
