/*
 * Callback receiving each new device location fix from a location source.
 */
package hu.obritor.teralite.control.service;

import android.location.Location;

public interface PositionListener {

    void onLocationChanged(Location location);
}
