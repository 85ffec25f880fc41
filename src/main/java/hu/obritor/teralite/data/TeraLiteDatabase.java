/*
 * Lazily creates one process-wide DatabaseHelper bound to the application context, with
 * AppPreferences as its version store, before initialising it.
 */
package hu.obritor.teralite.data;

import android.content.Context;

import hu.obritor.teralite.control.preferences.AppPreferences;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeraLiteDatabase extends DatabaseHelper {

    private Context appContext;
    private static TeraLiteDatabase instance = null;


    private TeraLiteDatabase(Context applicationContext) {
        this.appContext = applicationContext;
    }


    public static TeraLiteDatabase getInstance(Context context) {
        if (instance == null) {
            // The current view-change notifier is set aside while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            context = context.getApplicationContext();
            instance = new TeraLiteDatabase(context);
            instance.openDatabase();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }


    /**
     * Being private, this does not override the helper's private openDatabase. It fills in context
     * and settings, then init() runs the helper's open and upgrade in that order.
     */
    private void openDatabase() {
        this.settings = AppPreferences.getInstance(appContext);
        this.context = appContext;
        init();
    }
}
