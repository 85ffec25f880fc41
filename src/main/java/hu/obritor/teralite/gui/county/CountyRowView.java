/*
 * Base row view holding one FileRecord; bindData writes its date and file name into tvDate and
 * tvCounty, which a subclass must assign first.
 */
package hu.obritor.teralite.gui.county;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.obritor.teralite.model.FileRecord;

import java.text.SimpleDateFormat;

public class CountyRowView extends LinearLayout {

    TextView tvDate;
    TextView tvCounty;

    private FileRecord county;

    public CountyRowView(Context context, FileRecord county) {
        super(context);
        this.county = county;
    }

    void bindData() {
        // Minute-precision pattern using the default locale and time zone; a new formatter is
        // created per row.
        tvDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(county.getDateTime()));
        tvCounty.setText(county.getFileName());
    }

}
