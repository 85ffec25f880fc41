/*
 * Runs a location source that subscribes to both network and GPS updates with no minimum time or
 * distance, keeps the latest fix and passes every fix to registered position listeners. Network
 * fixes cover the time before GPS responds, and the first GPS fix cancels network updates for the
 * rest of the service's life. Listeners are cleared on create and on destroy, and both provider
 * subscriptions are cancelled on destroy.
 */
package hu.obritor.teralite.control.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends LocalService {

    /**
     * Latest fix from either provider; listeners receive it right after it is stored.
     */
    private Location lastLocation;

    private LocationManager locationManager;
    private NoOpLocationListener gpsListener;
    private NoOpLocationListener networkListener;

    private final List<PositionListener> listeners = new ArrayList<PositionListener>();

    private void notifyListeners() {
        for(PositionListener listener : listeners) {
            listener.onLocationChanged(lastLocation);
        }
    }

    public void addListener(PositionListener positionListener) {
        listeners.add(positionListener);
    }

    public void removeListener(PositionListener positionListener) {
        listeners.remove(positionListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listeners.clear();

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Until a GPS fix arrives, network fixes are stored and published exactly like GPS ones.
        networkListener = new NoOpLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                notifyListeners();
            }
        };

        // Get location from network provider
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                0,
                networkListener);

        // The first GPS fix stops the network updates
        gpsListener = new NoOpLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (networkListener != null) {
                    locationManager.removeUpdates(networkListener);
                    // Nulling the field makes this block run only once and lets onDestroy skip
                    // removing the network listener again.
                    networkListener = null;
                }
                lastLocation = location;
                notifyListeners();
            }
        };
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0,
                0,
                gpsListener);
    }

    @Override
    public void onDestroy() {
        listeners.clear();
        // The network listener is null once a GPS fix has arrived, so each removal is guarded.
        if ( locationManager != null && gpsListener != null ) {
            locationManager.removeUpdates(gpsListener);
        }
        if ( locationManager != null && networkListener != null ) {
            locationManager.removeUpdates(networkListener);
        }
        super.onDestroy();
    }

    /**
     * Gives empty bodies for every callback so the anonymous listeners above override only
     * onLocationChanged.
     */
    private static class NoOpLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    }
}
