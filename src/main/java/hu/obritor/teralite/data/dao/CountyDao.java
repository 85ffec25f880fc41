/*
 * Reads and writes rows of the county table as FileRecord objects through the helper's database,
 * which getDatabase() reopens when needed. The helper field must be assigned before any call;
 * CountyDaoInstance assigns it on creation.
 */
package hu.obritor.teralite.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.obritor.teralite.data.DatabaseHelper;
import hu.obritor.teralite.model.FileRecord;
import hu.obritor.teralite.format.DbUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CountyDao {

    DatabaseHelper helper;


    /**
     * Rows come back sorted by file_name. On any error the exception is only logged, and the rows
     * read so far are returned, possibly an empty list.
     */
    public List<FileRecord> getCounties() {
        SQLiteDatabase db = helper.getDatabase();
        List<FileRecord> records = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM county ORDER BY file_name", null);
            if (c != null && c.moveToFirst()) {
                do {
                    FileRecord record = new FileRecord();
                    record.setRecordId(DbUtils.readInteger(c, "id"));
                    record.setFileName(DbUtils.readString(c, "file_name"));
                    // date_time holds epoch milliseconds, as written by insertCounty and
                    // updateDateTime.
                    record.setDateTime(new Date(DbUtils.readLong(c, "date_time")));
                    records.add(record);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return records;
    }


    public void deleteCounty(int countyId) {
        SQLiteDatabase db = helper.getDatabase();
        // The id is passed as a string argument; nothing happens when no row has that id.
        db.delete("county", "id = ?", new String[]{countyId + ""});
    }


    public void updateDateTime(int countyId, Date dateTime) {
        SQLiteDatabase db = helper.getDatabase();
        ContentValues values = new ContentValues();
        // dateTime must be non-null, or getTime() throws before any update.
        values.put("date_time", dateTime.getTime());
        db.update("county", values, "id = ?", new String[]{countyId + ""});
    }


    public void insertCounty(FileRecord record) {
        SQLiteDatabase db = helper.getDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", record.getFileName());
        // getDateTime() must be non-null. The record's id is not written, only its name and time.
        values.put("date_time", record.getDateTime().getTime());
        db.insert("county", null, values);
    }
}
