/*
 * Installs itself as the default handler for uncaught exceptions at startup, so a crash appends
 * the formatted stack trace to a text log under a "teralite" folder in external storage and then
 * ends the process. The same storage folder backs helpers that return a pictures subfolder and
 * list its top-level ".txt" files, and each helper creates its folder on demand.
 */
package hu.obritor.teralite.control.application;

import android.app.Application;
import android.os.Environment;

import hu.obritor.teralite.format.StackTraceFormatter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReportingApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * The crash subfolder is made by logCrash, where the file is opened; getStorageDir makes only
     * the top folder.
     */
    private File crashLogFile() {
        return new File(getStorageDir(), "crash/crash.txt");
    }

    public File getStorageDir() {
        File root = Environment.getExternalStorageDirectory();
        File storage = new File(root, "teralite");
        if (!storage.exists()) {
            storage.mkdirs();
        }
        return storage;
    }

    public void logCrash(String message) {
        BufferedWriter writer = null;
        try {
            File file = crashLogFile();
            file.getParentFile().mkdirs();
            // Opening with append true keeps earlier crash reports, and each message ends with a
            // newline.
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(message);
            writer.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public File getPicturesDir() {
        File picturesDir = new File(getStorageDir(), "pictures");
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        return picturesDir;
    }

    public List<File> listDataFiles() {
        List<File> files = new ArrayList<>();
        // Only direct children whose path ends in ".txt" match, so the log in the "crash"
        // subfolder is not included.
        File[] childList = getStorageDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getPath().endsWith(".txt");
            }
        });
        // listFiles gives null when the folder cannot be read, which yields an empty list rather
        // than null.
        if (childList != null && childList.length > 0) {
            Collections.addAll(files, childList);
        }
        return files;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        logCrash(StackTraceFormatter.format(e));
        e.printStackTrace();
        // The log is written first because exiting with status -1 ends the process at once.
        System.exit(-1);
    }
}
