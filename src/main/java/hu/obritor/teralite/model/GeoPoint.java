/*
 * Holds a latitude and longitude pair, set once in the constructor and afterwards only read.
 */
package hu.obritor.teralite.model;

public class GeoPoint {
    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
