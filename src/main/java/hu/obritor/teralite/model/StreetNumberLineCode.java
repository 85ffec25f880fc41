/*
 * Value-compared pair of a street number and a line code with no setters. equals and hashCode both
 * use the two fields, so equal pairs hash alike in hash maps and sets.
 */
package hu.obritor.teralite.model;

public class StreetNumberLineCode {
    private String streetNumber;
    private int lineCode;

    public StreetNumberLineCode(String streetNumber, int lineCode) {
        this.streetNumber = streetNumber;
        this.lineCode = lineCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The getClass comparison, rather than instanceof, means a subclass instance never equals
        // an instance of this class.
        if (obj == null || getClass() != obj.getClass()) return false;

        StreetNumberLineCode that = (StreetNumberLineCode) obj;

        if (lineCode != that.lineCode) return false;
        // Two null street numbers count as equal.
        return streetNumber != null ? streetNumber.equals(that.streetNumber) : that.streetNumber == null;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the multiplier 31, so a null street number with line code 5
        // hashes to 5.
        int result = streetNumber != null ? streetNumber.hashCode() : 0;
        result = 31 * result + lineCode;
        return result;
    }

    @Override
    public String toString() {
        return "StreetNumberLineCode{" +
                "streetNumber='" + streetNumber + '\'' +
                ", lineCode=" + lineCode +
                '}';
    }
}
