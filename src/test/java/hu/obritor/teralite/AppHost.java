package hu.obritor.teralite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * Does in tests what Android and the user do for the app: answers permission requests and waits
 * for the app's background work.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Answers each permission request with Allow, delivered as Android delivers the answer.
     */
    public static void allowPermissions(Activity activity) {
        allowPermissions(activity, Integer.MAX_VALUE);
    }

    /**
     * Answers at most the given number of requests.
     */
    public static void allowPermissions(Activity activity, int answers) {
        Application application = RuntimeEnvironment.getApplication();
        ShadowActivity.PermissionsRequest request;
        for (int i = 0; i < answers && (request = shadowOf(activity).getLastRequestedPermission()) != null
                && application.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED; i++) {
            shadowOf(application).grantPermissions(request.requestedPermissions);
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                    request.requestCode, Activity.RESULT_OK, answer);
        }
    }

    /**
     * Runs the main thread's queue until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
