/*
 * Holds an id, a file name and a timestamp for one file. The File constructor takes the name and
 * modification time from the file on disk and leaves recordId at 0 until setRecordId is called.
 * The no-argument constructor leaves all three unset for the setters to fill.
 */
package hu.obritor.teralite.model;

import java.io.File;
import java.util.Date;

public class FileRecord {
    private int recordId;
    private String fileName;
    private Date dateTime;

    public FileRecord() {
    }

    /**
     * Only getName is kept, without the directory. lastModified returns 0 for a missing file,
     * which gives a date at the epoch.
     */
    public FileRecord(File file) {
        this.fileName = file.getName();
        this.dateTime = new Date(file.lastModified());
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getDateTime() {
        return dateTime;
    }

    @Override
    public String toString() {
        return "County{" +
                "id=" + recordId +
                ", fileName='" + fileName + '\'' +
                ", dateTime=" + dateTime +
                '}';
    }
}
