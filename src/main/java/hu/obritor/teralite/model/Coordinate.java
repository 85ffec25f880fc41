package hu.obritor.teralite.model;

/**
 * A split's place on its road: the kilometre and the metres after it.
 */
public class Coordinate {
    /**
     * Kilometre, for example 12 in 12+345.
     */
    private int major;
    /**
     * Metres after the kilometre, for example 345 in 12+345.
     */
    private int minor;

    public Coordinate(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
