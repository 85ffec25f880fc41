/*
 * Pairs an Android Location with an optional Split and a distance value, all set at construction
 * and read through getters.
 */
package hu.obritor.teralite.model;

import android.location.Location;

public class Position {
    private Location location;
    private Split split;
    private double distance;

    /**
     * With this constructor, split stays null and distance stays 0, so getSplit must be checked
     * before use.
     */
    public Position(Location location) {
        this.location = location;
    }

    public Position(Location location, Split split, double distance) {
        this.location = location;
        this.split = split;
        this.distance = distance;
    }

    public Location getLocation() {
        return location;
    }

    public Split getSplit() {
        return split;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public String toString() {
        // The text shows only split and distance; the location is left out.
        return "Position{" +
                "split=" + split +
                ", distance=" + distance +
                '}';
    }
}
