/*
 * Provides geodesy helpers: great-circle distance, a seven-parameter datum shift between the WGS84
 * and IUGG67 ellipsoids, and a projection to planar grid northing and easting. It also formats
 * split data as text and checks whether a location changed. projectToGrid first shifts the point
 * with convertDatum and then projects the shifted latitude and longitude. Both shift directions
 * share the seven static parameters below, and the WGS84-to-IUGG67 direction negates them.
 */
package hu.obritor.teralite.format;

import android.location.Location;

import hu.obritor.teralite.model.Coordinate;
import hu.obritor.teralite.model.GeoPoint;
import hu.obritor.teralite.model.GridCell;
import hu.obritor.teralite.model.Split;

import java.util.List;
import java.util.Vector;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public class GeoUtils {
    /**
     * These are the Helmert parameters: translations in metres, rotations in arc seconds
     * (convertDatum divides them by 3600 before toRadians), and a scale that is added to 1. They
     * hold the IUGG67-to-WGS84 values, and the reverse direction uses their negatives.
     */
    private static double shiftX = 52.684;
    private static double shiftY = -71.194;
    private static double shiftZ = -13.975;
    private static double rotationX = 0.312;
    private static double rotationY = 0.1063;
    private static double rotationZ = 0.3729;
    private static double scaleFactor = 0.0000010191;
    
    /**
     * Applies the haversine formula on a sphere of radius 6371 km. v1 and v2 are half the latitude
     * and longitude differences in radians, and a1 is the haversine term. The central angle,
     * 2·atan2(sqrt(a1), sqrt(1 - a1)), times the radius gives metres, so one degree along the
     * equator comes to about 111195 m.
     */
    public static double distanceMeters(double startLat, double startLon, double endLat, double endLon) {
        double v1 = toRadians(endLat - startLat) / 2;
        double v2 = toRadians(endLon - startLon) / 2;
        double r1 = toRadians(startLat);
        double r2 = toRadians(endLat);
        double a1 = sin(v1) * sin(v1) + sin(v2) * sin(v2) * cos(r1) * cos(r2);
        return atan2(sqrt(a1), sqrt(1 - a1)) * 2 * 6371.0 * 1000.0; // meters
    }

    /*
     * Seven-parameter datum transformation between the two ellipsoids. Adds the resulting
     * latitude, longitude and ellipsoidal height to outputBuffer; returns 1 on success, -1 otherwise.
     */
    private static int convertDatum(int inputIndexDatum, double inputLatitude, double inputLongitude, double inputAltEllipsoid,
            List<Double> outputBuffer, int roundFactor) {
        // Every intermediate value lives in one 35-slot array, addressed by these constant
        // indices.
        final int INPUT_LATITUDE = 0;
        final int INPUT_LONGITUDE = 1;
        final int INPUT_HEIGHT_ELLIPSOID = 2; // altura em relacao ao elipsoide de referencia

        final int ELLIPSOID_INPUT_E_RADIUS = 3;
        final int ELLIPSOID_INPUT_P_RADIUS = 4;
        final int ELLIPSOID_OUTPUT_E_RADIUS = 5;
        final int ELLIPOSID_OUTPUT_P_RADIUS = 6;

        final int INPUT_FLATTENING = 7;
        final int INPUT_E_SQUARED = 8;
        final int INPUT_PHI = 9;
        final int INPUT_LAMBDA = 10;
        final int INPUT_N = 11;
        final int INPUT_XP = 12;
        final int INPUT_YP = 13;
        final int INPUT_ZP = 14;

        final int SHIFT_X = 15;
        final int SHIFT_Y = 16;
        final int SHIFT_Z = 17;

        final int ROTATION_X = 18;
        final int ROTATION_Y = 19;
        final int ROTATION_Z = 20;

        final int SCALE_FACTOR = 21;

        final int OUTPUT_XP = 22;
        final int OUTPUT_YP = 23;
        final int OUTPUT_ZP = 24;

        final int OUTPUT_FLATTENING = 25;
        final int OUTPUT_E_SQUARED = 26;

        final int ESQUARED2 = 27;

        final int OUTPUT_LAMBDA = 31;

        final int OUTPUT_LATITUDE = 32;
        final int OUTPUT_LONGITUDE = 33;
        final int OUTPUT_HEIGHT_ELLIPSOID = 34;

        double[] buffer = new double[35];
        
        int flag = 1;

        // Only indices 1 and 2 are accepted. Any other value sets flag to -1 and leaves
        // outputBuffer untouched.
        switch (inputIndexDatum) {
            case 1: // WGS84 ellipsoid -> IUGG67 ellipsoid
                buffer[ELLIPSOID_INPUT_E_RADIUS] = 6378137;
                buffer[ELLIPSOID_INPUT_P_RADIUS] = 6356752.3142;
                buffer[ELLIPSOID_OUTPUT_E_RADIUS] = 6378160;
                buffer[ELLIPOSID_OUTPUT_P_RADIUS] = 6356774.719;

                buffer[SHIFT_X] = -shiftX;
                buffer[SHIFT_Y] = -shiftY;
                buffer[SHIFT_Z] = -shiftZ;

                buffer[ROTATION_X] = -rotationX;
                buffer[ROTATION_Y] = -rotationY;
                buffer[ROTATION_Z] = -rotationZ;

                buffer[SCALE_FACTOR] = -scaleFactor;
                break;
            case 2: // IUGG67 ellipsoid -> WGS84 ellipsoid
                buffer[ELLIPSOID_INPUT_E_RADIUS] = 6378160;
                buffer[ELLIPSOID_INPUT_P_RADIUS] = 6356774.719;
                buffer[ELLIPSOID_OUTPUT_E_RADIUS] = 6378137;
                buffer[ELLIPOSID_OUTPUT_P_RADIUS] = 6356752.3142;

                buffer[SHIFT_X] = shiftX;
                buffer[SHIFT_Y] = shiftY;
                buffer[SHIFT_Z] = shiftZ;

                buffer[ROTATION_X] = rotationX;
                buffer[ROTATION_Y] = rotationY;
                buffer[ROTATION_Z] = rotationZ;

                buffer[SCALE_FACTOR] = scaleFactor;
                break;
            default:
                flag = -1;
        }
        if (flag != -1) {
            try {
                buffer[INPUT_LATITUDE] = inputLatitude;
                buffer[INPUT_LONGITUDE] = inputLongitude;
                buffer[INPUT_HEIGHT_ELLIPSOID] = inputAltEllipsoid;

                // Flattening is f = (a - b) / a, and e² = 2f - f². For WGS84, a = 6378137 and b =
                // 6356752.3142 give f ≈ 1/298.257.
                buffer[INPUT_FLATTENING] = (buffer[ELLIPSOID_INPUT_E_RADIUS] - buffer[ELLIPSOID_INPUT_P_RADIUS])
                        / buffer[ELLIPSOID_INPUT_E_RADIUS];
                buffer[INPUT_E_SQUARED] = buffer[INPUT_FLATTENING] * 2 - buffer[INPUT_FLATTENING] * buffer[INPUT_FLATTENING];
                buffer[INPUT_PHI] = buffer[INPUT_LATITUDE] * PI / 180;
                buffer[INPUT_LAMBDA] = buffer[INPUT_LONGITUDE] * PI / 180;

                // N is the prime vertical radius of curvature. With it, geodetic latitude,
                // longitude and height become earth-centred Cartesian X, Y and Z, where Z uses N(1
                // - e²) instead of N.
                buffer[INPUT_N] = buffer[ELLIPSOID_INPUT_E_RADIUS] / sqrt(1 - buffer[INPUT_E_SQUARED]
                        * sin(buffer[INPUT_PHI]) * sin(buffer[INPUT_PHI]));

                buffer[INPUT_XP] = (buffer[INPUT_N] + buffer[INPUT_HEIGHT_ELLIPSOID]) * cos(buffer[INPUT_PHI])
                        * cos(buffer[INPUT_LAMBDA]);

                buffer[INPUT_YP] = (buffer[INPUT_N] + buffer[INPUT_HEIGHT_ELLIPSOID]) * cos(buffer[INPUT_PHI])
                        * sin(buffer[INPUT_LAMBDA]);

                buffer[INPUT_ZP] = (buffer[INPUT_N] * (1 - buffer[INPUT_E_SQUARED]) + buffer[INPUT_HEIGHT_ELLIPSOID])
                        * sin(buffer[INPUT_PHI]);

                // Applies a small-angle Helmert transform. Each rotation is converted to radians
                // and used directly as a matrix entry, then the vector is scaled by 1 + scale and
                // translated. For example, 0.3729″ is about 1.81e-6 rad.
                buffer[OUTPUT_XP] = buffer[SHIFT_X] + (buffer[SCALE_FACTOR] + 1) * (buffer[INPUT_XP] + toRadians(
                        buffer[ROTATION_Z] / 3600) * buffer[INPUT_YP] - toRadians(
                        buffer[ROTATION_Y] / 3600) * buffer[INPUT_ZP]);

                buffer[OUTPUT_YP] = buffer[SHIFT_Y] + (buffer[SCALE_FACTOR] + 1) * (-buffer[INPUT_XP] * toRadians(
                        buffer[ROTATION_Z] / 3600) + buffer[INPUT_YP] + buffer[INPUT_ZP] * toRadians(
                        buffer[ROTATION_X] / 3600));

                buffer[OUTPUT_ZP] = buffer[SHIFT_Z] + (buffer[SCALE_FACTOR] + 1) * (buffer[INPUT_XP] * toRadians(
                        buffer[ROTATION_Y] / 3600) - buffer[INPUT_YP] * toRadians(
                        buffer[ROTATION_X] / 3600) + buffer[INPUT_ZP]);

                buffer[OUTPUT_FLATTENING] = (buffer[ELLIPSOID_OUTPUT_E_RADIUS] - buffer[ELLIPOSID_OUTPUT_P_RADIUS])
                        / buffer[ELLIPSOID_OUTPUT_E_RADIUS];
                buffer[OUTPUT_E_SQUARED] = buffer[OUTPUT_FLATTENING] * 2.0 - (buffer[OUTPUT_FLATTENING] * buffer[OUTPUT_FLATTENING]);
                // ESQUARED2 is the second eccentricity squared, (a² - b²) / b², which the
                // closed-form inverse below needs.
                buffer[ESQUARED2] = (buffer[ELLIPSOID_OUTPUT_E_RADIUS] * buffer[ELLIPSOID_OUTPUT_E_RADIUS]
                        - buffer[ELLIPOSID_OUTPUT_P_RADIUS] * buffer[ELLIPOSID_OUTPUT_P_RADIUS]) /
                        buffer[ELLIPOSID_OUTPUT_P_RADIUS] / buffer[ELLIPOSID_OUTPUT_P_RADIUS];

                // Uses Bowring's non-iterative inverse. p is the distance from the polar axis,
                // theta is an auxiliary angle built from Z·a and p·b, and phi is the latitude
                // after the cubed sine and cosine corrections. Height is p / cos(phi) minus the
                // output N.
                double p = sqrt(buffer[OUTPUT_XP] * buffer[OUTPUT_XP] + buffer[OUTPUT_YP] * buffer[OUTPUT_YP]);
                double theta = Math.atan2(buffer[OUTPUT_ZP] * buffer[ELLIPSOID_OUTPUT_E_RADIUS], p
                        * buffer[ELLIPOSID_OUTPUT_P_RADIUS]);
                double phi = Math.atan2(buffer[OUTPUT_ZP] + buffer[ESQUARED2]
                                * buffer[ELLIPOSID_OUTPUT_P_RADIUS] * sin(theta) * sin(theta) * sin(theta), p
                        - buffer[OUTPUT_E_SQUARED] * buffer[ELLIPSOID_OUTPUT_E_RADIUS] * cos(theta) * cos(theta)
                        * cos(theta));
                buffer[OUTPUT_LAMBDA] = Math.atan2(buffer[OUTPUT_YP], buffer[OUTPUT_XP]);
                buffer[OUTPUT_LATITUDE] = toDegrees(phi);
                buffer[OUTPUT_LONGITUDE] = toDegrees(buffer[OUTPUT_LAMBDA]);
                buffer[OUTPUT_HEIGHT_ELLIPSOID] = (p / cos(phi)) - buffer[ELLIPSOID_OUTPUT_E_RADIUS]
                        / sqrt(1 - buffer[OUTPUT_E_SQUARED] * sin(phi) * sin(phi));

                // Each result is rounded to roundFactor decimal places, so 10 turns
                // 47.12345678901234 into 47.123456789. The values are appended in the order
                // latitude, longitude, height.
                double factor = Math.pow(10, roundFactor);
                outputBuffer.add(Math.round(buffer[OUTPUT_LATITUDE] * factor) / factor);
                outputBuffer.add(Math.round(buffer[OUTPUT_LONGITUDE] * factor) / factor);
                outputBuffer.add(Math.round(buffer[OUTPUT_HEIGHT_ELLIPSOID] * factor) / factor);
            } catch (Exception e) {
                flag = -1;
            }
        }
        return flag;
    }

    /*
     * Converts the point to the grid datum, then projects it to grid northing and easting.
     * Returns null when the datum conversion fails.
     */
    public static GridCell projectToGrid(GeoPoint location) {
        // As in convertDatum, working values sit in a fixed array by named index. PHI1 and PHI0
        // are overwritten in place with their radian values.
        final int LATITUDE = 0;
        final int LONGITUDE = 1;
        final int SPHERE_RADIUS = 2;
        final int E = 3;
        final int M0 = 4;
        final int M1 = 5;
        final int PHI0 = 6;
        final int PHI1 = 7;
        final int LAMBDA0 = 8;
        final int XPRIME = 9;
        final int LAMBDA = 10;
        final int R0 = 12;
        final int R = 14;
        final int W = 16;
        final int H = 17;
        final int V = 18;
        final int STEREO_NORTH = 20;
        final int STEREO_EAST = 21;

        double[] x = new double[35];
        Vector<Double> outPoint = new Vector<Double>();

        // Direction 1 shifts the WGS84 input to IUGG67, using a fixed ellipsoidal height of 173 m
        // for every point. Only the returned latitude and longitude are used.
        int returnc = convertDatum(1, location.getLatitude(), location.getLongitude(), 173.00, outPoint, 10);
        if (returnc != -1) {
            x[LATITUDE] = outPoint.get(0);
            x[LONGITUDE] = outPoint.get(1);
            // These projection constants are the sphere radius, E, M0, M1, two latitudes in
            // degrees and the central meridian LAMBDA0 in degrees. The formulas below show how
            // each is used.
            x[SPHERE_RADIUS] = 6379296.419;
            x[E] = 0.08182056790;
            x[M0] = 1.0031100083;
            x[M1] = 1.0007197049;
            x[PHI0] = 47.122238277777775;
            x[PHI1] = 47.1;
            x[LAMBDA0] = 19.0485717780;

            x[XPRIME] = x[LATITUDE] * PI / 180;
            // Longitude is taken relative to LAMBDA0, so 20.0485717780° becomes 1° before
            // conversion to radians.
            x[LAMBDA] = x[LONGITUDE] * PI / 180 - x[LAMBDA0] * PI / 180;
            x[PHI1] = x[PHI1] * PI / 180;
            x[R0] = tan(x[XPRIME] / 2 + PI / 4);
            // Maps the ellipsoid latitude to a sphere latitude by computing M0 · tan(φ/2 + π/4)^M1
            // · ((1 - E sinφ) / (1 + E sinφ))^(M1·E/2). The next line, 2·atan(...) - π/2, turns
            // that tangent back into an angle.
            x[R] = x[M0] * Math.pow(x[R0], x[M1]) * Math.pow((1 - x[E] * sin(x[XPRIME])) / (x[E]
                    * sin(x[XPRIME]) + 1), x[M1] * x[E] / 2);
            x[R] = atan(x[R]) * 2 - PI / 2;
            // Sphere longitude is the longitude difference scaled by M1.
            x[W] = x[LAMBDA] * x[M1];
            // Rotates the sphere so that the point at latitude PHI1 on the central meridian
            // becomes the origin. H is the latitude and V the longitude in the rotated frame.
            x[H] = cos(x[PHI1]) * sin(x[R]) - sin(x[PHI1]) * cos(x[R]) * cos(x[W]);
            x[H] = asin(x[H]);
            x[V] = cos(x[R]) * sin(x[W]) / cos(x[H]);
            x[V] = asin(x[V]);
            x[PHI0] = x[PHI0] * PI / 180;
            // Northing applies the Mercator formula, R·ln tan(H/2 + π/4), to the rotated latitude
            // and adds 200000. Easting is R·V plus 650000. The int casts drop the fractional
            // metres.
            x[STEREO_NORTH] = 200000 + x[SPHERE_RADIUS] * log(tan(x[H] / 2 + PI / 4));
            x[STEREO_EAST] = 650000 + x[SPHERE_RADIUS] * x[V];

            return new GridCell((int) x[STEREO_NORTH], (int) x[STEREO_EAST]);
        } else {
            // null is the only failure signal, so callers must check for it.
            return null;
        }
    }

    /**
     * Joins three parts: the major value formatted by Formats.formatDecimal with 3 as its second
     * argument, a plus sign, and the minor value formatted with 4.
     */
    public static String formatCoordinate(Coordinate p) {
        return Formats.formatDecimal(p.getMajor(), 3) + "+" + Formats.formatDecimal(p.getMinor(), 4);
    }

    /**
     * Produces the street number, the line code in parentheses, then the formatted segment. A null
     * segment throws inside formatCoordinate.
     */
    public static String formatSplit(Split p) {
        return p.getStreetNumber() + " (" + p.getLineCode() + ") " + formatCoordinate(p.getSegment());
    }

    /**
     * Treats a null on either side as a change. Otherwise latitude and longitude are compared with
     * exact double equality, so altitude, accuracy and time are ignored, and any coordinate
     * difference, however tiny, counts as a change.
     */
    public static boolean isLocationChanged(Location oldLocation, Location newLocation) {
        return oldLocation == null || newLocation == null
                || oldLocation.getLatitude() != newLocation.getLatitude()
                || oldLocation.getLongitude() != newLocation.getLongitude();
    }
}
