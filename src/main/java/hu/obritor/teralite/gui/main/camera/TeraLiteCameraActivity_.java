/*
 * Final capture activity that supplies the application, preferences and database objects to
 * CameraCaptureActivity and forwards layout changes to a view-change notifier. These objects are
 * assigned before super.onCreate, so the fields are set before service binding starts. The
 * notifier is current only during onCreate, so listeners registered then attach to this activity.
 */
package hu.obritor.teralite.gui.main.camera;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.obritor.teralite.control.application.TeraLiteApplication_;
import hu.obritor.teralite.control.preferences.AppPreferences;
import hu.obritor.teralite.data.TeraLiteDatabase;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;
import java.util.Map;

public final class TeraLiteCameraActivity_
    extends CameraCaptureActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> injectedBeans = new HashMap<>();

    private void init_(Bundle savedInstanceState) {
        app = TeraLiteApplication_.getInstance();
        preferences = AppPreferences.getInstance(this);
        database = TeraLiteDatabase.getInstance(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around onCreate and restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the layout is in place, so listeners can
        // find its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

}
