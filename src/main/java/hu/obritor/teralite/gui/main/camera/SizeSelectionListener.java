/*
 * Callback receiving the chosen position in the supported picture size list; CameraSizeView sends
 * it and CameraCaptureActivity handles it.
 */
package hu.obritor.teralite.gui.main.camera;

public interface SizeSelectionListener {
    void onSizeSelected(int index);
}
