/*
 * Holds a northing and an easting as whole numbers, set at construction and only read.
 */
package hu.obritor.teralite.model;

public class GridCell {
    private int northing;
    private int easting;

    public GridCell(int northing, int easting) {
        this.northing = northing;
        this.easting = easting;
    }

    public int getNorthing() {
        return northing;
    }

    public int getEasting() {
        return easting;
    }
}
