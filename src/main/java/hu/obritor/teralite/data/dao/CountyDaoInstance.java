/*
 * Provides a single CountyDao per process, bound to the application context, whose helper is the
 * shared TeraLiteDatabase.
 */
package hu.obritor.teralite.data.dao;

import android.content.Context;

import hu.obritor.teralite.data.TeraLiteDatabase;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountyDaoInstance extends CountyDao {

    private Context context;

    private static CountyDaoInstance instance = null;


    private CountyDaoInstance(Context context) {
        this.context = context;
    }


    public static CountyDaoInstance getInstance(Context context) {
        if (instance == null) {
            // The notifier is cleared while the instance is built and set back afterwards, as in
            // TeraLiteDatabase.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            context = context.getApplicationContext();
            instance = new CountyDaoInstance(context);
            // helper is assigned only here, after construction, so the instance is usable once
            // getInstance returns.
            instance.initHelper();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }


    private void initHelper() {
        helper = TeraLiteDatabase.getInstance(context);
    }
}
