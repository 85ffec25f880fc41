/*
 * Reads nullable typed values from a Cursor's current row by column name, and binds Java values to
 * SQLiteStatement parameters according to their runtime type. The four readers share one pattern:
 * a SQL NULL and any exception both give null. A missing column or a failed read therefore looks
 * the same to the caller as a stored NULL.
 */
package hu.obritor.teralite.format;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class DbUtils {
    /**
     * getColumnIndex returns -1 for an unknown column, and any exception raised when that index is
     * used is caught and turned into null.
     */
    public static Integer readInteger(Cursor cursor, String columnName) {
        try {
            int index = cursor.getColumnIndex(columnName);
            if (cursor.isNull(index)) {
                return null;
            } else {
                return cursor.getInt(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Long readLong(Cursor cursor, String columnName) {
        try {
            int index = cursor.getColumnIndex(columnName);
            if (cursor.isNull(index)) {
                return null;
            } else {
                return cursor.getLong(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Double readDouble(Cursor cursor, String columnName) {
        try {
            int index = cursor.getColumnIndex(columnName);
            if (cursor.isNull(index)) {
                return null;
            } else {
                return cursor.getDouble(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static String readString(Cursor cursor, String columnName) {
        try {
            int index = cursor.getColumnIndex(columnName);
            if (cursor.isNull(index)) {
                return null;
            } else {
                return cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parameter indices are 1-based, as SQLiteStatement requires. Integer and Long are bound with
     * bindLong, Float and Double with bindDouble, Boolean as 1 or 0, and null as NULL. A value of
     * any other type, such as a byte array, matches no branch and binds nothing.
     */
    public static void bindValue(SQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof String) {
            stmt.bindString(index, (String) value);
        } else if (value instanceof Integer) {
            stmt.bindLong(index, (Integer) value);
        } else if (value instanceof Long) {
            stmt.bindLong(index, (Long) value);
        } else if (value instanceof Float) {
            stmt.bindDouble(index, (Float) value);
        } else if (value instanceof Double) {
            stmt.bindDouble(index, (Double) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
        }
    }
}
