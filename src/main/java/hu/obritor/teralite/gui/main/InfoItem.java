/*
 * Labelled value row inflated from info_item. The label is read once from the first attribute of
 * the info_item styleable set in XML, and setValueText changes the value text at runtime.
 */
package hu.obritor.teralite.gui.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.obritor.teralite.R;

public class InfoItem extends LinearLayout {

    public InfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.info_item, this);

        // Reads the XML attributes given for this view; recycle in finally releases the TypedArray
        // even if a lookup throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.info_item, 0, 0);
        try {
            // Index 0 is the styleable's first attribute; the result is null when the XML does not
            // set it.
            String label = a.getString(0);
            labelView = findViewById(R.id.tvLabel);
            labelView.setText(label);

            valueView = findViewById(R.id.tvValue);
        } finally {
            a.recycle();
        }
    }

    private TextView labelView;
    private TextView valueView;

    /**
     * Needs valueView, which the constructor has already looked up.
     */
    public void setValueText(String value) {
        valueView.setText(value);
    }

}
