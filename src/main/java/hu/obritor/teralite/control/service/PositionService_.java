/*
 * Sets the split repository before the parent's startup, which binds the location service whose
 * fixes trigger repository queries.
 */
package hu.obritor.teralite.control.service;

import hu.obritor.teralite.data.dao.SplitDaoInstance;

public final class PositionService_ extends PositionService {

    @Override
    public void onCreate() {
        init();
        super.onCreate();
    }

    private void init() {
        repository = SplitDaoInstance.getInstance( this );
    }
}
