/*
 * Opens one SQLite database file copied from the app's assets and applies stored schema
 * migrations, one version step at a time. A subclass must set context and settings before it calls
 * init(). init() opens the database, then compares the version saved under "db_version" in
 * preferences with the target version. getDatabase() is what callers use: it reopens the file when
 * the handle is missing or closed. close() releases the handle and ends any pending transaction
 * first.
 */
package hu.obritor.teralite.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import hu.obritor.teralite.control.preferences.PreferenceStore;
import hu.obritor.teralite.format.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {


    /**
     * Target schema version; migrations run from the stored version up to and including this one.
     */
    private int version = 1;
    private SQLiteDatabase database;
    private String databaseName;
    Context context;
    private String databasePath;
    PreferenceStore settings;


    private void openDatabase() {
        databaseName = "tera_lite.db";
        databasePath = context.getDatabasePath(databaseName).getPath();
        // The asset copy runs on every open, including each reopen triggered by getDatabase().
        copyDatabaseFromAssets();
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
    }


    private void copyDatabaseFromAssets() {
        try {
            InputStream assets = context.getAssets().open(databaseName);
            FileUtils.copyStreamToFile(assets, new File(databasePath), false);
        } catch (IOException e) {
            // A failed copy is only logged, and openDatabase still opens whatever file exists at
            // the path.
            e.printStackTrace();
        }
    }


    private void upgradeIfNeeded() {
        // The default equals the target version, so nothing migrates when no version is stored
        // yet. For example, stored 1 and target 3 run the lists for versions 2 and 3.
        int version = settings.getInt("db_version", this.version);

        if (version < this.version) {
            Map<Integer, List<String>> migrationMap = createMigrations();
            // Run the migration statements of every version after the stored one
            for (int i = version + 1; i <= this.version; i++) {
                List<String> sqls = migrationMap.get(i);
                // Versions with no entry are skipped; createMigrations returns an empty map, so
                // every step is skipped.
                if(sqls == null || sqls.size() == 0) {
                    continue;
                }
                for(String sql : sqls) {
                    // execSql logs and swallows failures, so the remaining statements still run
                    // and the new version is still saved.
                    execSql(sql);
                }
            }
            settings.putValue("db_version", this.version);
        }
    }


    private Map<Integer, List<String>> createMigrations() {
        Map<Integer, List<String>> migrationMap = new HashMap<>();
        return migrationMap;
    }


    /**
     * context must be set before this call, because openDatabase reads it. settings must be set
     * too, because upgradeIfNeeded reads it.
     */
    void init() {
        openDatabase();
        upgradeIfNeeded();
    }


    public void execSql(String sql) {
        SQLiteDatabase db = getDatabase();
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public SQLiteDatabase getDatabase() {
        if (database == null || !(database.isOpen())) {
            close();
            // Reopening goes through openDatabase, so the asset copy runs again before the file is
            // opened.
            openDatabase();
        }
        return database;
    }


    public void close() {
        if (database != null && database.isOpen()) {
            if (database.inTransaction()) {
                // Ending a transaction that was never marked successful rolls it back before the
                // handle closes.
                database.endTransaction();
            }
            database.close();
            database = null;
        }
    }
}
