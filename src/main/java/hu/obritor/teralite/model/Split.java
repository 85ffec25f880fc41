/*
 * Mutable record for one split: a record key, a source file name, a street number, a GeoPoint, a
 * Coordinate segment and a line code, each set separately through setters after default
 * construction. GeoUtils.formatSplit reads the street number, line code and segment.
 */
package hu.obritor.teralite.model;

public class Split {
    private long recordKey;
    private String fileName;
    private String streetNumber;
    private GeoPoint point;
    private Coordinate segment;
    /**
     * lineCode stays 0 until setLineCode is called.
     */
    private int lineCode;

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setLineCode(int lineCode) {
        this.lineCode = lineCode;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }

    public void setPoint(GeoPoint point) {
        this.point = point;
    }

    public void setSegment(Coordinate segment) {
        this.segment = segment;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public Coordinate getSegment() {
        return segment;
    }

    public int getLineCode() {
        return lineCode;
    }

    @Override
    public String toString() {
        // The text leaves out recordKey, fileName and point.
        return "Split{" +
                "streetNumber='" + streetNumber + '\'' +
                ", segment=" + segment +
                ", lineCode=" + lineCode +
                '}';
    }
}
