/*
 * Receives the item's value and its new selected state after each toggle.
 */
package hu.obritor.teralite.gui.main.radio;

public interface RadioListener {

    void onSelectionChanged(String value, boolean selected);

}
