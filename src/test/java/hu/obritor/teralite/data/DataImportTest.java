/*
 * Checks how the encrypted data files end up in the database when the app starts. AppHost writes
 * the files, startAccepted launches past activation and waits for loading, and stored() reads back
 * both the file records and the split rows. Before each test, setUp clears the singletons, deletes
 * the database and binds both services, so no state carries over.
 */
package hu.obritor.teralite.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import hu.obritor.teralite.AppHost;
import hu.obritor.teralite.control.application.TeraLiteApplication_;
import hu.obritor.teralite.format.StackTraceFormatter;
import hu.obritor.teralite.model.FileRecord;
import hu.obritor.teralite.data.dao.CountyDaoInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataImportTest {

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        AppHost.createServices();
    }

    /** Each record as "file_name date_time", and each file's rows as "file_name: street,lat,lon,km,m,line". */
    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // The tests expect fejer.txt before pest.txt, which is the order getCounties returns here.
        for (FileRecord record : CountyDaoInstance.getInstance(RuntimeEnvironment.getApplication()).getCounties()) {
            out.add(record.getFileName() + " " + record.getDateTime().getTime());
        }
        try (Cursor c = TeraLiteDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(
                "SELECT * FROM split ORDER BY file_name, id", null)) {
            while (c.moveToNext()) {
                // Columns are read by position: 1 is the file name, 2 the street, 3 and 4 the
                // coordinates, and 5 to 7 the kilometre, metres and line. Column 0 is not read.
                // Doubles print in Java's form, so 47.5 stays "47.5".
                out.add(c.getString(1) + ": " + c.getString(2) + "," + c.getDouble(3) + "," + c.getDouble(4)
                        + "," + c.getInt(5) + "," + c.getInt(6) + "," + c.getInt(7));
            }
        }
        return out;
    }

    @Test
    public void importsTheEncryptedDataFilesAtStart() throws Exception {
        // The timestamp becomes the file's last-modified time, and the test expects it back as the
        // record's date_time.
        AppHost.writeDataFile("pest.txt", 1600000000000L, "4,47.5,19.1,12,345,1", "4,47.501,19.101,12,445,1");
        AppHost.writeDataFile("fejer.txt", 1600000001000L, "7,47.2,18.4,55,0,2");

        AppHost.startAccepted();

        assertEquals(List.of("fejer.txt 1600000001000", "pest.txt 1600000000000",
                "fejer.txt: 7,47.2,18.4,55,0,2",
                "pest.txt: 4,47.5,19.1,12,345,1", "pest.txt: 4,47.501,19.101,12,445,1"), stored());
    }

    @Test
    public void syncDeletesRemovedFilesAndImportsChangedOnesAgain() throws Exception {
        File pest = AppHost.writeDataFile("pest.txt", 1600000000000L, "4,47.5,19.1,12,345,1");
        File fejer = AppHost.writeDataFile("fejer.txt", 1600000001000L, "7,47.2,18.4,55,0,2");
        // The first start imports both files. The activity is then torn down so that the next
        // start syncs again against the changed folder.
        AppHost.startAccepted().pause().stop().destroy();

        assertTrue(fejer.delete());
        // pest.txt gets a newer modification time and new content, so the sync must replace its
        // old row. fejer.txt is gone, so its record and rows must vanish.
        AppHost.writeDataFile(pest.getName(), 1700000000000L, "6,47.6,19.2,3,100,1");
        AppHost.startAccepted();

        assertEquals(List.of("pest.txt 1700000000000", "pest.txt: 6,47.6,19.2,3,100,1"), stored());
    }

    @Test
    public void fileWithBadLineIsReportedAndLeavesNothing() throws Exception {
        // The second line has a non-numeric longitude. The good first line must not be kept
        // either, so the whole file is dropped.
        AppHost.writeDataFile("pest.txt", 1600000000000L, "4,47.5,19.1,12,345,1", "4,47.5,nincs,12,345,1");

        AppHost.startAccepted();

        assertEquals("Sikertelen feldolgozás: pest.txt", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), stored());
    }

    @Test
    public void crashLogGetsTheStackTrace() throws Exception {
        // The log is written through the application instance with no activity. The first stack
        // frame is this test method, hence the expected prefix.
        TeraLiteApplication_.getInstance().logCrash(StackTraceFormatter.format(new IllegalStateException("hiba")));

        String log = new String(Files.readAllBytes(new File(AppHost.dataDir(), "crash/crash.txt").toPath()));
        assertTrue(log, log.startsWith("java.lang.IllegalStateException: hiba\n\tat hu.obritor.teralite.data.DataImportTest"));
    }
}
