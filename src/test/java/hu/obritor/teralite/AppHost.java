package hu.obritor.teralite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import hu.obritor.teralite.control.preferences.AppPreferences;
import hu.obritor.teralite.control.service.LocationService;
import hu.obritor.teralite.control.service.PositionService_;
import hu.obritor.teralite.data.TeraLiteDatabase;
import hu.obritor.teralite.data.dao.CountyDaoInstance;
import hu.obritor.teralite.data.dao.SplitDaoInstance;
import hu.obritor.teralite.gui.main.MainActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Does in tests what Android and the user do for the app: answers permission requests and waits
 * for the app's background work.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Answers each permission request with Allow, as Android delivers the user's answer.
     */
    public static void allowPermissions(Activity activity) {
        // MAX_VALUE puts no cap on the loop; it stops when nothing is left to answer.
        allowPermissions(activity, Integer.MAX_VALUE);
    }

    /**
     * Answers at most the given number of requests with Allow.
     */
    public static void allowPermissions(Activity activity, int answers) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest request;
        // Stops at the cap, when no request was made, or when the last request's first permission
        // is already granted, meaning it was answered.
        for (int i = 0; i < answers && (request = shadowOf(activity).getLastRequestedPermission()) != null
                && application.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED; i++) {
            // Granted before answering, so the app's own permission check in the callback sees
            // Allow.
            shadowOf(application).grantPermissions(request.requestedPermissions);
            answerPermissionRequest(activity, request, PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void answerPermissionRequest(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        // A single result is sent, so this fits requests that ask for one permission each.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Activity routes results under this key to onRequestPermissionsResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Runs the main thread's queue until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second wall-clock deadline; a condition that already holds returns after one pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main-thread work posted so far, including results from background threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives background threads time to post their results before the next pass.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Forgets the app's singletons, which Robolectric keeps between tests, with their database.
     */
    public static void resetApp() throws Exception {
        // The open database is closed first so that its file can be deleted below.
        Field database = TeraLiteDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((TeraLiteDatabase) database.get(null)).close();
        }
        // Each listed class must have a static field named instance, or getDeclaredField throws.
        for (Class<?> singleton : new Class<?>[]{TeraLiteDatabase.class, CountyDaoInstance.class,
                SplitDaoInstance.class, AppPreferences.class}) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // With the singletons gone, the file is dropped so the next test starts with an empty
        // database.
        RuntimeEnvironment.getApplication().deleteDatabase("tera_lite.db");
    }

    public static File dataDir() {
        // Data files, the crash log and the pictures all live under this folder.
        return new File(Environment.getExternalStorageDirectory(), "teralite");
    }

    /**
     * Writes a data file as the app reads it: the lines encrypted with the data key.
     */
    public static File writeDataFile(String name, long lastModified, String... lines) throws Exception {
        // Mode, padding and key must match what the app decrypts with.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("TeraLiteSplitKey".getBytes(), "AES"));
        File file = new File(dataDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Lines are joined with newlines and end in one, then encrypted whole: "a" and "b"
            // become "a\nb\n".
            out.write(cipher.doFinal((String.join("\n", lines) + "\n").getBytes()));
        }
        // Set after writing, since the write itself updates the time; the import stores this value
        // as the file's date.
        file.setLastModified(lastModified);
        return file;
    }

    /**
     * Creates the two services as Android would on the app's startService and bindService, and
     * lets the app bind them.
     */
    public static LocationService createServices() {
        Application application = RuntimeEnvironment.getApplication();
        // Both services are registered for bindService before any activity starts, so its binds
        // find them.
        LocationService location = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, LocationService.class), location.onBind(null));
        PositionService_ position = Robolectric.buildService(PositionService_.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PositionService_.class), position.onBind(null));
        // Only the location service is returned, since tests feed their fixes through it.
        return location;
    }

    /**
     * Starts the app behind the activation check, which the test passes by storing the acceptance
     * itself, and waits until the data files are loaded.
     */
    public static ActivityController<MainActivity_> startAccepted() {
        // commit writes synchronously, before the activity is built and reads the flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("login_code_accepted", true).commit();
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        allowPermissions(controller.get());
        // Loading counts as done when the latest dialog is a progress dialog no longer showing;
        // without one the wait times out after ten seconds.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /**
     * Hands the location service a GPS fix, as the phone's location provider would.
     */
    public static void fix(LocationService service, double latitude, double longitude, float accuracy, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        // Sent through the service's own LocationManager, so the listeners it registered receive
        // it.
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Lets the fix reach the screen before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
