/*
 * Checks the main activity's start. It keeps the screen on and asks for permissions one at a time
 * in a fixed order. After a plain denial it asks again, and once every permission is granted it
 * shows the activation dialog with a device id. A denial with no rationale to show makes the
 * activity finish instead.
 */
package hu.obritor.teralite.gui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.WindowManager;
import android.widget.TextView;

import hu.obritor.teralite.AppHost;
import hu.obritor.teralite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void keepsScreenOnAsksEachPermissionUntilGrantedThenShowsActivationWithDeviceId() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A plain denial: Android would show the question again.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The rationale is marked as showable, so the denial counts as a plain one and the app
        // must ask again rather than close.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(first.requestedPermissions[0], true);
        AppHost.answerPermissionRequest(activity, first, PackageManager.PERMISSION_DENIED);
        List<String> asked = new ArrayList<>();
        // Allowing one request at a time records each permission before the next request appears,
        // four in all.
        while (asked.size() < 4) {
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            asked.add(permissions[0]);
            AppHost.allowPermissions(activity, 1);
        }
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.toArray());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String deviceId = ((TextView) dialog.findViewById(R.id.tvDeviceId)).getText().toString();
        // The device id is shown as two groups of three digits.
        assertTrue(deviceId, deviceId.matches("\\d{3} \\d{3}"));
    }

    @Test
    public void permissionDeniedForGoodClosesTheAppInsteadOfAskingAgain() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No rationale is marked as showable here, so the denial reads as final.
        AppHost.answerPermissionRequest(activity, request, PackageManager.PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
        // The last request is still the same object, so nothing was asked after the denial.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
