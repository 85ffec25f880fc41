/*
 * One row of the county list for a single FileRecord. create constructs the row and calls
 * onFinishInflate, which inflates county_item once and notifies this instance. onViewChanged then
 * finds the date and name text views and calls bindData to fill them. Registration in initViews
 * happens in the constructor, before inflation triggers the notification.
 */
package hu.obritor.teralite.gui.county;

import android.content.Context;
import android.view.View;

import hu.obritor.teralite.R;
import hu.obritor.teralite.model.FileRecord;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountyItemView extends CountyRowView implements HasViews, OnViewChangedListener {

    private boolean inflated = false;

    public CountyItemView(Context context, FileRecord county) {
        super(context, county);
        initViews();
    }

    public static CountyRowView create(Context context, FileRecord county) {
        CountyItemView instance = new CountyItemView(context, county);
        instance.onFinishInflate();
        return instance;
    }

    private void initViews() {
        // Swaps in this row's notifier only long enough to register this instance, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvDate = hasViews.internalFindViewById(R.id.tvDate);
        tvCounty = hasViews.internalFindViewById(R.id.tvCounty);
        // bindData writes into both text views, so it must come after both lookups.
        bindData();
    }

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onFinishInflate() {
        // The flag ensures the layout is added only once even if onFinishInflate is called again.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.county_item, this);
            viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
