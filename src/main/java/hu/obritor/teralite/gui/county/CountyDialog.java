/*
 * County-list view used as a dialog. create constructs it and calls onFinishInflate, which
 * inflates dialog_county once and fires the notifier. onViewChanged then finds the list and the
 * close button, wires the button to btnClose and calls loadCounties. The constructor's initDialog
 * must run first so the listener is registered and repository is set before loadCounties reads it.
 */
package hu.obritor.teralite.gui.county;

import android.content.Context;
import android.view.View;

import hu.obritor.teralite.R;
import hu.obritor.teralite.data.dao.CountyDaoInstance;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Megy\u00e9k list\u00e1j\u00e1t megjelen\u00edt\u0151 dial\u00f3gus
 */
public final class CountyDialog extends CountyListView implements HasViews, OnViewChangedListener {

    public CountyDialog(Context context, CountyListener callback) {
        super(context, callback);
        initDialog();
    }

    public static CountyListView create(Context context, CountyListener callback) {
        CountyDialog instance = new CountyDialog(context, callback);
        instance.onFinishInflate();
        return instance;
    }

    private void initDialog() {
        // Makes this view's notifier the current one so the registration below attaches this
        // instance to it, then restores the previous notifier so other views' registrations are
        // untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // Assigned before inflation because loadCounties, called from onViewChanged, reads
        // repository.
        this.repository = CountyDaoInstance.getInstance(getContext());

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Inicializalas
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // id-k hozzarendelese
        listCounty = hasViews.internalFindViewById(R.id.listCounty);
        View btnClose = hasViews.internalFindViewById(R.id.btnClose);
        // The click listener is attached only if the layout contains the button.
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CountyDialog.this.btnClose();
                }
            });
        }
        // Runs after listCounty is looked up, since loadCounties sets its adapter.
        loadCounties();
    }

    /**
     * Keeps a repeated onFinishInflate call from adding the layout a second time.
     */
    private boolean inflated = false;

    /**
     * Field initializers run before the constructor body, so initDialog already sees this
     * notifier.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.dialog_county, this);
            // Child views exist at this point, so onViewChanged can find them.
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
