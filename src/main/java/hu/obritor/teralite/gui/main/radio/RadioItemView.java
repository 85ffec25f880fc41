/*
 * A selectable row that carries a value and a title. A click on the icon or the label toggles its
 * selected state and reports the value and new state to the listener.
 */
package hu.obritor.teralite.gui.main.radio;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadioItemView extends LinearLayout {

    private String value;
    private String title;
    private RadioListener listener;

    TextView label;
    private boolean cancelable = true;

    public RadioItemView(Context context, String value, String title,
                         RadioListener listener) {
        super(context);
        this.value = value;
        this.title = title;
        this.listener = listener;
    }

    void updateLabel() {
        label.setText(title);
    }

    void onIconClick() {
        toggleSelected();
    }

    void onLabelClick() {
        toggleSelected();
    }

    /**
     * A non-cancelable item can be selected but not cleared by a click: if cancelable is false and
     * the item is selected, nothing changes and the listener is not called.
     */
    public void toggleSelected() {
        if (cancelable || !isSelected()) {
            setSelected(!isSelected());
            if (listener != null) listener.onSelectionChanged(value, isSelected());
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
