/*
 * Queries and bulk-loads the split table, whose rows tie a file name and street number to a
 * latitude/longitude point, a km/m position and a line code. importCsv decrypts a file and inserts
 * one row per line inside a single transaction, reporting progress and then a result through
 * ProgressListener. deleteByFileName removes the rows stored under a file name. Both report
 * through reportProgress and reportResult, so a subclass can redirect the callbacks, as
 * SplitDaoInstance does.
 */
package hu.obritor.teralite.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import hu.obritor.teralite.data.DatabaseHelper;
import hu.obritor.teralite.model.Coordinate;
import hu.obritor.teralite.model.GeoPoint;
import hu.obritor.teralite.model.Split;
import hu.obritor.teralite.format.CipherStreams;
import hu.obritor.teralite.format.DbUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SplitDao {

    DatabaseHelper helper;


    public List<Split> findSplitsNear(double lat, double lon, int range) {
        List<Split> splits = new ArrayList<>();
        SQLiteDatabase db = helper.getDatabase();
        // range is scaled into a degree box around the point. For example, range 100 gives ±0.001
        // latitude and ±0.0009 longitude. The match area is this rectangle, not a circle.
        double latInterval = 0.00001 * range;
        double lonInterval = 0.000009 * range;
        double minLat = lat - latInterval;
        double maxLat = lat + latInterval;
        double minLon = lon - lonInterval;
        double maxLon = lon + lonInterval;
        Cursor c = null;
        try {
            c = db.query("split", new String[]{"*"}, "lat >= ? AND lat <= ? AND lon >= ? AND lon <= ?",
                    new String[]{minLat + "", maxLat + "", minLon + "", maxLon + ""}, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Split split = new Split();
                    split.setRecordKey(DbUtils.readLong(c, "id"));
                    split.setFileName(DbUtils.readString(c, "file_name"));
                    split.setStreetNumber(DbUtils.readString(c, "street_number"));
                    split.setPoint(new GeoPoint(DbUtils.readDouble(c, "lat"), DbUtils.readDouble(c, "lon")));
                    split.setSegment(new Coordinate(DbUtils.readInteger(c, "km"), DbUtils.readInteger(c, "m")));
                    split.setLineCode(DbUtils.readInteger(c, "line_code"));
                    splits.add(split);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any error is only logged, so callers get the rows read so far.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return splits;
    }


    void reportProgress(int progress, ProgressListener listener) {
        listener.onProgress(progress);
    }


    public void importCsv(File file, ProgressListener listener) {
        SQLiteDatabase db = helper.getDatabase();
        BufferedReader reader = null;
        SQLiteStatement statement = null;
        try {
            db.beginTransaction();
            // Compiled once and reused for every line with cleared bindings. All inserts share one
            // transaction, so a failure on any line rolls back every row from this file.
            statement = db.compileStatement(
                    "INSERT INTO split(file_name, street_number, lat, lon, km, m, line_code) VALUES(?,?,?,?,?,?,?)");
            String line;
            long count = 0;
            int progress;
            int currentProgress = 0;
            // The file is decrypted into memory before it is parsed line by line
            ByteArrayOutputStream plainData = new ByteArrayOutputStream();
            // The whole file is decrypted into memory with the given key string before parsing
            // starts.
            CipherStreams.decryptStream(new FileInputStream(file), plainData, "TeraLiteSplitKey");
            byte[] bytes = plainData.toByteArray();
            long fileLength = bytes.length;
            reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
            while ((line = reader.readLine()) != null) {
                // Each line needs at least six comma-separated fields: street number, latitude,
                // longitude, km, m and line code. A short or non-numeric line throws and fails the
                // whole import; extra fields are ignored.
                String[] parts = line.split(",");
                statement.clearBindings();
                // Only the file's name, not its path, is stored, and deleteByFileName matches on
                // it.
                DbUtils.bindValue(statement, 1, file.getName());
                DbUtils.bindValue(statement, 2, parts[0]);
                DbUtils.bindValue(statement, 3, Double.parseDouble(parts[1]));
                DbUtils.bindValue(statement, 4, Double.parseDouble(parts[2]));
                DbUtils.bindValue(statement, 5, Integer.parseInt(parts[3]));
                DbUtils.bindValue(statement, 6, Integer.parseInt(parts[4]));
                DbUtils.bindValue(statement, 7, Integer.parseInt(parts[5]));
                statement.execute();
                // Progress is estimated as characters per line plus two for the line break,
                // against the decrypted byte length. For example, a 48-character line in a
                // 1000-byte file adds 50, giving 5%.
                count += line.length() + 2;
                progress = (int) (count * 100.0 / fileLength);
                // Only increases are reported, so the listener gets at most one call per
                // percentage point.
                if (progress > currentProgress) {
                    reportProgress(progress, listener);
                    currentProgress = progress;
                }
            }
            db.setTransactionSuccessful();
            // The success result is reported before endTransaction in the finally block commits
            // the rows.
            reportResult(true, listener);
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(false, listener);
        } finally {
            // Runs on success and failure alike; without setTransactionSuccessful the inserts are
            // rolled back.
            db.endTransaction();
            if (statement != null) {
                statement.close();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public void deleteByFileName(String fileName, ProgressListener listener) {
        int rowsAffected;
        try {
            SQLiteDatabase db = helper.getDatabase();
            rowsAffected = db.delete("split", "file_name = ?", new String[]{fileName});
            // Success means at least one row matched, so deleting a name with no rows reports
            // false.
            reportResult(rowsAffected > 0, listener);
        } catch (Exception e) {
            e.printStackTrace();
            reportResult(false, listener);
        }

    }


    void reportResult(boolean result, ProgressListener listener) {
        listener.onResult(result);
    }
}
