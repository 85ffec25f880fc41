/*
 * Drives the main screen with real imported data and simulated GPS fixes. startWithRoads writes
 * two data files and starts past activation, fix pushes a location through the bound location
 * service, and shown reads the value text inside one info row. The tests cover which split a fix
 * shows, walking the candidate list, which fixes are ignored, distance measuring, the files
 * dialog, the GPS-off warning and the activation dialog.
 */
package hu.obritor.teralite.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hu.obritor.teralite.AppHost;
import hu.obritor.teralite.R;
import hu.obritor.teralite.control.service.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private LocationService locationService;
    private MainActivity_ activity;

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        locationService = AppHost.createServices();
    }

    private void startWithRoads() throws Exception {
        // Road 1 (line 1) has two splits, the nearer one at 12+345; road 10 (line 2) lies 0.0001 further north.
        AppHost.writeDataFile("pest.txt", 1600000000000L,
                "1,47.50008,19.04,12,355,1", "1,47.5,19.04,12,345,1", "10,47.5001,19.04,3,20,2");
        AppHost.writeDataFile("fejer.txt", 1600000060000L, "7,46.9,18.5,55,0,2");
        activity = AppHost.startAccepted().get();
    }

    /**
     * AppHost.fix also idles the main looper, so the screen is updated before the next assertion
     * runs.
     */
    private void fix(double latitude, double longitude, float accuracy, float speed) {
        AppHost.fix(locationService, latitude, longitude, accuracy, speed);
    }

    /**
     * Defaults to 5 m accuracy and 10 m/s speed, a fix the app treats as usable.
     */
    private void fix(double latitude, double longitude) {
        fix(latitude, longitude, 5f, 10f);
    }

    /**
     * Each info item is a row with its own tvValue, so the lookup goes through the item first.
     */
    private String shown(int infoItem) {
        return ((TextView) activity.findViewById(infoItem).findViewById(R.id.tvValue)).getText().toString();
    }

    private int visibility(int view) {
        return activity.findViewById(view).getVisibility();
    }

    @Test
    public void usableFixShowsTheNearestSplitWithGridAndWgsCoordinates() throws Exception {
        startWithRoads();
        // 47.49995 is 0.00005 degrees from the 12+345 split, 0.00013 from 12+355 and 0.00015 from
        // road 10, so road 1 at 12+345 is shown.
        fix(47.49995, 19.04);

        assertEquals("1", shown(R.id.infoStreetNumber));
        // Kilometre 12 and metre 345 come out as "12.000+345.0000".
        assertEquals("12.000+345.0000", shown(R.id.infoSegment));
        assertEquals("1", shown(R.id.infoLineCode));
        // EOV X is the northing, about 240,000 here, and EOV Y the easting, about 650,000.
        int eovX = Integer.parseInt(shown(R.id.infoEovX));
        int eovY = Integer.parseInt(shown(R.id.infoEovY));
        assertTrue(eovX + "", eovX > 235000 && eovX < 245000);
        assertTrue(eovY + "", eovY > 645000 && eovY < 655000);
        // WGS X holds the longitude and WGS Y the latitude, each with six decimals.
        assertEquals("19.040000", shown(R.id.infoWgsX));
        assertEquals("47.499950", shown(R.id.infoWgsY));
    }

    @Test
    public void candidatesStartNearestAndPreviousNextWalkTheListAndKeepTheChoice() throws Exception {
        startWithRoads();
        fix(47.49995, 19.04);
        assertEquals("1", shown(R.id.infoStreetNumber));
        // The nearest candidate is first, so Previous is hidden. Next is offered because road 10
        // is also near.
        assertEquals(View.INVISIBLE, visibility(R.id.btnPrevious));
        assertEquals(View.VISIBLE, visibility(R.id.btnNext));

        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("10", shown(R.id.infoStreetNumber));
        assertEquals("3.000+20.0000", shown(R.id.infoSegment));
        assertEquals(View.VISIBLE, visibility(R.id.btnPrevious));
        // Only road 1 and road 10 are in the list, so one step of Next reaches the end and hides
        // the button.
        assertEquals(View.INVISIBLE, visibility(R.id.btnNext));

        // A new fix near the same place keeps the chosen road 10 rather than jumping back to the
        // nearest.
        fix(47.49996, 19.04);
        assertEquals("10", shown(R.id.infoStreetNumber));

        activity.findViewById(R.id.btnPrevious).performClick();
        assertEquals("1", shown(R.id.infoStreetNumber));
    }

    @Test
    public void fixWithNoSplitNearShowsDashesAndCoordinates() throws Exception {
        startWithRoads();
        // 46.0, 18.0 is far from every split, so there is no candidate at all.
        fix(46.0, 18.0);

        assertEquals("-", shown(R.id.infoStreetNumber));
        assertEquals("-", shown(R.id.infoSegment));
        assertEquals("-", shown(R.id.infoLineCode));
        // The EOV grid values are still computed from the position, so they show digits rather
        // than a dash.
        assertTrue(shown(R.id.infoEovX).matches("\\d+"));
        assertEquals("18.000000", shown(R.id.infoWgsX));
        assertEquals("46.000000", shown(R.id.infoWgsY));
        assertEquals(View.INVISIBLE, visibility(R.id.btnNext));
    }

    @Test
    public void inaccurateSlowAndRepeatedFixesChangeNothing() throws Exception {
        startWithRoads();
        fix(47.49995, 19.04);

        // The fixes are, in turn, too inaccurate (35 m), too slow (0.4 m/s), and at the same
        // position as the slow one. The screen must still show the first fix.
        fix(46.0, 18.0, 35f, 10f);
        fix(46.1, 18.0, 5f, 0.4f);
        fix(46.1, 18.0);
        assertEquals("1", shown(R.id.infoStreetNumber));
        assertEquals("47.499950", shown(R.id.infoWgsY));

        // A new usable position, far from all splits, does update the screen, to dashes.
        fix(46.2, 18.0);
        assertEquals("-", shown(R.id.infoStreetNumber));
    }

    @Test
    public void measuringAddsTheDistanceBetweenFixesUntilStopped() throws Exception {
        startWithRoads();
        // Measuring starts from the fix at road 1's 12+345 split.
        fix(47.5, 19.04);

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(View.GONE, visibility(R.id.btnStart));
        assertEquals(View.VISIBLE, visibility(R.id.btnStop));
        assertEquals("0 m", ((TextView) activity.findViewById(R.id.tvDistance)).getText().toString());

        fix(47.5001, 19.04);
        fix(47.5002, 19.04);
        // Each 0.0001 degree of latitude is about 11.1 m. The two steps sum to about 22.2 m, shown
        // as whole metres: "22 m".
        assertEquals("22 m", ((TextView) activity.findViewById(R.id.tvDistance)).getText().toString());

        activity.findViewById(R.id.btnStop).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.btnStart));
        assertEquals(View.GONE, visibility(R.id.btnStop));
        // After Stop, a further fix must leave the total unchanged.
        fix(47.5003, 19.04);
        assertEquals("22 m", ((TextView) activity.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void filesDialogListsImportedFilesWithDatesAndCloses() throws Exception {
        startWithRoads();
        activity.findViewById(R.id.btnCounty).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listCounty);

        // Expected dates use the JVM's default zone and minute precision, in the order the list
        // shows the files.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[] expected = {"fejer.txt " + format.format(new Date(1600000060000L)),
                "pest.txt " + format.format(new Date(1600000000000L))};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.tvCounty)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDate)).getText());
        }

        // The close button must dismiss the dialog.
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gpsOffWarningOpensLocationSettings() {
        // GPS is disabled before the activity is built, so the warning appears during setup
        // without any permission answers.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the settings start be processed before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void activationRefusesEmptyAndWrongCodesAndExitStoresNothing() {
        // No acceptance flag is stored, so once the permissions are granted the activation dialog
        // appears.
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        AppHost.allowPermissions(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.fieldLoginCode);

        // An empty field and a wrong code each get their own toast, and the dialog stays open
        // after both.
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("A mező kitöltése kötelező!", ShadowToast.getTextOfLatestToast());
        code.setText("zzzz");
        dialog.findViewById(R.id.btnLogin).performClick();
        assertEquals("A kód nem helyes!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        // Exit must finish the activity and leave the acceptance key absent altogether, not just
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("login_code_accepted"));
    }
}
