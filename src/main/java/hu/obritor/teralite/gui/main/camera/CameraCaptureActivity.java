/*
 * Saves each captured photo to the app's pictures folder, named and captioned with the capture
 * time and the address of the position selected in PositionService, and tagged with EXIF
 * orientation and GPS location. The preview is set up only once the position service is bound. The
 * capture button therefore has no listener, and savePhoto cannot run, before positionService is
 * set. A settings dialog lists the supported picture sizes; the chosen index is stored in
 * preferences and reapplied, with the narrowest 16:9 size as the default. The counts of saved and
 * failed photos decide the result returned on back.
 */
package hu.obritor.teralite.gui.main.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import hu.obritor.teralite.R;
import hu.obritor.teralite.control.application.CrashReportingApplication;
import hu.obritor.teralite.control.preferences.PreferenceStore;
import hu.obritor.teralite.control.service.LocalService;
import hu.obritor.teralite.control.service.PositionService;
import hu.obritor.teralite.control.service.PositionService_;
import hu.obritor.teralite.control.service.ServiceBindingListener;
import hu.obritor.teralite.data.DatabaseHelper;
import hu.obritor.teralite.model.Position;
import hu.obritor.teralite.model.Split;
import hu.obritor.teralite.format.ExifUtils;
import hu.obritor.teralite.format.Formats;
import hu.obritor.teralite.format.GeoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraCaptureActivity extends CameraBaseActivity implements SizeSelectionListener {

    /**
     * Filled by the subclass before onCreate runs and read later in callbacks.
     */
    CrashReportingApplication app;
    PreferenceStore preferences;
    DatabaseHelper database;

    private int savedCount = 0;
    private int failureCount = 0;
    private AlertDialog dialog;
    private PositionService positionService;

    /**
     * A null split means the position is outside any known street, shown with a fixed text.
     */
    private String formatAddress(Split split) {
        if (split != null) {
            return GeoUtils.formatSplit(split);
        } else {
            return getString(R.string.out_of_mk_street);
        }
    }

    private String describeShot(Date date, Position pos) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        return sdf.format(date) + " - " + formatAddress(pos.getSplit());
    }

    private void saveSizeIndex(int index) {
        preferences.putValue("pref.key.camera.size", index);
    }

    @Override
    protected void savePhoto(byte[] data, int orientation) {
        if (data == null) {
            failureCount++;
        } else {
            FileOutputStream out = null;
            try {
                Date date = new Date();
                Position pos = positionService.getSelectedCandidate();
                String name = describeShot(date, pos);
                // Dots, colons and spaces in the description become hyphens and underscores, so
                // the caption text can double as a file name.
                String fileName = name.replace(".", "-").replace(":", "-").replace(" ", "_");
                File file = new File(app.getPicturesDir(), fileName + ".jpg");
                file.createNewFile();
                out = new FileOutputStream(file);
                out.write(data);
                Location loc = pos.getLocation();
                // The EXIF and text-drawing helpers work on the file path after the raw bytes are
                // written.
                ExifUtils.writeOrientation(file, orientation);
                ExifUtils.writeGpsLocation(loc, file);
                if (pos.getSplit() != null) {
                    ExifUtils.drawTextOnImage(file, name);
                } else {
                    // Without an address, the caption carries the coordinates instead, six
                    // decimals each, separated by a semicolon.
                    String location = Formats.formatDecimal(loc.getLatitude(), 6) + ";" + Formats.formatDecimal(loc.getLongitude(), 6);
                    ExifUtils.drawTextOnImage(file, name + " (" + location + ")");
                }
                scanMediaFile(file);
                savedCount++;
            } catch (Exception e) {
                failureCount++;
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // no additional measures currently
                    }
                }
            }
        }
    }

    /**
     * Makes the newly saved photo known to the media scanner
     *
     * @param file The newly saved photo file
     */
    private void scanMediaFile(File file) {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(file));
        sendBroadcast(scanFileIntent);
    }

    @Override
    public void onSizeSelected(int index) {
        // Closes the dialog opened by openSettings, stores the index and applies the size, which
        // restarts the preview.
        dialog.cancel();
        dialog = null;
        saveSizeIndex(index);
        setPictureSize(getSupportedPictureSizes().get(index));
    }

    @Override
    protected void openSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int selectedIndex = loadSavedSizeIndex();
        View settingsView = CameraSettingsView.create(this, getSupportedPictureSizes(), selectedIndex, this);
        builder.setView(settingsView);
        dialog = builder.create();
        dialog.show();
    }

    private void bindLocationService() {
        connectService(PositionService_.class, new ServiceBindingListener() {
            @Override
            public void onServiceBound(LocalService service) {
                positionService = (PositionService) service;
                List<Camera.Size> sizeList = getSupportedPictureSizes();
                initPreview(sizeList.get(loadSavedSizeIndex()));
            }
        });
    }

    private int loadSavedSizeIndex() {
        // The default is computed on every call, even when a stored index exists.
        return preferences.getInt("pref.key.camera.size", findSixteenNineIndex());
    }

    private int findSixteenNineIndex() {
        List<Camera.Size> sizes = getSupportedPictureSizes();
        Camera.Size current = null;
        int index = 0;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            int[] ratio = ExifUtils.simplifyRatio(size.width, size.height);
            // Keeps the narrowest 16:9 size. For 4000x3000, 1920x1080 and 1280x720, if
            // simplifyRatio reduces the last two to 16:9, index 2 is returned. With no 16:9 size
            // the result stays 0, the first entry.
            if (ratio[0] == 16 && ratio[1] == 9 && (current == null || size.width < current.width)) {
                index = i;
                current = size;
            }
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        // 2 means no photo was attempted at all
        setResult(savedCount == 0 && failureCount == 0 ? 2 : failureCount > 0 ? RESULT_CANCELED : RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts after super.onCreate, so the camera is already open when the bound
        // callback calls initPreview.
        bindLocationService();
    }

}
