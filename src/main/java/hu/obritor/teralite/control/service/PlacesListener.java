/*
 * Callback receiving the current list of position candidates whenever it changes.
 */
package hu.obritor.teralite.control.service;

import hu.obritor.teralite.model.Position;

import java.util.List;

public interface PlacesListener {

    void onPlacesChanged(List<Position> places);
}
