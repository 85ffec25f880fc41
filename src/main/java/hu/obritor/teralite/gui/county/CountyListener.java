/*
 * Receives notice that the county list's close button was pressed.
 */
package hu.obritor.teralite.gui.county;

public interface CountyListener {

    void onCountyDialogClosed();

}
