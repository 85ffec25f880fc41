/*
 * Exercises the camera screen that the main screen starts. setUp imports one split at 47.5, 19.04
 * and starts the app; fix sets the position; openCamera clicks the photo button and builds the
 * camera activity from the intent the main screen started. shoot simulates focusing and the camera
 * returning a solid blue JPEG. The tests inspect the saved file's name, EXIF data and drawn label,
 * the result the main screen reports, the need for a position, the size dialog, and how the sensor
 * and picture size are handled across pause and resume.
 */
package hu.obritor.teralite.gui.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import hu.obritor.teralite.AppHost;
import hu.obritor.teralite.R;
import hu.obritor.teralite.control.service.LocationService;
import hu.obritor.teralite.gui.main.MainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /**
     * An opaque blue whose blue channel, 0xCC, is what labelledRows and the pixel check compare.
     */
    private static final int BLUE = 0xFF3366CC;

    private LocationService locationService;
    private MainActivity_ main;
    private Intent cameraIntent;
    private ActivityController<TeraLiteCameraActivity_> cameraController;
    private TeraLiteCameraActivity_ cameraActivity;

    @Before
    public void setUp() throws Exception {
        AppHost.resetApp();
        // Every media source gets a 100 ms length and no preparation delay, so the shadow player
        // has media info for any source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        locationService = AppHost.createServices();
        AppHost.writeDataFile("pest.txt", 1600000000000L, "1,47.5,19.04,12,345,1");
        main = AppHost.startAccepted().get();
    }

    private void fix(double latitude, double longitude) {
        AppHost.fix(locationService, latitude, longitude, 5f, 10f);
    }

    /** The camera screen that the main screen asked for, if any, past the permission requests. */
    private Intent startedCamera() {
        ShadowActivity.IntentForResult started;
        // Skips any other started activity until the camera screen's intent turns up. It returns
        // null when none was started.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (new ComponentName(main, TeraLiteCameraActivity_.class).equals(started.intent.getComponent())) {
                return started.intent;
            }
        }
        return null;
    }

    private void openCamera() {
        main.findViewById(R.id.btnPhoto).performClick();
        cameraIntent = startedCamera();
        // The activity is built from the main screen's own intent, so any extras arrive as they
        // would on a device.
        cameraController = Robolectric.buildActivity(TeraLiteCameraActivity_.class, cameraIntent).setup();
        cameraActivity = cameraController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        // Reads the activity's private camera field, because the shadow calls must act on the
        // camera the activity opened.
        return ReflectionHelpers.getField(cameraActivity, "camera");
    }

    private void backToMain() {
        cameraActivity.onBackPressed();
        // Hands the camera activity's result code back to the main screen, which then shows its
        // toast.
        shadowOf(main).receiveResult(cameraIntent, shadowOf(cameraActivity).getResultCode(), null);
    }

    /** Focuses and shoots with the shutter button; the camera then hands over a 640x960 picture. */
    private Bitmap shoot() {
        cameraActivity.findViewById(R.id.btnTakePhoto).performClick();
        // The click starts autofocus, and the shadow reports success, after which the
        // save-in-progress label must be visible.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(View.VISIBLE, cameraActivity.findViewById(R.id.tvSaveInProgress).getVisibility());
        Bitmap picture = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // Calls the picture callback directly with the JPEG bytes, as the camera would after
        // taking a picture.
        cameraActivity.onPictureTaken(jpeg.toByteArray(), camera());
        assertEquals(View.GONE, cameraActivity.findViewById(R.id.tvSaveInProgress).getVisibility());
        return picture;
    }

    private File savedPhoto() {
        List<File> photos = new ArrayList<>();
        for (File file : new File(AppHost.dataDir(), "pictures").listFiles()) {
            // Zero-length files are left out; exactly one non-empty photo must remain.
            if (file.length() > 0) {
                photos.add(file);
            }
        }
        assertEquals(1, photos.size());
        return photos.get(0);
    }

    /** How many rows hold a pixel that the label changed. */
    private static int labelledRows(Bitmap picture, Bitmap saved) {
        int rows = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                // Compares the blue channel only. A difference over 40 counts, leaving room for
                // JPEG noise, and one such pixel marks the whole row.
                if (Math.abs((saved.getPixel(x, y) & 0xFF) - (picture.getPixel(x, y) & 0xFF)) > 40) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void photoAtASplitIsSavedUnderItsNameWithExifAndLabel() throws Exception {
        fix(47.50001, 19.04001);
        openCamera();
        Bitmap picture = shoot();

        File photo = savedPhoto();
        // The name is the date and time, "_-_", road 1, the line in parentheses, then 12+345 with
        // its dots turned into dashes.
        assertTrue(photo.getName(), photo.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d_-_1_\\(1\\)_12-000\\+345-0000\\.jpg"));
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Orientation 6 is the EXIF value for a picture to be turned 90 degrees clockwise.
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        assertEquals(47.50001, exif.getLatLong()[0], 1e-6);
        assertEquals(19.04001, exif.getLatLong()[1], 1e-6);
        Bitmap saved = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // More than 100 changed rows shows that a label was drawn. The pixel at 10, 900 must keep
        // the original blue within 8.
        assertTrue(labelledRows(picture, saved) > 100);
        assertEquals(BLUE & 0xFF, saved.getPixel(10, 900) & 0xFF, 8);

        backToMain();
        assertEquals(main.getString(R.string.success_take_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoAtNoSplitIsNamedOutOfRoadAndLabelledWithCoordinates() {
        fix(46.0, 18.0);
        openCamera();
        Bitmap picture = shoot();

        File photo = savedPhoto();
        assertTrue(photo.getName(), photo.getName().endsWith("_-_MK_úton_kívül.jpg"));
        Paint paint = new Paint();
        // 640 / 28 is integer division, giving 22. The changed rows must exceed the width of a
        // label without coordinates plus 100, so the coordinates must be drawn as well.
        paint.setTextSize(640 / 28);
        float labelWithoutCoordinates = paint.measureText("0000.00.00 00:00:00 - MK úton kívül");
        assertTrue(labelledRows(picture, BitmapFactory.decodeFile(photo.getAbsolutePath())) > labelWithoutCoordinates + 100);
    }

    @Test
    public void failedShotMakesTheMainScreenReportAnError() {
        fix(47.50001, 19.04001);
        openCamera();
        // A null byte array stands for a failed capture, which must turn into the error toast on
        // the main screen.
        cameraActivity.onPictureTaken(null, camera());

        backToMain();
        assertEquals(main.getString(R.string.error_in_take_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraNeedsAKnownPosition() {
        // No fix has arrived, so the button must only show a toast and start no camera screen.
        main.findViewById(R.id.btnPhoto).performClick();

        assertEquals("Ez a funkció csak akkor elérhető, ha van látható GPS koordináta!", ShadowToast.getTextOfLatestToast());
        assertNull(startedCamera());
    }

    private List<String> sizeItems(AlertDialog dialog) {
        LinearLayout elements = dialog.findViewById(R.id.elements);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < elements.getChildCount(); i++) {
            // The chosen size has its icon selected, which is written as "(x)" and every other
            // size as "( )".
            View item = elements.getChildAt(i);
            items.add((item.findViewById(R.id.iconImg).isSelected() ? "(x) " : "( ) ")
                    + ((TextView) item.findViewById(R.id.labelTV)).getText());
        }
        return items;
    }

    @Test
    public void sizeSettingsShowTheDefaultAndSetStoresAndAppliesTheChoice() {
        // Seeds the supported picture sizes through a camera that is opened and released before
        // the camera screen opens its own.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", "1920x1080,1280x720,640x480");
        camera.setParameters(parameters);
        camera.release();
        fix(47.50001, 19.04001);
        openCamera();

        cameraActivity.findViewById(R.id.btnSettings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // 1280x720 is marked though nothing was stored, so it is the default. 1920x1080 reduces to
        // 16:9 and 640x480 to 4:3.
        assertEquals(List.of("( ) 1920x1080 (16:9)", "(x) 1280x720 (16:9)", "( ) 640x480 (4:3)"), sizeItems(dialog));

        ((LinearLayout) dialog.findViewById(R.id.elements)).getChildAt(2).findViewById(R.id.iconImg).performClick();
        dialog.findViewById(R.id.btnSet).performClick();
        assertFalse(dialog.isShowing());
        // The index of the third item, 2, is stored, and the open camera's picture size becomes
        // 640 wide.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("pref.key.camera.size", -1));
        assertEquals(640, camera().getParameters().getPictureSize().width);

        cameraActivity.findViewById(R.id.btnSettings).performClick();
        assertEquals(List.of("( ) 1920x1080 (16:9)", "( ) 1280x720 (16:9)", "(x) 640x480 (4:3)"),
                sizeItems(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void pausedCameraLetsGoOfTheSensorAndResumesWithTheChosenSize() {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Size index 2 is stored before the screen opens, and the camera must then start at width
        // 800.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("pref.key.camera.size", 2).commit();
        fix(47.50001, 19.04001);
        openCamera();
        assertEquals(800, camera().getParameters().getPictureSize().width);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        // Pausing must unregister the accelerometer listener.
        cameraController.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // As on a phone, the camera opened again starts with its own default size.
        Camera reopened = Camera.open();
        Camera.Parameters parameters = reopened.getParameters();
        parameters.setPictureSize(1280, 960);
        reopened.setParameters(parameters);
        reopened.release();

        // Resuming must apply the stored choice again over the 1280x960 the reopened camera starts
        // with, and register the listener again.
        cameraController.resume();
        assertEquals(800, camera().getParameters().getPictureSize().width);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }
}
