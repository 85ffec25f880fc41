/*
 * Binds to the location service and turns its fixes into a ranked list of nearby splits. Each fix
 * must pass accuracy, speed and change filters; then the repository returns splits within the
 * search radius, the nearest split per street number and line code becomes a candidate, and the
 * list sorted by distance is pushed to every places listener. Callers pick a candidate by index,
 * with a fallback to the nearest. The repository must be set before onCreate runs.
 */
package hu.obritor.teralite.control.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import hu.obritor.teralite.data.dao.SplitDao;
import hu.obritor.teralite.model.Position;
import hu.obritor.teralite.model.Split;
import hu.obritor.teralite.model.StreetNumberLineCode;
import hu.obritor.teralite.format.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionService extends LocalService implements PositionListener {

    private Location lastLocation;

    private LocationService locationService;

    private ServiceConnection connection;

    private double minSpeedKmh = 1.5;
    private int searchRadius = 16;

    SplitDao repository;

    private List<PlacesListener> listeners = new ArrayList<>();

    /**
     * Null until the first accepted fix and after destroy; otherwise sorted nearest first.
     */
    private List<Position> candidates;
    private int selectedIndex = 0;

    private List<Position> buildCandidates(Location location, List<Split> places) {

        // Keeps the nearest split for each street number and line code
        Map<StreetNumberLineCode, Position> bestByFamily = new HashMap<>();
        // Example: splits A and B share street number 12 and line code L1 at 20 m and 8 m, while C
        // has 14/L1 at 15 m; the map keeps B and C, and the sorted result is B, C.
        for (Split p : places) {
            double alat = p.getPoint().getLatitude();
            double alon = p.getPoint().getLongitude();
            double blat = location.getLatitude();
            double blon = location.getLongitude();
            StreetNumberLineCode key = new StreetNumberLineCode( p.getStreetNumber(), p.getLineCode() );
            Position existing = bestByFamily.get(key);
            double currentDistance = GeoUtils.distanceMeters(alat, alon, blat, blon);

            Position candidate = new Position(location, p, currentDistance );
            if (existing == null || currentDistance < GeoUtils.distanceMeters(existing.getSplit().getPoint().getLatitude(), existing.getSplit().getPoint().getLongitude(), blat, blon)) {
                bestByFamily.put(key, candidate);
            }
        }

        List<Position> candidates = new ArrayList<Position>(bestByFamily.values());
        Collections.sort(candidates, new Comparator<Position>() {
            @Override
            public int compare(Position a, Position b) {
                // Orders nearest first.
                return Double.compare(a.getDistance(), b.getDistance());
            }
        });

        return candidates;
    }

    private void setCandidates(List<Position> items) {
        candidates = items;
        notifyListeners();
    }

    /**
     * Ignores fixes that are not accurate enough, too slow, or not changed from the previous one;
     * otherwise looks up the nearby splits and publishes the resulting candidates.
     */
    private void updateFromLocation(Location location) {

        // Discard inaccurate data
        if (location.getAccuracy() >= 35) {
            // Accuracy is a radius in meters, so 35 or more is dropped and 34.9 passes.
            return;
        }

        // Waiting while not really moving.
        double speedKmh = location.getSpeed() * 3.6;
        // getSpeed is in meters per second; 0.4 m/s gives 1.44 km/h and is dropped, while 0.5 m/s
        // gives 1.8 km/h and passes.
        if (speedKmh <= minSpeedKmh) {
            return;
        }

        if (!GeoUtils.isLocationChanged(lastLocation, location)) {
            return;
        }

        List<Split> splits = repository.findSplitsNear(location.getLatitude(), location.getLongitude(), searchRadius);

        if ( splits.size() == 0 ) {
            // With no split nearby, a single location-only candidate is published so listeners
            // still get an update.
            setCandidates(Arrays.asList(new Position(location)));
            return;
        }

        setCandidates(buildCandidates(location, splits));
    }

    private void bindLocationService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is a LocalBinder whose getService returns the LocationService
                // instance; fixes start flowing only once this connection completes.
                locationService = (LocationService) ((LocalService.LocalBinder) service).getService();
                locationService.addListener(PositionService.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        bindService(new Intent(this, LocationService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updating before storing lastLocation makes the change check compare against the previous
        // fix; lastLocation advances even when a filter rejects the fix.
        updateFromLocation(location);
        lastLocation = location;
    }

    public void addListener(PlacesListener placesListener) {
        if (!listeners.contains(placesListener)) {
            listeners.add(placesListener);
        }
    }

    public Position getSelectedCandidate() {
        if ( candidates == null || candidates.size() == 0 ) {
            return null;
        }
        // A single candidate ignores the index, and an out-of-range index falls back to the
        // nearest; with three candidates, index 5 returns item 0.
        if ( this.candidates.size() == 1 || selectedIndex < 0 || selectedIndex >= candidates.size() ) {
            return this.candidates.get( 0 );
        }
        else {
            return this.candidates.get( selectedIndex );
        }
    }

    public void removeListener(PlacesListener placesListener) {
        if (listeners.contains(placesListener)) {
            listeners.remove(placesListener);
        }
    }

    /**
     * Listeners get the candidates list itself, which is null before the first accepted fix.
     */
    public void notifyListeners() {
        for(PlacesListener l : listeners) {
            l.onPlacesChanged(candidates);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        candidates = null;
        listeners.clear();
        bindLocationService();
    }

    @Override
    public void onDestroy() {
        // locationService is null if the connection never completed, and then the removal is
        // skipped.
        if (locationService != null) {
            locationService.removeListener(this);
        }
        unbindService(connection);
        this.listeners.clear();
        this.lastLocation = null;
        this.candidates = null;
        super.onDestroy();
    }
}
