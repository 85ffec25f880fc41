/*
 * Base view for the county list. loadCounties fetches the records from repository and sets a fresh
 * CountyAdapter on listCounty; a subclass must assign both first. btnClose forwards the close to
 * the callback.
 */
package hu.obritor.teralite.gui.county;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ListView;

import hu.obritor.teralite.data.dao.CountyDao;
import hu.obritor.teralite.model.FileRecord;

import java.util.List;

public class CountyListView extends LinearLayout {

    ListView listCounty;

    CountyDao repository;

    private CountyListener callback;

    public CountyListView(Context context, CountyListener callback) {
        super(context);
        this.callback = callback;
    }

    void loadCounties() {
        // A new adapter is built on each call from the current repository contents.
        List<FileRecord> counties = repository.getCounties();

        CountyAdapter adapter = new CountyAdapter(this.getContext(), counties);

        listCounty.setAdapter(adapter);
    }

    void btnClose() {
        callback.onCountyDialogClosed();
    }

}
