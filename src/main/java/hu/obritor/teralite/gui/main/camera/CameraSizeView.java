/*
 * Shows one radio item per supported picture size inside elements and tracks which index is
 * selected, reporting it through SizeSelectionListener when notifySelected is called. elements
 * must be assigned before reload runs. Each item's tag is its list index as a string, which
 * onSelectionChanged parses back.
 */
package hu.obritor.teralite.gui.main.camera;

import android.content.Context;
import android.hardware.Camera;
import android.widget.LinearLayout;

import hu.obritor.teralite.format.ExifUtils;
import hu.obritor.teralite.gui.main.radio.RadioItemLayout;
import hu.obritor.teralite.gui.main.radio.RadioItemView;
import hu.obritor.teralite.gui.main.radio.RadioListener;

import java.util.List;

public class CameraSizeView extends LinearLayout implements RadioListener {

    LinearLayout elements;
    private List<Camera.Size> sizes;
    private int selectedIndex;
    private SizeSelectionListener listener;

    public CameraSizeView(Context context, List<Camera.Size> sizes, int selectedIndex, SizeSelectionListener listener) {
        super(context);
        this.sizes = sizes;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    /**
     * Adds a radio element for each supported size. The elements will be
     * rendered in the order of the given list.
     */
    private void addSizeItems() {
        // A stored index outside the list falls back to the first size.
        if (selectedIndex < 0 || selectedIndex >= sizes.size()) {
            selectedIndex = 0;
        }
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            String tag = "" + i;
            int[] ratio = ExifUtils.simplifyRatio(size.width, size.height);
            // Produces labels such as 1920x1080 (16:9), with the ratio as returned by
            // simplifyRatio.
            String text = "" + size.width + "x" + size.height + " (" + ratio[0] + ":" + ratio[1] + ")";
            RadioItemView view = RadioItemLayout.create(getContext(), tag, text, this);
            if (selectedIndex == i) {
                view.setSelected(true);
            }
            view.setCancelable(false);
            elements.addView(view);
        }
    }

    void reload() {
        addSizeItems();
    }

    @Override
    public void onSelectionChanged(String value, boolean checked) {
        if (checked) {
            // Clears the previous item by position, which relies on the children of elements being
            // in list order.
            elements.getChildAt(selectedIndex).setSelected(false);
            selectedIndex = Integer.parseInt(value);
        } else {
            selectedIndex = 0;
        }
    }

    void notifySelected() {
        listener.onSizeSelected(selectedIndex);
    }

}
