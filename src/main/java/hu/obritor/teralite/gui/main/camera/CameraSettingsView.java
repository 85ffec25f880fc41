/*
 * Builds the picture-size dialog content in code. The constructor registers the view as a listener
 * on its own notifier, and create then runs onFinishInflate, which inflates the dialog layout into
 * the view and fires that notifier. The notification looks up the elements container and the set
 * button, wires the button to report the selection, and fills the radio list. This way the
 * parent's fields are ready before reload uses them.
 */
package hu.obritor.teralite.gui.main.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import hu.obritor.teralite.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

public final class CameraSettingsView extends CameraSizeView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated = false;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    public CameraSettingsView(Context context, List<Camera.Size> sizes, int selectedIndex, SizeSelectionListener listener) {
        super(context, sizes, selectedIndex, listener);
        init();
    }

    public static CameraSizeView create(Context context, List<Camera.Size> sizes, int selectedIndex, SizeSelectionListener listener) {
        CameraSettingsView instance = new CameraSettingsView(context, sizes, selectedIndex, listener);
        // Called by hand because a view built with new is never inflated from XML, so the
        // framework would not call it here.
        instance.onFinishInflate();
        return instance;
    }

    private void init() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for the call and the previous one restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        elements = hasViews.internalFindViewById(R.id.elements);
        View btnSet = hasViews.internalFindViewById(R.id.btnSet);
        if (btnSet != null) {
            btnSet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifySelected();
                }
            });
        }
        // Requires elements to be assigned above, because the items are added to it.
        reload();
    }

    @Override
    public void onFinishInflate() {
        // the layout is inflated only once, even if called again by the framework
        if (!alreadyInflated) {
            alreadyInflated = true;
            inflate(getContext(), R.layout.dialog_camera_settings, this);
            onViewChangedNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

}
