/*
 * Launched subclass of MainActivity that fills its fields and views. onCreate makes viewNotifier
 * current, and injectDependencies registers the activity with it and assigns the application,
 * preferences, database and DAO instances. Only then does super.onCreate run. After the previous
 * notifier is restored, setContentView inflates activity_main and fires onViewChanged. That
 * callback looks up the info rows, buttons and panels, wires click handlers to MainActivity
 * methods, and ends with keepScreenOnAndCheckPermissions.
 */
package hu.obritor.teralite.gui.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.obritor.teralite.R;
import hu.obritor.teralite.control.application.TeraLiteApplication_;
import hu.obritor.teralite.control.preferences.AppPreferences;
import hu.obritor.teralite.data.TeraLiteDatabase;
import hu.obritor.teralite.data.dao.CountyDaoInstance;
import hu.obritor.teralite.data.dao.SplitDaoInstance;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this activity; every setContentView overload notifies it.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> objectCache = new HashMap();

    private void injectDependencies(Bundle savedInstanceState) {
        // Attaches to viewNotifier because onCreate made it the current notifier just before this
        // call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // These five are set before super.onCreate runs, so they are already in place during it.
        this.fileRepository = TeraLiteApplication_.getInstance();
        this.settings = AppPreferences.getInstance(this);
        this.database = TeraLiteDatabase.getInstance(this);
        this.recordRepository = CountyDaoInstance.getInstance(this);
        this.splitDao = SplitDaoInstance.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // id-k hozzarendeles
        this.streetNumberItem = hasViews.internalFindViewById(R.id.infoStreetNumber);
        this.segmentItem = hasViews.internalFindViewById(R.id.infoSegment);
        this.lineCodeItem = hasViews.internalFindViewById(R.id.infoLineCode);
        this.eastingItem = hasViews.internalFindViewById(R.id.infoEovY);
        this.northingItem = hasViews.internalFindViewById(R.id.infoEovX);
        this.longitudeItem = hasViews.internalFindViewById(R.id.infoWgsX);
        this.latitudeItem = hasViews.internalFindViewById(R.id.infoWgsY);
        this.previousButton = hasViews.internalFindViewById(R.id.btnPrevious);
        this.nextButton = hasViews.internalFindViewById(R.id.btnNext);
        this.startMeasurePanel = hasViews.internalFindViewById(R.id.btnStart);
        this.measurePanel = hasViews.internalFindViewById(R.id.btnStop);
        this.distanceText = hasViews.internalFindViewById(R.id.tvDistance);

        // Kept as locals because only their click handlers are needed.
        View countyButton = hasViews.internalFindViewById(R.id.btnCounty);
        View photoButton = hasViews.internalFindViewById(R.id.btnPhoto);

        // Each handler forwards to a MainActivity method through MainActivity_.this.
        if (this.previousButton != null) {
            this.previousButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.showPrevious();
                }
            });
        }

        // id-k hozzarendeles gomblenyomasra

        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.showNext();
                }
            });
        }

        // The btnStart view is stored as startMeasurePanel and starts a measurement on click.
        if (this.startMeasurePanel != null) {
            this.startMeasurePanel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.startMeasure();
                }
            });
        }

        // The btnStop view is stored as measurePanel and stops the measurement on click.
        if (this.measurePanel != null) {
            this.measurePanel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.stopMeasure();
                }
            });
        }

        // The county button opens the info dialog, not the county list directly.
        if (countyButton != null) {
            countyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.showInfoDialog();
                }
            });
        }

        if (photoButton != null) {
            photoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.openCamera();
                }
            });
        }

        // Runs last, once every field and listener has been assigned.
        this.keepScreenOnAndCheckPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only injectDependencies' registration needs this notifier to be current; the value it
        // replaces is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        this.injectDependencies(savedInstanceState);
        // Runs after injection so the superclass sees its fields filled.
        super.onCreate(savedInstanceState);
        // Restored before setContentView; the overloads call this.viewNotifier directly, so the
        // restore does not stop notification.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the overload below.
        this.setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting any content view later re-runs onViewChanged, which
        // looks the views up again and re-attaches listeners.
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.viewNotifier.notifyViewChanged(this);
    }
}
